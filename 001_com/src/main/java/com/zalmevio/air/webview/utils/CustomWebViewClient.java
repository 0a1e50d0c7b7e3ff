/*
 * Limits in-page navigation to an allow list of hosts and keeps key events away from the WebView.
 */
package com.zalmevio.air.webview.utils;

import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalmevio.air.webview.AndroidWebViewExtension;

import java.util.List;

public class CustomWebViewClient extends WebViewClient {
    private static final String TAG = "CustomWebViewClient";

    /**
     * Returning false lets the WebView load the url; true stops it. A load is allowed only when
     * the host equals a listed domain or ends with a dot plus that domain: with example.com
     * listed, a.example.com passes and badexample.com does not. A null list, a url without a host,
     * or no match blocks the load.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.v(TAG, "originalUrl:" + view.getOriginalUrl() + ", url:" + url);
        List<String> allowedDomains = AndroidWebViewExtension.allowedDomains;
        if (allowedDomains == null) {
            return true;
        }

        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null) {
            return true;
        }

        for (String domain : allowedDomains) {
            if (domain != null && !domain.isEmpty()
                    && (host.equals(domain) || host.endsWith("." + domain))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returning true means the WebView handles no key event itself.
     */
    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return true;
    }
}
