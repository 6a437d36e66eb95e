/*
 * Routes a click to one of several actions chosen by kind and casts target to the type that kind
 * expects. Kinds 0 to 2 act on a CaptureActivity: they pause playback, switch the camera or cycle
 * the flash mode. Any other kind forwards the click to an ActionMenuHolder's menu item listener. A
 * target of the wrong type for its kind throws ClassCastException.
 */
package com.e1c.mobile;

import android.view.MenuItem;
import android.view.View;

import compat.Drawables;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                if (((CaptureActivity) this.target).playing) {
                    ((CaptureActivity) this.target).pausePlayback();
                }
                return;
            case 1:
                ((CaptureActivity) this.target).camera.switchCamera();
                return;
            case 2:
                CaptureActivity activity = (CaptureActivity) this.target;
                // Cycles the flash mode 0→1→2→0; for example, mode 2 becomes (2+1)%3 = 0.
                activity.flashMode = (activity.flashMode + 1) % 3;
                // The icon is picked from the new mode, so the button shows the mode that was just
                // set.
                activity.flashButton.setImageDrawable(Drawables.getDrawable(activity, activity.flashMode == 0 ? R.drawable.rad2 : activity.flashMode == 1 ? R.drawable.rad3 : R.drawable.ic_baseline_circle_unchecked_24));
                activity.camera.setFlashMode(activity.flashMode);
                return;
            default:
                // The MenuItem comes from the clicked view's tag. A view whose tag is not a
                // MenuItem is ignored.
                if (view.getTag() instanceof MenuItem) {
                    MenuItem.OnMenuItemClickListener listener = ((ActionMenuHolder) this.target).menuItemClickListener;
                    // If no listener is set, the click is dropped.
                    if (listener != null) {
                        listener.onMenuItemClick((MenuItem) view.getTag());
                    }
                }
                return;
        }
    }
}
