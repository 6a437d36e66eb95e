/*
 * Receives the result of a biometric prompt. On success it decrypts data with the cipher it was
 * given, or with one it builds from a keystore key and the IV, and hands the result to
 * Biometrics.processData with the handle. Failures and cancellations go to Biometrics.sendResult
 * instead.
 */
package com.e1c.mobile;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public final class CipherAuthCallback implements AuthResultListener {

    public final long handle;
    public final KeyStore keyStore;
    public final String keyAlias;
    public final byte[] iv;
    public final byte[] data;
    public final Cipher cipher;

    public CipherAuthCallback(long handle, Cipher cipher, KeyStore keyStore, String keyAlias, byte[] iv, byte[] data) {
        this.handle = handle;
        this.cipher = cipher;
        this.keyStore = keyStore;
        this.keyAlias = keyAlias;
        this.iv = iv;
        this.data = data;
    }

    // code 0: authenticated, 1: cancelled, 2: failed
    @Override
    public final void onResult(int code, String details) {
        switch (code) {
            case 0: {

                try {

                    Cipher cipher = this.cipher;
                    // With no ready cipher, an AES/CBC/PKCS7Padding decrypt cipher is built from
                    // the stored key and the saved IV; if the cipher rejects the key or IV, the
                    // exception goes to the catch.
                    if (cipher == null) {
                        SecretKey key = (SecretKey) keyStore.getKey(keyAlias, null);
                        cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
                    }
                    
                    Biometrics.processData(cipher, data, handle);
                    return;

                } catch (Exception ex) {
                    // The exception text replaces details, so the code 2 report below says why
                    // decryption failed.
                    details = ex.getLocalizedMessage();
                }
                // a failure falls through and is reported as an error
            }
            case 2: {
                Biometrics.sendResult(2, details, handle);
                return;
            }
            case 1: {
                Biometrics.sendResult(1, null, handle);
            }
            default:
        }
    }
}
