/*
 * Runnable that performs one authentication request chosen by action: 2 runs cipher-based
 * authentication, 3 runs plain authentication with the text, and any other value gives code 0 to
 * the callback without a prompt.
 */
package com.e1c.mobile;

import javax.crypto.Cipher;

public final class AuthTask implements Runnable {

    public final int action;
    public final Cipher cipher;
    public final String text;
    public final CipherAuthCallback callback;

    public AuthTask(int action, Cipher cipher, String text, CipherAuthCallback callback) {
        this.action = action;
        this.cipher = cipher;
        this.text = text;
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (2 == action) {
            Biometrics.authenticateWithCipher(cipher, text, callback);
        } else if (3 == action) {
            Biometrics.authenticate(text, callback);
        } else {
            // nothing to authenticate, report success right away
            callback.onResult(0, null);
        }
    }
}
