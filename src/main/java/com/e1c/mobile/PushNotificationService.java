/*
 * A holder, never instantiated, for one native method with no Java body.
 */
package com.e1c.mobile;

/**
 * Holds the engine's probe: NativeFake throws when the native part is not loaded.
 */
public final class PushNotificationService {
    private PushNotificationService() {
    }

    public static native void NativeFake();
}
