package com.e1c.mobile;

import android.view.MenuItem;
import android.view.View;

import compat.Drawables;

/**
 * One click listener for several buttons, selected by kind. 0 pauses, 1 switches camera and 2
 * cycles the flash mode. Any other kind forwards a MenuItem stored as the view's tag.
 */
public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickHandler(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                // A click while not playing does nothing.
                if (((CaptureActivity) obj).playing) {
                    ((CaptureActivity) obj).pausePlayback();
                }
                return;
            case 1:
                ((CaptureActivity) obj).camera.switchCamera();
                return;
            case 2:
                CaptureActivity captureActivity2 = (CaptureActivity) obj;
                // flashMode cycles 0, 1, 2, 0. The icon for the new value is set before the camera
                // is told.
                int i2 = (captureActivity2.flashMode + 1) % 3;
                captureActivity2.flashMode = i2;
                captureActivity2.flashButton.setImageDrawable(Drawables.getDrawable(captureActivity2, i2 != 0 ? i2 != 1 ? R.drawable.ic_baseline_circle_unchecked_24 : R.drawable.rad3 : R.drawable.rad2));
                captureActivity2.camera.setFlashMode(captureActivity2.flashMode);
                return;
            default:
                // The click is ignored when the view has no MenuItem tag or the holder has no
                // listener.
                if (view.getTag() instanceof MenuItem) {
                    MenuItem menuItem = (MenuItem) view.getTag();
                    MenuItem.OnMenuItemClickListener onMenuItemClickListener = ((ActionMenuHolder) obj).menuItemClickListener;
                    if (onMenuItemClickListener != null) {
                        onMenuItemClickListener.onMenuItemClick(menuItem);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
