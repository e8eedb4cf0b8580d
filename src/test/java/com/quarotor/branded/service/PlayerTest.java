/*
 * Exercises the lock-screen player end to end. A button broadcast goes to a player receiver, which
 * is expected to start the matching service. The service is then driven through Robolectric's
 * ServiceController, and the Stop action of its own foreground notification is sent to obtain the
 * pause intent. ShadowMediaPlayer is given media info for the URL so prepareAsync can complete
 * when the looper idles.
 */
package com.quarotor.branded.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.quarotor.branded.BrandedTestCase;
import com.quarotor.branded.R;
import com.quarotor.branded.model.Podcast;
import com.quarotor.branded.receiver.NotificationPlayerBroadcastReceiver;
import com.quarotor.branded.receiver.NotificationPodcastPlayerBroadcastReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class PlayerTest extends BrandedTestCase {

    private Intent press(Class<?> receiver, String button) {
        app.sendBroadcast(new Intent(button).setClass(app, receiver));
        idle();
        // Null when the receiver started no service.
        return shadowOf(app).getNextStartedService();
    }

    private Notification.Action button(StreamService service) {
        // The notification has a single action, the Play/Stop button.
        return shadowOf(service).getLastForegroundNotification().actions[0];
    }

    /** Plays from the lock screen, then pauses with the Stop button of the service's own notification. */
    private <T extends StreamService> T playThenStop(Class<T> serviceClass, Class<?> receiver, String url) throws Exception {
        // Duration 60000 ms and preparation delay 0 ms, so preparation completes on the next idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));

        Intent play = press(receiver, "com.quarotor.wild104.BROADCAST_PLAYER_PLAY");
        assertEquals(serviceClass.getName(), play.getComponent().getClassName());
        assertEquals(StreamService.ACTION_PLAYER_PLAY, play.getAction());

        // Runs onStartCommand with the play intent: the player is created and prepareAsync queued,
        // and the idle below lets the prepared listener start it.
        ServiceController<T> controller = Robolectric.buildService(serviceClass, play).create().startCommand(0, 1);
        idle();
        T service = controller.get();
        assertTrue(service.player.isPlaying());
        assertEquals("Stop", button(service).title.toString());

        // Sending the notification's own PendingIntent checks that the button carries the stop
        // broadcast to the right receiver.
        button(service).actionIntent.send();
        idle();
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(StreamService.ACTION_PLAYER_STOP, stop.getAction());
        // Uses the same controller with startId 2, so the existing player is paused rather than
        // replaced, and the rebuilt notification offers Play.
        controller.withIntent(stop).startCommand(0, 2);
        assertFalse(service.player.isPlaying());
        assertEquals("Play", button(service).title.toString());
        return service;
    }

    @Test
    public void lockScreenPlaysAndPausesTheStream() throws Exception {
        StreamService service = playThenStop(StreamService.class, NotificationPlayerBroadcastReceiver.class, app.getString(R.string.stream_url));

        assertEquals("Branded", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        // The receiver is expected to log play with origin "lock screen", and a pause when Stop is
        // pressed.
        verify(analytics).logEvent(eq("streaming_player"), argThat(b -> "play".equals(b.getString("action")) && "lock screen".equals(b.getString("origin"))));
        verify(analytics).logEvent(eq("streaming_player"), argThat(b -> "pause".equals(b.getString("action"))));
    }

    @Test
    public void lockScreenPlaysAndPausesTheSelectedPodcast() throws Exception {
        app.setSelectedPodcast(new Podcast("Episode 1", "http://localhost:8000/episode1.mp3"));
        PodcastService service = playThenStop(PodcastService.class, NotificationPodcastPlayerBroadcastReceiver.class, "http://localhost:8000/episode1.mp3");

        assertEquals("Episode 1", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        // The podcast receiver logs a podcast event with the title and no origin, and a
        // podcast_player event whose action is the lowercased enum name.
        verify(analytics).logEvent(eq("podcast"), argThat(b -> "play".equals(b.getString("action")) && "Episode 1".equals(b.getString("podcast")) && !b.containsKey("origin")));
        verify(analytics).logEvent(eq("podcast_player"), argThat(b -> "audio_playback".equals(b.getString("action")) && "lock screen".equals(b.getString("origin"))));
        verify(analytics).logEvent(eq("podcast"), argThat(b -> "pause".equals(b.getString("action"))));
        verify(analytics).logEvent(eq("podcast_player"), argThat(b -> "audio_pause".equals(b.getString("action"))));
    }

    @Test
    public void podcastButtonsAreIgnoredWithoutASelectedPodcast() {
        // With no selected podcast, neither button starts a service or logs anything.
        assertNull(press(NotificationPodcastPlayerBroadcastReceiver.class, "com.quarotor.wild104.BROADCAST_PLAYER_PLAY"));
        assertNull(press(NotificationPodcastPlayerBroadcastReceiver.class, "com.quarotor.wild104.BROADCAST_PLAYER_STOP"));
        verify(analytics, never()).logEvent(anyString(), any());
    }
}
