/*
 * Base for Robolectric tests. Before each test it routes every FirebaseAnalytics.getInstance call
 * to a single spy; after each test it clears static library state so the next test's application
 * can initialize again.
 */
package com.quarotor.branded;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.spy;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseTestReset;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test in the app as Robolectric starts it, with Firebase Analytics watched through a
 * spy. Parse and the image loader keep static state that each new application sets up again.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BrandedTestCase {
    protected BrandedApplication app;
    protected FirebaseAnalytics analytics;
    private MockedStatic<FirebaseAnalytics> firebase;

    @Before
    public void watchAnalytics() {
        app = (BrandedApplication) RuntimeEnvironment.getApplication();
        analytics = spy(FirebaseAnalytics.getInstance(app));
        // The real instance is fetched first. From here on, the static mock answers every
        // getInstance call with the spy, whatever context is passed.
        firebase = mockStatic(FirebaseAnalytics.class);
        firebase.when(() -> FirebaseAnalytics.getInstance(any())).thenReturn(analytics);
    }

    @After
    public void resetStatics() {
        // Mockito allows only one static mock of a class per thread, so it must be closed before
        // the next test opens another.
        firebase.close();
        ImageLoader.getInstance().destroy();
        ParseTestReset.reset();
    }

    protected static void idle() {
        // Runs the tasks queued on the main looper, such as delivering broadcasts sent with
        // sendBroadcast.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
