/*
 * The camera behind the capture screen, reached only through this interface. configure is called
 * once with the activity, the container for the preview and the intent's options. onResume and
 * onPause follow the activity, and release frees the device once video recording stops.
 */
package com.e1c.mobile;

import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.widget.FrameLayout;

/**
 * The camera behind CaptureActivity: preview, flash, focus and picture, and the recorder's camera.
 */
public interface CameraControl {
    boolean isOpened();

    boolean hasFlash();

    void autoFocus();

    void switchCamera();

    void prepareVideoRecorder(MediaRecorder recorder);

    void configure(CaptureActivity activity, FrameLayout container, int cameraTypeOption, int sizeMode, int jpegQuality,
            int targetWidth, int targetHeight, boolean keepOriginal, int flashMode, String watermark,
            boolean needsRotation);

    void setFlashMode(int flashMode);

    String saveImage(Bitmap bitmap, PictureResult pr, byte[] data);

    void startRecording(MediaRecorder recorder);

    void onResume();

    void onPause();

    void release();
}
