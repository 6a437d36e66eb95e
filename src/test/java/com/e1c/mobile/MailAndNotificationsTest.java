/*
 * Tests MailToolsImpl's attachment files and email intents, and local notifications that arrive
 * through LocalNotificationReceiver. Attachments are written under the app's exchange/attachments
 * folder and shared through ExFileProvider, so the mail intent can grant read access to them.
 * While the app activity is active, a local notification goes to the engine as a
 * NativeProcessNotification call. When the activity is paused or gone, or the engine is absent, it
 * is posted to the notification manager. Engine.calls is cleared before each test, so indexes into
 * its lists count from that test's first call.
 */
package com.e1c.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MailAndNotificationsTest {
    ActivityController<App> controller;
    App app;

    @Before
    public void start() {
        Engine.calls.clear();
        controller = Robolectric.buildActivity(App.class).setup();
        app = controller.get();
    }

    static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void attachmentFilesAreWrittenUnderAttachmentsOnly() throws Exception {
        String path = MailToolsImpl.createFileFromBinaryData(bytes("report"), "report.txt", "text/plain");
        // A given name is kept as the file name, and the returned path is absolute.
        assertEquals(new File(app.getFilesDir(), "exchange/attachments/report.txt").getAbsolutePath(), path);
        assertEquals("report", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));

        // Without a name, the file name is made of digits plus the extension MimeTypeMap gives for
        // the type, which is why the pdf mapping is registered.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        String unnamed = MailToolsImpl.createFileFromBinaryData(bytes("%PDF"), null, "application/pdf");
        assertTrue(unnamed.matches(".*/attachments/\\d+\\.pdf"));
        // Without a MIME type, the provider still reports application/pdf from the .pdf extension,
        // even for a name with Cyrillic letters, a space and a #.
        String named = MailToolsImpl.createFileFromBinaryData(bytes("%PDF"), "отчёт Q3#2.pdf", null);
        assertEquals("application/pdf", app.getContentResolver().getType(ExFileProvider.getUriForPath(app, named)));

        // Names that climb out of attachments, even into a sibling folder whose name starts the
        // same way, return null instead of a path.
        assertNull(MailToolsImpl.createFileFromBinaryData(bytes("x"), "../escape.txt", "text/plain"));
        assertNull(MailToolsImpl.createFileFromBinaryData(bytes("x"), "../attachments2/x.txt", "text/plain"));
    }

    @Test
    public void sendEmailStartsAMailIntentWithReadableAttachments() throws Exception {
        String first = MailToolsImpl.createFileFromBinaryData(bytes("one"), "one.txt", "text/plain");
        String second = MailToolsImpl.createFileFromBinaryData(bytes("two"), "two.txt", "text/plain");
        // Two recipients, one copy recipient and no blind copies, empty plain text with an HTML
        // body, and three attachment paths, one of which doesn't exist.
        MailToolsImpl.sendEmail(new String[] {"a@example.com", "b@example.com"}, new String[] {"c@example.com"},
                new String[0], "Report", "", "<p>See <b>attached</b></p>",
                new String[] {first, app.getFilesDir() + "/missing.txt", second}, "Send with");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the real mail intent under EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        // A mailto: selector limits the choice to mail apps, while the intent itself carries the
        // attachments.
        assertEquals(Uri.parse("mailto:"), mail.getSelector().getData());
        assertArrayEquals(new String[] {"a@example.com", "b@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // With empty text, EXTRA_TEXT holds the HTML body with its tags removed, and the HTML
        // itself goes under EXTRA_HTML_TEXT.
        assertEquals("See attached", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());
        assertEquals("<p>See <b>attached</b></p>", mail.getStringExtra(Intent.EXTRA_HTML_TEXT));
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        ArrayList<Uri> streams = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class);
        // The missing file is left out, so two streams remain and the second is two.txt, readable
        // through the content resolver.
        assertEquals(2, streams.size());
        try (InputStream in = app.getContentResolver().openInputStream(streams.get(1))) {
            assertEquals("two", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        String[] none = new String[0];
        // Without attachments the action is plain ACTION_SEND and the text is passed as given.
        MailToolsImpl.sendEmail(none, none, none, "Hi", "Plain", "", none, "Send");
        Intent plain = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, plain.getAction());
        assertEquals("Plain", plain.getCharSequenceExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Every broadcast carries base, data, sound and badge; text and title are added only when
     * non-null, so their absence can be tested.
     */
    void broadcast(String text, String title, int badge) {
        Intent intent = new Intent(app, LocalNotificationReceiver.class).putExtra("base", "db")
                .putExtra("data", "payload").putExtra("sound", "content://sounds/ding").putExtra("badge", badge);
        if (text != null) {
            intent.putExtra("text", text);
        }
        if (title != null) {
            intent.putExtra("title", title);
        }
        app.sendBroadcast(intent);
        // The receiver runs on the main looper, which must be idled before checking.
        ShadowLooper.idleMainLooper();
    }

    List<Notification> shown() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void localNotificationGoesToTheEngineWhileActiveAndIsShownInTheBackground() {
        broadcast("Meeting", "Calendar", 0);
        // While active the engine gets base, text, title and data, then the flags true and false,
        // and nothing is shown.
        assertArrayEquals(new Object[] {"db", "Meeting", "Calendar", "payload", true, false},
                Engine.calls("NativeProcessNotification").get(0));
        assertTrue(shown().isEmpty());

        // A broadcast without text doesn't reach the engine.
        broadcast(null, "Calendar", 0);
        assertEquals(1, Engine.calls("NativeProcessNotification").size());

        controller.pause();
        // When paused the engine is still called, now with its last flag true, and a notification
        // is shown with the text, badge 3 as its number and the sound, which its channel also
        // carries.
        broadcast("Call back", null, 3);
        assertEquals(true, Engine.calls("NativeProcessNotification").get(1)[5]);
        Notification notification = shown().get(0);
        assertEquals("Mobile", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Call back", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(3, notification.number);
        assertEquals(Uri.parse("content://sounds/ding"), notification.sound);
        assertEquals(notification.sound, app.getSystemService(NotificationManager.class)
                .getNotificationChannel(notification.getChannelId()).getSound());
        // Tapping the notification opens App.
        assertEquals(App.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void withoutTheEngineOrTheAppTheNotificationIsOnlyShown() {
        Engine.absent = true;
        try {
            broadcast("No engine", "T", 0);
        } finally {
            // Engine.absent is reset in finally so later tests see the engine again.
            Engine.absent = false;
        }
        assertTrue(Engine.calls("NativeProcessNotification").isEmpty());
        assertEquals(1, shown().size());

        // After destroy App.sActivity is null, so the next notification is only shown.
        controller.pause().stop().destroy();
        assertNull(App.sActivity);
        broadcast("Later", "T", 0);
        assertTrue(Engine.calls("NativeProcessNotification").isEmpty());
        assertEquals(2, shown().size());
        // The tap intent carries local=true along with the data and text extras.
        Intent open = shadowOf(shown().get(1).contentIntent).getSavedIntent();
        assertTrue(open.getBooleanExtra("local", false));
        assertEquals("payload", open.getStringExtra("data"));
        assertEquals("Later", open.getStringExtra("text"));
    }
}
