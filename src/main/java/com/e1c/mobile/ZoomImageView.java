/*
 * An ImageView drawn through its own matrix. fitImage sets the base: the image scaled to fit the
 * view and centred. Gestures then post-multiply the same matrix, scale tracks the zoom on top of
 * the fit, and clampMatrix pulls the translation back so the edges stay in place. The detectors
 * and touch handler built in the constructor receive this view and call these methods.
 */
package com.e1c.mobile;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that zooms from 1 (fitted to the view) to 3 by double tap and pinch, pans by drag and
 * glides by fling. state: 0 idle, 1 drag, 2 pinch, 3 fling, 4 zoom animation.
 */
public class ZoomImageView extends ImageView {
    public static final float MIN_SCALE = 1.0f;
    public static final float MAX_SCALE = 3.0f;
    /**
     * How far a pinch may overshoot the range before it springs back.
     */
    public static final float OVERSHOOT = 1.25f;

    public int state;
    /**
     * Zoom relative to the fitted size, so the matrix's real scale is fit times scale.
     */
    public float scale = 1.0f;
    public final Matrix matrix = new Matrix();
    /**
     * A scratch array reused by every read of the matrix.
     */
    public final float[] matrixValues = new float[9];
    public int viewWidth;
    public int viewHeight;
    /**
     * The image's size when fitted at scale 1.
     */
    public float fitWidth;
    public float fitHeight;
    public FlingTask flingTask;
    public final GestureDetector gestureDetector;
    public final ScaleGestureDetector scaleDetector;

    public ZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureHandler(this));
        scaleDetector = new ScaleGestureDetector(context, new ScaleHandler(this));
        // Touches go to TouchHandler, which is given this view.
        setOnTouchListener(new TouchHandler(this));
    }

    public static void setState(ZoomImageView view, int state) {
        view.state = state;
    }

    public static float getScaledWidth(ZoomImageView view) {
        return view.fitWidth * view.scale;
    }

    public static float getScaledHeight(ZoomImageView view) {
        return view.fitHeight * view.scale;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image starts again at the fitted scale, dropping any zoom.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // A size change refits the image, so zoom and pan are lost on resize.
        fitImage();
    }

    /**
     * Fits the whole image into the view, centred, at scale 1.
     */
    public void fitImage() {
        final Drawable drawable = getDrawable();
        // The matrix check covers a superclass constructor calling setImageDrawable before this
        // class's fields are set. Until the view has a size there is nothing to fit to.
        if (matrix == null || drawable == null || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        // Assumes the drawable has a positive intrinsic size.
        final int width = drawable.getIntrinsicWidth();
        final int height = drawable.getIntrinsicHeight();
        // Example: a 1000 x 500 view and a 400 x 400 image give fit min(2.5, 1.25) = 1.25, a
        // fitted size of 500 x 500, and a shift of (250, 0).
        final float fit = Math.min((float) viewWidth / width, (float) viewHeight / height);
        fitWidth = width * fit;
        fitHeight = height * fit;
        scale = 1.0f;
        matrix.setScale(fit, fit);
        matrix.postTranslate((viewWidth - fitWidth) / 2, (viewHeight - fitHeight) / 2);
        setImageMatrix(matrix);
    }

    /**
     * On each axis the image larger than the view leaves no gap at its edges, and a smaller one is
     * centred.
     */
    public void clampMatrix() {
        matrix.getValues(matrixValues);
        // Each axis returns a correction that is added to the current translation.
        final float dx = fixTranslation(matrixValues[Matrix.MTRANS_X], viewWidth, getScaledWidth(this));
        final float dy = fixTranslation(matrixValues[Matrix.MTRANS_Y], viewHeight, getScaledHeight(this));
        matrix.postTranslate(dx, dy);
    }

    /**
     * Returns how far to move on one axis. With a view of 100: an image of 60 at 10 moves by 10 to
     * sit centred at 20; an image of 300 at 20 moves by -20 to 0; an image of 300 at -250 moves by
     * 50 to -200, which puts its right edge on the view's.
     */
    public static float fixTranslation(float translation, float viewSize, float imageSize) {
        if (imageSize <= viewSize) {
            return (viewSize - imageSize) / 2 - translation;
        }
        if (translation > 0) {
            return -translation;
        }
        return Math.max(translation, viewSize - imageSize) - translation;
    }

    /**
     * Runs after every scale so the image keeps its position.
     */
    public void fitMatrix() {
        clampMatrix();
    }

    /**
     * Scales by factor around (x, y), keeping the scale within 1..3, or within the overshoot range
     * when fitToBounds is set (a pinch springs back from there).
     */
    public void scaleAround(double factor, float x, float y, boolean fitToBounds) {
        // With fitToBounds the range is 0.8 to 3.75.
        final float lower = fitToBounds ? MIN_SCALE / OVERSHOOT : MIN_SCALE;
        final float upper = fitToBounds ? MAX_SCALE * OVERSHOOT : MAX_SCALE;
        final float old = scale;
        // Example: scale 2.8, factor 1.5, no overshoot: 4.2 is clamped to 3, so the matrix is
        // scaled by 3 / 2.8, about 1.07, and the point (x, y) stays where it is.
        scale = (float) Math.max(lower, Math.min(upper, old * factor));
        // Dividing the clamped scale by the old one gives the factor actually applied, which keeps
        // the matrix in step with scale.
        final float applied = scale / old;
        matrix.postScale(applied, applied, x, y);
        fitMatrix();
    }

    /**
     * The image point under view point (x, y), optionally clamped to the image.
     */
    public void toImagePoint(float x, float y, boolean clamp, PointF out) {
        matrix.getValues(matrixValues);
        final Drawable drawable = getDrawable();
        // Intrinsic size over scaled size is 1 / (fit * scale). Example: fit 1.25, scale 2, scaled
        // width 1000, translation -100: view x 400 maps to (400 + 100) * 400 / 1000 = 200.
        float imageX = (x - matrixValues[Matrix.MTRANS_X]) * drawable.getIntrinsicWidth() / getScaledWidth(this);
        float imageY = (y - matrixValues[Matrix.MTRANS_Y]) * drawable.getIntrinsicHeight() / getScaledHeight(this);
        if (clamp) {
            // Clamping keeps the point between 0 and the image's intrinsic size, for touches that
            // fall outside the image.
            imageX = Math.min(Math.max(imageX, 0), drawable.getIntrinsicWidth());
            imageY = Math.min(Math.max(imageY, 0), drawable.getIntrinsicHeight());
        }
        out.set(imageX, imageY);
    }

    /**
     * The view point that shows image point (imageX, imageY).
     */
    public void getTargetPoint(float imageX, float imageY, PointF out) {
        matrix.getValues(matrixValues);
        final Drawable drawable = getDrawable();
        // The inverse of toImagePoint. With the same numbers, image x 200 maps back to -100 + 1000
        // * 200 / 400 = 400.
        out.set(matrixValues[Matrix.MTRANS_X] + getScaledWidth(this) * imageX / drawable.getIntrinsicWidth(),
                matrixValues[Matrix.MTRANS_Y] + getScaledHeight(this) * imageY / drawable.getIntrinsicHeight());
    }
}
