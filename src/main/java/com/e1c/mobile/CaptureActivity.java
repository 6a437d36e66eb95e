/*
 * Builds the capture screen in code: a full-size container that the camera fills with its preview,
 * and a bottom bar. The bar has camera-switch and flash controls plus, chosen by EXTRA_VIDEO,
 * either a shutter button or a record button with a chronometer. The camera is a CameraOldImpl
 * configured once from the intent's extras. After recording stops, the camera is released and the
 * screen becomes a player for the new file, whose OK button returns its path. Every failure ends
 * the activity through finishWithError.
 */
package com.e1c.mobile;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;

import compat.Drawables;

/**
 * The capture screen the engine starts for a photo or a video. The extras carry CameraControl's
 * configure values; the result carries the saved file's path under EXTRA_PATH, or the error under
 * EXTRA_ERROR.
 */
public class CaptureActivity extends Activity implements View.OnClickListener {
    public static final String EXTRA_VIDEO = "video";
    public static final String EXTRA_CAMERA = "cameraType";
    public static final String EXTRA_SIZE_MODE = "sizeMode";
    public static final String EXTRA_QUALITY = "jpegQuality";
    public static final String EXTRA_WIDTH = "targetWidth";
    public static final String EXTRA_HEIGHT = "targetHeight";
    public static final String EXTRA_KEEP_ORIGINAL = "keepOriginal";
    public static final String EXTRA_FLASH = "flashMode";
    public static final String EXTRA_WATERMARK = "watermark";
    public static final String EXTRA_ROTATION = "needsRotation";
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_ERROR = "error";

    /**
     * Set to the capture folder under the cache directory in each onCreate; recordings are created
     * there.
     */
    public static File outputDir;
    /**
     * The device orientation in degrees, kept by OrientationListener.
     */
    public static int deviceOrientation;

    public CameraControl camera;
    public FrameLayout container;
    public Button shutterButton;
    public Button switchButton;
    public ImageView flashButton;
    public int flashMode;
    /**
     * Set by the shutter just before autofocus starts.
     */
    public boolean pictureRequested;

    public boolean recording;
    public MediaRecorder mediaRecorder;
    public Button recordButton;
    public Chronometer chronometer;
    public String videoPath;

    public VideoSurfaceView videoView;
    public MediaPlayer mediaPlayer;
    public boolean playing;
    /**
     * Position in milliseconds that play seeks to before starting.
     */
    public long playbackPosition;
    public long lastTickTime;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ProgressTicker ticker;
    public SeekBar seekBar;
    public TextView positionText;
    public TextView durationText;
    public Button playButton;
    public Button pauseButton;
    public Button acceptButton;

