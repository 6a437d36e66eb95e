/*
 * Copies the video's reported size into the VideoSurfaceView and requests layout so the view is
 * measured again with the new size; the SurfaceHandler is used only to reach that view.
 */
package com.e1c.mobile;

import android.media.MediaPlayer;

public final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    public final SurfaceHandler surfaceHandler;

    public VideoSizeListener(SurfaceHandler surfaceHandler) {
        this.surfaceHandler = surfaceHandler;
    }

    @Override // android.media.MediaPlayer.OnVideoSizeChangedListener
    public final void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        VideoSurfaceView videoSurfaceView = this.surfaceHandler.holder;
        videoSurfaceView.videoWidth = width;
        videoSurfaceView.videoHeight = height;
        videoSurfaceView.requestLayout();
    }
}
