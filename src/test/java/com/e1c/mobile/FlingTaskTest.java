/*
 * Checks that FlingTask, run with a service, a notification id, a notification and a foreground
 * service type, puts that service in the foreground with exactly those values. WorkManager's
 * SystemForegroundService gives a real service instance to start, and the notification carries a
 * small icon, which Android requires for a foreground notification.
 */
package com.e1c.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.pm.ServiceInfo;
import androidx.work.impl.foreground.SystemForegroundService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class FlingTaskTest {
    @Test
    public void modeOnePutsTheServiceInTheForegroundWithItsType() {
        SystemForegroundService service = Robolectric.setupService(SystemForegroundService.class);
        Notification notification = new Notification.Builder(service, "work").setSmallIcon(R.drawable.rad3).build();
        new FlingTask(service, 42, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC).run();
        ShadowService shadow = shadowOf(service);
        assertEquals(42, shadow.getLastForegroundNotificationId());
        assertSame(notification, shadow.getLastForegroundNotification());
        // The type must reach the service itself, not just the shadow's record of the id and
        // notification.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC, service.getForegroundServiceType());
    }
}
