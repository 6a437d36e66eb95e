/*
 * Builds and posts notifications through NotificationManager. showNotification fills a builder
 * with text, badge, tap intent and the app's icon, and on API 26+ puts it on a channel chosen by
 * its sound. Ids come from a counter shared across the process, and NativeProcessNotification
 * passes notification fields to native code.
 */
package com.e1c.mobile.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Posts the app's notifications and hands pushed and local ones to the engine.
 */
public final class NotificationUtils {
    public static final String CHANNEL_ID = "mobile_notification_channel";
    /**
     * Starts at 0, so the first id is 1. incrementAndGet keeps ids distinct across threads until
     * the int wraps.
     */
    public static final AtomicInteger lastId = new AtomicInteger();

    private NotificationUtils() {
    }

    public static int nextNotificationId() {
        return lastId.incrementAndGet();
    }

    public static native void NativeProcessNotification(String base, String text, String title, String data,
            boolean local, boolean background);

    /**
     * What every notification of the app needs: its small icon.
     */
    public static void configureBuilder(Context context, Notification.Builder builder) {
        // The application's launcher icon becomes the status bar icon.
        builder.setSmallIcon(context.getApplicationInfo().icon);
    }

    /**
     * Posts a notification under id: title, text, sound when given, badge number, and the intent
     * that tapping it sends.
     */
    public static void showNotification(Context context, String text, String title, String sound, int badge, String base,
            PendingIntent pendingIntent, int id, int kind, String data, boolean autoCancel) {
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(title)
                .setContentText(text)
                .setNumber(badge)
                .setContentIntent(pendingIntent)
                .setAutoCancel(autoCancel);
        configureBuilder(context, builder);
        // A null or empty sound both mean the default channel with no custom sound.
        final Uri soundUri = sound != null && !sound.isEmpty() ? Uri.parse(sound) : null;
        if (soundUri != null) {
            builder.setSound(soundUri);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 the channel's sound is played, and a channel keeps the sound it was made
            // with: a notification with a sound goes on a channel of its own for that sound.
            final NotificationChannel channel = new NotificationChannel(soundUri == null ? CHANNEL_ID
                    : CHANNEL_ID + ":" + soundUri, notifications.AppNotifications.getAppName(context),
                    NotificationManager.IMPORTANCE_DEFAULT);
            if (soundUri != null) {
                channel.setSound(soundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            }
            // The channel is created on every post, before the builder is given its id.
            manager.createNotificationChannel(channel);
            builder.setChannelId(channel.getId());
        }
        // Posting again under the same id replaces that notification.
        manager.notify(id, builder.build());
    }
}
