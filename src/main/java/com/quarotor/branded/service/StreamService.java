/*
 * Plays one audio source with a MediaPlayer in a foreground service, steered only by start
 * intents: ACTION_PLAYER_PLAY starts or resumes playback, and any other start pauses it. Every
 * start reposts the foreground notification. Its single action broadcasts the opposite command to
 * getReceiverClass(), so the button toggles between Stop and Play. Subclasses change the source,
 * title, receiver and notification id through the four protected hooks. The player is created once
 * and freed in onDestroy.
 */
package com.quarotor.branded.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.quarotor.branded.R;
import com.quarotor.branded.receiver.NotificationPlayerBroadcastReceiver;

import java.io.IOException;

/**
 * Plays the station stream in the foreground. Its notification holds the lock screen Play/Stop
 * button, which is sent to the player receiver.
 */
public class StreamService extends Service {

    public static final String ACTION_PLAYER_PLAY = "com.quarotor.wild104.ACTION_PLAYER_PLAY";
    public static final String ACTION_PLAYER_STOP = "com.quarotor.wild104.ACTION_PLAYER_STOP";

    protected MediaPlayer player;
    private boolean prepared;
    private boolean playing;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any other action, and a null intent, count as a stop.
        playing = intent != null && ACTION_PLAYER_PLAY.equals(intent.getAction());

        // Started with startForegroundService, so the notification must be posted at once.
        startForeground(getNotificationId(), buildNotification());

        // First play: preparation runs asynchronously, and the listener starts playback only if no
        // stop arrived while it was preparing.
        if (playing && player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(mp -> {
                prepared = true;

                if (playing)
                    mp.start();
            });

            try {
                player.setDataSource(getAudioUrl());
                player.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (playing && prepared) {
            // Already prepared: start resumes from where pause left off.
            player.start();
        } else if (player != null && player.isPlaying()) {
            // A stop while playing pauses but keeps the player, so a later play resumes. A stop
            // during preparation only clears playing.
            player.pause();
        }

        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    private Notification buildNotification() {
        // While playing, the button sends the stop broadcast and is labelled Stop; otherwise it
        // sends play and is labelled Play.
        Intent button = new Intent(playing ? "com.quarotor.wild104.BROADCAST_PLAYER_STOP" : "com.quarotor.wild104.BROADCAST_PLAYER_PLAY");
        button.setClass(this, getReceiverClass());

        int immutable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        // Request code 0 with FLAG_UPDATE_CURRENT makes each rebuild update the same
        // PendingIntent. FLAG_IMMUTABLE exists only from API 23, so it is added only there.
        PendingIntent pButton = PendingIntent.getBroadcast(this, 0, button, PendingIntent.FLAG_UPDATE_CURRENT | immutable);

        return new NotificationCompat.Builder(this, "branded_notification_channel")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getTitle())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(0, getString(playing ? R.string.action_stop : R.string.action_play), pButton)
                .build();
    }

    protected int getNotificationId() {
        return 1;
    }

    protected String getAudioUrl() {
        return getString(R.string.stream_url);
    }

    protected String getTitle() {
        return getString(R.string.app_name);
    }

    protected Class<?> getReceiverClass() {
        return NotificationPlayerBroadcastReceiver.class;
    }

    @Override
    public void onDestroy() {
        if (player != null)
            player.release();

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
