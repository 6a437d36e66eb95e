// Stand-in for the native engine's side of Biometrics: records result codes and decrypted data.
package com.e1c.mobile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Biometrics.class)
public class ShadowBiometrics {
    @Implementation
    protected static void sendResult(int code, String details, long handle) {
        Engine.record("sendResult", code, details, handle);
    }

    @Implementation
    protected static void sendData(byte[] data, long handle) {
        Engine.record("sendData", data, handle);
    }
}
