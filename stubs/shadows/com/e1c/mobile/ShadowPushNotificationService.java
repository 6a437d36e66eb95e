// Stand-in for the native engine's probe: NativeFake answers while the engine is there and throws
// as an unloaded native does while Engine.absent is set.
package com.e1c.mobile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PushNotificationService.class)
public class ShadowPushNotificationService {
    @Implementation
    protected static void NativeFake() {
        if (Engine.absent) {
            throw new UnsatisfiedLinkError("NativeFake");
        }
        Engine.record("NativeFake");
    }
}
