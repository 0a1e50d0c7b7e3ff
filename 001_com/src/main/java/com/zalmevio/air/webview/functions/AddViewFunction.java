/*
 * Native handler that parses a JSON request, builds a JavaScript-enabled web view with its own
 * client and a page-callable interface, places it in the shared container and starts loading its
 * url. call turns absent optional fields into sentinels: a null viewport, and -1 for colour and
 * transparency, which addView then reads. Any exception from either step becomes one ADD_VIEW
 * failure event. The container and window size are static fields on AndroidWebViewExtension that
 * init must fill first. On success the caller gets an ADD_VIEW result with the id, followed by the
 * view's CREATED lifecycle event.
 */
package com.zalmevio.air.webview.functions;

import android.app.Activity;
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
import com.zalmevio.air.webview.utils.CustomWebAppInterface;
import com.zalmevio.air.webview.utils.CustomWebView;
import com.zalmevio.air.webview.utils.CustomWebViewClient;
import com.zalmevio.air.webview.utils.WebViewLifecycleType;

import org.json.JSONObject;

/**
 * Creates a web view from the same JSON fields that updateView takes, adds it to the container and
 * loads its url.
 */
public class AddViewFunction implements FREFunction {

    private static final String TAG = "AddViewFunction";

    /**
     * The name under which pages reach CustomWebAppInterface: window.Android.postMessage(data, callbackId).
     */
    public static final String JS_INTERFACE = "Android";

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        Log.v(TAG, "call");

        // When the context can't be updated, the call returns null at once and sends no event, not
        // even a failure.
        if (!AndroidWebViewExtension.updateContext(freContext))
            return null;

        try {

            // Argument 0 is the whole request as one JSON string; a missing id, url or zOrder
            // makes the get calls below throw, and the catch turns that into the failure event.
            String json = freObjects[0].getAsString();

            JSONObject jsonObject = new JSONObject(json);

            JSONObject data = jsonObject.has("data") ? jsonObject.getJSONObject("data") : null;

            // Viewport values are fractions of the window, as in updateView; without one the view
            // fills the container.
            RectF viewPort = null;
            if (jsonObject.has("viewPort")) {
                JSONObject jsonViewPort = jsonObject.getJSONObject("viewPort");
                // The RectF holds width in right and height in bottom rather than edge positions,
                // and addView reads them that way.
                viewPort = new RectF((float)jsonViewPort.getDouble("x"), (float)jsonViewPort.getDouble("y"), (float)jsonViewPort.getDouble("width"), (float)jsonViewPort.getDouble("height"));
            }

            // -1 means absent, 1 true and 0 false; only 1 changes the view.
            int transparent = -1;
            if (jsonObject.has("transparent")) {
                transparent = jsonObject.getBoolean("transparent") ? 1 : 0;
            }

            int bgColor = -1;
            // A negative colour, or none, keeps the -1 sentinel, so only values of 0 and up are
            // applied; the alpha byte is set later in addView.
            if (jsonObject.has("bgColor") && jsonObject.getInt("bgColor") >= 0) {
                bgColor = jsonObject.getInt("bgColor");
            }

            this.addView(jsonObject.getString("id"), jsonObject.getString("url"), viewPort, jsonObject.getInt("zOrder"), bgColor, transparent, data);

        } catch (Exception e) {

            // String.valueOf turns a null message into "null" and quote escapes it, so the failure
            // text is always a valid JSON string.
            String errorMessage = "{\"action\":\"" + AndroidWebViewActions.ADD_VIEW + "\",\"success\":false" + ",\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";

            AndroidWebViewExtension.dispatch(AndroidWebViewEvent.WEB_VIEW, errorMessage);

        }

        return null;
    }

    private void addView(String id, String url, RectF viewPort, int zOrder, int bgColor, int transparent, JSONObject data) throws Exception {

        // With the -1 sentinel the colour logs as #FFFFFFFF.
        Log.v(TAG, "addView id:" + id + ", url:" + url + ", viewPort:" + (viewPort != null ? viewPort.toShortString() : null) + ", zOrder:" + zOrder + ", bgColor:" + String.format("#%08X", bgColor) + ", transparent:" + transparent);

        // Check if context is properly initialized
        if (AndroidWebViewExtension.webContainer == null) {
            // Caught in call, so the caller receives an ADD_VIEW failure carrying this text; init
            // has to run before any add.
            throw new Exception("webContainer is null - not initialized");
        }

        Activity activity = AndroidWebViewExtension.extensionContext.getActivity();

        CustomWebView customWebView = new CustomWebView(id, activity);
        customWebView.setWebViewClient(new CustomWebViewClient());
        customWebView.getSettings().setJavaScriptEnabled(true);
        // JavaScript and the interface are both set up before loadUrl, so the first page loaded
        // already sees window.Android.
        customWebView.addJavascriptInterface(new CustomWebAppInterface(id, activity), JS_INTERFACE);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (viewPort != null) {
            int stageHeight = AndroidWebViewExtension.windowSize[1];
            int stageWidth = AndroidWebViewExtension.windowSize[0];

            // Example: a 1080x1920 window with viewport x 0.1, y 0.25, width 0.5, height 0.5 gives
            // a 540x960 view placed at (108, 480).
            lp = new RelativeLayout.LayoutParams((int)(viewPort.right * stageWidth), (int)(viewPort.bottom * stageHeight));
            customWebView.setX(viewPort.left * stageWidth);
            customWebView.setY(viewPort.top * stageHeight);
        }

        // As in updateView: an index within range puts the view in that slot, where 0 is the
        // bottom; a negative one or one past the end puts it on top.
        int childCount = AndroidWebViewExtension.webContainer.getChildCount();
        AndroidWebViewExtension.webContainer.addView(customWebView, zOrder >= 0 && zOrder < childCount ? zOrder : -1, lp);

        // Transparency wins when both it and bgColor are given: a transparent background goes with
        // a software layer, a solid colour with a hardware layer.
        if (transparent == 1) {

            customWebView.setBackgroundColor(Color.TRANSPARENT);
            customWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        } else if (bgColor != -1) {

            // The OR forces full alpha, so 0x336699 becomes 0xFF336699 and any alpha bits in the
            // argument are overridden.
            customWebView.setBackgroundColor(0xFF000000 | bgColor);
            customWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        }

        if (data != null) {
            // The data is set before loadUrl is called.
            customWebView.setData(data);
        }

        customWebView.loadUrl(url);

        String successMessage = new JSONObject()
                .put("action", AndroidWebViewActions.ADD_VIEW)
                .put("success", true)
                .put("data", new JSONObject()
                        .put("id", id)
                )
                .toString();

        // Success is sent as soon as loadUrl has been called, not when the page finishes loading.
        AndroidWebViewExtension.dispatch(AndroidWebViewEvent.WEB_VIEW, successMessage);

        JSONObject lifecycleData = new JSONObject()
                .put("id", id)
                .put("type", WebViewLifecycleType.CREATED)
                .put("url", url);

        // Within this method, the CREATED lifecycle event always follows the ADD_VIEW success for
        // the same id.
        customWebView.dispatchLifecycle(WebViewLifecycleType.CREATED, lifecycleData);
    }
}
