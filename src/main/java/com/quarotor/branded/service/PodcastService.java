/*
 * Reuses StreamService's play/pause logic for the podcast chosen in BrandedApplication, reading
 * its URL and title on each start. A podcast must be selected before this service starts.
 */
package com.quarotor.branded.service;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.receiver.NotificationPodcastPlayerBroadcastReceiver;

/**
 * Plays the selected podcast the way StreamService plays the stream, with its own lock screen
 * button sent to the podcast player receiver.
 */
public class PodcastService extends StreamService {

    @Override
    protected int getNotificationId() {
        // Differs from the stream's id 1, so the two services post separate notifications.
        return 2;
    }

    @Override
    protected String getAudioUrl() {
        return BrandedApplication.getContext().getSelectedPodcast().getAudioUrl();
    }

    @Override
    protected String getTitle() {
        return BrandedApplication.getContext().getSelectedPodcast().getTitle();
    }

    @Override
    protected Class<?> getReceiverClass() {
        return NotificationPodcastPlayerBroadcastReceiver.class;
    }
}
