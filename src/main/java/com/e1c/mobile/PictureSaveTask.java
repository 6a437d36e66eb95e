/*
 * A Runnable that saves a captured picture through the activity's camera. It then either finishes
 * the capture screen with the file path or reports an error.
 */
package com.e1c.mobile;

import android.graphics.Bitmap;

/**
 * Saves a taken picture on the UI thread; its path becomes the capture screen's result, and a
 * picture that is not saved ends the screen with an error unless saving already ended it.
 */
public final class PictureSaveTask implements Runnable {
    public final CaptureActivity activity;
    public final Bitmap bitmap;
    public final PictureResult result;
    public final byte[] data;
    public final int kind;

    public PictureSaveTask(CaptureActivity activity, Bitmap bitmap, PictureResult result, byte[] data, int kind) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.result = result;
        this.data = data;
        this.kind = kind;
    }

    @Override
    public void run() {
        // A null path means nothing was saved.
        final String path = activity.camera.saveImage(bitmap, result, data);
        if (path != null) {
            activity.finishWithPath(path);
        } else if (!activity.isFinishing()) {
            activity.onPictureError("Picture file creating error.");
        }
    }
}
