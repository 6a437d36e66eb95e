// Stand-in for the native engine's string table: NativeLoadString returns the id it is given.
package com.e1c.mobile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Utils.class)
public class ShadowUtils {
    @Implementation
    protected static String NativeLoadString(String id) {
        Engine.record("NativeLoadString", id);
        return id;
    }
}
