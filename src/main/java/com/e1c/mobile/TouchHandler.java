/*
 * Touch listener for ZoomImageView. Each event goes first to the gesture and scale detectors, and
 * one-finger dragging is then handled here. A down event cancels any fling and enters drag state
 * 1. A move translates the matrix by the distance since the last point. Up or pointer-up returns
 * to idle. In any other state the matrix is left to the other handlers. Every path consumes the
 * event and reapplies the matrix.
 */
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
        int state = zoomImageView.state;
        Matrix matrix = zoomImageView.matrix;
        // Fling state 3 is included so that touching down stops a running fling.
        if (state == 0 || state == 1 || state == 3) {
            int action = event.getAction();
            if (action != MotionEvent.ACTION_DOWN) {
                if (action != MotionEvent.ACTION_UP) {
                    if (action == MotionEvent.ACTION_MOVE) {
                        float x = event.getX() - startPoint.x;
                        float y = event.getY() - startPoint.y;
                        // Only drag state 1 moves the image.
                        if (zoomImageView.state == 1) {
                            // An axis on which the image fits inside the view is locked. For
                            // example, a 300 px wide image in a 400 px view gives x = 0.
                            if (ZoomImageView.getScaledWidth(zoomImageView) <= zoomImageView.viewWidth) {
                                x = 0.0f;
                            }
                            if (ZoomImageView.getScaledHeight(zoomImageView) <= zoomImageView.viewHeight) {
                                y = 0.0f;
                            }
                            matrix.postTranslate(x, y);
                            zoomImageView.clampMatrix();
                            // The start point moves along with the image, so the next move applies
                            // only the new delta.
                            startPoint.set(event.getX(), event.getY());
                        }
                    } else if (action == MotionEvent.ACTION_POINTER_UP) {
                        ZoomImageView.setState(zoomImageView, 0);
                    }
                } else {
                    ZoomImageView.setState(zoomImageView, 0);
                }
            } else {
                startPoint.set(event.getX(), event.getY());
                FlingTask flingTask = zoomImageView.flingTask;
                // Cancels a running fling the same way GestureHandler.onFling does.
                if (flingTask != null && flingTask.scroller != null) {
                    ZoomImageView.setState((ZoomImageView) flingTask.target, 0);
                    ((OverScroller) flingTask.scroller).forceFinished(true);
                }
                ZoomImageView.setState(zoomImageView, 1);
            }
        }
        zoomImageView.setImageMatrix(matrix);
        return true;
    }
}
