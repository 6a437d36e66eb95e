/*
 * A bound service whose binder gives callers the running instance directly, so only clients in the
 * same process can use it. Every bind gets the same binder object.
 */
package com.e1c.mobile;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound while foreground location requests run; LocationTools puts it in the foreground with the
 * location notification while the app is paused.
 */
public class LocationForegroundService extends Service {
    public final IBinder binder = new LocalBinder();

    public final class LocalBinder extends Binder {
        /**
         * Returns the outer service itself rather than a proxy.
         */
        public LocationForegroundService getService() {
            return LocationForegroundService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
