/*
 * Application subclass that, when the process starts, stores itself in a static field, creates the
 * notification channel and initializes the image loader and Parse from string resources. It also
 * carries two in-memory values shared across components: whether the chat screen is showing, and
 * which podcast the podcast player should play. Nothing here is persisted, so both values reset
 * when the process restarts.
 */
package com.quarotor.branded;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;
import com.quarotor.branded.model.Podcast;

/**
 * Holds the app-wide state the receivers read, and sets up the notification channel, the image
 * loader and Parse.
 */
public class BrandedApplication extends Application {

    /**
     * Null until onCreate runs; getContext hands back whatever was stored here.
     */
    private static BrandedApplication instance;

    private boolean onChatScreen;
    private Podcast selectedPodcast;

    public static BrandedApplication getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Pushes and the player notifications are posted on this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // StreamService and the push notifications build on this same channel id, and from API
            // 26 a notification on a channel that was never created is not shown.
            NotificationChannel channel = new NotificationChannel("branded_notification_channel", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .server(getString(R.string.parse_server_url))
                .build());
    }

    public boolean isOnChatScreen() {
        return onChatScreen;
    }

    public void setOnChatScreen(boolean onChatScreen) {
        this.onChatScreen = onChatScreen;
    }

    public Podcast getSelectedPodcast() {
        return selectedPodcast;
    }

    public void setSelectedPodcast(Podcast selectedPodcast) {
        this.selectedPodcast = selectedPodcast;
    }
}
