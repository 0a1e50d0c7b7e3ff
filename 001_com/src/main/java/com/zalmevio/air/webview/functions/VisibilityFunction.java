/*
 * Shows or hides one web view, found by its id in the shared container, and reports the result as
 * a JSON event on the WEB_VIEW channel. call reads the id and a boolean flag from the first two
 * arguments and passes them to visibility. Any exception from reading the arguments, the lookup or
 * building the JSON is caught in call and sent as a failure event for VISIBILITY.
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

public class VisibilityFunction implements FREFunction {

    private static final String TAG = "VisibilityFunction";

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        Log.v(TAG, "call");

        if (!AndroidWebViewExtension.updateContext(freContext))
            return null;

        try {

            String id = freObjects[0].getAsString();
            // getAsBool throws if the second argument is missing or not a Boolean, and call
            // reports that as a failure before any view is looked up.
            boolean visible = freObjects[1].getAsBool();

            this.visibility(id, visible);

        } catch (Exception e) {

            String errorMessage = "{\"action\":\"" + AndroidWebViewActions.VISIBILITY + "\",\"success\":false" + ",\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";

            AndroidWebViewExtension.dispatch(AndroidWebViewEvent.WEB_VIEW, errorMessage);

        }

        return null;
    }

    private void visibility(String id, boolean visible) throws Exception {

        Log.v(TAG, "visibility id:" + id + ", cond:" + visible);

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
            throw new Exception("view not found to set visibility.");

        customWebView.visibility(visible);

        // The event echoes the requested flag rather than reading the view's visibility back after
        // the change.
        String successMessage = new JSONObject()
                .put("action", AndroidWebViewActions.VISIBILITY)
                .put("success", true)
                .put("data", new JSONObject()
                        .put("id", customWebView.id)
                        .put("visibility", visible)
                )
                .toString();

        AndroidWebViewExtension.dispatch(AndroidWebViewEvent.WEB_VIEW, successMessage);
    }
}
