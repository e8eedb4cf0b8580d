/*
 * Singleton that turns player and podcast events into Firebase Analytics events named
 * streaming_player, podcast and podcast_player. Each event carries an action, plus an origin and
 * podcast title when given. All three public methods funnel into logEvent, which builds the
 * parameter bundle and logs it with the context passed to that call.
 */
package com.quarotor.branded.helper;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quarotor.branded.model.Podcast;

import java.util.Locale;

/**
 * Logs player and podcast events to Firebase Analytics. Values are cut to fit Firebase's
 * 100-character cap.
 */
public class Analytics {

    public enum PodcastPlayerEvent { AUDIO_PLAYBACK, AUDIO_PAUSE }

    private static Analytics instance;

    /**
     * Created lazily under the class lock, so callers racing on the first call still share one
     * object.
     */
    public static synchronized Analytics getInstance(Context context) {
        if (instance == null)
            instance = new Analytics();

        return instance;
    }

    public void trackFirebaseStreamingPlayerEvent(String action, String origin, Context context) {
        logEvent(context, "streaming_player", action, origin, null);
    }

    public void trackFirebasePodcastEvent(String action, Podcast podcast, String origin, Context context) {
        logEvent(context, "podcast", action, origin, podcast);
    }

    public void trackFirebasePodcastPlayerEvent(PodcastPlayerEvent event, String origin, Podcast podcast, Context context) {
        // The enum name is lowercased, so AUDIO_PLAYBACK is logged as audio_playback.
        logEvent(context, "podcast_player", event.name().toLowerCase(Locale.ROOT), origin, podcast);
    }

    // A null origin or podcast is left out of the event.
    private void logEvent(Context context, String name, String action, String origin, Podcast podcast) {
        Bundle payload = new Bundle();
        payload.putString("action", action);

        if (origin != null)
            payload.putString("origin", origin);

        if (podcast != null)
            payload.putString("podcast", Utility.truncate(podcast.getTitle(), 97));

        FirebaseAnalytics.getInstance(context).logEvent(name, payload);
    }
}
