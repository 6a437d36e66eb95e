/*
 * Wraps the system LocationManager for native code. It starts and stops per-request listeners and
 * registers a shared provider status listener. It also keeps a foreground location service bound
 * while foreground requests run. foregroundCount rises in startProvider and startSingleUpdate when
 * access is granted and falls in stopProvider. The service is unbound at zero or on destroy.
 * Lifecycle callbacks post a notification on pause and remove it on resume. The constructor needs
 * App.sActivity set.
 */
package com.e1c.mobile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;

import com.e1c.mobile.common.NotificationUtils;

import java.util.List;

class LocationTools implements LifecycleCallbacks {

    /**
     * Static, so the handle from the last constructed instance is what every LocationChangeHandler
     * sends with its callbacks.
     */
    public static long nativeHandle;
    public final LocationManager locationManager;
    public ProviderStatusListener statusListener;
    /**
     * The same connection object is passed to bind and unbind, so it must not be replaced.
     */
    public final LocationServiceConnection mConnection = new LocationServiceConnection(this, 0);
    public LocationForegroundService mServ;
    /**
     * Number of running foreground requests; while above zero the service is meant to stay bound.
     */
    public int foregroundCount;

    public static native void NativeOnLocationChanged(long callbackHandle, long handle, Location location);

    public static native void NativeOnProviderStatusChanged(long callbackHandle, String provider, boolean enabled);

    public LocationTools(long nativeHandle) {
        LocationTools.nativeHandle = nativeHandle;

        this.locationManager = (LocationManager) App.sActivity.getSystemService(Context.LOCATION_SERVICE);

        // Registering makes onPause, onResume and onDestroy follow the activity.
        App.sActivity.addLifecycleListener(this);
    }

    public boolean getEnabled() {
        // True when either the GPS or the network provider is on; no other provider is checked.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public Location getLastLocation(String provider) {
        return locationManager.getLastKnownLocation(provider);
    }

    public String getMostAccurateProvider(boolean enabledOnly) {
        Criteria criteria = new Criteria();
        // Fine accuracy is the only criterion, so power use doesn't affect the choice.
        criteria.setAccuracy(Criteria.ACCURACY_FINE);

        return locationManager.getBestProvider(criteria, enabledOnly);
    }

    public String getMostPowerSavingProvider(boolean enabledOnly) {
        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_LOW);

