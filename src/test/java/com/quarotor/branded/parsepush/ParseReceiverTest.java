/*
 * Drives the push receiver through real broadcasts: push sends a Parse-shaped intent with the JSON
 * in com.parse.Data and drains the main looper, and posted reads what reached the notification
 * manager. The tests cover an opened push, a chat push while the chat screen is up, plain and
 * image pushes, and a tap on a posted notification that travels through NotificationActivity back
 * into the open path.
 */
package com.quarotor.branded.parsepush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.quarotor.branded.BrandedTestCase;
import com.quarotor.branded.R;
import com.quarotor.branded.activity.MainActivity;
import com.quarotor.branded.activity.NotificationActivity;

import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

public class ParseReceiverTest extends BrandedTestCase {

    private void push(String action, String data) {
        // setPackage limits delivery to this app's own receivers.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra("com.parse.Data", data));
        idle();
    }

    private List<Notification> posted() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void openedPushIsLoggedAndShownInMainActivity() {
        // A 120-character alert tests the 100-character cap: the logged message is 97 x's plus
        // "...", while MainActivity still shows the full text.
        String alert = "x".repeat(120);
        push("com.parse.push.intent.OPEN", "{\"alert\":\"" + alert + "\",\"url\":\"app://chat/Morning+Show\",\"pushStatusId\":\"p1\"}");

        ArgumentCaptor<Bundle> tap = ArgumentCaptor.forClass(Bundle.class);
        verify(analytics).logEvent(eq("push_notification_tap"), tap.capture());
        assertEquals("x".repeat(97) + "...", tap.getValue().getString("message"));
        assertEquals("app://chat/Morning+Show", tap.getValue().getString("url"));
        assertEquals("p1", tap.getValue().getString("alert_id"));
        verify(analytics).logEvent(eq("live_chat"), any());

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        assertEquals(alert, ((TextView) main.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void chatPushOnTheChatScreenIsBroadcastInstead() {
        // With the chat flag set, the chat push is expected as a broadcast carrying the show name
        // decoded from Morning+Show to Morning Show, and nothing is posted.
        app.setOnChatScreen(true);
        push("com.parse.push.intent.RECEIVE", "{\"alert\":\"Hi\",\"url\":\"app://chat/Morning+Show\"}");

        Intent message = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> ParseReceiver.ACTION_RESP_MESSAGE.equals(i.getAction())).findFirst().get();
        assertEquals("Morning Show", message.getStringExtra("deepLinkShowName"));
        assertTrue(posted().isEmpty());
    }

    @Test
    public void pushWithAlertPostsNotificationAndSummary() {
        // A push without an alert posts nothing.
        push("com.parse.push.intent.RECEIVE", "{\"title\":\"News\"}");
        assertTrue(posted().isEmpty());

        push("com.parse.push.intent.RECEIVE", "{\"alert\":\"Hello\",\"url\":\"app://chat/Show\"}");

        ShadowNotificationManager manager = shadowOf(app.getSystemService(NotificationManager.class));
        // Two notifications: the push itself, and a summary under NOTIFICATION_ID titled with the
        // app name and carrying the latest alert.
        assertEquals(2, manager.size());
        Notification summary = manager.getNotification(ParseReceiver.NOTIFICATION_ID);
        assertEquals("Branded", summary.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello", summary.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("branded_notification_channel", summary.getChannelId());
    }

    private Notification mediaPush(String alert, String mediaUrl) throws InterruptedException {
        push("com.parse.push.intent.RECEIVE", "{\"alert\":\"" + alert + "\",\"media-url\":\"" + mediaUrl + "\"}");
        // The image loads off the main thread, so this polls up to 400 times with 5 ms sleeps
        // (about two seconds), draining the looper each time until a notification appears.
        for (int i = 0; i < 400 && posted().isEmpty(); i++) {
            Thread.sleep(5);
            idle();
        }
        // If nothing was posted by then, get(0) throws and the test fails.
        return posted().get(0);
    }

    @Test
    public void mediaPushShowsTheLoadedImage() throws InterruptedException {
        Notification notification = mediaPush("Look", "drawable://" + R.drawable.ic_notification);
        assertNotNull(notification.getLargeIcon());
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
    }

    @Test
    public void mediaPushWhoseImageFailsStillShowsTheAlert() throws InterruptedException {
        // A missing file makes the image load fail, yet the notification still goes out with the
        // alert text and no large icon.
        Notification notification = mediaPush("Lost", "file:///missing/image.png");
        assertEquals("Lost", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNull(notification.getLargeIcon());
    }

    @Test
    public void tapOnAPostedPushOpensItLikeParse() {
        push("com.parse.push.intent.RECEIVE", "{\"alert\":\"Tapped\"}");
        // Reads the intent saved in the content PendingIntent without sending it.
        Intent tap = shadowOf(posted().get(0).contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());

        // create() runs onCreate. The open must log the tap but no live_chat, because this push
        // has no url, and must start MainActivity with the same JSON.
        Activity activity = Robolectric.buildActivity(NotificationActivity.class, tap).create().get();
        assertTrue(activity.isFinishing());
        verify(analytics).logEvent(eq("push_notification_tap"), any());
        verify(analytics, never()).logEvent(eq("live_chat"), any());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("{\"alert\":\"Tapped\"}", started.getStringExtra("com.parse.Data"));
    }
}
