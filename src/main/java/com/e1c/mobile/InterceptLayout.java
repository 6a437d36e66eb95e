/*
 * Linear layout that, while its owner reports an animation, forces its width to the owner's
 * panelWidth and intercepts every touch, so its children receive none.
 */
package com.e1c.mobile;

import android.view.MotionEvent;
import android.widget.LinearLayout;

public final class InterceptLayout extends LinearLayout {

    public InterceptLayout(ActionMenuHolder owner, App context) {
        super(context);
        this.owner = owner;
    }

    public final ActionMenuHolder owner;

    @Override
    public final void onMeasure(int width, int height) {
        if (owner.isAnimating()) {
            width = MeasureSpec.makeMeasureSpec(owner.metrics.panelWidth, MeasureSpec.EXACTLY);
        }

        super.onMeasure(width, height);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        return owner.isAnimating();
    }
}
