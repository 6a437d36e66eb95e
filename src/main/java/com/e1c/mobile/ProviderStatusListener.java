/*
 * A location listener used only for provider switches. Enabling and disabling are passed to native
 * code with the shared LocationTools.nativeHandle, and location and status updates are ignored.
 */
package com.e1c.mobile;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.util.List;

/**
 * Passes each watched provider turning on or off to the engine.
 */
public final class ProviderStatusListener implements LocationListener {
    public final LocationTools tools;
    public final List<String> providers;

    public ProviderStatusListener(LocationTools tools) {
        this.tools = tools;
        // A snapshot taken once at construction, so providers added later are not in it.
        this.providers = tools.locationManager.getAllProviders();
    }

    /**
     * Location fixes are not used by this listener.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        LocationTools.NativeOnProviderStatusChanged(LocationTools.nativeHandle, provider, true);
    }

    @Override
    public void onProviderDisabled(String provider) {
        LocationTools.NativeOnProviderStatusChanged(LocationTools.nativeHandle, provider, false);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
