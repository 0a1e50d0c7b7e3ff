/*
 * Applies a partial update to one existing web view from a JSON string: size and position,
 * stacking order, background, stored data and URL, each only when its key is present or its value
 * is not the -1 "unset" value. call parses the JSON into typed arguments, and updateView finds the
 * view by id in the shared container and applies the changes in a fixed order. After that it sends
 * a success event on the WEB_VIEW channel and an UPDATED lifecycle event through the view itself.
 * Any exception, from parsing through layout, is reported by call as a failure event for
 * UPDATE_VIEW.
 */
package com.zalmevio.air.webview.functions;

import android.graphics.Color;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevio.air.webview.AndroidWebViewExtension;
import com.zalmevio.air.webview.actions.AndroidWebViewActions;
import com.zalmevio.air.webview.events.AndroidWebViewEvent;
import com.zalmevio.air.webview.utils.CustomWebView;
import com.zalmevio.air.webview.utils.WebViewLifecycleType;

import org.json.JSONObject;

public class UpdateViewFunction implements FREFunction {

    private static final String TAG = "UpdateViewFunction";

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        Log.v(TAG, "call");

        if (!AndroidWebViewExtension.updateContext(freContext))
            return null;

        try {

            String json = freObjects[0].getAsString();

            JSONObject jsonObject = new JSONObject(json);

            // getJSONObject throws if "data" is present but is not an object.
            JSONObject data = jsonObject.has("data") ? jsonObject.getJSONObject("data") : null;

            RectF viewPort = null;
            if (jsonObject.has("viewPort")) {
                JSONObject jsonViewPort = jsonObject.getJSONObject("viewPort");
                // RectF's constructor takes left, top, right and bottom, so here right holds the
                // width fraction and bottom the height fraction, not edge coordinates; updateView
                // reads them that way.
                viewPort = new RectF((float)jsonViewPort.getDouble("x"), (float)jsonViewPort.getDouble("y"), (float)jsonViewPort.getDouble("width"), (float)jsonViewPort.getDouble("height"));
            }

            // Three states: -1 when the key is absent, 1 for true and 0 for false. Only 1 changes
            // anything in updateView.
            int transparent = -1;
            if (jsonObject.has("transparent")) {
                transparent = jsonObject.getBoolean("transparent") ? 1 : 0;
            }

            int bgColor = -1;
            // Negative values are ignored, so -1 stays the unset value. getInt throws if bgColor
            // is not numeric.
            if (jsonObject.has("bgColor") && jsonObject.getInt("bgColor") >= 0) {
                bgColor = jsonObject.getInt("bgColor");
            }

            // id and zOrder are required, because getString and getInt throw when the key is
            // missing.
            this.updateView(jsonObject.getString("id"), jsonObject.has("url") ? jsonObject.getString("url") : null, viewPort, jsonObject.getInt("zOrder"), bgColor, transparent, data);

        } catch (Exception e) {

            String errorMessage = "{\"action\":\"" + AndroidWebViewActions.UPDATE_VIEW + "\",\"success\":false" + ",\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";

            AndroidWebViewExtension.dispatch(AndroidWebViewEvent.WEB_VIEW, errorMessage);

        }

        return null;
    }

    private void updateView(String id, String url, RectF viewPort, int zOrder, int bgColor, int transparent, JSONObject data) throws Exception {

        // When bgColor is unset (-1), the log shows #FFFFFFFF.
        Log.v(TAG, "updateView id:" + id + ", url:" + url + ", viewPort:" + (viewPort != null ? viewPort.toShortString() : null) + ", zOrder:" + zOrder + ", bgColor:" + String.format("#%08X", bgColor) + ", transparent:" + transparent);

        // Check if context is properly initialized
        if (AndroidWebViewExtension.webContainer == null) {
            throw new Exception("webContainer is null - not initialized");
        }

        CustomWebView customWebView = null;

        for (int i = 0; i < AndroidWebViewExtension.webContainer.getChildCount(); i++) {
            CustomWebView webView = (CustomWebView) AndroidWebViewExtension.webContainer.getChildAt(i);
            if (webView.id.equals(id)) {
                customWebView = webView;
                break;
            }
        }

        if (customWebView == null)
            throw new Exception("view not found to update.");

        // Both values are taken before any removal. The viewport step puts the view back at the
        // same index, so they are still valid for the zOrder step.
        int fromIndex = AndroidWebViewExtension.webContainer.indexOfChild(customWebView);
        int childCount = AndroidWebViewExtension.webContainer.getChildCount();

        if (viewPort != null) {

            int stageHeight = AndroidWebViewExtension.windowSize[1];
            int stageWidth = AndroidWebViewExtension.windowSize[0];

            Log.v(TAG, "stageWidth:" + stageWidth + ", stageHeight:" + stageHeight);

            // Viewport values are fractions of the stored window size. For a 1080x1920 window with
            // width 0.5 and height 0.25, the params are 540 by 480 pixels.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(viewPort.right * stageWidth), (int)(viewPort.bottom * stageHeight));

            // Remove and re-add with layout params so they are properly applied
            AndroidWebViewExtension.webContainer.removeViewAt(fromIndex);
            // After the view is reinserted, x and y are set from the left and top fractions; for
            // example, left 0.1 on a 1080 px width gives an x of 108.
            AndroidWebViewExtension.webContainer.addView(customWebView, fromIndex, lp);

            // Now set position after layout
            customWebView.setX(viewPort.left * stageWidth);
            customWebView.setY(viewPort.top * stageHeight);

        }

        if (zOrder >= 0) {
            // zOrder is a child index. With 3 children, zOrder 1 moves the view to index 1, while
            // 3 or more brings it to the front. A negative zOrder leaves the order unchanged.
            if (zOrder < childCount) {
                AndroidWebViewExtension.webContainer.removeViewAt(fromIndex);
                AndroidWebViewExtension.webContainer.addView(customWebView, zOrder);
            } else {
                AndroidWebViewExtension.webContainer.bringChildToFront(customWebView);
            }
        }

        // Transparency takes precedence over bgColor when both are given. A transparent view gets
        // a software layer, while a solid color switches it to a hardware layer.
        if (transparent == 1) {

            customWebView.setBackgroundColor(Color.TRANSPARENT);
            customWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        } else if (bgColor != -1) {

            // The OR forces full alpha, so an RGB value such as 0x336699 becomes the opaque
            // 0xFF336699.
            customWebView.setBackgroundColor(0xFF000000 | bgColor);
            customWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        }

        if (data != null) {
            customWebView.setData(data);
        }

        // The URL is loaded last, after layout, background and data are applied; null keeps the
        // current page.
        if (url != null) {
            customWebView.loadUrl(url);
        }

        String successMessage = new JSONObject()
                .put("action", AndroidWebViewActions.UPDATE_VIEW)
                .put("success", true)
                .put("data", new JSONObject()
                        .put("id", id)
                )
                .toString();

        AndroidWebViewExtension.dispatch(AndroidWebViewEvent.WEB_VIEW, successMessage);

        // url is put even when it is null. JSONObject.put with a null value removes the key, so
        // the lifecycle data then carries only id and type.
        JSONObject lifecycleData = new JSONObject()
                .put("id", id)
                .put("type", WebViewLifecycleType.UPDATED)
                .put("url", url);

        customWebView.dispatchLifecycle(WebViewLifecycleType.UPDATED, lifecycleData);
    }
}
