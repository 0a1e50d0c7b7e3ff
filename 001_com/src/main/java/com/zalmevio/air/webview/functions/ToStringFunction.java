/*
 * Builds a JSON snapshot of every web view in the shared container (id, stacking index and
 * visibility) and sends it as a success event on the WEB_VIEW channel. call returns null, so the
 * result reaches the caller only through the event. A missing container or a child that is not a
 * CustomWebView becomes a failure event for TO_STRING.
 */
package com.zalmevio.air.webview.functions;

import android.util.Log;
import android.view.View;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevio.air.webview.AndroidWebViewExtension;
import com.zalmevio.air.webview.actions.AndroidWebViewActions;
import com.zalmevio.air.webview.events.AndroidWebViewEvent;
import com.zalmevio.air.webview.utils.CustomWebView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToStringFunction implements FREFunction {

    private static final String TAG = "ToStringFunction";

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        Log.v(TAG, "call");

        if (!AndroidWebViewExtension.updateContext(freContext))
            return null;

        try {

            this.printAll();

        } catch (Exception e) {

            String errorMessage = "{\"action\":\"" + AndroidWebViewActions.TO_STRING + "\",\"success\":false" + ",\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";

            AndroidWebViewExtension.dispatch(AndroidWebViewEvent.WEB_VIEW, errorMessage);

        }

        return null;
    }

    private void printAll() throws Exception {

        Log.v(TAG, "printAll");

        // Check if context is properly initialized
        if (AndroidWebViewExtension.webContainer == null) {
            throw new Exception("webContainer is null - not initialized");
        }

        JSONArray views = new JSONArray();

        // The child index is reported as zOrder, so index 0 is at the bottom of the drawing order
        // and the last index is on top. An empty container gives an empty result array.
        for (int i = 0; i < AndroidWebViewExtension.webContainer.getChildCount(); i++) {

            CustomWebView customWebView = (CustomWebView) AndroidWebViewExtension.webContainer.getChildAt(i);

            // visibility is true only for View.VISIBLE; both INVISIBLE and GONE report false.
            JSONObject view = new JSONObject()
                    .put("id", customWebView.id)
                    .put("zOrder", i)
                    .put("visibility", customWebView.getVisibility() == View.VISIBLE);

            views.put(view);
        }

        String successMessage = new JSONObject()
                .put("action", AndroidWebViewActions.TO_STRING)
                .put("success", true)
                .put("data", new JSONObject()
                        .put("result", views)
                )
                .toString();

        AndroidWebViewExtension.dispatch(AndroidWebViewEvent.WEB_VIEW, successMessage);
    }
}
