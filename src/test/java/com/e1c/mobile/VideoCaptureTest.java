/*
 * Tests CaptureActivity in video mode against Robolectric's camera, recorder and media-player
 * shadows. start gives App a camera feature and camera 0. profiles registers a high and a low
 * recording profile, and any test that records must call it first, because without it recording
 * fails. video starts the screen with a quality extra, and recordAndShow drives one
 * record-and-stop and then plays the host's callbacks. Playback position runs on the wall clock,
 * which lastTickTime and the real sleep show, while completion and posted work run on the looper
 * clock.
 */
package com.e1c.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoCaptureTest {
    App app;

    @Before
    public void start() {
        app = StartTest.launch();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo info = new Camera.CameraInfo();
        // A default CameraInfo is enough for the screen to find camera 0.
        ShadowCamera.addCameraInfo(0, info);
    }

    /**
     * The two profiles have clearly different sizes, 1920x1080 and 176x144, so the recorder's
     * video width shows which one was chosen.
     */
    static void profiles() {
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                10, CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                8000000, 30, 1920, 1080, MediaRecorder.AudioEncoder.AAC, 128000, 48000, 2));
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW, ShadowCamcorderProfile.createProfile(
                10, CamcorderProfile.QUALITY_LOW, MediaRecorder.OutputFormat.THREE_GPP, MediaRecorder.VideoEncoder.H263,
                192000, 15, 176, 144, MediaRecorder.AudioEncoder.AMR_NB, 12200, 8000, 1));
    }

    ActivityController<CaptureActivity> video(int quality) {
        Intent intent = new Intent(app, CaptureActivity.class).putExtra(CaptureActivity.EXTRA_VIDEO, true)
                .putExtra(CaptureActivity.EXTRA_QUALITY, quality);
        return Robolectric.buildActivity(CaptureActivity.class, intent).setup();
    }

    /**
     * Records, stops, and plays the host's part: the surface becomes available, the video has a size.
     */
    static MediaPlayer recordAndShow(CaptureActivity activity, int duration) {
        // The first click starts recording and the second stops it, leaving a file at videoPath.
        activity.recordButton.performClick();
        activity.recordButton.performClick();
        // The duration is registered for the recorded path before the surface is offered, so the
        // player set up after that reports this duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity.videoPath),
                new ShadowMediaPlayer.MediaInfo(duration, 0));
        activity.videoView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 480);
        StartTest.idle(50);
        MediaPlayer player = activity.mediaPlayer;
        ((MediaPlayer.OnVideoSizeChangedListener) ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener"))
                .onVideoSizeChanged(player, 640, 480);
        return player;
    }

    @Test
    public void recordButtonRecordsWithTheQualitysProfileAndStops() {
        profiles();
        for (int quality : new int[] {0, 50}) {
            CaptureActivity activity = video(quality).get();
            activity.recordButton.performClick();
            assertTrue(activity.recording);
            ShadowMediaRecorder recorder = shadowOf(activity.mediaRecorder);
            assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
            assertEquals(activity.videoPath, recorder.getOutputPath());
            // The test expects quality 0 to record with the high profile and quality 50 with the
            // low one.
            assertEquals(quality == 0 ? 1920 : 176, recorder.getVideoWidth());
            activity.recordButton.performClick();
            assertFalse(activity.recording);
            // Stopping must release the recorder and clear the field, so a later record builds a
            // new one.
            assertNull(activity.mediaRecorder);
            assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        }
    }

    @Test
    public void playbackShowsDurationAdvancesPausesEndsAndIsAccepted() throws Exception {
        profiles();
        CaptureActivity activity = video(0).get();
        MediaPlayer player = recordAndShow(activity, 2000);
        assertEquals(2000, activity.seekBar.getMax());
        assertEquals("0:02", activity.durationText.getText().toString());
        assertEquals(640, activity.videoView.videoWidth);

        activity.playButton.performClick();
        assertTrue(activity.playing);
        // Playback position is measured with System.currentTimeMillis, so a real sleep is needed;
        // looper time alone would not move it.
        Thread.sleep(1100);
        StartTest.idle(50);
        assertEquals("0:01", activity.positionText.getText().toString());
        assertTrue(activity.seekBar.getProgress() >= 1000);

        activity.pauseButton.performClick();
        assertFalse(activity.playing);
        assertFalse(player.isPlaying());

        activity.playButton.performClick();
        // 2500 ms of looper time is past the 2000 ms length, so completion has run: playing is
        // cleared and the position rewinds to 0.
        StartTest.idle(2500);
        assertFalse(activity.playing);
        assertEquals(0, activity.playbackPosition);

        activity.acceptButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(activity.videoPath, shadowOf(activity).getResultIntent().getStringExtra(CaptureActivity.EXTRA_PATH));
    }

    @Test
    public void leavingWhileRecordingKeepsTheRecordingForPlayback() {
        profiles();
        ActivityController<CaptureActivity> controller = video(0);
        controller.get().recordButton.performClick();
        // Pausing and resuming mid-recording must leave the video view attached, so the recording
        // can still be shown for playback.
        controller.pause().resume();
        assertTrue(controller.get().videoView.isAttachedToWindow());
    }

    @Test
    public void recorderWithoutProfileEndsTheScreenWithTheError() {
        // No profiles are registered here, so starting the recorder fails.
        CaptureActivity activity = video(1).get();
        activity.recordButton.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().hasExtra(CaptureActivity.EXTRA_ERROR));
    }

    @Test
    public void positionIsCappedAtTheDurationAndPauseWhileStoppedDoesNothing() {
        profiles();
        CaptureActivity activity = video(0).get();
        MediaPlayer player = recordAndShow(activity, 3000);
        // Times are shown as minutes and two-digit seconds: 61000 ms is "1:01".
        assertEquals("1:01", activity.formatTime(61000));
        activity.pauseButton.performClick();
        assertFalse(activity.playing);
        activity.playButton.performClick();
        activity.playbackPosition = 2900;
        // Moving lastTickTime 60 s back makes the next tick add about 60000 ms to 2900. The result
        // is capped at the 3000 ms duration, and playback keeps going.
        activity.lastTickTime = System.currentTimeMillis() - 60000;
        activity.ticker.run();
        assertEquals(3000, activity.seekBar.getProgress());
        assertEquals("0:03", activity.positionText.getText().toString());
        assertTrue(player.isPlaying());
    }
}
