/*
 * A SurfaceView that owns no camera itself: its owner sets camera, previewSize and aspectRatio.
 * When the surface is created, the preview is attached, resized if a size was chosen, and started.
 * onMeasure shrinks one side so the view keeps aspectRatio, and getOptimalPreviewSize picks among
 * the camera's sizes.
 */
package com.e1c.mobile;

import android.app.Activity;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * Shows the camera preview on its surface, sized to the picture's aspect ratio (short side over
 * long side) in portrait.
 */
public final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    public Point displaySize;
    public Camera camera;
    public Camera.Size previewSize;
    public float aspectRatio;

    public CameraPreview(Activity activity) {
        super(activity);
    }

    /**
     * The size closest in height among those within 0.1 of the wanted ratio, else the closest in
     * height overall.
     */
    public Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int width, int height) {
        // A null list yields null, and a null previewSize leaves the camera's own preview size in
        // place in surfaceCreated.
        if (sizes == null) {
            return null;
        }
        final double targetRatio = (double) width / height;
        Camera.Size optimal = null;
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // Example with width 1920 and height 1080: 1920x1080 and 1280x720 both fit the ratio
            // 1.78, and 1920x1080 wins with a height difference of 0.
            if (Math.abs((double) size.width / size.height - targetRatio) <= 0.1
                    && Math.abs(size.height - height) < minDiff) {
                optimal = size;
                minDiff = Math.abs(size.height - height);
            }
        }
        if (optimal == null) {
            // Reached only when no size matched the ratio, so minDiff is still Double.MAX_VALUE
            // here.
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - height) < minDiff) {
                    optimal = size;
                    minDiff = Math.abs(size.height - height);
                }
            }
        }
        return optimal;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        if (aspectRatio > 0) {
            // The preview is turned by 90 degrees, so its width is the picture's short side.
            if (width / aspectRatio <= height) {
                height = Math.round(width / aspectRatio);
            } else {
                width = Math.round(height * aspectRatio);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // camera must be set before the surface is created, and the context must be a
            // CaptureActivity for the error report.
            camera.setPreviewDisplay(holder);
            if (previewSize != null) {
                final Camera.Parameters params = camera.getParameters();
                params.setPreviewSize(previewSize.width, previewSize.height);
                camera.setParameters(params);
            }
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            ((CaptureActivity) getContext()).onCameraError(Utils.stackTraceToString(e));
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
