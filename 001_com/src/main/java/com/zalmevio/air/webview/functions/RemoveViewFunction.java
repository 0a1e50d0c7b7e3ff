/*
 * Removes one web view, found by its id among the children of the shared web container, and
 * reports the result as a JSON event on the WEB_VIEW channel. call reads the id from the first
 * argument and passes it to removeView. Any exception from the argument, the lookup or building
 * the JSON is caught in call and sent as a failure event for REMOVE_VIEW. The success event
 * carries only the id.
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

public class RemoveViewFunction implements FREFunction {

    private static final String TAG = "RemoveViewFunction";

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        Log.v(TAG, "call");

        if (!AndroidWebViewExtension.updateContext(freContext))
            return null;

        try {

            String id = freObjects[0].getAsString();

            this.removeView(id);

        } catch (Exception e) {

            String errorMessage = "{\"action\":\"" + AndroidWebViewActions.REMOVE_VIEW + "\",\"success\":false" + ",\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";

            AndroidWebViewExtension.dispatch(AndroidWebViewEvent.WEB_VIEW, errorMessage);

        }

        return null;
    }

    private void removeView(String id) throws Exception {

        Log.v(TAG, "removeView id:" + id);

        // Check if context is properly initialized
        if (AndroidWebViewExtension.webContainer == null) {
            throw new Exception("webContainer is null - not initialized");
        }

        CustomWebView customWebView = null;

        // Linear scan where the first matching id wins. A child that is not a CustomWebView makes
        // the cast throw, which call reports as a failure.
        for (int i = 0; i < AndroidWebViewExtension.webContainer.getChildCount(); i++) {
            CustomWebView webView = (CustomWebView) AndroidWebViewExtension.webContainer.getChildAt(i);
            if (webView.id.equals(id)) {
                customWebView = webView;
                break;
            }
        }

        if (customWebView == null)
            throw new Exception("view not found to remove.");

        // The lookup and the null check must come before this call; an unknown id never reaches
        // remove and is reported as not found instead.
        customWebView.remove();

        // The event uses the id argument, not a field of the view just removed.
        String successMessage = new JSONObject()
                .put("action", AndroidWebViewActions.REMOVE_VIEW)
                .put("success", true)
                .put("data", new JSONObject()
                        .put("id", id)
                )
                .toString();

        AndroidWebViewExtension.dispatch(AndroidWebViewEvent.WEB_VIEW, successMessage);
    }
}
