/*
 * Contract for image handling: open and close calls, processing a stream at a given width, and
 * encoding a bitmap, each able to throw AppException.
 */
package com.e1c.mobile;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.io.OutputStream;

public interface ImageProcessor {

    void open() throws AppException;

    void close() throws AppException;

    void process(int width, InputStream input, OutputStream output)
            throws AppException;

    void encode(Bitmap map) throws AppException;
}
