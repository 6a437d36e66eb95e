/*
 * Email helpers. One writes bytes into an attachments folder under the exchange directory and
 * returns the file's absolute path, or null on any failure. The other builds a send intent with
 * recipients, subject, body and readable file URIs and starts it. Paths from the first can be
 * passed as attachments to the second.
 */
package com.e1c.mobile;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

class MailToolsImpl {
    public static String createFileFromBinaryData(byte[] data, String filename, String mimeType) {
        String path = null;
        try {
            path = Utils.getExchangeDirectory() + "/attachments/";
            File directory = new File(path);
            directory.mkdirs();
            // With no name, the current time in milliseconds is used plus the extension the MIME
            // type maps to; image/png adds .png, and an unmapped type adds none.
            if (filename == null || filename.isEmpty()) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String extension = mime.getExtensionFromMimeType(mimeType);
                filename = "" + new Date().getTime();
                if (extension != null && !extension.isEmpty())
                    filename += "." + extension;
            }
            path += filename;
            File file = new File(path);
            // Canonical paths are compared, so a name that resolves outside the folder, such as
            // ../x, returns null. The trailing separator stops a sibling folder like attachments2
            // from matching the prefix.
            String directoryPath = directory.getCanonicalPath();
            if (!directoryPath.endsWith(File.separator))
                directoryPath += File.separator;
            if (!file.getCanonicalPath().startsWith(directoryPath))
                return null;
            boolean success = true;
            // An existing file is overwritten by the stream below, not appended to.
            if (!file.exists()) {
                success = file.createNewFile();
            }

            if (success) {
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(data);
                }
                return file.getAbsolutePath();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void sendEmail(String[] to, String[] cc, String[] bcc, String subject, String text, String html,
                          String[] attachments, String chooserTitle) {
        Intent intent;
        // A non-empty array whose paths are all missing or unreadable still gives
        // ACTION_SEND_MULTIPLE with an empty stream list.
        if (attachments.length > 0) {
            ArrayList<Uri> files = new ArrayList<>();

            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            for (String path : attachments) {
                if (path != null) {
                    File file = new File(path);
                    if (file.exists() && file.canRead()) {

                        // Files are shared as provider URIs, and the read-grant flag set below
                        // lets the receiving app open them.
                        Uri uri = ExFileProvider.getUriForPath(App.sActivity, file.getAbsolutePath());
                        files.add(uri);
                    }
                }
            }

            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        } else {
            intent = new Intent(Intent.ACTION_SEND);
        }

        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // From API 23 a mailto selector narrows the targets to apps handling mailto; earlier
        // versions use the message/rfc822 type instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
            selectorIntent.setData(Uri.parse("mailto:"));

            intent.setSelector(selectorIntent);
        } else {
            intent.setType("message/rfc822");
        }
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_CC, cc);
        intent.putExtra(Intent.EXTRA_BCC, bcc);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        CharSequence extra = text;
        // Empty plain text falls back to the HTML converted to styled text, so a body is still
        // sent when only html has content.
        if (text.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                extra = compat.HtmlCompat.fromHtml(html);
            else
                extra = Html.fromHtml(html);
        }

        if (extra.length() > 0)
            intent.putExtra(Intent.EXTRA_TEXT, extra);

        if (html != null && html.length() > 0) {
            intent.putExtra(Intent.EXTRA_HTML_TEXT, html);
        }
        // From API 33 a chooser with the given title is started instead of the intent itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Intent chooserIntent = Intent
                    .createChooser(intent, chooserTitle);
            App.startIntent(chooserIntent, true, 0);

        } else {
            App.startIntent(intent, true, 0);
        }

    }
}
