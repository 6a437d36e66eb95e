/*
 * A TextureView that shrinks one side of its measured size to match the video's aspect ratio, once
 * videoWidth and videoHeight are both positive.
 */
package com.e1c.mobile;

import android.content.Context;
import android.view.TextureView;

/**
 * Shows the recorded video, measured to the video's aspect ratio once its size is known.
 */
public final class VideoSurfaceView extends TextureView {
    public int videoWidth;
    public int videoHeight;

    public VideoSurfaceView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize uses the spec's size, except when the spec is unspecified, where it falls
        // back to the video size.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // Cross-multiplying compares the two aspect ratios without division. Example: in a
            // 1080 x 1920 space with a 1920 x 1080 video, 1080*1080 is not above 1920*1920, so
            // height becomes 1080*1080/1920 = 1080.
            if (width * videoHeight > height * videoWidth) {
                width = height * videoWidth / videoHeight;
            } else {
                height = width * videoHeight / videoWidth;
            }
        }
        setMeasuredDimension(width, height);
    }
}
