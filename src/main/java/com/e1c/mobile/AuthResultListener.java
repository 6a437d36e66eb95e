/*
 * Callback through which the fingerprint dialog hands back its single outcome.
 */
package com.e1c.mobile;

/**
 * Receives a biometric prompt's outcome: code 0 authenticated, 1 cancelled, 2 failed.
 */
public interface AuthResultListener {
    void onResult(int code, String details);
}
