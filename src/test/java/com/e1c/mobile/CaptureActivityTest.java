/*
 * Checks the photo screen CaptureActivity and its old-API camera wrapper CameraOldImpl against
 * Robolectric's camera shadows. device() declares which cameras exist and the picture sizes and
 * flash modes they offer. capture() starts the screen with the target size, rotation,
 * keep-original and watermark extras. shoot() presses the shutter and feeds a JPEG to the
 * wrapper's picture callback as the device would, then reads the saved file's path from the result
 * intent. The tests decode that file to check size, rotation, mirroring, grey colors and the
 * watermark; native graphics mode makes JPEG encoding and pixel reads produce real pixels.
 */
package com.e1c.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.*;
import android.hardware.Camera;
import android.view.View;
import java.io.*;
import java.nio.file.Files;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {
    App app;

    @Before
    public void start() {
        app = StartTest.launch();
    }

    /**
     * A back camera and, when front is set, a front one.
     */
    void device(boolean back, boolean front, String pictureSizes, String... flashModes) {
        // These feature flags are what the package manager reports, and CameraOldImpl's static
        // queries read them.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, back);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, front);
        // Camera 0 faces back with sensor orientation 90, and camera 1 faces front with 270; the
        // id doubles as the facing value because back is 0 and front is 1 in Camera.CameraInfo.
        for (int id = 0; id < (front ? 2 : 1); id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
            Camera camera = Camera.open(id);
            Camera.Parameters params = camera.getParameters();
            // Sizes are given as raw parameter strings in the comma-separated WxH form that
            // getSupportedPictureSizes parses.
            params.set("picture-size-values", pictureSizes);
            params.set("preview-size-values", "640x480,1280x720");
            ((ShadowCamera.ShadowParameters) Shadow.extract(params)).setSupportedFlashModes(flashModes);
            ((ShadowCamera.ShadowParameters) Shadow.extract(params)).setSupportedFocusModes("auto");
            // Parameters reach the shadow camera only when set back before release, so the
            // activity's later open sees them.
            camera.setParameters(params);
            camera.release();
        }
    }

    CaptureActivity capture(int width, int height, boolean rotate, boolean keepOriginal, String watermark) {
        Intent intent = new Intent(app, CaptureActivity.class)
                .putExtra(CaptureActivity.EXTRA_WIDTH, width).putExtra(CaptureActivity.EXTRA_HEIGHT, height)
                .putExtra(CaptureActivity.EXTRA_ROTATION, rotate).putExtra(CaptureActivity.EXTRA_KEEP_ORIGINAL, keepOriginal)
                .putExtra(CaptureActivity.EXTRA_WATERMARK, watermark);
        // setup() runs create, start and resume, so the camera is already open when the activity
        // is returned.
        return Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
    }

    /**
     * A red picture with a blue left edge, as the device's JPEG.
     */
    static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // A 4-pixel blue column on the left edge marks orientation; after turning and mirroring
        // the tests look for where it ended up.
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /**
     * Shutter, then the device's picture: returns the saved file.
     */
    static File shoot(CaptureActivity activity, byte[] data) {
        // The shutter must request autofocus first; the picture arrives only when onPictureTaken
        // is called by hand.
        activity.shutterButton.performClick();
        CameraOldImpl camera = (CameraOldImpl) activity.camera;
        assertTrue(((ShadowCamera) Shadow.extract(camera.camera)).hasRequestedAutoFocus());
        camera.onPictureTaken(data, camera.camera);
        ShadowActivity shadow = shadowOf(activity);
        // Success means RESULT_OK and a finishing activity, with the file path under EXTRA_PATH.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(activity.isFinishing());
        return new File(shadow.getResultIntent().getStringExtra(CaptureActivity.EXTRA_PATH));
    }

    static Bitmap decode(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void photoScreenOpensThePreviewSizedToThePicture() {
        // The target 1600x1200 is 4:3; of the offered sizes both 1440x1080 and 2048x1536 are 4:3,
        // and 1440 wide is expected, giving a preview ratio of 1080/1440 = 0.75.
        device(true, true, "1600x900,1440x1080,2048x1536", "off", "on", "auto");
        CaptureActivity activity = capture(1600, 1200, false, false, "");
        CameraOldImpl camera = (CameraOldImpl) activity.camera;
        assertTrue(camera.isOpened());
        // The preview view is placed as the container's first child.
        assertSame(camera.preview, activity.container.getChildAt(0));
        assertEquals(1440, camera.camera.getParameters().getPictureSize().width);
        assertEquals(0.75f, camera.preview.aspectRatio, 0.001f);
        // Three flash modes and two cameras make both buttons visible.
        assertEquals(View.VISIBLE, activity.flashButton.getVisibility());
        assertEquals(View.VISIBLE, activity.switchButton.getVisibility());
    }

    @Test
    public void flashCyclesWithItsIconAndSwitchReopensTheOtherCamera() {
        device(true, true, "640x480", "off", "on", "auto");
        CaptureActivity activity = capture(0, 0, false, false, "");
        CameraOldImpl camera = (CameraOldImpl) activity.camera;
        // Each press moves to the next flash mode, on, auto and then off, and the button's icon
        // follows the mode.
        int[] icons = {R.drawable.rad3, R.drawable.ic_baseline_circle_unchecked_24, R.drawable.rad2};
        String[] modes = {"on", "auto", "off"};
        for (int i = 0; i < 3; i++) {
            activity.flashButton.performClick();
            assertEquals(icons[i], shadowOf(activity.flashButton.getDrawable()).getCreatedFromResId());
            assertEquals(modes[i], camera.camera.getParameters().getFlashMode());
        }
        activity.switchButton.performClick();
        // Switching opens camera id 1 and records it in cameraId.
        assertEquals(1, camera.cameraId);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(camera.isOpened());
    }

    @Test
    public void shutterSavesTheOriginalBytesUnchanged() throws Exception {
        device(true, true, "640x480", "off");
        byte[] data = jpeg(40, 20);
        // With no rotation or watermark, the bytes from the camera are written unchanged into
        // outputDir.
        File file = shoot(capture(0, 0, false, false, ""), data);
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        assertEquals(CaptureActivity.outputDir, file.getParentFile());

        CaptureActivity unsaved = capture(0, 0, false, false, "");
        // outputDir now points at an existing regular file, so creating the picture file fails and
        // the screen returns the error text instead of a path.
        CaptureActivity.outputDir = file;
        unsaved.shutterButton.performClick();
        CameraOldImpl camera = (CameraOldImpl) unsaved.camera;
        camera.onPictureTaken(data, camera.camera);
        assertEquals("Picture file creating error.", shadowOf(unsaved).getResultIntent().getStringExtra(CaptureActivity.EXTRA_ERROR));
    }

    @Test
    public void shutterRotatesMirrorsGreysAndWatermarks() throws Exception {
        device(true, true, "640x480", "off");
        // Back camera with rotation: the 40x20 picture is saved 20 wide and 40 high, and red close
        // to green at the center shows the colors were turned grey.
        CaptureActivity back = capture(0, 0, true, true, "");
        Bitmap saved = decode(shoot(back, jpeg(40, 20)));
        assertEquals(20, saved.getWidth());
        assertEquals(40, saved.getHeight());
        int pixel = saved.getPixel(10, 20);
        assertEquals(Color.red(pixel), Color.green(pixel), 12);

        CaptureActivity front = capture(0, 0, true, false, "");
        // Switching to the front camera before the shot makes the mirroring apply.
        front.switchButton.performClick();
        saved = decode(shoot(front, jpeg(40, 20)));
        // Robolectric's camera takes the display orientation (90) as the sensor's. Front: mirrored, then
        // turned by 90 degrees, so the blue left column ends at the bottom; unmirrored, at the top.
        assertEquals(40, saved.getHeight());
        assertTrue(Color.blue(saved.getPixel(10, 39)) > 80);
        assertTrue(Color.blue(saved.getPixel(10, 0)) < 20);

        // A 400x300 picture with a watermark: the bottom-right region, x 300 to 399 and y 240 to
        // 299, must contain a yellowish pixel, with red and green above 200 and blue below 100.
        CaptureActivity marked = capture(0, 0, false, false, "Mark");
        saved = decode(shoot(marked, jpeg(400, 300)));
        boolean yellow = false;
        for (int x = 300; x < 400 && !yellow; x++) {
            for (int y = 240; y < 300 && !yellow; y++) {
                int p = saved.getPixel(x, y);
                yellow = Color.red(p) > 200 && Color.green(p) > 200 && Color.blue(p) < 100;
            }
        }
        assertTrue(yellow);
    }

    @Test
    public void staticQueriesAnswerFromTheDevice() {
        device(true, true, "640x480,1280x720", "off");
        // The count of sizes comes first, then width and height pairs: 2 sizes, 640x480 and
        // 1280x720.
        assertArrayEquals(new int[] {2, 640, 480, 1280, 720}, CameraOldImpl.getSupportedCameraResolutions(0));
        assertTrue(CameraOldImpl.hasSeveralCameras());
        assertTrue(CameraOldImpl.isSpecificDeviceCameraSupported(1));
        // The same query 2 answers 0 while the back camera feature is on and 1 once it is off;
        // with no camera feature left, query 5 answers -1.
        assertEquals(0, CameraOldImpl.findCameraId(2));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        assertEquals(1, CameraOldImpl.findCameraId(2));
        assertFalse(CameraOldImpl.isSpecificDeviceCameraSupported(0));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, false);
        assertEquals(-1, CameraOldImpl.findCameraId(5));
        assertFalse(CameraOldImpl.hasSeveralCameras());
        // Only the flash mode off and no second camera, so both buttons are hidden.
        CaptureActivity activity = capture(0, 0, false, false, "");
        assertEquals(View.GONE, activity.flashButton.getVisibility());
        assertEquals(View.GONE, activity.switchButton.getVisibility());
    }

    @Test
    public void noCameraOrNoPictureSizesEndTheScreenWithAnError() {
        // The camera feature is on but device() registered no camera, so opening fails and the
        // screen ends with the opening error.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        CaptureActivity activity = capture(0, 0, false, false, "");
        assertTrue(activity.isFinishing());
        assertEquals("Camera opening error.", shadowOf(activity).getResultIntent().getStringExtra(CaptureActivity.EXTRA_ERROR));

        // A back camera without usable picture sizes ends the screen with RESULT_CANCELED rather
        // than an error text.
        device(true, false, "", "off");
        activity = capture(0, 0, false, false, "");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chooseOptimalSizeKeepsTheTargetsAspect() {
        device(true, false, "640x480", "off");
        CameraOldImpl camera = (CameraOldImpl) capture(1000, 1000, false, false, "").camera;
        // A local Parameters copy is given new sizes and never set back, so only the list passed
        // to chooseOptimalSize changes; for the square 1000x1000 target the 800-wide size is
        // expected.
        Camera.Parameters params = camera.camera.getParameters();
        params.set("picture-size-values", "1600x900,800x600");
        assertEquals(800, camera.chooseOptimalSize(params.getSupportedPictureSizes()).width);
    }
}
