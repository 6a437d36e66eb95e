package com.e1c.mobile;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

public final class TouchHandler implements View.OnTouchListener {
    public final ZoomImageView owner;
    public final PointF startPoint;

    public TouchHandler(ZoomImageView zoomImageView) {
        this.owner = zoomImageView;
        this.startPoint = new PointF();
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent event) {
        ZoomImageView zoomImageView = this.owner;
        zoomImageView.gestureDetector.onTouchEvent(event);
        zoomImageView.scaleDetector.onTouchEvent(event);
        int i = zoomImageView.state;
        Matrix matrix = zoomImageView.matrix;
        // Action codes are MotionEvent constants: 0 down, 1 up, 2 move, 6 pointer up.
        if (i == 0 || i == 1 || i == 3) {
            int action = event.getAction();
            PointF pointF = this.startPoint;
            if (action != 0) {
                if (action != 1) {
                    if (action == 2) {
                        float x = event.getX() - pointF.x;
                        float y = event.getY() - pointF.y;
                        // Dragging applies only in state 1. An axis on which the scaled image fits
                        // inside the view gets no movement.
                        if (zoomImageView.state == 1) {
                            float f = zoomImageView.viewWidth;
                            if (ZoomImageView.getScaledWidth(zoomImageView) <= f) {
                                x = 0.0f;
                            }
                            float f2 = zoomImageView.viewHeight;
                            if (ZoomImageView.getScaledHeight(zoomImageView) <= f2) {
                                y = 0.0f;
                            }
                            matrix.postTranslate(x, y);
                            zoomImageView.clampMatrix();
                            // The start point follows each move, so the next delta is measured
                            // from here, not from the first touch.
                            pointF.set(event.getX(), event.getY());
                        }
                    } else if (action == 6) {
                        ZoomImageView.setState(zoomImageView, 0);
                    }
                } else {
                    ZoomImageView.setState(zoomImageView, 0);
                }
            } else {
                // A touch down stops any running fling before drag state 1 is set.
                pointF.set(event.getX(), event.getY());
                FlingTask flingTask = zoomImageView.flingTask;
                if (flingTask != null && ((OverScroller) flingTask.scroller) != null) {
                    ZoomImageView.setState((ZoomImageView) flingTask.target, 0);
                    ((OverScroller) flingTask.scroller).forceFinished(true);
                }
                ZoomImageView.setState(zoomImageView, 1);
            }
        }
        // The matrix is applied on every event, including after a pinch changed it. Returning true
        // keeps the gesture's events coming here.
        zoomImageView.setImageMatrix(matrix);
        return true;
    }
}
