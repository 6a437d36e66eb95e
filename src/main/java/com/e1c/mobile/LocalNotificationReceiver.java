/*
 * Turns a local-notification broadcast into native processing, a system notification, or both.
 * Extras without non-empty text are ignored. With a live activity, the native layer gets the
 * notification. A system notification is then posted only if the activity is inactive or the
 * native call fails. With no activity, the posted notification's intent carries text, title, base
 * and data for the app to read when opened.
 */
package com.e1c.mobile;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.e1c.mobile.common.NotificationUtils;

public class LocalNotificationReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        final Bundle b = intent.getExtras();

        if (b == null || b.isEmpty()) {
            return;
        }

        final String text = b.getString("text");

        if (text == null || text.isEmpty()) {
            return;
        }

        final String base = b.getString("base", "");
        final String defaultTitle = b.getString("title",
                notifications.AppNotifications.getAppName(context));
        // resolveTitle may give null, and then the title extra, or the app name when that extra is
        // absent, is kept.
        final String resolvedTitle = notifications.AppNotifications.resolveTitle(context, defaultTitle);
        final String title = resolvedTitle != null ? resolvedTitle : defaultTitle;
        final String data = b.getString("data", "");
        final String sound = b.getString("sound");
        final int badge = b.getInt("badge", 0);

        final int cid = NotificationUtils.nextNotificationId();
        final App app;
        final PendingIntent pendingIntent;

        if ((app = App.sActivity) != null) {

            // An inactive activity counts as background, so the native side is told so and a
            // notification is posted below.
            boolean background = !app.mIsActive;
            boolean nativeAvailable = true;

            try {
                // Probe call: if the native part can't be reached it throws, and only the
                // notification is shown.
                PushNotificationService.NativeFake();
            } catch (Throwable th) {
                // the native part is not available, only show the notification
                background = true;
                nativeAvailable = false;
            }

            if (nativeAvailable) {
                NotificationUtils.NativeProcessNotification(base, text, title, data, true, background);
            }

            if (background) {
                Intent notify = new Intent(context, App.class);
                notify.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The fresh notification id is the request code, so each pending intent stays
                // distinct. FLAG_IMMUTABLE exists from API 23, so older versions pass 0.
                pendingIntent = PendingIntent.getActivity(context, cid, notify, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : 0);
            
                NotificationUtils.showNotification(context, text, title, sound, badge, base, pendingIntent, cid,
                        1, data, true);
            }

        } else {
            Intent notify = new Intent(context, App.class);
            notify.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notify.putExtra("text", text);
            notify.putExtra("title", title);
            notify.putExtra("base", base);
            notify.putExtra("data", data);
            notify.putExtra("local", true);
            pendingIntent = PendingIntent.getActivity(context, cid, notify, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            ?
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                            : 0);

            NotificationUtils.showNotification(context, text, title, sound, badge, base, pendingIntent, cid,
                    1, data, true);
        }
    }
}
