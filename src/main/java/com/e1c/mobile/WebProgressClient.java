/*
 * On API levels below 23, where onPageCommitVisible is not called, reports page visibility once
 * progress reaches 100 while no error page is showing.
 */
package com.e1c.mobile;

import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class WebProgressClient extends WebChromeClient {
    public final UIWeb web;

    public WebProgressClient(UIWeb web) {
        this.web = web;
    }

    @Override // android.webkit.WebChromeClient
    public final void onProgressChanged(WebView view, int newProgress) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }
        if (web.errorPageShown || newProgress != 100) {
            return;
        }
        web.onPageVisible(view.getUrl());
    }
}
