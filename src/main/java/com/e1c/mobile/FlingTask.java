/*
 * Runnable with two unrelated jobs, chosen by which constructor sets mode. Mode 0 drives a fling
 * of a ZoomImageView. Its constructor sets up an OverScroller bounded so that a larger image keeps
 * covering the view. Each run applies the scroller's movement to the view's matrix and reposts
 * itself on the next animation frame until the fling ends. Mode 1 starts a foreground service with
 * a notification, using the call that fits the API level. lastX, scroller and lastY hold different
 * data in each mode.
 */
package com.e1c.mobile;

import android.app.Notification;
import android.content.Context;
import android.graphics.Matrix;
import android.os.Build;
import android.widget.OverScroller;

import androidx.work.impl.foreground.SystemForegroundService;

import foreground.ForegroundServiceApi29;
import foreground.ForegroundServiceApi31;

public final class FlingTask implements Runnable {
    public final int mode;
    public final Object target;
    public int lastX;
    public Object scroller;
    public int lastY;

    public FlingTask(ZoomImageView zoomImageView, Context context, int velocityX, int velocityY) {
        this.mode = 0;
        this.target = zoomImageView;
        // State 3 marks a running fling. TouchHandler and GestureHandler reset it to 0 when they
        // cancel the fling.
        ZoomImageView.setState(zoomImageView, 3);
        this.scroller = new OverScroller(context);
        Matrix matrix = zoomImageView.matrix;
        float[] values = zoomImageView.matrixValues;
        matrix.getValues(values);
        // The fling starts from the matrix's current translation.
        int startX = (int) values[Matrix.MTRANS_X];
        int startY = (int) values[Matrix.MTRANS_Y];
        float scaledWidth = ZoomImageView.getScaledWidth(zoomImageView);
        int viewWidth = zoomImageView.viewWidth;
        int minX;
        int maxX;
        // When the image is wider than the view, the translation may range from viewWidth −
        // scaledWidth up to 0. For example, a 400 px view and a 1000 px image give −600..0.
        // Otherwise min equals max equals the start, which locks the horizontal axis.
        if (scaledWidth > viewWidth) {
            minX = viewWidth - (int) ZoomImageView.getScaledWidth(zoomImageView);
            maxX = 0;
        } else {
            minX = startX;
            maxX = minX;
        }
        float scaledHeight = ZoomImageView.getScaledHeight(zoomImageView);
        int viewHeight = zoomImageView.viewHeight;
        int minY;
        int maxY;
        // The same bounds rule applies vertically.
        if (scaledHeight > viewHeight) {
            minY = viewHeight - (int) ZoomImageView.getScaledHeight(zoomImageView);
            maxY = 0;
        } else {
            minY = startY;
            maxY = minY;
        }
        ((OverScroller) this.scroller).fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        this.lastX = startX;
        this.lastY = startY;
    }

    // In mode 1 the fields hold the foreground service, notification id, notification and service type.
    public FlingTask(SystemForegroundService service, int notificationId, Notification notification, int serviceType) {
        this.mode = 1;
        this.target = service;
        this.lastX = notificationId;
        this.scroller = notification;
        this.lastY = serviceType;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                // Clearing scroller to null is how onFling and onTouch tell that no fling is left
                // to cancel. The task is not reposted.
                if (((OverScroller) this.scroller).isFinished()) {
                    this.scroller = null;
                    return;
                }
                if (((OverScroller) this.scroller).computeScrollOffset()) {
                    int currX = ((OverScroller) this.scroller).getCurrX();
                    int currY = ((OverScroller) this.scroller).getCurrY();
                    ZoomImageView zoomImageView = (ZoomImageView) this.target;
                    // The matrix moves by the change since the last frame, not to an absolute
                    // position, so corrections from clampMatrix are kept.
                    zoomImageView.matrix.postTranslate(currX - this.lastX, currY - this.lastY);
                    this.lastX = ((OverScroller) this.scroller).getCurrX();
                    this.lastY = ((OverScroller) this.scroller).getCurrY();
                    // The translated matrix is clamped before it is applied to the view.
                    zoomImageView.clampMatrix();
                    zoomImageView.setImageMatrix(zoomImageView.matrix);
                    zoomImageView.postOnAnimation(this);
                    return;
                }
                return;
            default:
                // API 31 and later, and API 29 and later, go through helpers that also pass
                // serviceType. Older levels use the two-argument startForeground.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    ForegroundServiceApi31.startForeground((SystemForegroundService) this.target, this.lastX, (Notification) this.scroller, this.lastY);
                    return;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ForegroundServiceApi29.startForeground((SystemForegroundService) this.target, this.lastX, (Notification) this.scroller, this.lastY);
                    return;
                } else {
                    ((SystemForegroundService) this.target).startForeground(this.lastX, (Notification) this.scroller);
                    return;
                }
        }
    }
}
