/*
 * Handles Parse push events: on a tap it logs Firebase analytics and opens MainActivity with the
 * push extras. On arrival it parses the JSON in the com.parse.Data extra and then does one of two
 * things. If the push is a chat link and the app reports that its chat screen is showing, it sends
 * an in-app broadcast. Otherwise it posts a notification through generateNotification, either
 * straight away or from the image loader's callback when a media-url is given. Each posted
 * notification opens NotificationActivity with a copy of the push extras and is grouped under one
 * summary with a fixed ID.
 */
package com.quarotor.branded.parsepush;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.NotificationCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.parse.ParsePushBroadcastReceiver;
import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.R;
import com.quarotor.branded.activity.MainActivity;
import com.quarotor.branded.activity.NotificationActivity;
import com.quarotor.branded.helper.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the Parse receiver's open and receive hooks; ACTION_RESP_MESSAGE is the action of the
 * broadcast sent instead of a notification while the chat screen is showing.
 */
public class ParseReceiver extends ParsePushBroadcastReceiver {

    public static final String ACTION_RESP_MESSAGE = "com.quarotor.intent.action.MESSAGE_RECEIVED";
    /**
     * Fixed ID for the group summary, so a new summary replaces the previous one instead of
     * stacking; child IDs are drawn below 10000, so they never equal it.
     */
    public static final int NOTIFICATION_ID = 888888;
    /**
     * Shared by the summary and every child so the system bundles them together.
     */
    public static final String NOTIFICATION_GROUP_KEY = "com.quarotor.wild104.NOTIFICATION_GROUP";

