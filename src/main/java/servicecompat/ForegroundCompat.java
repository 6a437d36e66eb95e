/*
 * Puts a service in the foreground as a location service, always under the fixed NOTIFICATION_ID.
 */
package servicecompat;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/**
 * Starts a location foreground service on API 29+, under the id that LocationTools cancels.
 */
public final class ForegroundCompat {
    public static final int NOTIFICATION_ID = 1879048193;

    private ForegroundCompat() {
    }

    public static void startForeground(Service service, Notification notification) {
        // The three-argument form needs API 29. Using the same id on each call replaces the
        // notification shown.
        service.startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
    }
}
