/*
 * Listens to the orientation sensor from construction until stop. Each known reading is rounded to
 * the nearest multiple of 90 and written to the shared CaptureActivity.deviceOrientation.
 */
package com.e1c.mobile;

import android.hardware.Camera;
import android.view.OrientationEventListener;

/**
 * Tracks the device orientation, rounded to 90 degrees, while the camera is open.
 */
public final class OrientationListener extends OrientationEventListener {
    public final Camera camera;

    public OrientationListener(Camera camera) {
        super(App.sActivity);
        this.camera = camera;
        // Listening begins in the constructor, and stop must be called to end it.
        enable();
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation != ORIENTATION_UNKNOWN) {
            // Adding 45 before integer division rounds to the nearest quarter turn: 44 gives 0, 46
            // gives 90, and 350 gives 360, which % 360 turns into 0.
            CaptureActivity.deviceOrientation = ((orientation + 45) / 90 * 90) % 360;
        }
    }

    public void stop() {
        disable();
    }
}
