/*
 * Parses HTML into styled text in legacy mode, which separates block elements with blank lines.
 */
package compat;

import android.text.Html;
import android.text.Spanned;

/**
 * The API 24+ form of Html.fromHtml.
 */
public final class HtmlCompat {
    private HtmlCompat() {
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
}
