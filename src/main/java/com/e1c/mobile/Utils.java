/*
 * Static helpers for the engine: loading a string from native code, building a rounded-rectangle
 * path, turning a stack trace into text, and creating files in app folders.
 */
package com.e1c.mobile;

import android.graphics.Path;
import android.graphics.RectF;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public final class Utils {
    private Utils() {
    }

    public static native String NativeLoadString(String id);

    public static Path roundRectPath(float left, float top, float right, float bottom, float radius) {
        final Path path = new Path();
        // Builds a clockwise rectangle with the same corner radius on x and y.
        path.addRoundRect(new RectF(left, top, right, bottom), radius, radius, Path.Direction.CW);
        return path;
    }

    public static String stackTraceToString(Throwable throwable) {
        final StringWriter writer = new StringWriter();
        // printStackTrace also writes causes and suppressed exceptions, so the text matches what
        // would go to stderr.
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * A new empty file with the given extension (".jpg") in dir, or null when it cannot be made.
     */
    public static File createUniqueFile(File dir, String extension) {
        try {
            // The result of mkdirs is not needed: it is false when dir already exists, and a
            // folder that cannot be made makes createTempFile throw.
            dir.mkdirs();
            // File names are IMG_ followed by generated digits and the extension; a null extension
            // gives .tmp.
            return File.createTempFile("IMG_", extension, dir);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The folder where files are exchanged with other apps; ExFileProvider serves what lies in it.
     */
    public static String getExchangeDirectory() {
        // The folder is not created here.
        return new File(App.sActivity.getFilesDir(), "exchange").getAbsolutePath();
    }
}
