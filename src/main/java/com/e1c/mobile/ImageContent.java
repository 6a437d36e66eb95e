/*
 * Draws a bitmap, or the rectangle m_rootBounds cut from it, into a bordered area of a canvas.
 * With a nine-patch chunk in m_slices the image is stretched by slices through NinePatch;
 * otherwise Canvas.drawBitmap scales it whole. The shared paint and target rect are set again on
 * every draw, so a call keeps nothing from the one before except the fields the caller sets.
 */
package com.e1c.mobile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;

import java.nio.ByteBuffer;

/**
 * The image a UIView draws: a bitmap, the part of it in m_rootBounds when that is not empty, and a
 * nine-patch chunk in m_slices when the image stretches by slices.
 */
public final class ImageContent {
    public ByteBuffer m_slices;
    public Rect m_rootBounds;
    public Bitmap bitmap;
    /**
     * Bitmap filtering smooths the image when target is larger or smaller than the part drawn.
     */
    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public final Rect target = new Rect();

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Draws into width x height at (border, border). alpha is the transparency the engine set: 0
     * draws the image opaque, 255 hides it.
     */
    public void draw(Canvas canvas, int width, int height, int alpha, PorterDuffColorFilter tint, int border) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return;
        }
        // An empty rectangle counts as no rectangle, so the whole bitmap is drawn.
        final Rect bounds = m_rootBounds == null || m_rootBounds.isEmpty() ? null : m_rootBounds;
        // The engine's transparency is inverted into paint alpha: alpha 0 gives 255, and alpha 200
        // gives 55.
        paint.setAlpha(255 - alpha);
        paint.setColorFilter(tint);
        // Example: border 2, width 100 and height 50 give target (2, 2, 102, 52).
        target.set(border, border, border + width, border + height);
        if (m_slices != null) {
            // The chunk's slices are relative to the part drawn, so a part is cut out for it.
            final Bitmap source = bounds == null ? bitmap
                    : Bitmap.createBitmap(bitmap, bounds.left, bounds.top, bounds.width(), bounds.height());
            new NinePatch(source, m_slices.array(), null).draw(canvas, target, paint);
        } else {
            canvas.drawBitmap(bitmap, bounds, target, paint);
        }
    }
}
