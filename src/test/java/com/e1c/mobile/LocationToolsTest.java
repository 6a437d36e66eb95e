package com.e1c.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class LocationToolsTest {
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
        // The system's part: binding hands out the real service's binder.
        service = Robolectric.setupService(LocationForegroundService.class);
        shadowOf(app.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocationForegroundService.class), service.onBind(new Intent()));
        tools = new LocationTools(99L);
        providers = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        providers.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        providers.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    static Location fix(String provider, long time, double latitude) {
        final Location location = new Location(provider);
        location.setTime(time);
        location.setLatitude(latitude);
        location.setLongitude(30);
        return location;
    }

    List<Object[]> fixesReported(Location... fixes) {
        for (Location location : fixes) {
            // The fix arrives at its time on the device's clock.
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
        assertTrue(tools.getProviderEnabled(LocationManager.GPS_PROVIDER));
        assertFalse(tools.getProviderEnabled(LocationManager.NETWORK_PROVIDER));
        final Location last = fix(LocationManager.GPS_PROVIDER, 5, 60);
        providers.setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
        assertEquals(60, tools.getLastLocation(LocationManager.GPS_PROVIDER).getLatitude(), 0);
        final Object[] enabled = tools.getProviders(true);
        assertEquals(((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getProviders(true).size(), enabled.length);
        assertNotNull(enabled[0]);
        assertEquals(LocationManager.GPS_PROVIDER, tools.getMostAccurateProvider(true));
        assertNotNull(tools.getMostPowerSavingProvider(false));
        providers.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(tools.getEnabled());
    }

    @Test
    public void updatesPassTheTimeAndDistanceFilterUntilStopped() {
        final LocationTools.LocationChangeHandler listener = tools.startProvider(5L, LocationManager.GPS_PROVIDER, 10, 5, false);
        final List<Object[]> reported = fixesReported(
                fix(LocationManager.GPS_PROVIDER, 10000, 60),
                fix(LocationManager.GPS_PROVIDER, 12000, 60.001),
                fix(LocationManager.GPS_PROVIDER, 20000, 60.00005),
                fix(LocationManager.GPS_PROVIDER, 26000, 60.001));
        assertEquals(2, reported.size());
        assertEquals(5L, reported.get(0)[0]);
        assertEquals(99L, reported.get(0)[1]);
        assertEquals(26000, ((Location) reported.get(1)[2]).getTime());
        tools.stopProvider(listener);
        tools.stopProvider(null);
        assertEquals(2, fixesReported(fix(LocationManager.GPS_PROVIDER, 60000, 61)).size());

        tools.startSingleUpdate(6L, LocationManager.GPS_PROVIDER, false);
        assertEquals(6L, fixesReported(fix(LocationManager.GPS_PROVIDER, 70000, 61)).get(2)[0]);
    }

    @Test
    public void providerStatusChangesReachTheEngineUntilStopped() {
        tools.startProviderStatusListener();
        ShadowLooper.idleMainLooper();
        Engine.calls.clear();
        providers.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        providers.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ShadowLooper.idleMainLooper();
        final List<Object[]> changes = Engine.calls("NativeOnProviderStatusChanged");
        assertArrayEquals(new Object[] {99L, LocationManager.GPS_PROVIDER, false}, changes.get(0));
        assertArrayEquals(new Object[] {99L, LocationManager.NETWORK_PROVIDER, true}, changes.get(1));
        tools.stopProviderStatusListener();
        providers.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowLooper.idleMainLooper();
        assertEquals(2, Engine.calls("NativeOnProviderStatusChanged").size());
    }

    @Test
    public void foregroundRequestsBindOnceAndShowTheNotificationWhilePaused() {
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final LocationTools.LocationChangeHandler first = tools.startProvider(1L, LocationManager.GPS_PROVIDER, 0, 0, true);
        ShadowLooper.idleMainLooper();
        final LocationTools.LocationChangeHandler second = tools.startProvider(2L, LocationManager.GPS_PROVIDER, 0, 0, true);
        ShadowLooper.idleMainLooper();
        assertEquals(2, tools.foregroundCount);
        assertSame(service, tools.mServ);
        assertEquals(1, shadowOf(app.getApplication()).getBoundServiceConnections().size());

        controller.pause();
        final ShadowService shadow = shadowOf(service);
        final Notification notification = shadow.getLastForegroundNotification();
        assertEquals(1879048193, shadow.getLastForegroundNotificationId());
        assertEquals("Mobile", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("IDS_LOCATIONMANAGER_GEOLOCATION_IN_PROGRESS", notification.extras.getString(Notification.EXTRA_TEXT));
        controller.resume();
        assertTrue(shadow.isForegroundStopped());

        tools.stopProvider(first);
        assertSame(service, tools.mServ);
        tools.stopProvider(second);
        assertNull(tools.mServ);
        assertEquals(0, tools.foregroundCount);
        assertEquals(1, shadowOf(app.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void destroyUnbindsAndNoPermissionRunsWithoutTheService() {
        tools.startProvider(1L, LocationManager.GPS_PROVIDER, 0, 0, true);
        assertEquals(0, tools.foregroundCount);
        assertEquals(1, fixesReported(fix(LocationManager.GPS_PROVIDER, 10000, 60)).size());
        assertTrue(shadowOf(app.getApplication()).getBoundServiceConnections().isEmpty());

        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        tools.startProvider(2L, LocationManager.GPS_PROVIDER, 0, 0, true);
        ShadowLooper.idleMainLooper();
        assertSame(service, tools.mServ);
        controller.pause().stop().destroy();
        assertNull(tools.mServ);
        assertEquals(0, tools.foregroundCount);
        assertEquals(1, shadowOf(app.getApplication()).getUnboundServiceConnections().size());
    }
}
