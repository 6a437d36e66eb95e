/*
 * Runs a fingerprint check behind a modal dialog, and decrypts data it is handed with a given
 * cipher. authenticateWithCipher shows an AuthDialog, then starts the sensor with the dialog's
 * CancellationSignal, so dismissing the dialog also stops the sensor. Sensor callbacks become
 * messages for the dialog's AuthStatusHandler, which is also passed to the sensor as its callback
 * handler. processData reports either the plain bytes or the failure to the engine under the
 * caller's handle.
 */
package com.e1c.mobile;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.crypto.Cipher;

/**
 * The fingerprint prompt: a dialog with the engine's text while the sensor authenticates, the
 * outcome going to an AuthResultListener.
 */
public final class Biometrics {
    private Biometrics() {
    }

    public static void authenticate(String text, CipherAuthCallback callback) {
        // With no cipher the sensor runs without a CryptoObject, so only the user is checked.
        authenticateWithCipher(null, text, callback);
    }

    /**
     * Shows the dialog and starts fingerprint authentication, the cipher as its crypto object.
     */
    public static void authenticateWithCipher(Cipher cipher, String text, CipherAuthCallback callback) {
        // Needs a running activity, because App.sActivity is the dialog's context.
        final App activity = App.sActivity;
        final AuthDialog dialog = new AuthDialog(activity, text, callback);
        final AuthStatusHandler handler = dialog.handler;
        final FingerprintManager manager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
        // The dialog is shown before the sensor starts, so isShowing is true for any error the
        // sensor reports.
        dialog.show();
        // Flags are 0, and the trailing handler makes the callbacks arrive on that handler's
        // thread.
        manager.authenticate(cipher == null ? null : new FingerprintManager.CryptoObject(cipher), dialog.cancellation, 0,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        // A closed dialog cancelled the sensor itself, and that error is not shown.
                        if (dialog.isShowing()) {
                            handler.obtainMessage(2, errString).sendToTarget();
                        }
                    }

                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                        // Help text posts message 1, as an unrecognised finger does below; errors
                        // post 2 with their text, and success posts 3 without any.
                        handler.obtainMessage(1, helpString).sendToTarget();
                    }

                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        handler.obtainMessage(3, 0, 0).sendToTarget();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        handler.obtainMessage(1, Utils.NativeLoadString("IDS_FINGERPRINT_NOT_RECOGNIZED")).sendToTarget();
                    }
                }, handler);
    }

    /**
     * Decrypts data and hands the plain bytes to the engine; a failure goes to it as code 2.
     */
    public static void processData(Cipher cipher, byte[] data, long handle) {
        final byte[] plain;
        try {
            // doFinal runs the whole cipher operation in one call; any exception, such as a bad
            // key or padding, reports code 2 with its message instead of data.
            plain = cipher.doFinal(data);
        } catch (Exception e) {
            sendResult(2, e.getLocalizedMessage(), handle);
            return;
        }
        sendData(plain, handle);
    }

    public static native void sendResult(int code, String details, long handle);

    public static native void sendData(byte[] data, long handle);

    /**
     * The prompt: the engine's text, a status line driven by its handler and a cancel button that
     * closes with code 1.
     */
    public static final class AuthDialog extends Dialog {
        public final TextView statusText;
        public final int errorColor = Color.RED;
        public final int normalColor = Color.DKGRAY;
        public final AuthResultListener listener;
        /**
         * Owned by the dialog: dismiss cancels it, which is how closing the dialog stops the
         * sensor.
         */
        public final CancellationSignal cancellation = new CancellationSignal();
        public final AuthStatusHandler handler = new AuthStatusHandler(this);
        /**
         * 1 waiting for a finger, 2 showing an error.
         */
        public int state = 1;

        public AuthDialog(Context context, String text, AuthResultListener listener) {
            super(context);
            this.listener = listener;
            final LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            final TextView textView = new TextView(context);
            textView.setText(text);
            layout.addView(textView);
            statusText = new TextView(context);
            statusText.setTextColor(normalColor);
            statusText.setText(Utils.NativeLoadString("IDS_TOUCH_SENSOR"));
            layout.addView(statusText);
            final Button cancel = new Button(context);
            cancel.setText(android.R.string.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A close still queued after an error would report a second result.
                    handler.removeMessages(3);
                    dismiss();
                    listener.onResult(1, null);
                }
            });
            layout.addView(cancel);
            setContentView(layout);
            // The back key and outside touches cannot close the dialog, so the user's way out is
            // the cancel button, which reports code 1.
            setCancelable(false);
        }

        public void setState(int state) {
            this.state = state;
        }

        @Override
        public void dismiss() {
            // The signal is cancelled before the window goes away, on every dismiss and not only
            // the cancel button's.
            cancellation.cancel();
            super.dismiss();
        }
    }
}
