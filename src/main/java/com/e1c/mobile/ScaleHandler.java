/*
 * Pinch-zoom listener for ZoomImageView. It puts the view into scaling state 2 for the gesture and
 * applies each step's factor around the pinch focus. At the end it animates back into range if the
 * scale went past the limits.
 */
package com.e1c.mobile;

import android.view.ScaleGestureDetector;

public final class ScaleHandler extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final ZoomImageView view;

    public ScaleHandler(ZoomImageView zoomImageView) {
        this.view = zoomImageView;
    }

    @Override // android.view.ScaleGestureDetector.SimpleOnScaleGestureListener, android.view.ScaleGestureDetector.OnScaleGestureListener
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        ZoomImageView.setState(this.view, 2);
        return true;
    }

    @Override // android.view.ScaleGestureDetector.SimpleOnScaleGestureListener, android.view.ScaleGestureDetector.OnScaleGestureListener
    public final boolean onScale(ScaleGestureDetector detector) {
        // The detector's factor is relative to the previous event, so each call applies an
        // incremental multiplier.
        this.view.scaleAround(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(), true);
        return true;
    }

    @Override // android.view.ScaleGestureDetector.SimpleOnScaleGestureListener, android.view.ScaleGestureDetector.OnScaleGestureListener
    public final void onScaleEnd(ScaleGestureDetector detector) {
        super.onScaleEnd(detector);
        ZoomImageView zoomImageView = this.view;
        boolean outOfRange = false;
        // State goes to 0 before any ZoomAnimation, whose constructor then sets state 4.
        ZoomImageView.setState(zoomImageView, 0);
        float targetScale = zoomImageView.scale;
        // For example, a pinch ending at 1.2 × MAX_SCALE animates to MAX_SCALE around the view
        // center. A scale inside the range starts no animation.
        if (targetScale > ZoomImageView.MAX_SCALE) {
            outOfRange = true;
            targetScale = ZoomImageView.MAX_SCALE;
        } else if (targetScale < ZoomImageView.MIN_SCALE) {
            outOfRange = true;
            targetScale = ZoomImageView.MIN_SCALE;
        }
        if (outOfRange) {
            zoomImageView.postOnAnimation(new ZoomAnimation(zoomImageView, targetScale, zoomImageView.viewWidth / 2.0f, zoomImageView.viewHeight / 2.0f, true));
        }
    }
}
