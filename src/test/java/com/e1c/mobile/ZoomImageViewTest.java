/*
 * Tests ZoomImageView's fit, zoom, pan, fling and clamping by sending real MotionEvents and
 * reading the view's matrix. show places the view in a 400x300 window, and before each test it
 * holds an 800x400 bitmap. That bitmap fits at 400x200 with 50 px above and below, and scale 1
 * means that fitted size. touch, doubleTap and pinch build event sequences with a shared,
 * advancing event time, so gesture detectors see realistic gaps. Animated zooms and flings run on
 * the main looper and settle through StartTest.idle. assertNoGap relies on clampMatrix leaving an
 * in-range matrix unchanged.
 */
package com.e1c.mobile;

import static org.junit.Assert.*;

import android.graphics.*;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZoomImageViewTest {
    ZoomImageView view;
    /**
     * Event time starts at 1000 and grows by 10 ms for each event. The down time stays at 1000.
     */
    long time = 1000;

    /**
     * A 400x300 view in App's window with a bitmap of the given size.
     */
    void show(int width, int height) {
        App app = StartTest.launch();
        view = new ZoomImageView(app);
        view.setImageBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        app.setContentView(view, new FrameLayout.LayoutParams(400, 300));
        // The short idle lets layout run, so the view has its 400x300 size before the image is
        // fitted.
        StartTest.idle(20);
    }

    @Before
    public void wideImage() {
        show(800, 400);
    }

    float[] values() {
        float[] values = new float[9];
        view.matrix.getValues(values);
        return values;
    }

    void touch(int action, float... xy) {
        // Two numbers per pointer, so one (x, y) pair gives a single-finger event and two pairs
        // give two fingers, with ids 0 and 1.
        int count = xy.length / 2;
        int[] ids = {0, 1};
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        time += 10;
        view.dispatchTouchEvent(MotionEvent.obtain(1000, time, action, count, ids, coords, 0, 1, 1, 0, 0, 0, 0));
    }

    void doubleTap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // The 100 ms pause between taps keeps them close enough to count as a double tap.
        time += 100;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    void pinch(float fromSpan, float toSpan) {
        touch(MotionEvent.ACTION_DOWN, 200 - fromSpan / 2, 150);
        // The pointer index is shifted into the action so the second finger, index 1, is the one
        // going down; the same holds for the pointer-up below.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200 - fromSpan / 2, 150, 200 + fromSpan / 2, 150);
        for (int i = 1; i <= 10; i++) {
            // The span moves in ten equal steps around the centre (200, 150). For example, 100 to
            // 800 grows by 70 px per step.
            float span = fromSpan + (toSpan - fromSpan) * i / 10;
            touch(MotionEvent.ACTION_MOVE, 200 - span / 2, 150, 200 + span / 2, 150);
        }
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200 - toSpan / 2, 150, 200 + toSpan / 2, 150);
        touch(MotionEvent.ACTION_UP, 200 - toSpan / 2, 150);
    }

    /**
     * No gap at an edge the image overhangs, and centred on an axis where it fits.
     */
    void assertNoGap() {
        float[] before = values();
        view.clampMatrix();
        // The matrix is compared before and after clamping; any change would mean there was a gap
        // or an off-centre axis.
        assertArrayEquals(before, values(), 0.01f);
    }

    @Test
    public void doubleTapZoomsToThreeAndBack() {
        // 800x400 in a 400x300 view is limited by width, so the fitted width is 400.
        assertEquals(400, ZoomImageView.getScaledWidth(view), 0.01f);
        doubleTap(100, 150);
        assertEquals(4, view.state);
        StartTest.idle(600);
        assertEquals(3f, view.scale, 0.001f);
        assertEquals(0, view.state);
        assertNoGap();
        doubleTap(200, 150);
        StartTest.idle(600);
        assertEquals(1f, view.scale, 0.001f);
        assertNoGap();
        view.state = 2;
        new GestureHandler(view).onDoubleTap(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        StartTest.idle(600);
        assertEquals(1f, view.scale, 0.001f);
    }

    @Test
    public void pinchScalesAndSpringsBackIntoRange() {
        pinch(100, 800);
        StartTest.idle(600);
        assertEquals(3f, view.scale, 0.001f);
        assertNoGap();
        // Shrinking the span from 700 to 150, about a fifth, takes the scale from 3 to below 1
        // before it springs back.
        pinch(700, 150);
        assertTrue(view.scale < 1f);
        StartTest.idle(600);
        assertEquals(1f, view.scale, 0.001f);
        assertNoGap();
    }

    @Test
    public void dragPansOnlyAnAxisTheImageOverhangs() {
        float[] before = values();
        touch(MotionEvent.ACTION_DOWN, 200, 150);
        touch(MotionEvent.ACTION_MOVE, 150, 120);
        touch(MotionEvent.ACTION_UP, 150, 120);
        // At fit scale the 400x200 image overhangs on neither axis, so a drag must not move it.
        assertEquals(before[Matrix.MTRANS_X], values()[Matrix.MTRANS_X], 0.01f);
        assertEquals(before[Matrix.MTRANS_Y], values()[Matrix.MTRANS_Y], 0.01f);

        view.scaleAround(3, 200, 150, false);
        float[] zoomed = values();
        touch(MotionEvent.ACTION_DOWN, 200, 150);
        touch(MotionEvent.ACTION_MOVE, 180, 140);
        touch(MotionEvent.ACTION_UP, 180, 140);
        // At scale 3 the image is 1200x600 and overhangs on both axes, so the translation follows
        // the finger exactly: 20 left and 10 up.
        assertEquals(zoomed[Matrix.MTRANS_X] - 20, values()[Matrix.MTRANS_X], 0.01f);
        assertEquals(zoomed[Matrix.MTRANS_Y] - 10, values()[Matrix.MTRANS_Y], 0.01f);
        assertNoGap();
    }

    @Test
    public void flingGlidesToTheEdgeAndATouchStopsIt() {
        // Scaling by 3 around x 200 puts the left edge at 200 − 200 × 3 = −400.
        view.scaleAround(3, 200, 150, false);
        touch(MotionEvent.ACTION_DOWN, 300, 150);
        touch(MotionEvent.ACTION_MOVE, 250, 150);
        touch(MotionEvent.ACTION_MOVE, 200, 150);
        touch(MotionEvent.ACTION_UP, 150, 150);
        StartTest.idle(3000);
        // The fling stops at the right edge: 400 − 1200 = −800.
        assertEquals(-800f, values()[Matrix.MTRANS_X], 0.5f);
        assertNoGap();

        // With frames paused, the 20 ms idle below lets the second fling move only part way before
        // the touch that must stop it.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        touch(MotionEvent.ACTION_DOWN, 100, 150);
        touch(MotionEvent.ACTION_MOVE, 150, 150);
        touch(MotionEvent.ACTION_MOVE, 200, 150);
        touch(MotionEvent.ACTION_UP, 250, 150);
        StartTest.idle(20);
        touch(MotionEvent.ACTION_DOWN, 250, 150);
        float stopped = values()[Matrix.MTRANS_X];
        assertTrue(stopped > -700 && stopped < 0);
        StartTest.idle(1000);
        assertEquals(stopped, values()[Matrix.MTRANS_X], 0.01f);
    }

    @Test
    public void clampKeepsEdgesAndCentresASmallerImage() {
        view.scaleAround(2, 0, 0, false);
        // At scale 2 around the origin the image is 800x400 and overhangs both axes, so pulling it
        // 500 px right and down must clamp the left and top edges back to 0.
        view.matrix.postTranslate(500, 500);
        view.clampMatrix();
        assertEquals(0f, values()[Matrix.MTRANS_X], 0.01f);
        assertEquals(0f, values()[Matrix.MTRANS_Y], 0.01f);
        view.matrix.postTranslate(-5000, -5000);
        view.clampMatrix();
        assertNoGap();

        show(200, 600);
        // A 200x600 image fits by height at 100x300, centred at (400 − 100) / 2 = 150.
        assertEquals(150f, values()[Matrix.MTRANS_X], 0.01f);
        view.matrix.postTranslate(40, 0);
        view.clampMatrix();
        // An axis where the image fits cannot be panned: clamping puts it back at the centre.
        assertEquals(150f, values()[Matrix.MTRANS_X], 0.01f);
    }

    @Test
    public void imageAndViewPointsAreInverses() {
        view.scaleAround(2.5, 120, 80, false);
        PointF image = new PointF();
        PointF back = new PointF();
        // toImagePoint and getTargetPoint must round-trip a view point through image coordinates
        // at any zoom.
        view.toImagePoint(123, 77, false, image);
        view.getTargetPoint(image.x, image.y, back);
        assertEquals(123f, back.x, 0.01f);
        assertEquals(77f, back.y, 0.01f);
    }
}
