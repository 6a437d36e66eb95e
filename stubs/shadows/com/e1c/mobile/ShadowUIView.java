// Stand-in for the native engine's side of UIView: records the natives UIView calls.
package com.e1c.mobile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(UIView.class)
public class ShadowUIView extends ShadowViewGroup {
    @Implementation
    protected static void NativeOnTouchEvent(long nativeView, int action, long time, int pointerId, int count,
            int[] ids, float[] xs, float[] ys, boolean b) {
        // The arrays are cloned so the record keeps these values even if the caller refills its
        // arrays.
        Engine.record("NativeOnTouchEvent", nativeView, action, time, pointerId, count, ids.clone(), xs.clone(), ys.clone(), b);
    }

    @Implementation
    protected static void NativeActionItemClicked(long nativeView, int id) {
        Engine.record("NativeActionItemClicked", nativeView, id);
    }

    @Implementation
    protected static void NativeOnAnimationEnd(long nativeView, boolean finished) {
        Engine.record("NativeOnAnimationEnd", nativeView, finished);
    }
}
