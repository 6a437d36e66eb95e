/*
 * Wraps a WebView in a UIView. The constructor turns on JavaScript, installs error and progress
 * clients that hold this view, and keeps the web view sized to the container after each layout.
 * create ties the wrapper to an engine object, loadUrl and runJSScript drive the page, and
 * onPageVisible passes the URL of a shown page back to native code.
 */
package com.e1c.mobile;

import android.view.View;
import android.webkit.WebView;

/**
 * The engine's web view: a UIView holding a WebView that fills it. Failed loads show the error
 * page, links and visible pages are reported to the engine under nativeObject.
 */
public class UIWeb extends UIView {
    /**
     * Holds the same value as nativeHandle; create sets both, and this one is passed to the native
     * callbacks.
     */
    public long nativeObject;
    public final WebView webView;
    public boolean errorPageEnabled;
    public boolean ignoreHostLookupErrors;
    /**
     * Set while the error page replaces a failed load; cleared on the next navigation or finished
     * page.
     */
    public boolean errorPageShown;

    public UIWeb() {
        webView = new WebView(App.sActivity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebErrorViewClient(this));
        webView.setWebChromeClient(new WebProgressClient(this));
        addView(webView, defaultLayoutParams);
        // UIView keeps other views' frames as they are, so the web view is given this view's size
        // after each layout.
        addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                // The coordinates are relative to this view. For example, a frame from 10 to 310
                // gives the web view a width of 300 starting at 0.
                webView.layout(0, 0, right - left, bottom - top);
            }
        });
    }

    public static IView create(long nativeObject) {
        final UIWeb web = new UIWeb();
        web.nativeHandle = nativeObject;
        web.nativeObject = nativeObject;
        return web;
    }

    public void loadUrl(String url) {
        // The flag is cleared before loading, so an error page from an earlier failure is not
        // counted against the new navigation.
        errorPageShown = false;
        webView.loadUrl(url);
    }

    public void runJSScript(String script, boolean unused) {
        // No callback is given, so the script's result is dropped. WebView calls belong on the UI
        // thread.
        webView.evaluateJavascript(script, null);
    }

    public void onPageVisible(String url) {
        NativeOnPageVisible(nativeObject, url);
    }

    public static native void onNavigate(long nativeObject, String url);

    public static native void NativeOnPageVisible(long nativeObject, String url);
}