        return locationManager.getBestProvider(criteria, enabledOnly);
    }

    public boolean getProviderEnabled(String provider) {
        return locationManager.isProviderEnabled(provider);
    }

    public Object[] getProviders(boolean enabledOnly) {
        LocationManager manager = this.locationManager;
        List<String> list = manager.getProviders(enabledOnly);
        // Holds LocationProvider objects in the order the manager listed their names, returned as
        // Object[].
        LocationProvider[] providers = new LocationProvider[list.size()];

        for (int i = 0; i < list.size(); i++) {

            providers[i] = manager.getProvider(list.get(i));
        }

        return providers;
    }

    @Override
    public final void onStart() {}

    @Override
    public final void onStop() {}

    @Override
    public final void onPause() {
        // The in-progress notification appears on pause only with foreground requests running and
        // the service connected.
        if(foregroundCount > 0 && mServ != null) {
            String text = Utils.NativeLoadString("IDS_LOCATIONMANAGER_GEOLOCATION_IN_PROGRESS");
            String title = notifications.AppNotifications.getAppName(App.sActivity);
            Context context = App.sActivity;

            // Channels exist from API 26; creating one with an existing id doesn't add a second
            // channel, so repeated pauses are fine.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("1c_mobile_location_channel",
                        "Contoso Location Channel", NotificationManager.IMPORTANCE_DEFAULT);
                context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
            }

            Notification.Builder builder = new Notification.Builder(App.sActivity)
                    .setContentTitle(title)
                    .setContentText(text);

            NotificationUtils.configureBuilder(App.sActivity, builder);

            // On API 26 and later a notification needs a channel id to be shown.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                builder.setChannelId("1c_mobile_location_channel");

            Notification notification = builder.build();

            // On 29+ the compat helper starts foreground, on 28 the service uses id NOTIFICATION_ID,
            // and below that only a plain notification with that id is posted. onResume and
            // onDestroy cancel by the same id.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                servicecompat.ForegroundCompat.startForeground(mServ, notification);
            else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.P)
                mServ.startForeground(servicecompat.ForegroundCompat.NOTIFICATION_ID, notification);
            else {
                NotificationManager notificationMgr = (NotificationManager) App.sActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationMgr.notify(servicecompat.ForegroundCompat.NOTIFICATION_ID, notification);
            }
        }
        }


    @Override
    public final void onResume() {
        // Reverses onPause: from API 28 the service leaves foreground and removes its
        // notification, and below that the plain notification is cancelled by id.
        if(foregroundCount > 0) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if(mServ != null)
                    mServ.stopForeground(true);
            } else {
                NotificationManager notificationMgr = (NotificationManager) App.sActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationMgr.cancel(servicecompat.ForegroundCompat.NOTIFICATION_ID);
            }
        }
    }

    @Override
    public final void onDestroy() {
        if(foregroundCount > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (mServ != null)
                    mServ.stopForeground(true);
            } else {
                NotificationManager notificationMgr = (NotificationManager) App.sActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationMgr.cancel(servicecompat.ForegroundCompat.NOTIFICATION_ID);
            }

            // Clearing mServ after unbinding lets a later foreground request bind again.
            if (mServ != null) {
                App.sActivity.getApplicationContext().unbindService(mConnection);
                mServ = null;
            }

            foregroundCount = 0;
        }
    }

    @Override
    public final void onRotate() {}


    public LocationChangeHandler startProvider(long nativeHandle, String provider, double distance, double minTime, boolean foreground) {

        int res;

        // A foreground request is counted only if the access check passes on API 29 and later,
        // while older versions always pass. Without it, the request still starts without the
        // service.
        if (foreground) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                res = compat.PermissionHelper.checkLocationAccess(App.sActivity);
            } else {
                res = PackageManager.PERMISSION_GRANTED;
            }
            if(res == PackageManager.PERMISSION_GRANTED){
                foregroundCount++;
                // Binds only when no service is connected yet; BIND_AUTO_CREATE creates the
                // service if needed.
                if(mServ == null) {
                    Context ctx = App.sActivity.getApplicationContext();
                    Intent intent = new Intent(ctx, LocationForegroundService.class);
                    intent.setPackage(ctx.getPackageName());
                    ctx.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }

        LocationChangeHandler listener = new LocationChangeHandler(nativeHandle, foreground);

        // The last known fix seeds the filter, so the first update must already differ from it by
        // minTime and minDistance.
        Location lastLocation = locationManager.getLastKnownLocation(provider);

        listener.minDistance = (float) distance;
        // minTime arrives in seconds; for example 2.5 becomes 2500 ms.
        listener.minTime = (long) (minTime * 1000);
        listener.lastLocation = lastLocation;
        listener.active = true;

        //noinspection MissingPermission
        long millis = (long) Math.max(1000, minTime * 1000);
        // The system request asks for at least 1000 ms and distance 0, and the real filter runs in
        // onLocationChanged. Example: minTime 0.2 asks for 1000 ms updates while the filter keeps
        // 200 ms.
        locationManager.requestLocationUpdates(provider, millis, 0F, listener);

        return listener;
    }

    public LocationChangeHandler startSingleUpdate(long nativeHandle, String provider, boolean foreground) {

        int res;

        if (foreground) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                res = compat.PermissionHelper.checkLocationAccess(App.sActivity);
            } else {
                res = PackageManager.PERMISSION_GRANTED;
            }
            if(res == PackageManager.PERMISSION_GRANTED) {
                    foregroundCount++;
                    if (mServ == null) {
                        Context ctx = App.sActivity.getApplicationContext();
                        Intent intent = new Intent(ctx, LocationForegroundService.class);
                        ctx.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
                    }
            }
        }

        LocationChangeHandler listener = new LocationChangeHandler(nativeHandle, foreground);

        // Zero limits and no last fix mean the single delivered update always passes the filter.
        listener.minDistance = 0.0F;
        listener.minTime = 0;
        listener.lastLocation = null;
        listener.active = true;

        //noinspection MissingPermission
        locationManager.requestSingleUpdate(provider, listener, null);

        return listener;
    }

    /**
     * The listener is made once and reused, so calling again re-registers the same listener for
     * the same providers.
     */
    public void startProviderStatusListener() {
        if (statusListener == null) {
            statusListener = new ProviderStatusListener(this);
        }

        ProviderStatusListener listener = statusListener;

        for (int i = 0; i < listener.providers.size(); i++) {

            LocationTools tools = listener.tools;
            String provider = listener.providers.get(i);

            //noinspection MissingPermission
            tools.locationManager.requestLocationUpdates(provider, 3600000L, 1000.0F, listener);
        }
    }

    public void stopProvider(LocationChangeHandler listener) {

        if (listener != null) {
            //noinspection MissingPermission
            locationManager.removeUpdates(listener);

            // Clearing active makes onLocationChanged ignore any update still delivered to this
            // listener.
            listener.lastLocation = null;
            listener.active = false;

            // Only foreground requests lower the count, and the guard keeps it from going below
            // zero; the last one unbinds the service.
            if(listener.usesForeground && foregroundCount > 0) {
                if(--foregroundCount == 0 && mServ != null) {
                    App.sActivity.getApplicationContext().unbindService(mConnection);
                    mServ = null;
                }
            }
        }
    }

    public void stopProviderStatusListener() {
        ProviderStatusListener listener = statusListener;
        listener.tools.locationManager.removeUpdates(listener);
    }

    /**
     * Per-request listener that forwards a fix to native code only when it passes its own time and
     * distance filter.
     */
    public static class LocationChangeHandler implements LocationListener {

        public Location lastLocation;
        public long minTime;
        public float minDistance;
        public boolean active;
        public final boolean usesForeground;
        public final long nativeHandle;

        public LocationChangeHandler(long nativeHandle, boolean foreground) {

            this.nativeHandle = nativeHandle;
            this.usesForeground = foreground;
        }

        @Override
        public final void onLocationChanged(Location location) {

            // Both limits are measured against the last forwarded fix. Example: with minTime 5000
            // and minDistance 10, a fix 6000 ms later but 4 m away is dropped, and lastLocation
            // stays unchanged.
            if (active && (lastLocation == null || ((location.getTime() - lastLocation.getTime() >= minTime) &&
                    (location.distanceTo(lastLocation) >= minDistance)))) {
                lastLocation = location;

                NativeOnLocationChanged(nativeHandle, LocationTools.nativeHandle, location);
            }
        }

        @Override
        public final void onProviderDisabled(String provider) {
        }

        @Override
        public final void onProviderEnabled(String provider) {
        }

        @Override
        public final void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
