/*
 * Drives fingerprint authentication end to end under Robolectric's fingerprint shadow. AuthTask
 * shows a Biometrics.AuthDialog, the shadow sensor reports success, failure or errors, and
 * CipherAuthCallback decrypts a stored secret and passes it to the engine. The setup plays the
 * engine's part: it encrypts the text 1234 with an AES key kept under the alias pin in a PKCS12
 * store, so a successful scan must yield those bytes in a sendData call. Other outcomes arrive as
 * sendResult calls whose first argument is a status code, and they are checked in the order
 * recorded.
 */
package com.e1c.mobile;

import static org.junit.Assert.*;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.*;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import javax.crypto.*;
import javax.crypto.spec.IvParameterSpec;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BiometricsTest {
    /**
     * The same IV encrypts in the setup and is handed to every callback, so decryption reproduces
     * the plaintext.
     */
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
        SecretKey key = KeyGenerator.getInstance("AES").generateKey();
        keyStore = KeyStore.getInstance("PKCS12");
        // A key store must be loaded before entries can be set; loading with null gives an empty
        // store.
        keyStore.load(null, null);
        keyStore.setKeyEntry("pin", key, null, null);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(IV));
        secret = cipher.doFinal("1234".getBytes(StandardCharsets.UTF_8));
        sensor = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        // Hardware present and one enrolled finger, so the prompt waits for the sensor instead of
        // ending at once.
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
    }

    CipherAuthCallback callback(String alias) {
        // Handle 42 and no cipher, so the callback has only the store and alias to reach the key;
        // the tests pass an unknown alias to see that no data is sent.
        return new CipherAuthCallback(42L, null, keyStore, alias, IV, secret);
    }

    Biometrics.AuthDialog prompt(int action, Cipher cipher, String alias) {
        new AuthTask(action, cipher, "Confirm payment", callback(alias)).run();
        // The dialog is taken as the most recently shown one, so it must be fetched right after
        // run.
        return (Biometrics.AuthDialog) ShadowDialog.getLatestDialog();
    }

    List<Object[]> results() {
        return Engine.calls("sendResult");
    }

    @Test
    public void promptShowsTheTextAndOtherActionsReportAtOnce() {
        Biometrics.AuthDialog dialog = prompt(3, null, "pin");
        assertTrue(dialog.isShowing());
        assertEquals("IDS_TOUCH_SENSOR", dialog.statusText.getText().toString());
        LinearLayout layout = (LinearLayout) dialog.statusText.getParent();
        // The title given to AuthTask is the layout's first child, above the status line.
        assertEquals("Confirm payment", ((TextView) layout.getChildAt(0)).getText().toString());

        // Action 0 shows no prompt and sends the decrypted secret at once.
        new AuthTask(0, null, "ignored", callback("pin")).run();
        assertEquals("1234", new String((byte[]) Engine.calls("sendData").get(0)[0], StandardCharsets.UTF_8));
    }

    @Test
    public void recognisedFingerDecryptsForTheEngine() throws Exception {
        Biometrics.AuthDialog dialog = prompt(3, null, "pin");
        // Success closes the dialog and sends the plaintext bytes together with handle 42.
        sensor.authenticationSucceeds();
        StartTest.idle(10);
        assertFalse(dialog.isShowing());
        assertArrayEquals(new Object[] {"1234".getBytes(StandardCharsets.UTF_8), 42L},
                new Object[] {Engine.calls("sendData").get(0)[0], Engine.calls("sendData").get(0)[1]});

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, keyStore.getKey("pin", null), new IvParameterSpec(IV));
        // Here a decrypting cipher is passed in ready-made, and the report carries the new handle
        // 43.
        new AuthTask(2, cipher, "Again", new CipherAuthCallback(43L, cipher, keyStore, "pin", IV, secret)).run();
        sensor.authenticationSucceeds();
        StartTest.idle(10);
        assertEquals(43L, Engine.calls("sendData").get(1)[1]);

        // The scan succeeds, but with the unknown alias a result with status 2 is sent instead of
        // data, so sendData stays at two calls.
        prompt(3, null, "no such key");
        sensor.authenticationSucceeds();
        StartTest.idle(10);
        assertEquals(2, results().get(0)[0]);
        assertEquals(2, Engine.calls("sendData").size());
    }

    @Test
    public void failureRecoversErrorClosesAndCancelReports() {
        Biometrics.AuthDialog dialog = prompt(3, null, "pin");
        sensor.authenticationFails();
        StartTest.idle(10);
        // A failed scan tints the status text with the error color and leaves the dialog in state
        // 2.
        assertEquals(dialog.errorColor, dialog.statusText.getCurrentTextColor());
        assertEquals(2, dialog.state);
        // After 2000 ms the normal color and prompt text return while the dialog stays open for
        // another try.
        StartTest.idle(2000);
        assertEquals(dialog.normalColor, dialog.statusText.getCurrentTextColor());
        assertEquals("IDS_TOUCH_SENSOR", dialog.statusText.getText().toString());
        assertTrue(dialog.isShowing());

        // The shadow keeps the callback given to authenticate in a private field; reading it lets
        // the test inject an error the shadow has no method for.
        FingerprintManager.AuthenticationCallback pending = ReflectionHelpers.getField(sensor, "pendingCallback");
        pending.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "Too many attempts");
        StartTest.idle(10);
        assertEquals("Too many attempts", dialog.statusText.getText().toString());
        assertTrue(dialog.isShowing());
        // The error text stays visible for the delay, then the dialog closes and status 2 is sent
        // with the message and handle.
        StartTest.idle(2000);
        assertFalse(dialog.isShowing());
        assertArrayEquals(new Object[] {2, "Too many attempts", 42L}, results().get(0));

        dialog = prompt(3, null, "pin");
        pending = ReflectionHelpers.getField(sensor, "pendingCallback");
        pending.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "Too many attempts");
        StartTest.idle(10);
        LinearLayout layout = (LinearLayout) dialog.statusText.getParent();
        ((Button) layout.getChildAt(2)).performClick();
        assertFalse(dialog.isShowing());
        StartTest.idle(2000);
        assertArrayEquals(new Object[] {1, null, 42L}, results().get(1));
        assertEquals(2, results().size());
    }
}
