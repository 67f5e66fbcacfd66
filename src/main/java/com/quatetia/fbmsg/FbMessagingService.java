/*
 * Receives Firebase Cloud Messaging messages and turns any that carry a notification payload into
 * a local notification that reopens the app. onMessageReceived logs the sender and payloads, then
 * passes the title and body to sendNotification. sendNotification wraps the app's launch intent in
 * a one-shot PendingIntent and takes both the channel id and the channel name from the app_name
 * string resource. It reads the small icon from manifest meta-data, creates the channel on Android
 * O and later, and posts with the fixed notification id 0. onNewToken has no body.
 */
package com.quatetia.fbmsg;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import quatetia.SdkLog;
import quatetia.ResourceUtil;

public class FbMessagingService extends FirebaseMessagingService {

    /**
     * Every exception in the body is caught and printed inside, including a null launch intent or
     * a missing meta-data bundle, so a NameNotFoundException from getApplicationInfo never
     * propagates out of this method.
     */
    private void sendNotification(String title,String msg) throws PackageManager.NameNotFoundException {

        try {
            Intent intent = getPackageManager()
                    .getLaunchIntentForPackage(getPackageName());

            // CLEAR_TOP makes tapping the notification return to an existing launcher activity,
            // clearing activities above it, instead of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent;
            // FLAG_IMMUTABLE exists only from API 23, so older devices get the plain one-shot
            // flag. Request code 0 is reused, so each new PendingIntent matches the previous one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                pendingIntent = PendingIntent.getActivity(this, 0, intent,
                        PendingIntent.FLAG_IMMUTABLE
                                | PendingIntent.FLAG_ONE_SHOT);
            else pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT);
            // The app_name string serves as both channel id and channel name, so the builder below
            // and the channel created on O and later always agree.
            String id = getString(ResourceUtil.getStringId(this,"app_name"));

            // Notification icon comes from the manifest meta-data
            int resId = getApplicationContext()
                    .getPackageManager().getApplicationInfo(
                            getApplicationContext().getPackageName(),
                            PackageManager.GET_META_DATA)
                    .metaData.getInt("com.google.firebase.messaging.default_notification_icon", -1);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, id)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setAutoCancel(false)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
            // If the meta-data key is absent, getInt returns the -1 default; the builder is then
            // left without a small icon and only a log line records it.
            if (resId == -1) {
                SdkLog.log("推送通知ICON未配置");
            } else {
                notificationBuilder.setSmallIcon(resId);
            }

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification channels exist only from API 26. Creating a channel that already exists
            // with this id is allowed, so repeating this on every message is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(id, id,
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            // The id is always 0, so each new push replaces the notification still showing from
            // the previous one.
            notificationManager.notify(0, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Refreshed tokens are not handled; the token is only fetched and logged once at startup by
     * FbMsgHandler.
     */
    @Override
    public void onNewToken(String token) {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        SdkLog.log("Firebase: From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            SdkLog.log("Firebase: Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            SdkLog.log("Firebase: Message Notification Body: " + remoteMessage.getNotification().getBody());
            try {
                // Only messages with a notification payload lead to a displayed notification;
                // data-only messages are logged and then dropped.
                sendNotification(remoteMessage.getNotification().getTitle(),remoteMessage.getNotification().getBody());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
    }
}
