/*
 * Turns play and stop broadcasts into the matching ACTION_PLAYER_PLAY or ACTION_PLAYER_STOP
 * command for StreamService. It also logs a Firebase streaming event of play or pause, labelled
 * lock screen. Other actions, and a null context or intent, are ignored.
 */
package com.quarotor.branded.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.quarotor.branded.helper.Analytics;
import com.quarotor.branded.service.StreamService;

public class NotificationPlayerBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ((context == null) || (intent == null)) {
            return;
        }

        String intentAction = intent.getAction();

        if (intentAction.equals("com.quarotor.wild104.BROADCAST_PLAYER_STOP")) {
            Intent playerIntent = new Intent(context, StreamService.class);
            playerIntent.setAction("com.quarotor.wild104.ACTION_PLAYER_STOP");

            // ContextCompat calls startForegroundService on API 26 and later and startService
            // before that.
            ContextCompat.startForegroundService(context, playerIntent);

            Analytics.getInstance(context).trackFirebaseStreamingPlayerEvent("pause", "lock screen", context);
        }
        else if (intentAction.equals("com.quarotor.wild104.BROADCAST_PLAYER_PLAY")) {
            Intent playerIntent = new Intent(context, StreamService.class);
            playerIntent.setAction("com.quarotor.wild104.ACTION_PLAYER_PLAY");

            ContextCompat.startForegroundService(context, playerIntent);

            Analytics.getInstance(context).trackFirebaseStreamingPlayerEvent("play", "lock screen", context);
        }
    }
}
