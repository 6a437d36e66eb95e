/*
 * Drives the status line of a biometric prompt dialog through messages handled on the looper of
 * the thread that built this handler. what 1 shows an error and, after 2000 ms, posts what 4 to
 * restore the prompt text. what 2 shows an error and, after 2000 ms, posts what 3 with code 2.
 * what 3 dismisses the dialog and passes arg1 and the text of obj to the dialog's listener.
 */
package com.e1c.mobile;

import android.os.Handler;
import android.os.Message;

public final class AuthStatusHandler extends Handler {

    public final Biometrics.AuthDialog dialog;

    public AuthStatusHandler(Biometrics.AuthDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                // show the error, then return to the prompt
                dialog.setState(2);
                dialog.statusText.setTextColor(dialog.errorColor);
                dialog.statusText.setText((CharSequence) msg.obj);

                // Dropping a pending restore first keeps an earlier error's timer from replacing
                // this newer message before its own 2000 ms run out.
                removeMessages(4);
                sendMessageDelayed(obtainMessage(4), 2000L);
                break;
            }
            case 3: {
                dialog.dismiss();
                // Example: a what 2 message with obj "Too many attempts" arrives here 2000 ms
                // later with arg1 2, so the listener gets code 2 and that text.
                dialog.listener.onResult(msg.arg1, msg.obj != null ? msg.obj.toString() : null);
                break;
            }
            case 4: {
                dialog.setState(1);
                dialog.statusText.setTextColor(dialog.normalColor);
                dialog.statusText.setText(Utils.NativeLoadString("IDS_TOUCH_SENSOR"));
                break;
            }
            case 2: {
                // show the error, then close the dialog with result code 2
                dialog.setState(2);
                dialog.statusText.setTextColor(dialog.errorColor);
                dialog.statusText.setText((CharSequence) msg.obj);

                // Cancels a pending restore so the prompt text can't overwrite the final error
                // while the close is waiting.
                removeMessages(4);
                sendMessageDelayed(obtainMessage(3,
                        2, 0, msg.obj), 2000L);
                break;
            }
        }
    }
}
