/*
 * Passes id, notification and service type to startForeground on the WorkManager foreground
 * service, the same call as the API 29 helper.
 */
package foreground;

import android.app.Notification;

import androidx.work.impl.foreground.SystemForegroundService;

public final class ForegroundServiceApi31 {
    private ForegroundServiceApi31() {
    }

    public static void startForeground(SystemForegroundService service, int id, Notification notification, int type) {
        service.startForeground(id, notification, type);
    }
}
