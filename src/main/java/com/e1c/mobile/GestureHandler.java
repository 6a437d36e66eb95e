/*
 * Turns gestures detected on a ZoomImageView into view actions. A double tap toggles zoom through
 * a ZoomAnimation. A fling replaces any running FlingTask. A long press and a confirmed single tap
 * become the view's long click and click.
 */
package com.e1c.mobile;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.OverScroller;

public final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
    public final ZoomImageView view;

    public GestureHandler(ZoomImageView zoomImageView) {
        this.view = zoomImageView;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
    public final boolean onDoubleTap(MotionEvent e) {
        ZoomImageView zoomImageView = this.view;
        boolean handled = false;
        // Acts only in idle state 0. While the view is dragging, scaling, flinging or animating,
        // the double tap is ignored and false is returned.
        if (zoomImageView.state == 0) {
            // Exactly MIN_SCALE zooms to MAX_SCALE, and any other scale returns to MIN_SCALE. The
            // tap point is the zoom focus.
            float targetScale = zoomImageView.scale == ZoomImageView.MIN_SCALE ? ZoomImageView.MAX_SCALE : ZoomImageView.MIN_SCALE;
            zoomImageView.postOnAnimation(new ZoomAnimation(zoomImageView, targetScale, e.getX(), e.getY(), false));
            handled = true;
        }
        return handled;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
    public final boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final void onLongPress(MotionEvent e) {
        this.view.performLongClick();
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        ZoomImageView zoomImageView = this.view;
        FlingTask flingTask = zoomImageView.flingTask;
        // Cancels the old fling. Its view goes back to state 0 and its scroller is forced to
        // finish, so its next run sees isFinished and clears its scroller.
        if (flingTask != null && flingTask.scroller != null) {
            ZoomImageView.setState((ZoomImageView) flingTask.target, 0);
            ((OverScroller) flingTask.scroller).forceFinished(true);
        }
        // The new task's constructor puts the view into fling state 3.
        FlingTask newFling = new FlingTask(zoomImageView, zoomImageView.getContext(), (int) velocityX, (int) velocityY);
        zoomImageView.flingTask = newFling;
        zoomImageView.postOnAnimation(newFling);
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        return this.view.performClick();
    }
}
