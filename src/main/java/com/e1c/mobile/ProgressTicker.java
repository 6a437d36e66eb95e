/*
 * Polls playback every 50 ms on the activity's handler and updates the position label and the seek
 * bar. The position is kept locally by adding the wall-clock time since the last tick, capped at
 * the duration, instead of asking the player. Once the player stops, the position resets to 0:
 * mode 0 then pauses playback and any other mode finishes it. Ticking ends once mediaPlayer is
 * null.
 */
package com.e1c.mobile;

public final class ProgressTicker implements Runnable {
    public final int mode;

    public ProgressTicker(CaptureActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                if (this.activity.mediaPlayer != null) {
                    long currentTimeMillis = System.currentTimeMillis();
                    CaptureActivity captureActivity = this.activity;
                    if (captureActivity.playing) {
                        // For example, position 1000 with the last tick 50 ms ago gives 1050. If
                        // the duration is 1030, the result is capped to 1030.
                        captureActivity.playbackPosition = Math.min(captureActivity.playbackPosition + (currentTimeMillis - captureActivity.lastTickTime), captureActivity.mediaPlayer.getDuration());
                        captureActivity.positionText.setText(captureActivity.formatTime(captureActivity.playbackPosition));
                        captureActivity.seekBar.setProgress((int) captureActivity.playbackPosition);
                        // The player has stopped, for example at completion, while the activity
                        // still counts as playing.
                        if (!captureActivity.mediaPlayer.isPlaying()) {
                            captureActivity.playbackPosition = 0L;
                            captureActivity.pausePlayback();
                        }
                    }
                    // Updated even while paused, so paused time is not added to the position when
                    // playback resumes.
                    captureActivity.lastTickTime = currentTimeMillis;
                    // Reposts itself; a null player on a later tick is the only thing that stops
                    // the loop.
                    captureActivity.handler.postDelayed(this, 50L);
                    return;
                }
                return;
            default:
                if (this.activity.mediaPlayer != null) {
                    long currentTimeMillis2 = System.currentTimeMillis();
                    CaptureActivity captureActivity2 = this.activity;
                    if (captureActivity2.playing) {
                        captureActivity2.playbackPosition = Math.min(captureActivity2.playbackPosition + (currentTimeMillis2 - captureActivity2.lastTickTime), captureActivity2.mediaPlayer.getDuration());
                        captureActivity2.positionText.setText(captureActivity2.formatTime(captureActivity2.playbackPosition));
                        captureActivity2.seekBar.setProgress((int) captureActivity2.playbackPosition);
                        if (!captureActivity2.mediaPlayer.isPlaying()) {
                            captureActivity2.playbackPosition = 0L;
                            captureActivity2.finishPlayback();
                        }
                    }
                    captureActivity2.lastTickTime = currentTimeMillis2;
                    captureActivity2.handler.postDelayed(this, 50L);
                    return;
                }
                return;
        }
    }

    /**
     * Set in the constructor and read on each tick.
     */
    public final CaptureActivity activity;
}
