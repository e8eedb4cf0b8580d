/*
 * Checks that a fresh application registers itself and its notification channel, and that the
 * launcher intent resolves to MainActivity. It also checks that, without push data, that screen
 * shows the app name.
 */
package com.quarotor.branded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.quarotor.branded.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends BrandedTestCase {

    @Test
    public void launcherShowsMainActivityWithTheAppName() {
        assertSame(app, BrandedApplication.getContext());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("branded_notification_channel"));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The launch intent carries no com.parse.Data extra, so MainActivity keeps the app-name
        // text, "Branded".
        assertEquals("Branded", ((TextView) activity.findViewById(R.id.message)).getText().toString());
    }
}
