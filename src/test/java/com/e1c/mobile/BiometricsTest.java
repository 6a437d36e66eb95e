package com.e1c.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BiometricsTest {
    static final byte[] IV = new byte[16];
    App app;
    KeyStore keyStore;
    byte[] secret;
    ShadowFingerprintManager sensor;

    /**
     * The engine's part: a key store with an AES key and data encrypted with it.
     */
    @Before
    public void start() throws Exception {
        app = StartTest.launch();
        final SecretKey key = KeyGenerator.getInstance("AES").generateKey();
        keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("pin", key, null, null);
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(IV));
        secret = cipher.doFinal("1234".getBytes(StandardCharsets.UTF_8));
        sensor = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
    }

    CipherAuthCallback callback(String alias) {
        return new CipherAuthCallback(42L, null, keyStore, alias, IV, secret);
    }

    Biometrics.AuthDialog prompt(int action, Cipher cipher, String alias) {
        new AuthTask(action, cipher, "Confirm payment", callback(alias)).run();
        return (Biometrics.AuthDialog) ShadowDialog.getLatestDialog();
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    List<Object[]> results() {
        return Engine.calls("sendResult");
    }

    @Test
    public void promptShowsTheTextAndOtherActionsReportAtOnce() {
        final Biometrics.AuthDialog dialog = prompt(3, null, "pin");
        assertTrue(dialog.isShowing());
        assertEquals("IDS_TOUCH_SENSOR", dialog.statusText.getText().toString());
        final LinearLayout layout = (LinearLayout) dialog.statusText.getParent();
        assertEquals("Confirm payment", ((TextView) layout.getChildAt(0)).getText().toString());

        new AuthTask(0, null, "ignored", callback("pin")).run();
        assertEquals("1234", new String((byte[]) Engine.calls("sendData").get(0)[0], StandardCharsets.UTF_8));
    }

    @Test
    public void recognisedFingerDecryptsForTheEngine() throws Exception {
        final Biometrics.AuthDialog dialog = prompt(3, null, "pin");
        sensor.authenticationSucceeds();
        idle(10);
        assertFalse(dialog.isShowing());
        assertArrayEquals(new Object[] {"1234".getBytes(StandardCharsets.UTF_8), 42L},
                new Object[] {Engine.calls("sendData").get(0)[0], Engine.calls("sendData").get(0)[1]});

        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, keyStore.getKey("pin", null), new IvParameterSpec(IV));
        new AuthTask(2, cipher, "Again", new CipherAuthCallback(43L, cipher, keyStore, "pin", IV, secret)).run();
        sensor.authenticationSucceeds();
        idle(10);
        assertEquals(43L, Engine.calls("sendData").get(1)[1]);

        prompt(3, null, "no such key");
        sensor.authenticationSucceeds();
        idle(10);
        assertEquals(2, results().get(0)[0]);
        assertEquals(2, Engine.calls("sendData").size());
    }

    @Test
    public void failureRecoversErrorClosesAndCancelReports() {
        Biometrics.AuthDialog dialog = prompt(3, null, "pin");
        sensor.authenticationFails();
        idle(10);
        assertEquals(dialog.errorColor, dialog.statusText.getCurrentTextColor());
        assertEquals(2, dialog.state);
        idle(2000);
        assertEquals(dialog.normalColor, dialog.statusText.getCurrentTextColor());
        assertEquals("IDS_TOUCH_SENSOR", dialog.statusText.getText().toString());
        assertTrue(dialog.isShowing());

        final FingerprintManager.AuthenticationCallback pending = ReflectionHelpers.getField(sensor, "pendingCallback");
        pending.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "Too many attempts");
        idle(10);
        assertEquals("Too many attempts", dialog.statusText.getText().toString());
        assertTrue(dialog.isShowing());
        idle(2000);
        assertFalse(dialog.isShowing());
        assertArrayEquals(new Object[] {2, "Too many attempts", 42L}, results().get(0));

        dialog = prompt(3, null, "pin");
        final LinearLayout layout = (LinearLayout) dialog.statusText.getParent();
        ((Button) layout.getChildAt(2)).performClick();
        assertFalse(dialog.isShowing());
        assertArrayEquals(new Object[] {1, null, 42L}, results().get(1));
    }

    @Test
    public void callbackCodesReachTheEngine() {
        final CipherAuthCallback callback = callback("pin");
        callback.onResult(2, "Sensor failed");
        callback.onResult(1, "ignored");
        callback.onResult(9, "unknown");
        assertEquals(2, results().size());
        assertArrayEquals(new Object[] {2, "Sensor failed", 42L}, results().get(0));
        assertNull(results().get(1)[1]);
    }
}
