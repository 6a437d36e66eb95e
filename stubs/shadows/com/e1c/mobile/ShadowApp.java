// Stand-in for the native engine's side of App: records low-memory reports.
package com.e1c.mobile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(App.class)
public class ShadowApp extends ShadowActivity {
    @Implementation
    protected static void NativeOnLowMemory() {
        Engine.record("NativeOnLowMemory");
    }
}
