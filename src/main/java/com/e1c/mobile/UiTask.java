/*
 * A Runnable that shows or hides the capture screen's flash and switch buttons, based on the state
 * of the old-API camera passed as target.
 */
package com.e1c.mobile;

import android.view.View;

/**
 * Kind 4: refreshes the capture buttons from the camera, the flash button only with a flash and
 * the switch button only with several cameras.
 */
public final class UiTask implements Runnable {
    public final int kind;
    public final Object target;

    public UiTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        // target must be a CameraOldImpl; any other object makes the cast fail.
        final CameraOldImpl camera = (CameraOldImpl) target;
        final CaptureActivity activity = camera.activity;
        final boolean opened = camera.isOpened();
        // A closed camera hides both buttons. The task changes views, so it must run on the UI
        // thread.
        activity.flashButton.setVisibility(opened && camera.hasFlash() ? View.VISIBLE : View.GONE);
        activity.switchButton.setVisibility(opened && CameraOldImpl.hasSeveralCameras() ? View.VISIBLE : View.GONE);
    }
}
