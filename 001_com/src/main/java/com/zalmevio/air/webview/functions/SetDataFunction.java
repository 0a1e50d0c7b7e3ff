/*
 * Replaces the stored data of one web view, found by its id in the shared container, and echoes
 * the result as a JSON event on the WEB_VIEW channel. call parses the first argument as the id and
 * the second as a JSON object, then passes both to setData. Any exception from parsing, the lookup
 * or building the JSON is caught in call and sent as a failure event for SET_DATA.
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

public class SetDataFunction implements FREFunction {

    private static final String TAG = "SetDataFunction";

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        Log.v(TAG, "call");

        if (!AndroidWebViewExtension.updateContext(freContext))
            return null;

        try {

            String id = freObjects[0].getAsString();
            // The second argument must be the text of a JSON object. A parse error or a missing
            // argument throws here, before any view is looked up, and becomes a failure event.
            JSONObject data = new JSONObject(freObjects[1].getAsString());

            this.setData(id, data);

        } catch (Exception e) {

            String errorMessage = "{\"action\":\"" + AndroidWebViewActions.SET_DATA + "\",\"success\":false" + ",\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";

            AndroidWebViewExtension.dispatch(AndroidWebViewEvent.WEB_VIEW, errorMessage);

        }

        return null;
    }

    private void setData(String id, JSONObject data) throws Exception {

        Log.v(TAG, "setData id:" + id + ", data:" + data.toString());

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
            throw new Exception("view not found to set data.");

        customWebView.setData(data);

        // The event reads getData() back from the view after setData, not the argument, so it
        // reports what the view holds after the call.
        String successMessage = new JSONObject()
                .put("action", AndroidWebViewActions.SET_DATA)
                .put("success", true)
                .put("data", new JSONObject()
                        .put("id", customWebView.id)
                        .put("data", customWebView.getData())
                )
                .toString();

        AndroidWebViewExtension.dispatch(AndroidWebViewEvent.WEB_VIEW, successMessage);
    }
}
