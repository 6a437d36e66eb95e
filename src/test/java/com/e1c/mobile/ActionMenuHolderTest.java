package com.e1c.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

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
        menu = new PopupMenu(app, container).getMenu();
        menu.add(Menu.NONE, 11, 0, "Open");
        menu.add(Menu.NONE, 12, 1, "Hidden").setVisible(false);
        menu.add(Menu.NONE, 13, 2, "Delete");
        listener = (UIView) UIView.create(7L);
        idle(20);
    }

    static void idle(long ms) {
        for (long step = 0; step < ms; step += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    static boolean intercepts(InterceptLayout panel) {
        final long now = SystemClock.uptimeMillis();
        return panel.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void panelShowsVisibleItemsAndSlidesInAndOutOnEachSide() {
        for (boolean left : new boolean[] {true, false}) {
            final ActionMenuHolder holder = new ActionMenuHolder(app, container, menu, listener, left, 150);
            assertEquals(2, holder.panel.getChildCount());
            assertEquals("Delete", ((Button) holder.panel.getChildAt(1)).getText().toString());
            holder.show(true);
            assertSame(container, holder.panel.getParent());
            assertTrue(holder.isAnimating());
            assertTrue(intercepts(holder.panel));
            idle(400);
            assertFalse(holder.isAnimating());
            assertFalse(intercepts(holder.panel));
            assertEquals(150, holder.panel.getWidth());
            assertEquals(left ? 0f : 250f, holder.panel.getX(), 0.01f);
            holder.show(false);
            idle(400);
            assertNull(holder.panel.getParent());
        }
    }

    @Test
    public void slideStartsOffTheSideAndKeepsThePanelWidth() {
        for (boolean left : new boolean[] {true, false}) {
            final ActionMenuHolder holder = new ActionMenuHolder(app, container, menu, listener, left, 150);
            holder.show(true);
            holder.animation.applyTransformation(0, new Transformation());
            assertEquals(left ? -150f : 400f, holder.panel.getX(), 0.01f);
            holder.panel.measure(FrameLayout.MeasureSpec.makeMeasureSpec(400, FrameLayout.MeasureSpec.AT_MOST),
                    FrameLayout.MeasureSpec.makeMeasureSpec(300, FrameLayout.MeasureSpec.AT_MOST));
            assertEquals(150, holder.panel.getMeasuredWidth());
            idle(400);
            container.removeView(holder.panel);
        }
    }

    @Test
    public void itemClickGoesToTheListenerAndIsIgnoredWithoutOne() {
        Engine.calls.clear();
        final ActionMenuHolder holder = new ActionMenuHolder(app, container, menu, listener, true, 150);
        holder.show(true);
        idle(400);
        holder.panel.getChildAt(1).performClick();
        assertArrayEquals(new Object[] {7L, 13}, Engine.calls("NativeActionItemClicked").get(0));
        holder.menuItemClickListener = null;
        holder.panel.getChildAt(0).performClick();
        assertEquals(1, Engine.calls("NativeActionItemClicked").size());
    }

    @Test
    public void scanDialogClosesFromItsButton() {
        NfcNdefTagManager.showScanDialog("Hold a tag near the phone");
        assertSame(NfcNdefTagManager.scanDialog, ShadowDialog.getLatestDialog());
        assertTrue(NfcNdefTagManager.scanDialog.isShowing());
        final FrameLayout content = NfcNdefTagManager.scanDialog.findViewById(android.R.id.content);
        ((LinearLayout) content.getChildAt(0)).getChildAt(1).performClick();
        assertFalse(NfcNdefTagManager.scanDialog.isShowing());
    }
}
