// Stand-in for the native engine's side of NotificationUtils: records notifications handed to it.
package com.e1c.mobile.common;

import com.e1c.mobile.Engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NotificationUtils.class)
public class ShadowNotificationUtils {
    @Implementation
    protected static void NativeProcessNotification(String base, String text, String title, String data,
            boolean local, boolean background) {
        Engine.record("NativeProcessNotification", base, text, title, data, local, background);
    }
}
