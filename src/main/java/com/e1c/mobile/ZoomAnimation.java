/*
 * Animates the ZoomImageView's scale to a target over 500 ms and moves the chosen point toward the
 * view center, reposting itself each frame. The constructor sets state 4, records the start scale,
 * maps the touch point through toImagePoint and stores where getTargetPoint currently places that
 * point. Each run computes the eased scale and rescales around the focus. It then translates so
 * the focus lands between its start position and the center.
 */
package com.e1c.mobile;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.animation.AccelerateDecelerateInterpolator;

import util.Ops;

public final class ZoomAnimation implements Runnable {
    public final ZoomImageView owner;
    public final AccelerateDecelerateInterpolator interpolator;
    public final PointF startCenter;
    public final PointF tempPoint;
    public final long startTime;
    public final double startScale;
    public final double targetScale;
    public final boolean fitToBounds;
    public final float focusX;
    public final float focusY;
    public final PointF targetCenter;

    public ZoomAnimation(ZoomImageView zoomImageView, float targetScale, float x, float y, boolean fitToBounds) {
        this.owner = zoomImageView;
        this.interpolator = new AccelerateDecelerateInterpolator();
        this.startCenter = new PointF();
        this.tempPoint = new PointF();
        ZoomImageView.setState(zoomImageView, 4);
        this.startTime = System.currentTimeMillis();
        this.startScale = zoomImageView.scale;
        this.targetScale = targetScale;
        this.fitToBounds = fitToBounds;
        zoomImageView.toImagePoint(x, y, false, this.tempPoint);
        this.focusX = this.tempPoint.x;
        this.focusY = this.tempPoint.y;
        zoomImageView.getTargetPoint(this.focusX, this.focusY, this.startCenter);
        // The focus ends up at the view center.
        this.targetCenter = new PointF(this.owner.viewWidth / 2.0f, this.owner.viewHeight / 2.0f);
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Progress reaches 1 at 500 ms. For example, 250 ms gives 0.5, which the
        // accelerate-decelerate curve maps to 0.5.
        float progress = Math.min(1.0f, (System.currentTimeMillis() - this.startTime) / 500.0f);
        float interpolation = this.interpolator.getInterpolation(progress);
        // For example, start scale 1, target 3 and interpolation 0.5 give a scale of 2.
        double scale = ((this.targetScale - this.startScale) * interpolation) + this.startScale;
        ZoomImageView zoomImageView = this.owner;
        // scaleAround takes a ratio, so the wanted scale is divided by the current one. For
        // example, current 1.8 and wanted 2 give a factor of about 1.11.
        zoomImageView.scaleAround(scale / zoomImageView.scale, this.focusX, this.focusY, this.fitToBounds);
        float centerX = Ops.lerp(this.targetCenter.x, this.startCenter.x, interpolation, this.startCenter.x);
        float centerY = Ops.lerp(this.targetCenter.y, this.startCenter.y, interpolation, this.startCenter.y);
        this.owner.getTargetPoint(this.focusX, this.focusY, this.tempPoint);
        Matrix matrix = this.owner.matrix;
        // Shifts by the gap between where the focus now lands and where it should be on this
        // frame.
        matrix.postTranslate(centerX - this.tempPoint.x, centerY - this.tempPoint.y);
        this.owner.fitMatrix();
        this.owner.setImageMatrix(matrix);
        // The final frame, at interpolation 1, stops reposting and returns the view to idle state
        // 0.
        if (interpolation < 1.0f) {
            this.owner.postOnAnimation(this);
        } else {
            ZoomImageView.setState(this.owner, 0);
        }
    }
}
