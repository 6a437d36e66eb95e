/*
 * Tests LocationTools, which wraps the location manager for one engine handle (99 here) and
 * reports fixes and provider changes as recorded engine calls. Setup builds a real App activity,
 * makes LocationForegroundService bindable by registering its binder with the shadow application,
 * and starts with GPS enabled and the network provider off. fixesReported advances the main looper
 * clock to each fix's time before simulating it, so the update filters see real gaps. Foreground
 * requests are counted: the service is bound on the first and unbound when the count drops to zero
 * or the activity is destroyed.
 */
package com.e1c.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.*;
import android.os.SystemClock;
import android.location.*;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class LocationToolsTest {
    static final String GPS = LocationManager.GPS_PROVIDER;
    static final String NET = LocationManager.NETWORK_PROVIDER;
    ActivityController<App> controller;
    App app;
    LocationTools tools;
    ShadowLocationManager providers;
    LocationForegroundService service;

    @Before
    public void start() {
        Engine.calls.clear();
        controller = Robolectric.buildActivity(App.class).setup();
        app = controller.get();
        service = Robolectric.setupService(LocationForegroundService.class);
        // Without this mapping bindService would deliver no binder, and mServ would stay null.
        shadowOf(app.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocationForegroundService.class), service.onBind(new Intent()));
        tools = new LocationTools(99L);
        providers = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        providers.setProviderEnabled(GPS, true);
        providers.setProviderEnabled(NET, false);
    }

    /**
     * Only time and latitude vary with longitude fixed, so distance between fixes comes from
     * latitude alone, about 111 m per 0.001 degree.
     */
    static Location fix(long time, double latitude) {
        Location location = new Location(GPS);
        location.setTime(time);
        location.setLatitude(latitude);
        location.setLongitude(30);
        return location;
    }

    List<Object[]> fixesReported(Location... fixes) {
        for (Location location : fixes) {
            // The clock moves forward by the gap to the fix's time, never backwards, and the fix
            // is then stamped with the current elapsed time.
            ShadowLooper.idleMainLooper(Math.max(0, location.getTime() - SystemClock.elapsedRealtime()), java.util.concurrent.TimeUnit.MILLISECONDS);
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            providers.simulateLocation(location);
            ShadowLooper.idleMainLooper();
        }
        return Engine.calls("NativeOnLocationChanged");
    }

    @Test
    public void queriesAnswerFromTheProviders() {
        assertTrue(tools.getEnabled());
        assertTrue(tools.getProviderEnabled(GPS));
        assertFalse(tools.getProviderEnabled(NET));
        Location last = fix(5, 60);
        providers.setLastKnownLocation(GPS, last);
        assertEquals(60, tools.getLastLocation(GPS).getLatitude(), 0);
        assertEquals(GPS, ((android.location.LocationProvider) tools.getProviders(true)[0]).getName());
        assertEquals(GPS, tools.getMostAccurateProvider(true));
        assertNotNull(tools.getMostPowerSavingProvider(false));
        providers.setProviderEnabled(GPS, false);
        assertFalse(tools.getEnabled());
    }

    @Test
    public void updatesPassTheTimeAndDistanceFilterUntilStopped() {
        LocationTools.LocationChangeHandler listener = tools.startProvider(5L, GPS, 10, 5, false);
        // Only the first and last fixes are reported: the second comes 2 s and about 111 m later,
        // the third 10 s later but only about 6 m away, and the fourth 16 s later and about 111 m
        // away.
        List<Object[]> reported = fixesReported(
                fix(10000, 60),
                fix(12000, 60.001),
                fix(20000, 60.00005),
                fix(26000, 60.001));
        assertEquals(2, reported.size());
        // A report carries the request handle, then the tools handle 99, then the Location itself.
        assertEquals(5L, reported.get(0)[0]);
        assertEquals(99L, reported.get(0)[1]);
        assertEquals(26000, ((Location) reported.get(1)[2]).getTime());
        tools.stopProvider(listener);
        // Stopping with null doesn't throw, and after the stop no further fix reaches the engine.
        tools.stopProvider(null);
        assertEquals(2, fixesReported(fix(60000, 61)).size());

        tools.startSingleUpdate(6L, GPS, false);
        // A single update reports the next fix under its own handle 6, as the third recorded call.
        assertEquals(6L, fixesReported(fix(70000, 61)).get(2)[0]);
    }

    @Test
    public void providerStatusChangesReachTheEngineUntilStopped() {
        tools.startProviderStatusListener();
        // Idling and clearing first keeps any call made while registering the listener out of the
        // count.
        ShadowLooper.idleMainLooper();
        Engine.calls.clear();
        providers.setProviderEnabled(GPS, false);
        providers.setProviderEnabled(NET, true);
        ShadowLooper.idleMainLooper();
        List<Object[]> changes = Engine.calls("NativeOnProviderStatusChanged");
        // Each change is reported as tools handle, provider name and new enabled state, in the
        // order the changes happened.
        assertArrayEquals(new Object[] {99L, GPS, false}, changes.get(0));
        assertArrayEquals(new Object[] {99L, NET, true}, changes.get(1));
        tools.stopProviderStatusListener();
        providers.setProviderEnabled(GPS, true);
        ShadowLooper.idleMainLooper();
        assertEquals(2, Engine.calls("NativeOnProviderStatusChanged").size());
    }

    @Test
    public void foregroundRequestsBindOnceAndShowTheNotificationWhilePaused() {
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationTools.LocationChangeHandler first = tools.startProvider(1L, GPS, 0, 0, true);
        ShadowLooper.idleMainLooper();
        LocationTools.LocationChangeHandler second = tools.startProvider(2L, GPS, 0, 0, true);
        ShadowLooper.idleMainLooper();
        // Two foreground requests count two but bind the service only once.
        assertEquals(2, tools.foregroundCount);
        assertSame(service, tools.mServ);
        assertEquals(1, shadowOf(app.getApplication()).getBoundServiceConnections().size());

        // Pausing the activity puts the service in the foreground with the geolocation
        // notification, and resuming stops foreground mode.
        controller.pause();
        ShadowService shadow = shadowOf(service);
        Notification notification = shadow.getLastForegroundNotification();
        assertEquals(1879048193, shadow.getLastForegroundNotificationId());
        assertEquals("Mobile", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("IDS_LOCATIONMANAGER_GEOLOCATION_IN_PROGRESS", notification.extras.getString(Notification.EXTRA_TEXT));
        controller.resume();
        assertTrue(shadow.isForegroundStopped());

        // The binding is kept until the last foreground request stops; then the service is unbound
        // and mServ cleared.
        tools.stopProvider(first);
        assertSame(service, tools.mServ);
        tools.stopProvider(second);
        assertNull(tools.mServ);
        assertEquals(0, tools.foregroundCount);
        assertEquals(1, shadowOf(app.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void destroyUnbindsAndNoPermissionRunsWithoutTheService() {
        // Without any location permission a foreground request is not counted and nothing is
        // bound, yet fixes are still reported.
        tools.startProvider(1L, GPS, 0, 0, true);
        assertEquals(0, tools.foregroundCount);
        assertEquals(1, fixesReported(fix(10000, 60)).size());
        assertTrue(shadowOf(app.getApplication()).getBoundServiceConnections().isEmpty());

        // Coarse permission alone is enough for the service to be bound.
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        tools.startProvider(2L, GPS, 0, 0, true);
        ShadowLooper.idleMainLooper();
        assertSame(service, tools.mServ);
        // Destroying the activity unbinds and resets the count even though a request is still
        // running.
        controller.pause().stop().destroy();
        assertNull(tools.mServ);
        assertEquals(0, tools.foregroundCount);
        assertEquals(1, shadowOf(app.getApplication()).getUnboundServiceConnections().size());
    }
}
