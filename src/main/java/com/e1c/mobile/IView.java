/*
 * The contract between the engine and every Android view it drives. Children arrive through
 * doSyncChildren and property changes through doSync. Geometry is set and read back through the
 * bounds, position and pivot methods.
 */
package com.e1c.mobile;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * A view driven by the engine: it syncs its properties and children from native calls and places
 * itself from its own bounds and position.
 */
public interface IView {
    void doSyncChildren(IView[] children);

    /**
     * Parameters come in groups, each an update flag followed by the values it covers, so one call
     * can change any mix of properties.
     */
    void doSync(boolean updateTouchEnabled, boolean touchEnabled, boolean updateEnabled, boolean enabled,
            boolean updateBorder, int borderColor, int borderWidth, boolean updateCornerRadius, float cornerRadius,
            boolean updateBackground, int backgroundColor, boolean updateBounds, float left, float top, float right,
            float bottom, boolean updatePosition, float x, float y, boolean updateOpacity, float opacity,
            boolean updateScale, float scaleX, float scaleY, boolean updateRotation, float rotation,
            boolean updateFading, boolean fadingEnabled, float leftFadeRatio, float leftFadeLength, float rightFadeRatio,
            float rightFadeLength, boolean updateContent, Object image, int[] frameDurations, boolean updateTint,
            int tintColor, int contentLeft, int contentTop, int contentRight, int contentBottom, boolean hasNinePatch,
            int sliceLeft, int sliceTop, int sliceRight, int sliceBottom, boolean updateContentAlpha, int contentAlpha,
            boolean updateClip, boolean clipEnabled, boolean invalidate, float unusedFloat, int unusedInt,
            boolean updateClipChildren, boolean clipChildren);

    boolean isEnabledRecursive();

    void setBounds(float left, float top, float right, float bottom);

    /**
     * The getters fill the caller's object rather than returning a new one.
     */
    void getBounds(RectF out_bounds);

    void setPosition(float x, float y);

    void getPosition(PointF out_point);

    void getPivot(PointF out_point);

    void removeFromParent();

    void detachNative();

    long getNativeView();

    void applyLayout();

    void setVisible(boolean visible);

    void setBackgroundColor(int color);

    void setBorderColor(int color);

    int getBackgroundColor();

    int getBorderColor();

    void traceViews(int depth);
}
