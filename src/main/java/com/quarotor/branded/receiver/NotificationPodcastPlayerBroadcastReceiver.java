/*
 * Handles the same play and stop broadcast actions as the streaming receiver but forwards them to
 * PodcastService, and only while BrandedApplication holds a selected podcast. With none selected,
 * the broadcast is dropped before the service is started or anything is logged. Each handled
 * action logs two Firebase events for the selected podcast: a play or pause podcast event, and a
 * player event, AUDIO_PLAYBACK or AUDIO_PAUSE, labelled lock screen.
 */
package com.quarotor.branded.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.helper.Analytics;
import com.quarotor.branded.service.PodcastService;

public class NotificationPodcastPlayerBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ((context == null) || (intent == null)) {
            return;
        }

        String intentAction = intent.getAction();

        if (intentAction.equals("com.quarotor.wild104.BROADCAST_PLAYER_STOP")) {
            // Without a selected podcast the stop is ignored, so no command reaches PodcastService
            // and no event carries a null podcast.
            if (BrandedApplication.getContext().getSelectedPodcast() == null) {
                return;
            }

            Intent podcastPlayerIntent = new Intent(context, PodcastService.class);
            podcastPlayerIntent.setAction("com.quarotor.wild104.ACTION_PLAYER_STOP");

            ContextCompat.startForegroundService(context, podcastPlayerIntent);

            // Both events are logged after the service request and read the selected podcast
            // again; null fills the podcast event's third argument.
            Analytics.getInstance(context).trackFirebasePodcastEvent("pause", BrandedApplication.getContext().getSelectedPodcast(), null, context);
            Analytics.getInstance(context).trackFirebasePodcastPlayerEvent(Analytics.PodcastPlayerEvent.AUDIO_PAUSE, "lock screen", BrandedApplication.getContext().getSelectedPodcast(), context);
        }
        else if (intentAction.equals("com.quarotor.wild104.BROADCAST_PLAYER_PLAY")) {
            // Same guard as for stop: a play broadcast does nothing while no podcast is selected.
            if (BrandedApplication.getContext().getSelectedPodcast() == null) {
                return;
            }

            Intent podcastPlayerIntent = new Intent(context, PodcastService.class);
            podcastPlayerIntent.setAction("com.quarotor.wild104.ACTION_PLAYER_PLAY");

            ContextCompat.startForegroundService(context, podcastPlayerIntent);

            Analytics.getInstance(context).trackFirebasePodcastEvent("play", BrandedApplication.getContext().getSelectedPodcast(), null, context);
            Analytics.getInstance(context).trackFirebasePodcastPlayerEvent(Analytics.PodcastPlayerEvent.AUDIO_PLAYBACK, "lock screen", BrandedApplication.getContext().getSelectedPodcast(), context);
        }
    }
}
