/*
 * Shared Robolectric harness that the other tests in this package build on. launch empties the
 * static Engine record, then builds App, so every test counts native calls from zero. start needs
 * that App, and it runs the engine's sync steps in the order the engine would: each view's own
 * properties first, then the root's child list, then handing the root to App. idle and print are
 * used once a window exists: idle advances the main looper clock in frame-sized steps, and print
 * dumps the view tree with each view's size, on-screen position and colour.
 */
package com.e1c.mobile;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.view.*;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: launches App and plays the engine's part, a root UIView with one child synced and
 * handed to App, then prints what the window holds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The engine's doSync with only bounds, position, opacity and background set.
     */
    static void sync(IView view, float width, float height, float x, float y, float opacity, int color) {
        view.doSync(false, false, false, false, false, 0, 0, false, 0, true, color, true, 0, 0, width, height,
                true, x, y, true, opacity, false, 1, 1, false, 0, false, false, 0, 0, 0, 0, false, null, null, false,
                0, 0, 0, 0, 0, false, 0, 0, 0, 0, false, 0, false, false, false, 0, 0, false, false);
    }

    static App launch() {
        // Engine.calls is static and lives across tests in the same JVM, so it must be cleared
        // before App starts, or calls from an earlier test would be counted.
        Engine.calls.clear();
        // setup() takes the activity through create, start and resume, so the returned App already
        // has a window that a root view can be added to.
        return Robolectric.buildActivity(App.class).setup().get();
    }

    static UIView start(App app) {
        UIView root = (UIView) UIView.create(1L);
        sync(root, 300, 400, 150, 200, 1, Color.WHITE);
        UIView child = (UIView) UIView.create(2L);
        sync(child, 100, 50, 60, 35, 1, Color.RED);
        // The children are synced after the child's own properties, matching the engine's order,
        // so the child is added with its bounds already set.
        root.doSyncChildren(new IView[] {child});
        app.setRootView(root);
        // The layout pass runs on the main looper; without this idle, getWidth and getHeight would
        // still read zero.
        ShadowLooper.idleMainLooper();
        return root;
    }

    /**
     * Runs the main looper for ms, a frame every 10 ms, as the device's clock would.
     */
    static void idle(long ms) {
        // Time is advanced in 10 ms steps, so a value that is not a multiple of 10 rounds up, for
        // example idle(25) runs three steps, or 30 ms.
        for (long step = 0; step < ms; step += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    static void print(View view, String indent) {
        // The position printed is layout position plus translation, which is where the view
        // actually shows.
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight()
                + " at " + (view.getLeft() + view.getTranslationX()) + "," + (view.getTop() + view.getTranslationY())
                + (view instanceof UIView ? String.format(" colour #%08X", ((UIView) view).getBackgroundColor()) : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    public void startShowsTheEnginesRootViewAndChild() {
        App app = launch();
        assertSame(app, App.sActivity);
        UIView root = start(app);
        print(root, "");
        assertEquals(300, root.getWidth());
        assertEquals(400, root.getHeight());
        UIView child = (UIView) root.getChildAt(0);
        assertEquals(100, child.getWidth());
        // The child was synced at x 60 with width 100: 60 − 100 / 2 = 10, so the synced position
        // is the view's centre and translation puts its left edge at 10.
        assertEquals(10f, child.getTranslationX(), 0f);
        assertEquals(Color.RED, child.getBackgroundColor());
        // App must place the engine's root directly in the content frame, with no wrapper between
        // them.
        assertSame(root, ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0));
    }
}
