/*
 * Checks how UIView applies the engine's doSync and doSyncChildren calls and what it reports back
 * through the recorded Engine calls. Each test starts from StartTest's window of a 300x400 root
 * with one 100x50 child. The static helpers each set one group of properties and leave every other
 * flag false, so a test changes only what it names. Results are read three ways: from view getters
 * and fields, from pixels drawn into a bitmap, and from Engine.calls, which holds touches, menu
 * clicks and animation ends. Animations and image frames depend on the main looper clock, which
 * StartTest.idle advances.
 */
package com.e1c.mobile;

import static org.junit.Assert.*;

import android.graphics.*;
import android.os.SystemClock;
import android.view.*;
import com.e1c.mobile.anim.AnimationSet;
import java.nio.ByteBuffer;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RobolectricTestRunner;

/**
 * Native graphics mode makes Robolectric render real pixels, which the getPixel checks after
 * child.draw depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UIViewTest {
    App app;
    UIView root;
    UIView child;

    @Before
    public void start() {
        app = StartTest.launch();
        root = StartTest.start(app);
        child = (UIView) root.getChildAt(0);
    }

    /**
     * Sets only the content group: a still Bitmap, or an array of frames with one duration each.
     * The single slice value is used for all four nine-patch insets.
     */
    static void syncContent(IView view, Object image, int[] durations, boolean ninePatch, int slice, int contentAlpha) {
        view.doSync(false, false, false, false, false, 0, 0, false, 0, false, 0, false, 0, 0, 0, 0,
                false, 0, 0, false, 0, false, 1, 1, false, 0, false, false, 0, 0, 0, 0, true, image, durations, false,
                0, 0, 0, 0, 0, ninePatch, slice, slice, slice, slice, true, contentAlpha, false, false, false, 0, 0, false, false);
    }

    /**
     * Sets touch, border, corner radius and the fade ratios together. The fade ratios go in two
     * slots, and the slots after each ratio stay zero.
     */
    static void syncLook(IView view, boolean touch, int borderColor, int borderWidth, float radius, boolean fading,
            float leftRatio, float rightRatio) {
        view.doSync(true, touch, false, false, true, borderColor, borderWidth, true, radius, false, 0, false, 0, 0, 0, 0,
                false, 0, 0, false, 0, false, 1, 1, false, 0, true, fading, leftRatio, 0, rightRatio, 0, false, null,
                null, false, 0, 0, 0, 0, 0, false, 0, 0, 0, 0, false, 0, true, true, false, 0, 0, true, true);
    }

    /**
     * Reuses the child's own size, position and colour from StartTest, so only opacity differs
     * from the start state.
     */
    static void syncOpacity(IView view, float opacity) {
        StartTest.sync(view, 100, 50, 60, 35, opacity, Color.RED);
    }

    /**
     * The y scale is always half the x scale, so the two axes can be told apart in the assertions.
     */
    static void syncTransform(IView view, float scale, float rotation) {
        view.doSync(false, false, false, false, false, 0, 0, false, 0, false, 0, false, 0, 0, 0, 0,
                false, 0, 0, false, 0, true, scale, scale / 2, true, rotation, false, false, 0, 0, 0, 0, false, null, null, false,
                0, 0, 0, 0, 0, false, 0, 0, 0, 0, false, 0, false, false, false, 0, 0, false, false);
    }

    static Bitmap solid(int color, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void syncAppliesPropertiesAndTheViewDrawsThem() {
        syncLook(child, true, Color.GREEN, 4, 6, false, 0, 0);
        syncContent(child, solid(Color.BLUE, 10), null, false, 0, 0);
        // 1.5 on x gives 0.75 on y through syncTransform's halving.
        syncTransform(child, 1.5f, 30);
        assertEquals(1.5f, child.getScaleX(), 0);
        assertEquals(0.75f, child.getScaleY(), 0);
        assertEquals(30f, child.getRotation(), 0);
        assertTrue(child.clipEnabled);
        assertTrue(child.getClipChildren());
        Bitmap out = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        child.draw(new Canvas(out));
        // The centre pixel shows the blue content image. One pixel below the top lies inside the 4
        // px green border, so it reads green.
        assertEquals(Color.BLUE, out.getPixel(50, 25));
        assertEquals(Color.GREEN, out.getPixel(50, 1));
    }

    @Test
    public void syncChildrenOrdersMovesAndRemoves() {
        IView[] views = new IView[4];
        for (int i = 0; i < 4; i++) {
            views[i] = UIView.create(10 + i);
        }
        root.doSyncChildren(views);
        // This second sync also dropped the start child (id 2), because doSyncChildren keeps only
        // the views it lists.
        root.doSyncChildren(new IView[] {views[3], views[0]});
        // A null list must leave the current children as they are, not remove them all.
        root.doSyncChildren(null);
        assertEquals(2, root.getChildCount());
        assertSame(views[3], root.getChildAt(0));
        assertSame(views[0], root.getChildAt(1));
        assertNull(((View) views[1]).getParent());
        assertNull(((View) views[2]).getParent());
    }

    @Test
    public void touchReachesTheEngineInWindowCoordinatesAndHidesTheKeyboard() {
        syncLook(root, true, 0, 0, 0, false, 0, 0);
        syncLook(child, true, 0, 0, 0, false, 0, 0);
        app.activeInput = "field";
        app.inputView = root;
        long now = SystemClock.uptimeMillis();
        // The point (30, 20) lies inside the child, which spans 10 to 110 across and 10 to 60 down
        // in the root. That is why the touch is reported with the child's id, 2, and not the
        // root's.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 30, 20, 0));
        assertNull(app.activeInput);
        int[] location = new int[2];
        root.getLocationInWindow(location);
        List<Object[]> touches = Engine.calls("NativeOnTouchEvent");
        assertEquals(1, touches.size());
        assertEquals(2L, touches.get(0)[0]);
        assertEquals(MotionEvent.ACTION_DOWN, touches.get(0)[1]);
        // In the recorded arguments, slots 6 and 7 hold the x and y arrays. The test expects
        // window coordinates, so the root's window offset is added to the local point.
        assertEquals(location[0] + 30f, ((float[]) touches.get(0)[6])[0], 0.01f);
        assertEquals(location[1] + 20f, ((float[]) touches.get(0)[7])[0], 0.01f);

        app.activeInput = "web field";
        // When a UIWeb is the input view, a touch on the UIView tree must keep the keyboard and
        // its active input.
        app.inputView = (View) UIWeb.create(9L);
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 30, 20, 0));
        assertEquals("web field", app.activeInput);
    }

    @Test
    public void contextMenuItemClicksReachTheEngineAndDetachEndsTheMode() {
        // The titles and ids arrays run in parallel, so item id 8 has the title "Paste".
        child.showContextMenu(new String[] {"Copy", "Paste"}, new int[] {7, 8}, new int[] {0, 0});
        assertNotNull(child.actionMode);
        assertEquals(2, child.actionMode.getMenu().size());
        assertEquals("Paste", child.actionMode.getMenu().findItem(8).getTitle().toString());
        child.actionMode.getMenu().performIdentifierAction(8, 0);
        // A click is recorded with the view's id and the item id.
        assertArrayEquals(new Object[] {2L, 8}, Engine.calls("NativeActionItemClicked").get(0));
        child.detachNative();
        assertNull(child.actionMode);
        assertNull(child.getParent());
    }

    @Test
    public void animatedOpacityReportsItsEndOnceAndACancelAsFalse() {
        syncOpacity(child, 0.5f);
        assertEquals(0.5f, child.getAlpha(), 0);
        assertNull(child.getAnimation());

        AnimationSet.beginAnimation(300, 77L);
        // beginAnimation applies to the next sync, so this opacity change animates over 300 ms
        // from the current 0.5 instead of jumping.
        syncOpacity(child, 0.2f);
        AlphaAnimation alpha = (AlphaAnimation) ((AnimationSet) child.getAnimation()).getAnimations().get(0);
        assertEquals(0.5f, alpha.fromAlpha, 0);
        // 500 ms is past the 300 ms duration, and exactly one end is reported: id 77 with true,
        // for a run that finished.
        StartTest.idle(500);
        assertEquals(1, Engine.calls("NativeOnAnimationEnd").size());
        assertArrayEquals(new Object[] {77L, true}, Engine.calls("NativeOnAnimationEnd").get(0));
        assertEquals(0.2f, child.getAlpha(), 0);

        AnimationSet.beginAnimation(300, 78L);
        syncOpacity(child, 1f);
        AnimationSet.beginAnimation(300, 79L);
        // The second animation replaces the first before any time has passed. It starts from the
        // shown 0.2, not from the replaced animation's target of 1.
        syncOpacity(child, 0.6f);
        alpha = (AlphaAnimation) ((AnimationSet) child.getAnimation()).getAnimations().get(0);
        assertEquals(0.2f, alpha.fromAlpha, 0);
        child.detachNative();
        StartTest.idle(500);
        // The replaced animation, id 78, is reported as cancelled (false). Id 79 also reports
        // after the detach, which makes three end calls in all.
        assertArrayEquals(new Object[] {78L, false}, Engine.calls("NativeOnAnimationEnd").get(1));
        assertEquals(3, Engine.calls("NativeOnAnimationEnd").size());

        root.syncHourglass(true, 90);
        assertEquals(90f, root.getRotation(), 0);
    }

    @Test
    public void framesShowInTurnUntilAStillImageReplacesThem() {
        Bitmap[] frames = {solid(Color.RED, 4), solid(Color.GREEN, 4), solid(Color.BLUE, 4)};
        // Each frame stays for its own duration: frame 1 shows at 100 ms, frame 2 at 300 ms, and
        // frame 0 again at 600 ms, so the sequence loops.
        syncContent(child, frames, new int[] {100, 200, 300}, false, 0, 0);
        assertSame(frames[0], child.contentImage.bitmap);
        StartTest.idle(100);
        assertSame(frames[1], child.contentImage.bitmap);
        StartTest.idle(200);
        assertSame(frames[2], child.contentImage.bitmap);
        StartTest.idle(300);
        assertSame(frames[0], child.contentImage.bitmap);
        Bitmap still = solid(Color.BLACK, 4);
        syncContent(child, still, null, false, 0, 0);
        // After a still image replaces the frames, no frame timer may swap the bitmap back.
        StartTest.idle(1000);
        assertSame(still, child.contentImage.bitmap);
    }

    @Test
    public void ninePatchChunkIsMadeOnceAndThenUpdatedInPlace() {
        syncContent(child, solid(Color.RED, 20), null, true, 5, 0);
        ByteBuffer chunk = child.contentImage.m_slices;
        assertEquals(84, chunk.capacity());
        assertEquals(5, chunk.getInt(32));
        syncContent(child, solid(Color.RED, 20), null, true, 8, 0);
        // A second nine-patch sync with new insets must write into the same buffer rather than
        // allocate a new one.
        assertSame(chunk, child.contentImage.m_slices);
        assertEquals(8, chunk.getInt(32));
        assertEquals(8, chunk.getInt(44));
        Bitmap out = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        child.draw(new Canvas(out));
        assertEquals(Color.RED, out.getPixel(50, 25));
        syncContent(child, solid(Color.RED, 20), null, false, 0, 0);
        // Turning nine-patch off must drop the chunk.
        assertNull(child.contentImage.m_slices);
    }

    @Test
    public void fadeWidthsFollowTheRatios() {
        syncLook(child, true, 0, 0, 0, true, 0.1f, 0.9f);
        // The left width is 0.1 × 100. The right ratio is measured from the left edge, so the
        // right width is (1 − 0.9) × 100 = 10.
        assertEquals(10, child.leftFadeWidth);
        assertEquals(10, child.rightFadeWidth);
        assertEquals(3, child.dirtyFlags);
        syncLook(child, true, 0, 0, 0, false, 0.1f, 0.9f);
        assertEquals(0, child.leftFadeWidth);
        // Turning fading off clears both the widths and the left paint.
        assertNull(child.leftPaint);
    }

    @Test
    public void enabledRecursiveNeedsTouchVisibilityAlphaAndTheRootsOverride() {
        syncLook(root, true, 0, 0, 0, false, 0, 0);
        syncLook(child, true, 0, 0, 0, false, 0, 0);
        assertTrue(child.isEnabledRecursive());
        // Opacity this low must count as disabled, even though the view stays visible.
        syncOpacity(child, 0.05f);
        assertFalse(child.isEnabledRecursive());
        syncOpacity(child, 1f);
        // enabledOverride on the root disables the whole subtree, whatever the child's own state.
        root.enabledOverride = false;
        assertFalse(child.isEnabledRecursive());
        root.enabledOverride = true;
        child.setVisible(false);
        assertFalse(child.isEnabledRecursive());
    }
}
