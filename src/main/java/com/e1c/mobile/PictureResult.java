/*
 * A plain holder for the transform, mirroring and rotation chosen for a taken picture.
 */
package com.e1c.mobile;

import android.graphics.Matrix;

/**
 * How a taken picture is rendered before it is saved: null matrix keeps it as taken.
 */
public final class PictureResult {
    public Matrix matrix;
    public boolean mirrored;
    public int rotation;
}
