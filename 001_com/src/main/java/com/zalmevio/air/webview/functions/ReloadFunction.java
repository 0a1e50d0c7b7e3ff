/*
 * Reloads one web view, found by its id among the children of the shared web container, and
 * reports the result as a JSON event on the WEB_VIEW channel. call reads the id from the first
 * argument and passes it to reload. Any exception from reading the argument, the lookup or
 * building the JSON is caught in call and sent as a failure event for the RELOAD action. On
 * success the event carries the id, the view's current URL and a reloaded flag.
 */
package com.zalmevio.air.webview.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevio.air.webview.AndroidWebViewExtension;
import com.zalmevio.air.webview.actions.AndroidWebViewActions;
import com.zalmevio.air.webview.events.AndroidWebViewEvent;
import com.zalmevio.air.webview.utils.CustomWebView;

import org.json.JSONObject;

public class ReloadFunction implements FREFunction {

    private static final String TAG = "ReloadFunction";

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        Log.v(TAG, "call");

        if (!AndroidWebViewExtension.updateContext(freContext))
            return null;

        try {

            String id = freObjects[0].getAsString();

            this.reload(id);

        } catch (Exception e) {

            String errorMessage = "{\"action\":\"" + AndroidWebViewActions.RELOAD + "\",\"success\":false" + ",\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";

            AndroidWebViewExtension.dispatch(AndroidWebViewEvent.WEB_VIEW, errorMessage);

        }

        return null;
    }

    private void reload(String id) throws Exception {

        Log.v(TAG, "reload id:" + id);

        // Check if context is properly initialized
        if (AndroidWebViewExtension.webContainer == null) {
            throw new Exception("webContainer is null - not initialized");
        }

        CustomWebView customWebView = null;

        // Linear scan in child order, and the first match wins if ids repeat. Every child is cast
        // to CustomWebView, so a child of another type throws ClassCastException, which call
        // reports as a failure.
        for (int i = 0; i < AndroidWebViewExtension.webContainer.getChildCount(); i++) {
            CustomWebView webView = (CustomWebView) AndroidWebViewExtension.webContainer.getChildAt(i);
            // equals is called on the child's id, so a null id argument matches nothing and ends
            // in the not-found exception.
            if (webView.id.equals(id)) {
                customWebView = webView;
                break;
            }
        }

        if (customWebView == null)
            throw new Exception("view not found to reload.");

        customWebView.reload();

        // getUrl is read right after the reload was requested, so it gives whatever URL the view
        // holds at that moment.
        String successMessage = new JSONObject()
                .put("action", AndroidWebViewActions.RELOAD)
                .put("success", true)
                .put("data", new JSONObject()
                        .put("id", customWebView.id)
                        .put("url", customWebView.getUrl())
                        .put("reloaded", true)
                )
                .toString();

        AndroidWebViewExtension.dispatch(AndroidWebViewEvent.WEB_VIEW, successMessage);
    }
}
