package com.e1c.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        final String path = MailToolsImpl.createFileFromBinaryData(bytes("report"), "report.txt", "text/plain");
        assertEquals(new File(app.getFilesDir(), "exchange/attachments/report.txt").getAbsolutePath(), path);
        assertEquals("report", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));

        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        final String unnamed = MailToolsImpl.createFileFromBinaryData(bytes("%PDF"), null, "application/pdf");
        assertTrue(unnamed.matches(".*/attachments/\\d+\\.pdf"));

        assertNull(MailToolsImpl.createFileFromBinaryData(bytes("x"), "../escape.txt", "text/plain"));
        assertNull(MailToolsImpl.createFileFromBinaryData(bytes("x"), "../attachments2/x.txt", "text/plain"));
        assertFalse(new File(app.getFilesDir(), "exchange/escape.txt").exists());
    }

    @Test
    public void sendEmailStartsAMailIntentWithReadableAttachments() throws Exception {
        final String first = MailToolsImpl.createFileFromBinaryData(bytes("one"), "one.txt", "text/plain");
        final String second = MailToolsImpl.createFileFromBinaryData(bytes("two"), "two.txt", "text/plain");
        MailToolsImpl.sendEmail(new String[] {"a@example.com", "b@example.com"}, new String[] {"c@example.com"},
                new String[0], "Report", "", "<p>See <b>attached</b></p>",
                new String[] {first, app.getFilesDir() + "/missing.txt", second}, "Send with");
        final Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        final Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals(Uri.parse("mailto:"), mail.getSelector().getData());
        assertArrayEquals(new String[] {"a@example.com", "b@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("See attached", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());
        assertEquals("<p>See <b>attached</b></p>", mail.getStringExtra(Intent.EXTRA_HTML_TEXT));
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        final ArrayList<Uri> streams = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals(2, streams.size());
        try (InputStream in = app.getContentResolver().openInputStream(streams.get(1))) {
            assertEquals("two", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertEquals("text/plain", app.getContentResolver().getType(streams.get(0)));

        MailToolsImpl.sendEmail(new String[] {"a@example.com"}, new String[0], new String[0], "Hi", "Plain", "",
                new String[0], "Send");
        final Intent plain = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, plain.getAction());
        assertEquals("Plain", plain.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        assertFalse(plain.hasExtra(Intent.EXTRA_HTML_TEXT));
    }

    void broadcast(String text, String title, int badge) {
        final Intent intent = new Intent(app, LocalNotificationReceiver.class).putExtra("base", "db")
                .putExtra("data", "payload").putExtra("sound", "content://sounds/ding").putExtra("badge", badge);
        if (text != null) {
            intent.putExtra("text", text);
        }
        if (title != null) {
            intent.putExtra("title", title);
        }
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    List<Notification> shown() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void localNotificationGoesToTheEngineWhileActiveAndIsShownInTheBackground() {
        broadcast("Meeting", "Calendar", 0);
        assertArrayEquals(new Object[] {"db", "Meeting", "Calendar", "payload", true, false},
                Engine.calls("NativeProcessNotification").get(0));
        assertTrue(shown().isEmpty());

        broadcast(null, "Calendar", 0);
        assertEquals(1, Engine.calls("NativeProcessNotification").size());

        controller.pause();
        broadcast("Call back", null, 3);
        assertEquals(true, Engine.calls("NativeProcessNotification").get(1)[5]);
        final Notification notification = shown().get(0);
        assertEquals("Mobile", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Call back", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(3, notification.number);
        assertEquals(Uri.parse("content://sounds/ding"), notification.sound);
        assertEquals(App.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void withoutTheEngineOrTheAppTheNotificationIsOnlyShown() {
        Engine.absent = true;
        try {
            broadcast("No engine", "T", 0);
        } finally {
            Engine.absent = false;
        }
        assertTrue(Engine.calls("NativeProcessNotification").isEmpty());
        assertEquals(1, shown().size());

        controller.pause().stop().destroy();
        assertNull(App.sActivity);
        broadcast("Later", "T", 0);
        assertTrue(Engine.calls("NativeProcessNotification").isEmpty());
        assertEquals(2, shown().size());
        final Intent open = shadowOf(shown().get(1).contentIntent).getSavedIntent();
        assertTrue(open.getBooleanExtra("local", false));
        assertEquals("payload", open.getStringExtra("data"));
        assertEquals("Later", open.getStringExtra("text"));
    }
}
