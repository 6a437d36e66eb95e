/*
 * Fills an action mode's menu from parallel title and id arrays and routes every click to the
 * UIView, which loses its actionMode reference when the mode ends.
 */
package com.e1c.mobile;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/**
 * A context menu for a UIView: one item per title and id, each click going to the view.
 */
public final class ContextMenuCallback implements ActionMode.Callback {
    public final UIView view;
    public final String[] titles;
    public final int[] ids;
    public final int[] flags;

    public ContextMenuCallback(UIView view, String[] titles, int[] ids, int[] flags) {
        this.view = view;
        this.titles = titles;
        this.ids = ids;
        this.flags = flags;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // titles and ids must be the same length; the index sets the item order.
        for (int i = 0; i < titles.length; i++) {
            menu.add(Menu.NONE, ids[i], i, titles[i]).setOnMenuItemClickListener(view);
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the system the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return view.onMenuItemClick(item);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        view.actionMode = null;
    }
}
