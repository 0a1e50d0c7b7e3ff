/*
 * Bridges page JavaScript to one CustomWebView, identified by the id given at construction.
 * postMessage receives a URL-encoded JSON command, moves to the main thread and routes the method
 * name to a handler, which looks up this interface's view among the children of the shared web
 * container. Each handler acts, then answers by calling a global JavaScript function named by the
 * callback id with a URL-encoded JSON reply; any thrown exception becomes an error reply instead.
 */
package com.zalmevio.air.webview.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import com.zalmevio.air.webview.AndroidWebViewExtension;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomWebAppInterface {
    private static final String TAG = "CustomWebAppInterface";
    /**
     * Id of the CustomWebView this interface answers for; resolveCurrentWebView matches container
     * children against it.
     */
    String id;
    Context context;

    /**
     * @param id      - CustomWebView id
     * @param context Intance of current activity
     */
    public CustomWebAppInterface(String id, Context context) {
        this.context = context;
        this.id = id;
    }

    /**
     * Post message to CustomWebView client
     */
    private void replyHandler(CustomWebView webView, String callbackId, String data) {
        try {
            String encoded = URLEncoder.encode(data, StandardCharsets.UTF_8.name());
            String call = "window[" + JSONObject.quote(callbackId) + "]('" + encoded + "')";

            webView.evaluateJavascript(call, null);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Resolve o WebView atual pelo id dentro do container
     * 
     * @return CustomWebView encontrado ou null
     */
    private CustomWebView resolveCurrentWebView() {
        // Returns the first container child whose id equals this interface's id, or null when
        // there is no container or no match. Every child must be a CustomWebView, or the cast
        // throws.
        RelativeLayout container = AndroidWebViewExtension.webContainer;
        if (container == null)
            return null;

        for (int i = 0; i < container.getChildCount(); i++) {
            CustomWebView webView = (CustomWebView) container.getChildAt(i);
            if (webView.id.equals(this.id)) {
                return webView;
            }
        }
        return null;
    }

    /**
     * Function to receive messages from CustomWebView client
     *
     * @param data       url encoded json string with format:
     *                   {
     *                   method - string,
     *                   id - string (optional)
     *                   }
     *                   methods: htmlLoaded, setData, getData, visibility,
     *                   reload, clearCache, remove, print
     * @param callbackId - id to be identify the callback
     */
    @JavascriptInterface
    public void postMessage(String data, String callbackId) {
        Log.v(TAG, "Received message from JS: " + data + ", callbackId:" + callbackId);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                try {
                    String decoded = URLDecoder.decode(data, StandardCharsets.UTF_8.name());

                    JSONObject payload = new JSONObject(decoded);
                    String method = payload.getString("method");
                    // Each handler compares this optional id with the view's own id; a missing id
                    // gives null, which never matches.
                    String viewId = payload.has("id") ? payload.getString("id") : null;

                    switch (method) {
                        case "htmlLoaded":
                            htmlLoaded(viewId, callbackId);
                            break;

                        case "setData":
                            setData(viewId, payload.getJSONObject("data"), callbackId);
                            break;

                        case "getData":
                            getData(viewId, callbackId);
                            break;

                        case "visibility":
                            visibility(viewId, payload.getBoolean("visible"), callbackId);
                            break;

                        case "reload":
                            reload(viewId, callbackId);
                            break;

                        case "clearCache":
                            clearCache(viewId, payload.getBoolean("includeDiskFiles"), callbackId);
                            break;

                        case "remove":
                            remove(viewId, callbackId);
                            break;

                        case "print":
                            print(callbackId);
                            break;

                        default:
                            throw new Exception("unexpected method.");
                    }

                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                    // Resolve o WebView atual para enviar o erro
                    CustomWebView errorWebView = resolveCurrentWebView();
                    if (errorWebView != null) {
                        // String.valueOf turns a null message into the text null, so quote always
                        // receives a string.
                        String data = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
                        replyHandler(errorWebView, callbackId, data);
                    }
                }
            }
        });

    }

    /**
     * Like the handlers after it, this throws when this interface's view is gone, which
     * postMessage turns into an error reply; when the payload id names a different view, nothing
     * is done and no reply is sent.
     */
    private void htmlLoaded(String id, String callbackId) throws Exception {
        String data;

        // Resolve o WebView atual pelo id do container
        CustomWebView webView = resolveCurrentWebView();
        if (webView == null) {
            throw new Exception("webView '" + id + "' not found");
        }

        if (webView.id.equals(id)) {
            webView.onHtmlLoaded();
            // Putting a null value removes the key in Android's org.json, so the success reply
            // carries only data.
            data = new JSONObject().put("data", "htmlLoaded success.").put("error", null).toString();
            replyHandler(webView, callbackId, data);
        }
    }

    private void setData(String id, JSONObject value, String callbackId) throws Exception {
        String data;

        // Resolve o WebView atual pelo id do container
        CustomWebView webView = resolveCurrentWebView();
        if (webView == null) {
            throw new Exception("webView '" + id + "' not found");
        }

        if (webView.id.equals(id)) {
            // Stores the data and broadcasts it to every child view, queuing it if the page has
            // not reported its HTML as loaded.
            webView.setData(value);
            data = new JSONObject().put("data", "setData success.").put("error", null).toString();
            replyHandler(webView, callbackId, data);
        }
    }

    private void getData(String id, String callbackId) throws Exception {
        String data;

        // Resolve o WebView atual pelo id do container
        CustomWebView webView = resolveCurrentWebView();
        if (webView == null) {
            throw new Exception("webView '" + id + "' not found");
        }

        if (webView.id.equals(id)) {
            // Replies with the stored object, which is the empty object set by the constructor if
            // setData was never called.
            data = new JSONObject().put("data", webView.getData()).put("error", null).toString();
            replyHandler(webView, callbackId, data);
        }
    }

    private void visibility(String id, boolean visible, String callbackId) throws Exception {
        String data;
        // Resolve o WebView atual pelo id do container
        CustomWebView webView = resolveCurrentWebView();
        if (webView == null) {
            throw new Exception("webView '" + id + "' not found");
        }

        if (webView.id.equals(id)) {
            webView.visibility(visible);

            JSONObject content = new JSONObject()
                    .put("id", webView.id)
                    .put("visible", webView.getVisibility() == View.VISIBLE);
            data = new JSONObject().put("data", content).put("error", null).toString();
            replyHandler(webView, callbackId, data);
        }
    }

    private void reload(String id, String callbackId) throws Exception {
        // Resolve o WebView atual pelo id do container
        CustomWebView webView = resolveCurrentWebView();
        if (webView == null) {
            throw new Exception("webView '" + id + "' not found");
        }

        if (webView.id.equals(id)) {
            // reload already fires the RELOADED lifecycle event before this reply; the url is read
            // after the reload is requested.
            webView.reload();
            String data = new JSONObject().put("data", new JSONObject()
                            .put("id", webView.id)
                            .put("url", webView.getUrl())
                            .put("reloaded", true))
                    .put("error", null).toString();

            replyHandler(webView, callbackId, data);
        }
    }

    private void clearCache(String id, boolean includeDiskFiles, String callbackId) throws Exception {
        // Resolve o WebView atual pelo id do container
        CustomWebView webView = resolveCurrentWebView();
        if (webView == null) {
            throw new Exception("webView '" + id + "' not found");
        }

        if (webView.id.equals(id)) {
            // includeDiskFiles goes straight to WebView.clearCache; with false only the in-memory
            // cache is cleared.
            webView.clearCache(includeDiskFiles);
            String data = new JSONObject().put("data", new JSONObject()
                            .put("id", webView.id)
                            .put("url", webView.getUrl())
                            .put("includeDiskFiles", includeDiskFiles)
                            .put("cleared", true))
                    .put("error", null).toString();

            replyHandler(webView, callbackId, data);
        }
    }

    private void remove(String id, String callbackId) throws Exception {
        // Resolve o WebView atual pelo id do container
        CustomWebView webView = resolveCurrentWebView();
        if (webView == null) {
            throw new Exception("webView '" + id + "' not found");
        }

        if (webView.id.equals(id)) {
            String data = new JSONObject().put("data", new JSONObject()
                            .put("id", webView.id))
                    .put("error", null).toString();

            // The reply goes out before remove, because remove destroys the view and a destroyed
            // WebView can no longer run the callback script.
            replyHandler(webView, callbackId, data);
            webView.remove();
        }
    }

    /**
     * Lists every container child in index order with its visibility, then replies through this
     * interface's view; if that view is gone the list is built but not sent. Two children give
     * entries with zOrder 0 and 1.
     */
    private void print(String callbackId) throws Exception {
        String data;
        RelativeLayout container = AndroidWebViewExtension.webContainer;
        if (container == null) {
            throw new Exception("webContainer is null");
        }

        JSONArray list = new JSONArray();
        for (int i = 0; i < container.getChildCount(); i++) {
            CustomWebView webView = (CustomWebView) container.getChildAt(i);
            JSONObject item = new JSONObject()
                    .put("id", webView.id)
                    .put("zOrder", i)
                    .put("visibility", webView.getVisibility() == View.VISIBLE);
            list.put(item);
        }

        // Resolve o WebView atual para enviar o resultado
        CustomWebView webView = resolveCurrentWebView();
        if (webView != null) {
            data = new JSONObject().put("data", list).put("error", null).toString();
            replyHandler(webView, callbackId, data);
        }
    }
}
