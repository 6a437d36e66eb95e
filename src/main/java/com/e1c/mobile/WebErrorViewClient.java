/*
 * WebView client that replaces failed main-frame loads with a generated error page and reports
 * navigation and page visibility to UIWeb. For host lookup errors (unless ignored), connect errors
 * and timeouts, showErrorPage writes the error page into the document once while the page is
 * enabled. It tracks this with errorPageShown and returns false so the default handling is
 * skipped. errorPageShown is cleared when a navigation is intercepted or a page finishes, so a
 * later failure shows the page again. Every intercepted URL load is passed to native code through
 * onNavigate instead of being loaded by the WebView.
 */
package com.e1c.mobile;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import util.Ops;

public final class WebErrorViewClient extends WebViewClient {
    public final UIWeb web;

    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
    }

    @Override // android.webkit.WebViewClient
    public final void onPageCommitVisible(WebView webView, String url) {
        this.web.onPageVisible(url);
    }

    public WebErrorViewClient(UIWeb web) {
        this.web = web;
    }

    public final boolean showErrorPage(int errorCode, String failingUrl) {
        // Other error codes, or a disabled error page, return true so the caller runs the default
        // handling.
        if (web.errorPageEnabled && ((errorCode == ERROR_HOST_LOOKUP && !web.ignoreHostLookupErrors) || errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT)) {
            // If the page is already shown it is not rewritten, but false is still returned.
            if (!web.errorPageShown) {
                // The URL is embedded in markup and in script strings, so characters that could end those are encoded.
                String url = failingUrl == null ? null : failingUrl.replace("\\", "%5C").replace("'", "%27").replace("\"", "%22").replace("<", "%3C").replace(">", "%3E");
                // Button and message texts are loaded from native resources by key.
                String retryText = Utils.NativeLoadString("IDS_WEBVIEW_BTN_RETRY");
                // The retry button disables itself and sends the page to the failed URL once the
                // document has loaded. The details button hides itself and shows the URL.
                String html = "<html><head>" + ("<meta content=\"width=device-width, minimum-scale=1.0\" name=\"viewport\" />") + "<style>.btn-link {background:none!important;border:none;padding:0!important;color:#069;text-decoration:underline;} .btn-primary {background-color: #fce851;border-color: #fce851;color: black;} .btn-primary:active {color: #fff;background-color: #007bff;border-color: #007bff;} .btn {display: inline-block;font-weight: 400;text-align: center;white-space: nowrap;vertical-align: middle;user-select: none;border: 1px solid transparent;padding: .375rem .75rem;font-size: 1rem;line-height: 1.5;border-radius: .25rem;transition: color .15s ease-in-out,background-color .15s ease-in-out,border-color .15s ease-in-out,box-shadow .15s ease-in-out;text-decoration: none !important;}</style>" + "<script language=\"javascript\">function toggle_visibility() {var failed_url=document.getElementById(\"failed_url\");failed_url.style.display=\"block\";var details=document.getElementById(\"details\");details.style.display=\"none\";} function reload_page() {if (document.readyState == \"complete\") {var reload_btn=document.getElementById(\"reload_btn\");reload_btn.disabled=true;window.location.href=\"" + url + "\";}}</script>" + ("</head>") + ("<body><div align=\"center\" style=\"color:black;overflow-wrap:break-word;font-size:1rem;font-family: -apple-system,BlinkMacSystemFont,\"Segoe UI\",Roboto,\"Helvetica Neue\",Arial,sans-serif,\"Apple Color Emoji\",\"Segoe UI Emoji\",\"Segoe UI Symbol\";\">") + "<br>" + Utils.NativeLoadString("IDS_WEBVIEW_CONNECTION_ERROR") + "<br><br><input type=\"button\" class=\"btn-link\" style=\"display:block\" id=\"details\" onclick=\"toggle_visibility()\" value=\"" + Utils.NativeLoadString("IDS_WEBVIEW_ERROR_DETAILS") + "\" />" + "<div id=\"failed_url\" style=\"display:none\">" + Utils.NativeLoadString("IDS_WEBVIEW_FAILED_URL") + " <br><b>" + url + "</b></div><br><br>" + "<input id=\"reload_btn\" type=\"button\" class=\"btn btn-primary\" onclick=\"reload_page()\" value=\"" + retryText + "\"/></div></body></html>";
                web.errorPageShown = true;
                // The whole page is passed as a single-quoted script string. The URL's single
                // quotes are encoded, so the URL cannot close that string.
                web.runJSScript(Ops.concat("document.open();document.write('", html, "');document.close();"), false);
            }
            return false;
        }
        return true;
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // A new navigation allows a later failure to show the error page again.
        web.errorPageShown = false;
        UIWeb.onNavigate(web.nativeObject, url);
        // Returning true stops the WebView from loading the URL itself.
        return true;
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        // Both onReceivedError overloads share showErrorPage. This one is used on newer API
        // levels, the int-code one on older. A failed image or script leaves the page as it is.
        if (!webResourceRequest.isForMainFrame() || showErrorPage(webResourceError.getErrorCode(), webResourceRequest.getUrl().toString())) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        if (showErrorPage(errorCode, failingUrl)) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String url) {
        // A finished load resets the flag.
        this.web.errorPageShown = false;
    }
}