    @Override
    protected void onPushOpen(Context context, Intent intent) {
        JSONObject pushData;

        // Without a com.parse.Data string nothing happens, and a JSONException while parsing skips
        // both the analytics and the activity launch.
        if(intent != null && intent.getExtras() != null && intent.getStringExtra("com.parse.Data") != null) {
            try {
                pushData = new JSONObject(intent.getStringExtra("com.parse.Data"));

                // optString returns an empty string for a missing key rather than null, so the
                // analytics block below runs for every payload that parses.
                String url = pushData.optString("url");
                String alertMessage = pushData.optString("alert");
                String pushStatusId = pushData.optString("pushStatusId");

                if (url != null && alertMessage != null) {
                    Bundle analyticsPayload = new Bundle();
                    analyticsPayload.putString("message", Utility.truncate(alertMessage, 97));
                    analyticsPayload.putString("url", Utility.truncate(url, 97));
                    analyticsPayload.putString("source", "push_notification");

                    if (pushStatusId != null && !pushStatusId.isEmpty())
                        analyticsPayload.putString("alert_id", pushStatusId);

                    FirebaseAnalytics.getInstance(context).logEvent("push_notification_tap", analyticsPayload);

                    if (url.startsWith("app://chat")) {
                        Bundle chatAnalyticsPayload = new Bundle();
                        chatAnalyticsPayload.putString("action", "entry");
                        chatAnalyticsPayload.putString("origin", "message push");
                        FirebaseAnalytics.getInstance(context).logEvent("live_chat", chatAnalyticsPayload);
                    }
                }

                System.out.println("OPENING PUSH NOTIFICATION AND GOING TO MAIN ACTIVITY");

                Intent activity = new Intent(context, MainActivity.class);

                // Copying the extras passes the same com.parse.Data payload on to MainActivity.
                if(intent.getExtras() != null)
                    activity.putExtras(intent.getExtras());

                // NEW_TASK is required because the launch comes from a receiver Context, not an
                // Activity; CLEAR_TOP clears activities above an existing MainActivity in its
                // task.
                activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                context.startActivity(activity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPushReceive(final Context context, final Intent intent) {
        JSONObject pushData;

        if(intent != null && intent.getExtras() != null && intent.getStringExtra("com.parse.Data") != null) {
            try {
                pushData = new JSONObject(intent.getStringExtra("com.parse.Data"));

                System.out.println("PUSH RECEIVED");

                // A chat URL arriving while the chat screen is showing becomes an in-app
                // broadcast, and no notification is posted.
                final boolean isInsideChatScreen = BrandedApplication.getContext().isOnChatScreen();
                final String url = pushData.optString("url");
                
                if (url != null && url.startsWith("app://chat") && isInsideChatScreen) {
                    Intent responseIntent = new Intent();
                    responseIntent.setAction(ACTION_RESP_MESSAGE);
                    responseIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    String[] deepLink = url.split("app://")[1].split("/");

                    if (deepLink.length > 1 && !deepLink[1].isEmpty()) {
                        try {
                            // URL decoding turns %20 and + into spaces, so the example above gives
                            // My Show.
                            String showName = URLDecoder.decode(deepLink[1], "UTF-8");
                            responseIntent.putExtra("deepLinkShowName", showName);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    context.sendBroadcast(responseIntent);
                }
                else {
                    String title = null;
                    String alertMessage = null;
                    // soundFound records whether the payload names any sound, and defaultSound
                    // becomes false only for push-sound.wav; together they pick the sound in
                    // generateNotification.
                    boolean soundFound = false;
                    boolean defaultSound = true;

                    if(pushData.has("title"))
                        title = pushData.getString("title");

                    if(pushData.has("alert"))
                        alertMessage = pushData.getString("alert");

                    if(pushData.has("sound")) {
                        soundFound = true;
                        defaultSound = !(pushData.getString("sound").equals("push-sound.wav"));
                    }

                    // With an image, the notification is posted asynchronously once loading
                    // finishes or fails.
                    if(pushData.has("media-url")) {
                        ImageLoader imageLoader = ImageLoader.getInstance();

                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .bitmapConfig(Bitmap.Config.ARGB_8888)
                                .cacheOnDisk(true)
                                .build();

                        String mediaUrl = pushData.getString("media-url");

                        // The anonymous listener can capture only effectively final locals, and
                        // title and alertMessage are reassigned above, so final copies are made.
                        final String finalMessage = alertMessage;

                        final String finalTitle = title;
                        final boolean finalSound = soundFound;
                        final boolean finalDefaultSound = defaultSound;

                        imageLoader.loadImage(mediaUrl, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // Both branches post only when there is an alert, so a payload
                                // without one never shows a notification, whether or not an image
                                // loaded.
                                if (loadedImage != null) {
                                    if (finalMessage != null) {
                                        generateNotification(context, intent, finalTitle, finalMessage, loadedImage, finalSound, finalDefaultSound);
                                    }
                                } else {
                                    if (finalMessage != null) {
                                        generateNotification(context, intent, finalTitle, finalMessage, null, finalSound, finalDefaultSound);
                                    }
                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // A failed or timed-out load falls back like a null bitmap.
                                onLoadingComplete(imageUri, view, null);
                            }
                        });
                    }  else {
                        // Without a media-url the notification is posted synchronously, still only
                        // when an alert is present.
                        if (alertMessage != null)
                            generateNotification(context, intent, title, alertMessage, null, soundFound, defaultSound);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a group summary and a child notification with the same title, text, intent, style and
     * sound, then posts them; a non-null img selects a big-picture style and null a big-text
     * style.
     */
    private void generateNotification(Context context, Intent intent, String title, String message, Bitmap img, boolean soundFound, boolean defaultSound) {
        Random rand = new Random();

        final Intent push = new Intent(context, NotificationActivity.class);

        // Copying the extras gives NotificationActivity the full push payload when the
        // notification is tapped.
        if(intent.getExtras() != null)
            push.putExtras(intent.getExtras());

        push.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        push.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Setting the package keeps the intent within this app.
        push.setPackage(context.getPackageName());

        final PendingIntent pPushIntent;

        // Distinct request codes keep each notification's PendingIntent, and its extras, separate;
        // with equal codes FLAG_UPDATE_CURRENT would overwrite an earlier notification's extras
        // with this push's.
        int requestID = rand.nextInt(8999) + 999; // between 999 - 9997

        // FLAG_IMMUTABLE exists only from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pPushIntent = PendingIntent.getActivity(context, requestID, push, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else
            pPushIntent = PendingIntent.getActivity(context, requestID, push, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String pushTitle;

        // Falls back to the app name when the payload has no title.
        if (title == null)
            pushTitle = context.getResources().getString(R.string.app_name);
        else pushTitle = title;

        NotificationCompat.Builder groupSummaryBuilder = new NotificationCompat.Builder(context, "branded_notification_channel")
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(context.getResources().getColor(R.color.link_color))
                .setContentTitle(pushTitle)
                .setContentText(message)
                .setGroupSummary(true)
                .setGroup(NOTIFICATION_GROUP_KEY)
                .setContentIntent(pPushIntent)
                .setAutoCancel(true);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "branded_notification_channel")
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(context.getResources().getColor(R.color.link_color))
                .setContentTitle(pushTitle)
                .setContentText(message)
                .setContentIntent(pPushIntent)
                .setAutoCancel(true)
                .setGroup(NOTIFICATION_GROUP_KEY);

        if (img != null) {
            groupSummaryBuilder.setLargeIcon(img);
            // bigLargeIcon(null) hides the large icon in the expanded view, so the picture is not
            // shown twice.
            groupSummaryBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(img).bigLargeIcon(null));

            notificationBuilder.setLargeIcon(img);
            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(img).bigLargeIcon(null));
        } else {
            groupSummaryBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }

        boolean pushSound = true;

        SharedPreferences sharedPref = context.getSharedPreferences("com.quarotor.branded", Context.MODE_PRIVATE);

        // An absent PushSounds preference leaves sound on; when present, its stored value decides.
        if (sharedPref.contains("PushSounds")) {
            pushSound = sharedPref.getBoolean("PushSounds", false);
        }

        // With sound allowed, push-sound.wav plays the bundled push_sound, any other named sound
        // uses DEFAULT_ALL, and no sound key gives vibration only; PushSounds false always gives
        // vibration only.
        if (pushSound) {
            if (soundFound && !defaultSound) {
                // The android.resource URI addresses the raw resource by its numeric ID within
                // this package.
                groupSummaryBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.push_sound));
                notificationBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.push_sound));
            }
            else if (soundFound)
            {
                groupSummaryBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
                notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
            }
            else
            {
                groupSummaryBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
                notificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            }
        } else {
            groupSummaryBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            notificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        }

        int notificationID = rand.nextInt(8999) + 1000; // between 1000 - 9998

        // the group summary is only posted on Nougat and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationManager.notify(NOTIFICATION_ID, groupSummaryBuilder.build());
        }

        // The child is posted after the summary under its random ID, so successive pushes appear
        // as separate entries within the group.
        notificationManager.notify(notificationID, notificationBuilder.build());
    }
}
