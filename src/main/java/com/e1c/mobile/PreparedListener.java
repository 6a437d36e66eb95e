/*
 * Fills in the player UI once a MediaPlayer is prepared. Both modes read the duration, make it the
 * seek bar maximum, show it in the duration label and seek to 0. Mode 0 reaches the
 * CaptureActivity through a SurfaceHandler; any other mode takes the activity directly as target.
 */
package com.e1c.mobile;

import android.media.MediaPlayer;

public final class PreparedListener implements MediaPlayer.OnPreparedListener {
    public final int mode;
    public final Object target;

    public PreparedListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        switch (this.mode) {
            case 0:
                SurfaceHandler surfaceHandler = (SurfaceHandler) this.target;
                // MediaPlayer reports the duration in milliseconds, so the seek bar runs in
                // milliseconds, the same units ProgressTicker uses for its position.
                int duration = surfaceHandler.capture.mediaPlayer.getDuration();
                surfaceHandler.capture.seekBar.setMax(duration);
                CaptureActivity captureActivity = surfaceHandler.capture;
                captureActivity.durationText.setText(captureActivity.formatTime(duration));
                surfaceHandler.capture.mediaPlayer.seekTo(0);
                return;
            default:
                CaptureActivity captureActivity2 = (CaptureActivity) this.target;
                int duration2 = captureActivity2.mediaPlayer.getDuration();
                captureActivity2.seekBar.setMax(duration2);
                captureActivity2.durationText.setText(captureActivity2.formatTime(duration2));
                captureActivity2.mediaPlayer.seekTo(0);
                return;
        }
    }
}
