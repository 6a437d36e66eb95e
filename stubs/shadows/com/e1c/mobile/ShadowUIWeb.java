// Stand-in for the native engine's side of UIWeb: records navigation and visible pages.
package com.e1c.mobile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UIWeb.class)
public class ShadowUIWeb extends ShadowUIView {
    @Implementation
    protected static void onNavigate(long nativeObject, String url) {
        Engine.record("onNavigate", nativeObject, url);
    }

    @Implementation
    protected static void NativeOnPageVisible(long nativeObject, String url) {
        Engine.record("NativeOnPageVisible", nativeObject, url);
    }
}
