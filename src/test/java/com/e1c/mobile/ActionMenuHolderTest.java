/*
 * Exercises the sliding action panel built from a menu, and the scan dialog's close button, under
 * Robolectric. Each test gets a fresh activity whose 400 by 300 container hosts the panel, plus a
 * three-item menu whose middle item is hidden. The panel test shows the panel from each side,
 * checks its start position and touch interception while it moves, waits out the slide, then hides
 * it. The click test sends a button press to the engine through the listener's handle.
 */
package com.e1c.mobile;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.*;
import android.view.View.MeasureSpec;
import android.view.animation.Transformation;
import android.widget.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActionMenuHolderTest {
    App app;
    FrameLayout container;
    Menu menu;
    UIView listener;

    @Before
    public void start() {
        app = StartTest.launch();
        container = new FrameLayout(app);
        app.setContentView(container, new FrameLayout.LayoutParams(400, 300));
        // The PopupMenu is used only for the Menu it returns, which the holder then reads.
        menu = new PopupMenu(app, container).getMenu();
        menu.add(Menu.NONE, 11, 0, "Open");
        // Invisible item: the panel skips it, which is why two children are expected and index 1
        // is Delete.
        menu.add(Menu.NONE, 12, 1, "Hidden").setVisible(false);
        menu.add(Menu.NONE, 13, 2, "Delete");
        // Handle 7 comes back as the first argument of the engine call recorded when an item is
        // clicked.
        listener = (UIView) UIView.create(7L);
        StartTest.idle(20);
    }

    /**
     * Sends a fresh ACTION_DOWN at (10,10) straight to the panel's interception hook; true means
     * the panel would swallow the touch, which the tests expect only while it slides.
     */
    static boolean intercepts(InterceptLayout panel) {
        long now = SystemClock.uptimeMillis();
        return panel.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void panelShowsVisibleItemsSlidesInAndOutAndTakesNoTouchWhileMoving() {
        // From the left the panel starts off-screen at -150, its own width, and ends at 0; from
        // the right it starts at the container width 400 and ends at 400 - 150 = 250.
        for (boolean left : new boolean[] {true, false}) {
            ActionMenuHolder holder = new ActionMenuHolder(app, container, menu, listener, left, 150);
            assertEquals(2, holder.panel.getChildCount());
            assertEquals("Delete", ((Button) holder.panel.getChildAt(1)).getText().toString());
            holder.show(true);
            assertSame(container, holder.panel.getParent());
            assertTrue(holder.isAnimating());
            assertTrue(intercepts(holder.panel));
            // Applying the animation at interpolated time 0 puts the panel at its start position
            // without waiting for frames.
            holder.animation.applyTransformation(0, new Transformation());
            assertEquals(left ? -150f : 400f, holder.panel.getX(), 0.01f);
            // Even with 400 allowed, the panel measures to the 150 given to the holder.
            holder.panel.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST));
            assertEquals(150, holder.panel.getMeasuredWidth());
            StartTest.idle(400);
            assertFalse(holder.isAnimating());
            assertFalse(intercepts(holder.panel));
            assertEquals(150, holder.panel.getWidth());
            assertEquals(left ? 0f : 250f, holder.panel.getX(), 0.01f);
            // Hiding runs the reverse slide, and once it ends the panel is detached from the
            // container.
            holder.show(false);
            StartTest.idle(400);
            assertNull(holder.panel.getParent());
        }
    }

    @Test
    public void itemClickGoesToTheListenerAndIsIgnoredWithoutOne() {
        Engine.calls.clear();
        ActionMenuHolder holder = new ActionMenuHolder(app, container, menu, listener, true, 150);
        holder.show(true);
        StartTest.idle(400);
        holder.panel.getChildAt(1).performClick();
        // The engine gets the listener's handle 7 and the item id 13 of Delete, not the button
        // index.
        assertArrayEquals(new Object[] {7L, 13}, Engine.calls("NativeActionItemClicked").get(0));
        // With the listener removed, a click must not reach the engine, so the count stays at one.
        holder.menuItemClickListener = null;
        holder.panel.getChildAt(0).performClick();
        assertEquals(1, Engine.calls("NativeActionItemClicked").size());
    }

    @Test
    public void scanDialogClosesFromItsButton() {
        // The button at index 1 of the dialog's first content child dismisses the dialog.
        NfcNdefTagManager.showScanDialog("Hold a tag near the phone");
        assertSame(NfcNdefTagManager.scanDialog, ShadowDialog.getLatestDialog());
        assertTrue(NfcNdefTagManager.scanDialog.isShowing());
        FrameLayout content = NfcNdefTagManager.scanDialog.findViewById(android.R.id.content);
        ((LinearLayout) content.getChildAt(0)).getChildAt(1).performClick();
        assertFalse(NfcNdefTagManager.scanDialog.isShowing());
    }
}