    /**
     * The JPEG rotation for the back or front camera at the device's current orientation.
     */
    public static int getPictureRotation(boolean backCamera) {
        // Camera id 0 is taken as the back camera and 1 as the front.
        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(backCamera ? 0 : 1, info);
        // Example with sensor orientation 90 and the device at 270: back gives (90 + 270) % 360 =
        // 0, front gives (90 - 270 + 360) % 360 = 180; the +360 keeps Java's remainder from going
        // negative.
        return backCamera ? (info.orientation + deviceOrientation) % 360
                : (info.orientation - deviceOrientation + 360) % 360;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        outputDir = new File(getCacheDir(), "capture");
        // The flash mode picks the flash icon here and is passed on to the camera below.
        flashMode = intent.getIntExtra(EXTRA_FLASH, 0);

        final FrameLayout root = new FrameLayout(this);
        container = new FrameLayout(this);
        root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final LinearLayout bar = new LinearLayout(this);
        switchButton = new Button(this);
        switchButton.setText("\u21c4");
        switchButton.setOnClickListener(new ClickHandler(1, this));
        bar.addView(switchButton);
        flashButton = new ImageView(this);
        flashButton.setImageDrawable(Drawables.getDrawable(this, flashMode == 0 ? R.drawable.rad2
                : flashMode == 1 ? R.drawable.rad3 : R.drawable.ic_baseline_circle_unchecked_24));
        flashButton.setOnClickListener(new ClickHandler(2, this));
        bar.addView(flashButton);
        // In photo mode only the shutter is made, so chronometer and recordButton stay null.
        if (intent.getBooleanExtra(EXTRA_VIDEO, false)) {
            chronometer = new Chronometer(this);
            bar.addView(chronometer);
            recordButton = new Button(this);
            recordButton.setText("\u25cf");
            recordButton.setOnClickListener(this);
            bar.addView(recordButton);
        } else {
            shutterButton = new Button(this);
            shutterButton.setText("\u25ef");
            shutterButton.setOnClickListener(this);
            bar.addView(shutterButton);
        }
        final FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        root.addView(bar, barParams);
        setContentView(root);

        camera = new CameraOldImpl();
        final String watermark = intent.getStringExtra(EXTRA_WATERMARK);
        // Defaults when an extra is missing: camera type 0, size mode 0, quality 90, target size 0
        // by 0, no original kept and no rotation; a missing watermark becomes an empty string.
        camera.configure(this, container, intent.getIntExtra(EXTRA_CAMERA, 0), intent.getIntExtra(EXTRA_SIZE_MODE, 0),
                intent.getIntExtra(EXTRA_QUALITY, 90), intent.getIntExtra(EXTRA_WIDTH, 0),
                intent.getIntExtra(EXTRA_HEIGHT, 0), intent.getBooleanExtra(EXTRA_KEEP_ORIGINAL, false), flashMode,
                watermark == null ? "" : watermark, intent.getBooleanExtra(EXTRA_ROTATION, false));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a recording the camera has been released for playback, so it is reopened only
        // before any video exists or while one is recording.
        if (videoPath == null || recording) {
            camera.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A recording in progress is finished and its player shown, so the file is closed before
        // the activity leaves the foreground.
        if (recording) {
            stopRecording();
            showPlayback();
        }
        pausePlayback();
        camera.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onClick(View view) {
        // The shutter does not take the picture directly; it marks that a picture was requested
        // and asks for autofocus.
        if (view == shutterButton) {
            pictureRequested = true;
            camera.autoFocus();
        } else if (view == recordButton) {
            if (recording) {
                stopRecording();
                showPlayback();
            } else {
                record();
            }
        } else if (view == playButton) {
            play();
        } else if (view == acceptButton) {
            finishWithPath(videoPath);
        }
    }

    /**
     * Prepares the recorder through the camera, writes to videoPath and starts recording.
     */
    public void record() {
        // A new, uniquely named .mp4 in outputDir for every recording; null means it could not be
        // created.
        final File file = Utils.createUniqueFile(outputDir, ".mp4");
        if (file == null) {
            onCameraError("Video file creating error.");
            return;
        }
        videoPath = file.getAbsolutePath();
        mediaRecorder = new MediaRecorder();
        try {
            // The camera sets up the recorder first; the output file must be set before prepare,
            // and prepare must come before recording starts.
            camera.prepareVideoRecorder(mediaRecorder);
            mediaRecorder.setOutputFile(videoPath);
            mediaRecorder.prepare();
            camera.startRecording(mediaRecorder);
        } catch (Exception e) {
            // On any failure the recorder is released and the activity ends with the stack trace
            // as its error.
            mediaRecorder.release();
            mediaRecorder = null;
            onCameraError(Utils.stackTraceToString(e));
        }
    }

    public void stopRecording() {
        // Only called while recording, so the chronometer and recorder exist.
        recording = false;
        chronometer.stop();
        mediaRecorder.stop();
        mediaRecorder.release();
        mediaRecorder = null;
        // The camera is released here because the screen turns into a player next, and onResume
        // will not reopen it.
        camera.release();
    }

    /**
     * Replaces the camera screen with the player of the recording.
     */
    public void showPlayback() {
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        videoView = new VideoSurfaceView(this);
        videoView.setSurfaceTextureListener(new SurfaceHandler(this, videoView));
        // Height 0 with weight 1 gives the video all the height left over by the seek bar and
        // controls.
        layout.addView(videoView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        seekBar = new SeekBar(this);
        layout.addView(seekBar);
        final LinearLayout controls = new LinearLayout(this);
        positionText = new TextView(this);
        positionText.setText(formatTime(0));
        controls.addView(positionText);
        durationText = new TextView(this);
        controls.addView(durationText);
        playButton = new Button(this);
        playButton.setText("\u25b6");
        playButton.setOnClickListener(this);
        controls.addView(playButton);
        pauseButton = new Button(this);
        pauseButton.setText("\u2016");
        pauseButton.setOnClickListener(new ClickHandler(0, this));
        controls.addView(pauseButton);
        acceptButton = new Button(this);
        acceptButton.setText(android.R.string.ok);
        acceptButton.setOnClickListener(this);
        controls.addView(acceptButton);
        layout.addView(controls);
        // Replacing the content view drops the camera bar and container from the screen.
        setContentView(layout);
    }

    public void play() {
        // Does nothing while no player exists or while one is already playing.
        if (mediaPlayer == null || playing) {
            return;
        }
        mediaPlayer.seekTo((int) playbackPosition);
        mediaPlayer.start();
        playing = true;
        lastTickTime = System.currentTimeMillis();
        // Only one ticker is posted; later plays reuse it.
        if (ticker == null) {
            ticker = new ProgressTicker(this, 0);
            handler.post(ticker);
        }
    }

    public void pausePlayback() {
        if (!playing) {
            return;
        }
        playing = false;
        // pause is called only while the player reports that it is playing.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Ends playback and releases the player, which stops the ticker.
     */
    public void finishPlayback() {
        playing = false;
        mediaPlayer.release();
        mediaPlayer = null;
    }

    public String formatTime(long ms) {
        // Example: 75000 ms is 75 seconds, shown as 1:15; Locale.ROOT keeps the digits ASCII.
        final long seconds = ms / 1000;
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }

    public void finishWithPath(String path) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATH, path));
        finish();
    }

    public void onCameraError(String message) {
        // Camera, picture and memory failures all end the activity the same way.
        finishWithError(message);
    }

    public void onPictureError(String message) {
        finishWithError(message);
    }

    public void onOutOfMemory() {
        finishWithError("Out of memory.");
    }

    public void finishWithError(String message) {
        // The error text goes back with RESULT_CANCELED, and no path is set.
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_ERROR, message));
        finish();
    }
}
