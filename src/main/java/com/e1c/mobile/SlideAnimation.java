/*
 * Animation that sets the owner's panel x on each frame from Ops.lerp over fromX, toX and the
 * interpolated time. On the left side that value is the position itself. Otherwise the container
 * width minus offset is added. Example: width 1080, offset 300 and value 0 put the panel at 780.
 */
package com.e1c.mobile;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import util.Ops;

public final class SlideAnimation extends Animation {

    public final ActionMenuHolder owner;
    public final float toX;
    public final float fromX;
    public final int offset;
    public final int direction;

    public SlideAnimation(ActionMenuHolder owner, float toX, float fromX, int offset, int direction) {
        this.direction = direction;
        this.owner = owner;
        this.toX = toX;
        this.fromX = fromX;
        this.offset = offset;
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {

        switch (direction) {
            case 0: {
                final float x = Ops.lerp(fromX, toX, interpolatedTime, toX);

                owner.panel.setX(x + (owner.isLeftSide()
                        ? 0.0f
                        : owner.container.getWidth() - offset));
                break;
            }
            default: {
                final float x = Ops.lerp(fromX, toX, interpolatedTime, toX);

                owner.panel.setX(x + (owner.isLeftSide()
                        ? 0.0f
                        : owner.container.getWidth() - offset));
            }
        }
    }
}
