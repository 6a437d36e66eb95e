/*
 * Drives a device camera through the legacy android.hardware.Camera API for still pictures and
 * video inside a CaptureActivity. configure only stores options; openCamera then opens the camera,
 * applies size, quality, flash and focus parameters and attaches a fresh preview view to the
 * container. autoFocus starts a focus pass whose callback takes the picture, and onPictureTaken
 * decodes the JPEG, builds a PictureResult with optional mirroring and rotation, and posts a
 * PictureSaveTask. saveImage writes either the untouched JPEG bytes or a bitmap re-rendered by
 * renderPicture. release undoes openCamera and runs before any reopen, as in switchCamera and
 * onPause.
 */
package com.e1c.mobile;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Acts as its own autofocus and picture callback: autoFocus passes this to the camera, and
 * onAutoFocus passes this to takePicture, so JPEG data arrives in onPictureTaken.
 */
public class CameraOldImpl
    implements CameraControl, Camera.AutoFocusCallback, Camera.PictureCallback
{
    public CaptureActivity activity;
    public FrameLayout container;
    public int sizeMode;
    /**
     * Used as the compression quality for re-rendered pictures; for video, 0 selects the high
     * camcorder profile and any other value the low one.
     */
    public int jpegQuality;
    /**
     * When both target sides are non-zero, openCamera picks the closest supported size through
     * chooseOptimalSize; otherwise it takes the maximum by SizeComparator(1).
     */
    public int targetWidth;
    public int targetHeight;
    /**
     * When true, onPictureTaken drops the raw JPEG bytes, and saveImage passes this flag as
     * renderPicture's noColor argument, which gives a desaturated RGB_565 render.
     */
    public boolean keepOriginal;
    /**
     * Holds a Camera.Parameters flash constant; option 0 maps to off, 1 to on and anything else to
     * auto.
     */
    public String flashMode;
    /**
     * Non-empty text forces re-rendering and is drawn at the bottom right; isEmpty is called on
     * it, so it must not be null.
     */
    public String watermark;
    public int cameraId;
    public boolean needsRotation;
    public CameraPreview preview;
    public Camera camera;
    public OrientationListener orientationListener;
    /**
     * Set by the first successful openCamera after a release and cleared by release; each change
     * posts a UiTask(4, this) to the UI thread.
     */
    public boolean opened;

    /**
     * Returns a flat array with the count first, then width and height pairs: sizes 640x480 and
     * 1280x720 give [2, 640, 480, 1280, 720]. Returns null when no camera opens or none reports
     * sizes. The camera is opened only to read its parameters and is released before returning.
     */
    public static int[]
	getSupportedCameraResolutions(int cameraIndex)
    {
	int result[] = null;
	Camera c = null;
	int cameraId = findCameraId(cameraIndex);

	try {
	    c = Camera.open(cameraId);
	} catch (Exception e) {
	    // The only fallback is this one: a failed front camera (id 1) on a device that reports a
	    // front camera is retried as camera 0. A second failure leaves c null.
	    try {
		if (cameraId == 1 &&
		    App.sActivity.getPackageManager().
		    hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
		    c = Camera.open(0);
		}
	    } catch (Exception e2) {
		c = null;
	    }
	}
	try {
	    if (c != null) {
		Camera.Parameters camParams = c.getParameters();
		List<Camera.Size> sizes = camParams.getSupportedPictureSizes();
		if (sizes != null) {
		    result = new int[sizes.size() * 2 + 1];
		    result[0] = sizes.size();
		    for (int i = 0; i < sizes.size(); i++) {
			result[i * 2 + 1] = sizes.get(i).width;
			result[i * 2 + 2] = sizes.get(i).height;
		    }
		}
		c.release();
	    }
	} catch (Exception e) {
	}
	return result;
    }

    /**
     * True only when the device reports the front camera feature and Camera.getNumberOfCameras
     * counts more than one camera.
     */
    public static boolean
    hasSeveralCameras()
    {
	return isSpecificDeviceCameraSupported(1) &&
	       Camera.getNumberOfCameras() > 1;
    }

    /**
     * Resolves the option through findCameraId and checks the matching system feature; an id of -1
     * yields false.
     */
    public static boolean
    isSpecificDeviceCameraSupported(int cameraIndex)
    {
	boolean result = false;
	switch (findCameraId(cameraIndex)) {
	    case 1:
		result = App.sActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
		break;
	    case 0:
		result = App.sActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
		break;
	}
	return result;
    }

    /**
     * Options 0 and 1 map straight to those ids. Any other option picks 0 when the back camera
     * feature exists, else 1 when a front camera exists, else -1.
     */
    public static int
    findCameraId(int cameraIndex)
    {
	int cameraId = -1;
	switch (cameraIndex) {
	    case 0: {
		cameraId = 0;
		break;
	    }
	    case 1: {
		cameraId = 1;
		break;
	    }
	    default: {
		PackageManager pm =
		    App.sActivity.getPackageManager();
		if (pm.hasSystemFeature(
		    PackageManager.FEATURE_CAMERA)) {
		    cameraId = 0;
		} else if (pm.hasSystemFeature(
		    PackageManager.FEATURE_CAMERA_FRONT)) {
		    cameraId = 1;
		}
		break;
	    }
	}
	return cameraId;
    }

    @Override public final boolean
    isOpened()
    {
	return this.opened;
    }

    /**
     * A list with more than one supported flash mode counts as a flash, and a single-entry list
     * does not. Returns false while no camera is held.
     */
    @Override public final boolean
    hasFlash()
    {
	boolean result = false;
	if (this.camera != null) {
	    Camera.Parameters params = this.camera.getParameters();
	    List<String> flashModes = params.getSupportedFlashModes();
	    if (flashModes != null && flashModes.size() > 1) {
		result = true;
	    }
	}
	return result;
    }

    /**
     * Returns an exact match at once. Otherwise it returns the closest width among sizes whose
     * aspect ratio is within 0.1 of the target, or the closest width overall when none qualifies.
     * Ties keep the earlier size. Example: target 1280x720 (1.78) with 1600x1200 (1.33) and
     * 1920x1080 (1.78) gives 1920x1080. Returns null for a null list. targetHeight must be
     * non-zero, which openCamera checks.
     */
    public final Camera.Size
    chooseOptimalSize(List<Camera.Size> choices)
    {
	final double ASPECT_TOLERANCE = 0.1;
	double targetRatio = (double)this.targetWidth / this.targetHeight;
	Camera.Size optimalSize = null;
	double minDiff = Double.MAX_VALUE;
	if (choices == null) {
	    return null;
	}
	for (Camera.Size size : choices) {
	    if (size.width == this.targetWidth && size.height == this.targetHeight) {
		return size;
	    }
	    double ratio = (double)size.width / size.height;
	    if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
		continue;
	    }
	    if (Math.abs(size.width - this.targetWidth) < minDiff) {
		optimalSize = size;
		minDiff = Math.abs(size.width - this.targetWidth);
	    }
	}
	if (optimalSize == null) {
	    minDiff = Double.MAX_VALUE;
	    for (Camera.Size size : choices) {
		if (Math.abs(size.width - this.targetWidth) < minDiff) {
		    optimalSize = size;
		    minDiff = Math.abs(size.width - this.targetWidth);
		}
	    }
	}
	return optimalSize;
    }

    /**
     * Creates a new CameraPreview bound to the open camera and registered as its own surface
     * callback. With a picture size, it also picks a preview size from the supported list. The
     * view is inserted centred at index 0, so it is drawn beneath the container's other children.
     */
    public final void
    startPreview(Camera.Size pictureSize)
    {
	CameraPreview preview = new CameraPreview(this.activity);
	preview.displaySize = new Point();
	preview.camera = this.camera;
	SurfaceHolder holder = preview.getHolder();
	holder.addCallback(preview);
	holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	if (pictureSize != null) {
	    Camera.Parameters params = this.camera.getParameters();
	    preview.previewSize = preview.getOptimalPreviewSize(
		params.getSupportedPreviewSizes(),
		pictureSize.width, pictureSize.height);
	    // For 4000x3000 the ratio below is 3000/4000 = 0.75, and 3000x4000 gives the same.
	    int width = pictureSize.width;
	    int height = pictureSize.height;
	    // Отношение меньшей стороны к большей.
	    preview.aspectRatio = width > height ?
		(float)height / width : (float)width / height;
	}
	this.preview = preview;
	FrameLayout.LayoutParams params =
	    new FrameLayout.LayoutParams(
		FrameLayout.LayoutParams.WRAP_CONTENT,
		FrameLayout.LayoutParams.WRAP_CONTENT
	    );
	params.gravity = Gravity.CENTER;
	this.container.addView(this.preview, 0, params);
    }

    /**
     * Takes the picture whatever the focus outcome. A RuntimeException from takePicture goes to
     * the activity as a stack trace string.
     */
    @Override public final void
    onAutoFocus(boolean success, Camera camera)
    {
	try {
	    this.camera.takePicture(null, null, this);
	} catch (RuntimeException e) {
	    e.printStackTrace();
	    this.activity.onCameraError(Utils.stackTraceToString(e));
	}
    }

    /**
     * Requires an open camera. Stops and drops the orientation listener, then switches to
     * FOCUS_MODE_AUTO where supported, replacing the continuous mode openCamera may have set. It
     * then starts a focus pass that ends in onAutoFocus.
     */
    @Override public final void
    autoFocus()
    {
	if (this.orientationListener != null) {
	    this.orientationListener.stop();
	    this.orientationListener = null;
	}
	Camera.Parameters params = this.camera.getParameters();
	if (params.getSupportedFocusModes().contains(
	    Camera.Parameters.FOCUS_MODE_AUTO)) {
	    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
	}
	this.camera.setParameters(params);
	this.camera.autoFocus(this);
    }

    /**
     * Acts only while opened. Because release clears opened, the next openCamera counts as a first
     * open and posts the UI task again. Any id other than 0 switches to 0.
     */
    @Override public final void
    switchCamera()
    {
	if (this.opened) {
	    release();
	    openCamera(this.cameraId == 0 ?
		       1 : 0);
	}
    }

    /**
     * Hands the camera to MediaRecorder. The preview must be stopped and the camera unlocked
     * before setCamera, and both sources must be set before setProfile.
     */
    @Override public final void
    prepareVideoRecorder(MediaRecorder recorder)
    {
	if (this.orientationListener != null) {
	    this.orientationListener.stop();
	    this.orientationListener = null;
	}
	this.camera.stopPreview();
	this.camera.unlock();
	recorder.setCamera(this.camera);
	recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
	recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
	// For the high profile, any id other than 0 uses camera 1's profile, while the single-argument
	// get uses the default camera.
	if (this.jpegQuality == 0) {
	    recorder.setProfile(
		this.cameraId == 0 ?
		CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH) :
		CamcorderProfile.get(1,
				     CamcorderProfile.QUALITY_HIGH));
	} else {
	    CamcorderProfile camProfile = CamcorderProfile.get(
		CamcorderProfile.QUALITY_LOW);
	    // Without a default low profile, camera 0's low profile is used with MPEG-4 output at 15
	    // fps.
	    if (camProfile == null) {
		camProfile = CamcorderProfile.get(
		    0, CamcorderProfile.QUALITY_LOW);
		camProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
		camProfile.videoFrameRate = 15;
	    }
	    recorder.setProfile(camProfile);
	}
	recorder.setOrientationHint(
	    CaptureActivity.getPictureRotation(this.cameraId == 0));
	// Needs the preview attached by startPreview; without it, preview is null here.
	recorder.setPreviewDisplay(this.preview.getHolder().getSurface());
    }

    /**
     * Stores options only; nothing is opened until openCamera or onResume. cameraTypeOption is
     * resolved to an id through findCameraId.
     */
    @Override public final void
    configure(
	CaptureActivity activity,
	FrameLayout container,
	int cameraTypeOption,
	int sizeMode,
	int jpegQuality,
	int targetWidth,
	int targetHeight,
	boolean keepOriginal,
	int flashMode,
	String watermark,
	boolean needsRotation
    )
    {
	this.activity = activity;
	this.container = container;
	this.sizeMode = sizeMode;
	// On API 26 through 28 the quality is capped at 95, so a request of 100 becomes 95.
	if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) &&
	    (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)) {
	    jpegQuality = Math.min(jpegQuality, 95);
	}
	this.jpegQuality = jpegQuality;
	this.targetWidth = targetWidth;
	this.targetHeight = targetHeight;
	this.keepOriginal = keepOriginal;
	switch (flashMode) {
	    case 0: {
		this.flashMode = Camera.Parameters.FLASH_MODE_OFF;
		break;
	    }
	    case 1: {
		this.flashMode = Camera.Parameters.FLASH_MODE_ON;
		break;
	    }
	    default: {
		this.flashMode = Camera.Parameters.FLASH_MODE_AUTO;
		break;
	    }
	}
	this.watermark = watermark;
	this.needsRotation = needsRotation;
	this.cameraId = findCameraId(cameraTypeOption);
    }

    /**
     * Does nothing while closed. When open, the mapped mode is stored even if the camera does not
     * list it, but parameters are written only when it does.
     */
    @Override public final void
    setFlashMode(int flashMode)
    {
	if (this.opened) {
	    Camera.Parameters params = this.camera.getParameters();
	    List<String> flashModes = params.getSupportedFlashModes();
	    switch (flashMode) {
		case 0: {
		    this.flashMode = Camera.Parameters.FLASH_MODE_OFF;
		    break;
		}
		case 1: {
		    this.flashMode = Camera.Parameters.FLASH_MODE_ON;
		    break;
		}
		default: {
		    this.flashMode = Camera.Parameters.FLASH_MODE_AUTO;
		    break;
		}
	    }
	    if (flashModes != null && flashModes.contains(this.flashMode)) {
		params.setFlashMode(this.flashMode);
		this.camera.setParameters(params);
	    }
	}
    }

    /**
     * Every failure, including exceptions from parameter setup, is reported through
     * activity.onCameraError and leaves opened unchanged. On success the display is rotated 90
     * degrees, parameters are applied, and a new orientation listener and preview are created.
     */
    public final void
    openCamera(int cameraTypeOption)
    {
	Camera.Size pictureSize = null;

	// Cleared first, so a failed open leaves camera null, and a later onResume tries again.
	this.camera = null;
	try {
	    if (Camera.getNumberOfCameras() <= 0) {
		this.activity.onCameraError("Camera opening error.");
		return;
	    }
	    try {
		this.camera = Camera.open(cameraTypeOption);
	    } catch (Exception e) {
		if (cameraTypeOption == 1 &&
		    App.sActivity.getPackageManager().
		    hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
		    this.camera = Camera.open(0);
		}
	    }
	    if (this.camera == null) {
		this.activity.onCameraError("Camera opening error.");
		return;
	    }
	    this.cameraId = cameraTypeOption;
	    this.camera.setDisplayOrientation(90);
	    Camera.Parameters params = this.camera.getParameters();
	    List<String> focusModes = params.getSupportedFocusModes();
	    // Picture size, JPEG quality and flash are set only when sizeMode is 0.
	    if (this.sizeMode == 0) {
		List<Camera.Size> pictureSizes =
		    params.getSupportedPictureSizes();
		List<String> flashModes = params.getSupportedFlashModes();

		params.setJpegQuality(this.jpegQuality);
		if (flashModes != null &&
		    flashModes.contains(this.flashMode)) {
		    params.setFlashMode(this.flashMode);
		}
		if (this.targetWidth != 0 &&
		    this.targetHeight != 0) {
		    pictureSize = chooseOptimalSize(pictureSizes);
		} else {
		    pictureSize = Collections.max(pictureSizes,
						  new SizeComparator(1));
		}
		params.setPictureSize(pictureSize.width, pictureSize.height);
	    }
	    // Continuous picture focus is preferred, then plain auto; autoFocus switches to auto
	    // before each capture.
	    if (focusModes.contains(
		Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
		params.setFocusMode(
		    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
	    } else if (focusModes.contains(
		Camera.Parameters.FOCUS_MODE_AUTO)) {
		params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
	    }
	    this.camera.setParameters(params);
	    this.orientationListener = new OrientationListener(this.camera);
	    startPreview(pictureSize);
	    if (!this.opened) {
		this.opened = true;
		this.activity.runOnUiThread(
		    new UiTask(4, this));
	    }
	    return;
	} catch (Exception e) {
	    e.printStackTrace();
	    this.activity.onCameraError(Utils.stackTraceToString(e));
	}
    }

    /**
     * Draws source through matrix into a new bitmap, optionally desaturated, and stamps watermark
     * text at the bottom right. The output size is the source's bounding box after the matrix, so
     * a 4000x3000 source rotated 90 degrees yields 3000x4000. On OutOfMemoryError it runs the
     * native low-memory hook and garbage collection, then shrinks by 0.75 and retries at most
     * twice (4000x3000, 3000x2250, 2250x1688) before returning null.
     */
    public static Bitmap
    renderPicture(Bitmap source, Matrix matrix, boolean noColor,
		  String watermark)
    {
	int width = source.getWidth();
	int height = source.getHeight();
	RectF inputRect = new RectF(0, 0, width, height);
	int attempt = 0;
	Bitmap newPicture = null;
	RectF resultRect = null;
	do {
	    // Если будет изменяться размер, Расчитываем результирующий квадрат.
	    if (matrix != null) {
		resultRect = new RectF();
		matrix.mapRect(resultRect, inputRect);
		width = Math.round(resultRect.width());
		height = Math.round(resultRect.height());
	    }
	    try {
		newPicture = Bitmap.createBitmap(width, height,
		    noColor ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);
	    } catch (OutOfMemoryError e) {
		if (++attempt > 2) {
		    break;
		}
		App.NativeOnLowMemory();
		System.gc();
		if (matrix == null) {
		    matrix = new Matrix();
		}
		matrix.postScale(0.75f, 0.75f);
		continue;
	    }
	    break;
	} while (newPicture == null);
	if (newPicture == null) {
	    return null;
	}
	newPicture.setDensity(source.getDensity());
	Canvas canvas = new Canvas(newPicture);
	Paint paint = null;
	if (noColor) {
	    paint = new Paint();
	    ColorMatrix colorMatrix = new ColorMatrix();
	    colorMatrix.setSaturation(0);
	    ColorMatrixColorFilter colorFilter =
		new ColorMatrixColorFilter(colorMatrix);
	    paint.setColorFilter(colorFilter);
	}
	if (matrix != null) {
	    // Mapped content can land at negative coordinates: a 90-degree rotation about the origin
	    // puts a 4000x3000 source at left -3000. The translation moves it back into the bitmap.
	    canvas.translate(-resultRect.left, -resultRect.top);
	    canvas.concat(matrix);
	}
	canvas.drawBitmap(source, 0, 0, paint);
	// Добавим водяной знак.
	if (!watermark.isEmpty()) {
	    String watermarkColor = "#FFFF00"; // желтый
	    TextPaint watermarkPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	    watermarkPaint.setColor(Color.parseColor(watermarkColor));
	    // Поставим оранжевый тень под желтые буквы.
	    watermarkPaint.setShadowLayer(1, 1, 1, Color.argb(1, 255, 140, 0));
	    // Text and margin scale with the shorter output side over 288. A 3000-pixel side gives a
	    // ratio of about 10.42, text size 125 and margin 83.
	    float ratio = (width < height) ? width / 288f : height / 288f;
	    watermarkPaint.setTextSize((int)(12 * ratio + 0.5f));
	    int margin = (int)(8 * ratio + 0.5f);
	    int w = canvas.getWidth() - margin * 2;
	    StaticLayout layout = new StaticLayout(watermark, watermarkPaint,
		w, Layout.Alignment.ALIGN_OPPOSITE, 1, 0, false);
	    // The layout is as wide as the canvas minus both margins, and opposite alignment
	    // right-aligns the text. y places its last line one margin above the bottom edge.
	    float y = height - layout.getHeight() - margin;
	    canvas.setMatrix(null); //Не важно какой Matrix установлен, если null - значит нет.
	    canvas.translate(width - w - margin, y);
	    layout.draw(canvas);
	}
	// Освобождаем канвас.
	canvas.setBitmap(null);
	return newPicture;
    }

    /**
     * Stops focusing and the preview, then decodes the JPEG with one retry after a low-memory
     * cleanup. A save is posted only when activity.pictureRequested is set, and the flag is
     * cleared so each request yields one save.
     */
    @Override public final void
    onPictureTaken(byte[] data, Camera camera)
    {
	camera.cancelAutoFocus();
	camera.stopPreview();
	if (this.activity == null) {
	    return;
	}
	Bitmap bitmap = null;
	try {
	    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
	} catch (OutOfMemoryError e) {
	    App.NativeOnLowMemory();
	    System.gc();
	    try {
		bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
	    } catch (OutOfMemoryError e2) {
		this.activity.onOutOfMemory();
		return;
	    }
	}

	PictureResult pr = new PictureResult();
	// The mirror is concatenated before the rotation, so the image is flipped in its own frame
	// first and then turned.
	if (this.needsRotation) {
	    pr.matrix = new Matrix();
	}
	if (this.needsRotation) {
	    // Т.к. не принято хранить фотки в зеркальном отображении мы
	    // отразим по горизонтали при необходимости. Это надо для фронтальной
	    // камеры.
	    if (this.cameraId == 1 ||
		(!isSpecificDeviceCameraSupported(0) &&
		 isSpecificDeviceCameraSupported(1))) {
		Matrix m = new Matrix();
		// This matrix negates x and leaves y unchanged.
		m.setValues(new float[] { -1, 0, 0, 0, 1, 0, 0, 0, 1 });
		pr.matrix.postConcat(m);
		pr.mirrored = true;
	    }
	    pr.matrix.postRotate(
		pr.rotation = CaptureActivity.getPictureRotation(this.cameraId == 0));
	    // With no mirror and a rotation of 0 the matrix stays identity and is dropped, so the raw
	    // bytes can be kept.
	    if (pr.matrix.isIdentity()) {
		pr.matrix = null;
	    }
	}
	// Исходные данные JPEG записываются без изменений, только если
	// картинку не нужно перерисовывать.
	if (pr.matrix != null || this.keepOriginal ||
	    !this.watermark.isEmpty()) {
	    // A null data tells saveImage to re-render from the bitmap instead of writing the bytes.
	    System.gc();
	    data = null;
	}

	if (this.activity.pictureRequested) {
	    this.activity.pictureRequested = false;
	    this.activity.runOnUiThread(
		new PictureSaveTask(this.activity, bitmap, pr, data, 0));
	}
    }

    /**
     * Creates a unique .jpg in CaptureActivity.outputDir and returns its absolute path, or null.
     * Raw bytes are written as they are; otherwise the bitmap is re-rendered and compressed at
     * jpegQuality. Compression, memory and IO failures are reported to the activity, and the
     * stream is closed on every path.
     */
    @Override public final String
    saveImage(Bitmap bitmap, PictureResult pr, byte[] data)
    {
	File file = Utils.createUniqueFile(
	    CaptureActivity.outputDir, ".jpg");
	if (file == null) {
	    return null;
	}
	FileOutputStream fos = null;
	try {
	    fos = new FileOutputStream(file);
	    String result = null;
	    if (data != null) {
		fos.write(data);
		fos.flush();
		result = file.getAbsolutePath();
	    } else {
		bitmap = renderPicture(bitmap, pr.matrix,
		    this.keepOriginal, this.watermark);
		if (bitmap != null) {
		    if (bitmap.compress(Bitmap.CompressFormat.JPEG,
			this.jpegQuality, fos)) {
			fos.flush();
			result = file.getAbsolutePath();
		    } else {
			this.activity.onPictureError("Bitmap to JPEG compressing error.");
		    }
		} else {
		    this.activity.onOutOfMemory();
		}
	    }
	    return result;
	} catch (IOException e) {
	    e.printStackTrace();
	    this.activity.onPictureError(Utils.stackTraceToString(e));
	} finally {
	    if (fos != null) {
		try {
		    fos.close();
		    fos = null;
		} catch (IOException e) {
		    // Ignoring.
		}
	    }
	}
	return null;
    }

    /**
     * Starts the activity's mediaRecorder, which must already be prepared. It then marks the
     * activity as recording, sets the activity as the record button's listener and starts the
     * chronometer from the current elapsed time.
     */
    @Override public final void
    startRecording(MediaRecorder recorder)
    {
	this.activity.recording = true;
	this.activity.mediaRecorder.start();
	this.activity.recordButton.setOnClickListener(this.activity);
	this.activity.chronometer.setBase(SystemClock.elapsedRealtime());
	this.activity.chronometer.start();
    }

    /**
     * Reopens the last camera id only while no camera is held, so a resume after onPause reopens
     * it and repeated resumes do nothing.
     */
    @Override public final void
    onResume()
    {
	if (this.camera == null) {
	    openCamera(this.cameraId);
	}
    }

    @Override public final void
    onPause()
    {
	release();
    }

    /**
     * Each step checks its own state, so a second call in a row changes nothing. The preview is
     * stopped before the camera is released, and the preview view is removed so the next
     * startPreview adds a fresh one.
     */
    @Override public final void
    release()
    {
	if (this.opened) {
	    this.opened = false;
	    this.activity.runOnUiThread(
		new UiTask(4, this));
	}
	if (this.orientationListener != null) {
	    this.orientationListener.stop();
	    this.orientationListener = null;
	}
	if (this.camera != null) {
	    this.camera.stopPreview();
	    this.camera.release();
	    this.camera = null;
	}
	if (this.container != null && this.preview != null) {
	    this.container.removeView(this.preview);
	    this.preview = null;
	}
    }
}
