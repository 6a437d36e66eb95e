// Stand-in for the native engine's side of LocationTools: records fixes and provider states.
package com.e1c.mobile;

import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocationTools.class)
public class ShadowLocationTools {
    @Implementation
    protected static void NativeOnLocationChanged(long callbackHandle, long handle, Location location) {
        // The Location is kept as the same object, not a copy, so later changes to it show in the
        // record.
        Engine.record("NativeOnLocationChanged", callbackHandle, handle, location);
    }

    @Implementation
    protected static void NativeOnProviderStatusChanged(long callbackHandle, String provider, boolean enabled) {
        Engine.record("NativeOnProviderStatusChanged", callbackHandle, provider, enabled);
    }
}
