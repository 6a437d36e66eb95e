/*
 * Animates an engine view. Most animate calls set the value straight away. animateOpacity animates
 * only after beginAnimation has stored a duration and handle; it uses them and resets them to 0,
 * so each beginAnimation covers one opacity change. The set built there wraps an AlphaAnimation
 * and, as its own listener, tells each child that implements NativeAnimationCallback whether it
 * ended or was cancelled. setReflectionParams separately cycles bitmap frames on a UIView through
 * a FrameTask kept for each view.
 */
package com.e1c.mobile.anim;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;

import com.e1c.mobile.AlphaAnimation;
import com.e1c.mobile.IView;
import com.e1c.mobile.NativeAnimationCallback;
import com.e1c.mobile.UIView;

import java.util.WeakHashMap;

/**
 * The animation a UIView holds while the engine animates it. The static animate calls apply each
 * synced value: at once, or, for an opacity change after beginAnimation, as an AlphaAnimation whose
 * end is reported to the engine.
 */
public final class AnimationSet extends android.view.animation.AnimationSet implements Animation.AnimationListener {
    public final IView view;
    /**
     * The alpha the view keeps once the animation ends or is cancelled.
     */
    public float viewAlpha;

    /**
     * Duration and handle of the engine's next animated change; duration 0 applies changes at once.
     */
    public static long sDuration;
    /**
     * Both are static and shared by all views, and they stay set until an opacity change uses
     * them.
     */
    public static long sHandle;

    /**
     * Weak keys mean an entry does not keep its view alive; there is at most one task per view.
     */
    public static final WeakHashMap<UIView, FrameTask> frameTasks = new WeakHashMap<>();

    public AnimationSet(IView view) {
        // false means each child keeps its own interpolator instead of sharing the set's.
        super(false);
        this.view = view;
        // The set listens to itself so that its end reaches the children's finishNative.
        setAnimationListener(this);
    }

    /**
     * The engine's call before a sync whose opacity change is animated over durationMs, its end
     * reported under handle.
     */
    public static void beginAnimation(long durationMs, long handle) {
        sDuration = durationMs;
        sHandle = handle;
    }

    public boolean isFinished() {
        return hasEnded();
    }

    public static void animateBorderColor(IView view, int color) {
        view.setBorderColor(color);
    }

    public static void animateBackgroundColor(IView view, int color) {
        view.setBackgroundColor(color);
    }

    public static void animateBounds(IView view, float left, float top, float right, float bottom) {
        view.setBounds(left, top, right, bottom);
    }

    public static void animatePosition(IView view, float x, float y) {
        view.setPosition(x, y);
    }

    public static void animateOpacity(IView view, float opacity) {
        final View v = (View) view;
        // A zero or negative duration, which is the default, sets alpha at once.
        if (sDuration <= 0) {
            v.setAlpha(opacity);
            return;
        }
        // A running or pending opacity animation is cancelled; the new one starts from the alpha it
        // shows, which begins at its fromAlpha.
        float from = v.getAlpha();
        final Animation running = v.getAnimation();
        // A finished animation left on the view is ignored, so from stays the view's own alpha.
        if (running instanceof AnimationSet && !((AnimationSet) running).isFinished()) {
            for (Animation child : ((AnimationSet) running).getAnimations()) {
                if (child instanceof AlphaAnimation) {
                    // If several alpha children are present, the value of the last one is used.
                    from = ((AlphaAnimation) child).alpha;
                }
            }
            running.cancel();
        }
        final AlphaAnimation alpha = new AlphaAnimation();
        alpha.fromAlpha = from;
        alpha.toAlpha = opacity;
        alpha.alpha = from;
        alpha.setNativeHandle(sHandle);
        final AnimationSet set = new AnimationSet(view);
        set.viewAlpha = opacity;
        set.addAnimation(alpha);
        set.setDuration(sDuration);
        // Reset so that later opacity changes without a new beginAnimation apply at once.
        sDuration = 0;
        sHandle = 0;
        // The animation's transformation gives the shown alpha until the end restores viewAlpha.
        v.setAlpha(1.0f);
        v.setAnimation(set);
    }

    public static void animateScale(IView view, float scaleX, float scaleY) {
        ((View) view).setScaleX(scaleX);
        ((View) view).setScaleY(scaleY);
    }

    public static void animateRotation(IView view, float rotation) {
        ((View) view).setRotation(rotation);
    }

    /**
     * Shows frames in turn on the view, each for its duration; null frames stop that.
     */
    public static void setReflectionParams(UIView view, Bitmap[] frames, int[] durations) {
        // Any running cycle for the view is stopped first, so a repeated call restarts the cycle
        // instead of adding a second one.
        final FrameTask old = frameTasks.remove(view);
        if (old != null) {
            view.removeCallbacks(old);
        }
        // One frame or none is not cycled, and durations needs an entry for every frame.
        if (frames != null && durations != null && frames.length > 1) {
            final FrameTask task = new FrameTask(view, frames, durations);
            frameTasks.put(view, task);
            // The first switch, to frames[1], comes after durations[0]; frames[0] itself is not
            // set here.
            view.postDelayed(task, durations[0]);
        }
    }

    @Override
    public void cancel() {
        // The children learn of the cancel, with success false, before the base class cancels.
        finishChildren(false);
        super.cancel();
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A normal end reports success as true.
        finishChildren(true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    private void finishChildren(boolean success) {
        for (Animation child : getAnimations()) {
            if (child instanceof NativeAnimationCallback) {
                ((NativeAnimationCallback) child).finishNative(this, success);
            }
        }
    }

    /**
     * Advances a UIView's content to the next frame after the current frame's duration.
     */
    public static final class FrameTask implements Runnable {
        public final UIView view;
        public final Bitmap[] frames;
        public final int[] durations;
        /**
         * Starts at 0, moves only forward and wraps around.
         */
        public int index;

        public FrameTask(UIView view, Bitmap[] frames, int[] durations) {
            this.view = view;
            this.frames = frames;
            this.durations = durations;
        }

        @Override
        public void run() {
            // With 3 frames the index runs 1, 2, 0, 1 and so on, each frame shown for its own
            // duration.
            index = (index + 1) % frames.length;
            view.setContentImage(frames[index]);
            // The task posts itself again, so it keeps running until setReflectionParams removes
            // it.
            view.postDelayed(this, durations[index]);
        }
    }
}
