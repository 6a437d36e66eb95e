/*
 * Creates and prepares the CaptureActivity's MediaPlayer once the TextureView's surface is ready.
 * It wires the video size listener and the prepared listener, then calls prepare. The player is
 * stored on the activity, where ProgressTicker and the listeners read it. The other surface
 * callbacks do nothing.
 */
package com.e1c.mobile;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

public final class SurfaceHandler implements TextureView.SurfaceTextureListener {
    public final CaptureActivity capture;
    public final VideoSurfaceView holder;

    public SurfaceHandler(CaptureActivity captureActivity, VideoSurfaceView videoSurfaceView) {
        this.capture = captureActivity;
        this.holder = videoSurfaceView;
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        CaptureActivity captureActivity = this.capture;
        // Stored on the activity before the try block, so the failure path can clear it again.
        captureActivity.mediaPlayer = mediaPlayer;
        try {
            // The player renders into a Surface wrapping the TextureView's SurfaceTexture.
            mediaPlayer.setSurface(new Surface(surface));
            captureActivity.mediaPlayer.setOnVideoSizeChangedListener(new VideoSizeListener(this));
            captureActivity.mediaPlayer.setDataSource(captureActivity.videoPath);
            captureActivity.mediaPlayer.setOnPreparedListener(new PreparedListener(0, this));
            // prepare() runs synchronously. On IOException the trace is printed and the player is
            // released, so play does nothing and the seek bar gets no duration.
            captureActivity.mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            captureActivity.mediaPlayer = null;
        }
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false leaves the SurfaceTexture unreleased by the TextureView; releasing it is
        // then up to the app.
        return false;
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
