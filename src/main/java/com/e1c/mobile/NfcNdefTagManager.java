/*
 * Builds a vertical layout holding a message and a cancel button in code, shows it in a dialog
 * over the current activity, and keeps the dialog in scanDialog so other code can close it.
 */
package com.e1c.mobile;

import android.app.Dialog;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the dialog that waits for an NFC tag; its button closes it.
 */
public final class NfcNdefTagManager {
    /**
     * Holds only the dialog from the latest call; each call replaces it.
     */
    public static Dialog scanDialog;

    private NfcNdefTagManager() {
    }

    /**
     * Needs App.sActivity to be set and must run on the UI thread, because it creates and shows
     * views.
     */
    public static void showScanDialog(String message) {
        final App activity = App.sActivity;
        final LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final TextView text = new TextView(activity);
        text.setText(message);
        layout.addView(text);
        final Button button = new Button(activity);
        button.setText(android.R.string.cancel);
        button.setOnClickListener(new DismissOnClickListener());
        layout.addView(button);
        scanDialog = new Dialog(activity);
        scanDialog.setContentView(layout);
        scanDialog.show();
    }
}
