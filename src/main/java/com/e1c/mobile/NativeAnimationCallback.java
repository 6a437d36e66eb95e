package com.e1c.mobile;

import com.e1c.mobile.anim.AnimationSet;

/**
 * An animation whose end is reported to the engine under the handle it was given.
 */
public interface NativeAnimationCallback {
    int getAnimationKind();

    boolean keepsAfterEnd();

    void finishNative(AnimationSet set, boolean success);

    void setNativeHandle(long handle);
}
