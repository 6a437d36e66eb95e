/*
 * Builds a vertical panel with one button per visible menu item; the buttons share one click
 * handler and carry their MenuItem as the tag. show adds the panel to the container when it has no
 * parent and starts a 250 ms SlideAnimation in or out, with this object as the listener. The open
 * flag is set before each slide starts, so onAnimationEnd knows which way the last slide went and
 * removes the panel after a slide-out.
 */
package com.e1c.mobile;

import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A side panel with a menu's visible items as buttons. It slides in and out at the left or right
 * side of its container; while it moves, its buttons take no touch.
 */
public final class ActionMenuHolder implements Animation.AnimationListener {
    public final ViewGroup container;
    public final InterceptLayout panel;
    public final Metrics metrics = new Metrics();
    public final boolean leftSide;
    public MenuItem.OnMenuItemClickListener menuItemClickListener;
    public SlideAnimation animation;
    public boolean open;

    public static final class Metrics {
        public int panelWidth;
    }

    public ActionMenuHolder(App activity, ViewGroup container, Menu menu, MenuItem.OnMenuItemClickListener listener,
            boolean leftSide, int panelWidth) {
        this.container = container;
        this.menuItemClickListener = listener;
        this.leftSide = leftSide;
        metrics.panelWidth = panelWidth;
        panel = new InterceptLayout(this, activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        final ClickHandler clickHandler = new ClickHandler(3, this);
        // The menu is read only here, so items shown or hidden later do not change the buttons.
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                final Button button = new Button(activity);
                button.setText(item.getTitle());
                button.setTag(item);
                button.setOnClickListener(clickHandler);
                panel.addView(button);
            }
        }
    }

    public boolean isLeftSide() {
        return leftSide;
    }

    public boolean isAnimating() {
        // False before the first show, when no animation exists yet.
        return animation != null && !animation.hasEnded();
    }

    /**
     * Slides the panel in (show) or out. SlideAnimation runs x from toX to fromX, relative to the
     * side's resting place.
     */
    public void show(boolean show) {
        final int width = metrics.panelWidth;
        // The hidden offset is one panel width outward: with width 300 it is -300 on the left side
        // and 300 on the right.
        final float hidden = leftSide ? -width : width;
        // A slide-out removes the panel when it ends, so each later show adds it back first.
        if (panel.getParent() == null) {
            container.addView(panel, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        open = show;
        animation = show ? new SlideAnimation(this, hidden, 0, width, 0) : new SlideAnimation(this, 0, hidden, width, 1);
        animation.setDuration(250);
        animation.setAnimationListener(this);
        panel.startAnimation(animation);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!open) {
            container.removeView(panel);
        }
        panel.requestLayout();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
