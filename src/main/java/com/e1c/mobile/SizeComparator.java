/*
 * Compares camera sizes by pixel count, smallest first.
 */
package com.e1c.mobile;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Orders camera sizes; kind 1 by area.
 */
public final class SizeComparator implements Comparator<Camera.Size> {
    public final int kind;

    public SizeComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Camera.Size a, Camera.Size b) {
        // The areas are multiplied as long so large sizes cannot overflow int. 1920x1080 and
        // 1080x1920 compare as equal.
        return Long.compare((long) a.width * a.height, (long) b.width * b.height);
    }
}
