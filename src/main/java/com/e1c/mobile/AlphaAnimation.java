/*
 * Fades a view between two alpha values as an Android animation and reports its end to native code
 * through a handle. The native side stores the handle with setNativeHandle. On each frame
 * applyTransformation computes the alpha from fromAlpha, toAlpha and the interpolated time.
 * finishNative receives the animation set, restores the view's alpha from that set and tells
 * native code once that the animation ended.
 */
package com.e1c.mobile;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;

import util.Ops;

public final class AlphaAnimation extends Animation implements NativeAnimationCallback {
    public long nativeHandle;
    public float fromAlpha;
    public float toAlpha;
    /**
     * Last alpha written by applyTransformation.
     */
    public float alpha;

    @Override // com.e1c.mobile.NativeAnimationCallback
    public final int getAnimationKind() {
        return 1;
    }

    @Override // com.e1c.mobile.NativeAnimationCallback
    public final boolean keepsAfterEnd() {
        return true;
    }

    @Override // android.view.animation.Animation
    public final boolean willChangeBounds() {
        return false;
    }

    @Override // android.view.animation.Animation
    public final boolean willChangeTransformationMatrix() {
        return false;
    }

    @Override // android.view.animation.Animation
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        this.alpha = Ops.lerp(this.toAlpha, this.fromAlpha, interpolatedTime, this.fromAlpha);
        t.setAlpha(this.alpha);
    }

    @Override // com.e1c.mobile.NativeAnimationCallback
    public final void finishNative(AnimationSet set, boolean success) {
        // A handle of 0 means nothing is registered or the end was already reported, so a repeated
        // finish does nothing.
        if (this.nativeHandle != 0) {
            ((View) set.view).setAlpha(set.viewAlpha);
            UIView.NativeOnAnimationEnd(this.nativeHandle, success);
            // Cleared after the call so the native end callback cannot fire twice for one handle.
            this.nativeHandle = 0L;
        }
    }

    @Override // com.e1c.mobile.NativeAnimationCallback
    public final void setNativeHandle(long value) {
        this.nativeHandle = value;
    }
}
