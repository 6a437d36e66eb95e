/*
 * Tests UIWeb's web-view client against Robolectric's ShadowWebView. start places a UIWeb with id
 * 5 beside the start child, turns the error page on and loads a start URL. It then keeps the
 * shadow and the installed WebErrorViewClient, whose callbacks the tests call directly in the
 * browser's place. An error page is detected through the last JavaScript the web view evaluated.
 * What the client sends back to the engine is read from Engine.calls.
 */
package com.e1c.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.webkit.WebViewClient;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class UIWebTest {
    UIWeb web;
    ShadowWebView browser;
    WebErrorViewClient client;

    @Before
    public void start() {
        App app = StartTest.launch();
        UIView root = StartTest.start(app);
        web = (UIWeb) UIWeb.create(5L);
        StartTest.sync(web, 200, 120, 150, 200, 1, Color.WHITE);
        // The existing child is listed first so the sync keeps it, because doSyncChildren removes
        // any child not listed.
        root.doSyncChildren(new IView[] {(IView) root.getChildAt(0), web});
        web.errorPageEnabled = true;
        web.loadUrl("https://example.com/start");
        ShadowLooper.idleMainLooper();
        browser = shadowOf(web.webView);
        client = (WebErrorViewClient) browser.getWebViewClient();
    }

    String errorPage(int code, String url) {
        String before = browser.getLastEvaluatedJavascript();
        client.onReceivedError(web.webView, code, "failed", url);
        String after = browser.getLastEvaluatedJavascript();
        // The two strings are compared by reference. If no new script was evaluated, the same
        // object comes back and the error page counts as not shown.
        return after == before ? null : after;
    }

    @Test
    public void failedLoadShowsTheErrorPageWithARetryOncePerLoad() {
        // The URL contains quotes, angle brackets and a backslash, so the checks below cover both
        // URL encoding and escaping inside the JavaScript string.
        String page = errorPage(-6, "https://example.com/a?q='x'&b=\"<i>\"\\");
        assertTrue(page.startsWith("document.open();document.write('<html>"));
        assertTrue(page.contains("window.location.href=\"https://example.com/a?q=%27x%27&b=%22%3Ci%3E%22%5C\""));
        assertTrue(page.contains("IDS_WEBVIEW_BTN_RETRY"));
        // No single quote may appear between the opening and closing quotes of document.write, or
        // the page text would end the JavaScript string early.
        assertFalse(page.substring("document.open();document.write('".length(), page.length() - "');document.close();".length()).contains("'"));
        // Only one error page is shown per load, so a second error before the page finishes gives
        // none.
        assertNull(errorPage(-8, "https://example.com/b"));
        // A finished page resets the once-per-load rule.
        client.onPageFinished(web.webView, "https://example.com/a");
        assertTrue(errorPage(-8, "https://example.com/b").contains("https://example.com/b"));
    }

    @Test
    public void onlyHandledCodesShowTheErrorPage() {
        web.ignoreHostLookupErrors = true;
        assertNull(errorPage(-2, "https://a.example"));
        assertNull(errorPage(WebViewClient.ERROR_BAD_URL, "https://a.example"));
        web.ignoreHostLookupErrors = false;
        assertTrue(errorPage(-2, "https://a.example").contains("a.example"));
        // errorPageShown is cleared by hand because a page was just shown, and the next check
        // would otherwise fail for the once-per-load reason instead.
        web.errorPageShown = false;
        web.errorPageEnabled = false;
        assertNull(errorPage(-6, "https://a.example"));
        // showErrorPage still answers true for this code with the page disabled, so the enabled
        // check sits outside it.
        assertTrue(client.showErrorPage(-6, "https://a.example"));
    }

    @Test
    public void linksGoToTheEngineAndVisiblePagesAreReported() {
        web.errorPageShown = true;
        // Returning true keeps the web view from navigating itself: the link goes to the engine as
        // onNavigate, and the last loaded URL stays the start URL.
        assertTrue(client.shouldOverrideUrlLoading(web.webView, "https://example.com/next"));
        assertFalse(web.errorPageShown);
        assertArrayEquals(new Object[] {5L, "https://example.com/next"}, Engine.calls("onNavigate").get(0));
        assertEquals("https://example.com/start", browser.getLastLoadedUrl());
        assertTrue(browser.getWebChromeClient() instanceof WebProgressClient);
        client.onPageCommitVisible(web.webView, "https://example.com/start");
        assertArrayEquals(new Object[] {5L, "https://example.com/start"}, Engine.calls("NativeOnPageVisible").get(0));
    }
}
