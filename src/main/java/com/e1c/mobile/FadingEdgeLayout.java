/*
 * Frame layout that fades its children out toward the left and right edges by masking them with
 * horizontal gradients. updateFadeEdges sizes each fade from the width and its ratio, then creates
 * the paints and rects. dispatchDraw rebuilds a side's rect and shader only while that side's
 * dirty bit is set, then draws the children into an offscreen layer and masks them with DST_IN
 * gradients. onSizeChanged and setPadding set the dirty bits when geometry a side depends on
 * changes. updateFadeEdges must run with fadingEnabled true before a fading draw, because the
 * paints and rects start out null.
 */
package com.e1c.mobile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.widget.FrameLayout;

public abstract class FadingEdgeLayout extends FrameLayout {
    /**
     * Gradient runs from transparent to opaque black. Under DST_IN, children stay where the
     * gradient is opaque and vanish where its alpha is 0.
     */
    public static final int[] FADE_COLORS = {0, Color.BLACK};
    public boolean fadingEnabled;
    public int leftFadeWidth;
    public int rightFadeWidth;
    public Paint leftPaint;
    public Paint rightPaint;
    public Rect leftRect;
    public Rect rightRect;
    /**
     * Bit 1 marks the left rect and shader as stale, bit 2 the right.
     */
    public int dirtyFlags;
    /**
     * The left fade width is leftFadeRatio × width. The right fade width is (1 − rightFadeRatio) ×
     * width.
     */
    public float leftFadeRatio;
    public float rightFadeRatio;

    @Override // android.view.ViewGroup, android.view.View
    public final void dispatchDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Gone, empty or non-fading layouts draw normally.
        if (getVisibility() == GONE || width == 0 || height == 0 || !this.fadingEnabled) {
            super.dispatchDraw(canvas);
            return;
        }
        if ((this.dirtyFlags & 1) == 1) {
            // -2 has every bit set but bit 1, so only the left flag is cleared.
            this.dirtyFlags &= -2;
            int contentWidth = (getWidth() - getPaddingLeft()) - getPaddingRight();
            // The fade is clamped to the content width so the rect cannot pass the right padding.
            // For example, width 300, padding 10 on each side and leftFadeWidth 500 give
            // contentWidth 280, fade 280 and a rect from x 10 to 290.
            int fadeWidth = Math.min(this.leftFadeWidth, contentWidth);
            int paddingLeft = getPaddingLeft();
            int paddingTop = getPaddingTop();
            int fadeRight = paddingLeft + fadeWidth;
            int bottom = getHeight() - getPaddingBottom();
            this.leftRect.set(paddingLeft, paddingTop, fadeRight, bottom);
            // Transparent at the left padding edge, opaque at fadeRight, so children fade in from
            // the left.
            this.leftPaint.setShader(new LinearGradient(paddingLeft, paddingTop, fadeRight, paddingTop, FADE_COLORS, null, Shader.TileMode.CLAMP));
        }
        if ((this.dirtyFlags & 2) == 2) {
            // -3 clears only bit 2, the right flag.
            this.dirtyFlags &= -3;
            int contentWidth = (getWidth() - getPaddingLeft()) - getPaddingRight();
            int fadeWidth = Math.min(this.rightFadeWidth, contentWidth);
            int paddingTop = getPaddingTop();
            int right = getWidth() - getPaddingRight();
            int fadeLeft = right - fadeWidth;
            int bottom = getHeight() - getPaddingBottom();
            this.rightRect.set(fadeLeft, paddingTop, right, bottom);
            // The gradient is reversed for the right side: transparent at the right edge, opaque
            // at fadeLeft.
            this.rightPaint.setShader(new LinearGradient(right, paddingTop, fadeLeft, paddingTop, FADE_COLORS, null, Shader.TileMode.REPEAT));
        }
        // An offscreen layer makes the DST_IN paints mask only the children's pixels, not what
        // lies behind the layout. restoreToCount merges the layer back.
        int saveLayer = canvas.saveLayer(0.0f, 0.0f, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        // A side whose width is 0 draws no mask, and its children are left untouched there.
        if (this.fadingEnabled && this.leftFadeWidth > 0) {
            canvas.drawRect(this.leftRect, this.leftPaint);
        }
        if (this.fadingEnabled && this.rightFadeWidth > 0) {
            canvas.drawRect(this.rightRect, this.rightPaint);
        }
        canvas.restoreToCount(saveLayer);
    }

    @Override // android.view.View
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both rects are placed from the width, so a width change marks both bits (3).
        if (w != oldw) {
            this.dirtyFlags |= 3;
        }
    }

    @Override // android.view.View
    public final void setPadding(int left, int top, int right, int bottom) {
        // Each side is marked only when its own horizontal padding changes.
        if (getPaddingLeft() != left) {
            this.dirtyFlags |= 1;
        }
        if (getPaddingRight() != right) {
            this.dirtyFlags |= 2;
        }
        super.setPadding(left, top, right, bottom);
    }

    public final void updateFadeEdges() {
        if (this.fadingEnabled) {
            // For example, width 400 with leftFadeRatio 0.1 gives 40 px. With rightFadeRatio 0.9,
            // round(400 × 0.1) also gives 40 px. Called while the width is still 0, both widths
            // become 0.
            this.leftFadeWidth = Math.round(getWidth() * this.leftFadeRatio);
            this.rightFadeWidth = Math.round(getWidth() * (1.0f - this.rightFadeRatio));
            if (this.leftFadeWidth > 0) {
                this.dirtyFlags |= 1;
            }
            if (this.rightFadeWidth > 0) {
                this.dirtyFlags |= 2;
            }
            // One DST_IN mode object is shared by both paints.
            PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
            this.leftPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.leftPaint.setXfermode(porterDuffXfermode);
            this.rightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.rightPaint.setXfermode(porterDuffXfermode);
            this.leftRect = new Rect();
            this.rightRect = new Rect();
            return;
        }
        // Disabling releases the paints and rects and clears the flags, so dispatchDraw takes its
        // plain path.
        this.leftFadeWidth = 0;
        this.rightFadeWidth = 0;
        this.leftPaint = null;
        this.rightPaint = null;
        this.leftRect = null;
        this.rightRect = null;
        this.dirtyFlags = 0;
    }

    public FadingEdgeLayout(Context context) {
        super(context);
    }
}
