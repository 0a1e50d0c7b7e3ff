package com.zalmevio.runner;

import static org.robolectric.Shadows.shadowOf;

import com.zalmevio.air.webview.AndroidWebViewExtension;
import com.zalmevio.air.webview.functions.AddViewFunction;
import com.zalmevio.air.webview.utils.CustomWebAppInterface;
import com.zalmevio.air.webview.utils.CustomWebView;

import org.json.JSONArray;

/**
 * The page's part for the WebView extension (Robolectric's WebView runs no page): calls the
 * JavaScript interface of a view as its page would and prints the script the view answers with.
 */
public class WebViewPage {

    /** {@code page ID [data, callbackId]}: window.Android.postMessage(data, callbackId) in view ID. */
    public static void postMessage(AirHost host, String id, JSONArray args) throws Exception {
        for (int i = 0; i < AndroidWebViewExtension.webContainer.getChildCount(); i++) {
            CustomWebView webView = (CustomWebView) AndroidWebViewExtension.webContainer.getChildAt(i);
            if (webView.id.equals(id)) {
                CustomWebAppInterface bridge = (CustomWebAppInterface) shadowOf(webView).getJavascriptInterface(AddViewFunction.JS_INTERFACE);
                bridge.postMessage(args.getString(0), args.getString(1));
                host.waitFor(0);
                host.print("page " + id + " " + shadowOf(webView).getLastEvaluatedJavascript());
                return;
            }
        }
        throw new IllegalArgumentException("no web view " + id);
    }
}
