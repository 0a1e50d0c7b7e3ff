/*
 * WebView that keeps a JSON data object and pushes data and lifecycle events to the pages in the
 * shared container. setData and dispatchLifecycle send a script call to every container child once
 * onHtmlLoaded has run; before that, or while there is no container, they queue, and onHtmlLoaded
 * drains both queues. Each broadcast, and each queuing because HTML is not yet loaded, is also
 * reported to the extension through dispatch.
 */
package com.zalmevio.air.webview.utils;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.WindowInsets;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.zalmevio.air.webview.AndroidWebViewExtension;
import com.zalmevio.air.webview.actions.AndroidWebViewActions;
import com.zalmevio.air.webview.events.AndroidWebViewEvent;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CustomWebView extends WebView {
    private static final String TAG = "CustomWebView";
    public String id;
    /**
     * False until the page reports through the bridge that its HTML has loaded; every broadcast
     * checks it.
     */
    private Boolean htmlLoaded = false;
    private final List<JSONObject> listenDataQueue = new ArrayList<>();
    private final List<DispatchLifecycleObj> dispatchLifecycleQueue = new ArrayList<>();
    private JSONObject data;

    public CustomWebView(String id, Context context) {
        super(context);

        this.id = id;
        this.data = new JSONObject();

        // setWebContentsDebuggingEnabled is static, so this setting applies to every WebView in
        // the process, not only this one.
        this.setWebContentsDebuggingEnabled(AndroidWebViewExtension.debug);

        // Consuming the window insets here, together with fitSystemWindows returning false, keeps
        // system bar insets from adding padding to this view.
        setFitsSystemWindows(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            setOnApplyWindowInsetsListener((view, insets) -> WindowInsets.CONSUMED);
        } else {
            setOnApplyWindowInsetsListener((view, insets) -> insets.consumeSystemWindowInsets());
        }
    }


    @Override
    public boolean fitSystemWindows(Rect insets) {
        return false;
    }

    public void onHtmlLoaded() {
        this.htmlLoaded = true;

        // Queued data is replayed in arrival order and before queued lifecycle events. Without a
        // container both queues stay as they are, to drain on a later onHtmlLoaded call.
        while (this.listenDataQueue.size() > 0 && AndroidWebViewExtension.webContainer != null) {
            JSONObject data = this.listenDataQueue.remove(0);
            this.setData(data);
        }

        while (this.dispatchLifecycleQueue.size() > 0 && AndroidWebViewExtension.webContainer != null) {
            DispatchLifecycleObj pending = this.dispatchLifecycleQueue.remove(0);
            this.dispatchLifecycle(pending.type, pending.data);
        }
    }

    /**
     * The stored data is replaced even when delivery is queued. Each child receives
     * LISTEN_DATA("id","encoded") with the JSON URL-encoded, so {"k":"a b"} becomes
     * %7B%22k%22%3A%22a+b%22%7D. Queuing because the container is missing returns before the
     * extension dispatch; errors are logged along with the last script built.
     */
    public void setData(JSONObject data) {
        String script = "";
        String encodedData;

        try {

            this.data = data;
            if (this.htmlLoaded) {
                RelativeLayout container = AndroidWebViewExtension.webContainer;
                if (container == null) {
                    this.listenDataQueue.add(data);
                    return;
                }

                // When this view is itself one of the children, it receives the call too.
                for (int i = 0; i < container.getChildCount(); i++) {
                    CustomWebView webView = (CustomWebView) container.getChildAt(i);

                    encodedData = URLEncoder.encode(data.toString(), StandardCharsets.UTF_8.name());
                    script = "LISTEN_DATA(\"" + this.id + "\",\"" + encodedData + "\");";

                    webView.evaluateJavascript(script, null);
                }
            } else {
                this.listenDataQueue.add(data);
            }

            JSONObject content = new JSONObject();
            content.put("action", AndroidWebViewActions.LISTEN_DATA);
            content.put("success", true);
            content.put("data", new JSONObject().put("id", this.id).put("data", data));
            AndroidWebViewExtension.dispatch(AndroidWebViewEvent.WEB_VIEW, content.toString());

        } catch (Exception e) {
            Log.e(TAG, script, e);
        }
    }

    public JSONObject getData() {
        return this.data;
    }

    /**
     * Follows the same delivery and queuing rules as setData, but sends
     * LISTEN_LIFECYCLE("id","type","encoded") with the type inserted as given; the extension event
     * carries the raw data.
     */
    public void dispatchLifecycle(String type, JSONObject data) {
        String encodedData;
        String script;

        try {
            if (this.htmlLoaded) {
                RelativeLayout container = AndroidWebViewExtension.webContainer;
                if (container == null) {
                    this.dispatchLifecycleQueue.add(new DispatchLifecycleObj(type, data));
                    return;
                }

                for (int i = 0; i < container.getChildCount(); i++) {
                    CustomWebView webView = (CustomWebView) container.getChildAt(i);
                    encodedData = URLEncoder.encode(data.toString(), StandardCharsets.UTF_8.name());
                    script = "LISTEN_LIFECYCLE(\"" + this.id + "\",\"" + type + "\",\"" + encodedData + "\");";
                    webView.evaluateJavascript(script, null);
                }
            } else {
                this.dispatchLifecycleQueue.add(new DispatchLifecycleObj(type, data));
            }

            JSONObject content = new JSONObject();
            content.put("action", AndroidWebViewActions.LISTEN_LIFECYCLE);
            content.put("success", true);
            content.put("data", data);

            AndroidWebViewExtension.dispatch(AndroidWebViewEvent.WEB_VIEW, content.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void visibility(Boolean visible) throws Exception {
        // INVISIBLE hides the view but keeps its place in the layout.
        int visibility = visible ? VISIBLE : INVISIBLE;
        this.setVisibility(visibility);

        JSONObject data = new JSONObject()
            .put("id", this.id)
            .put("type", WebViewLifecycleType.VISIBILITY)
            .put("visibility", visible);

        this.dispatchLifecycle(WebViewLifecycleType.VISIBILITY, data);
    }

    /**
     * The view leaves the container before the REMOVED event is broadcast, so only the remaining
     * children receive it; destroy comes last, and the view must not be used after it.
     */
    public void remove() throws Exception {
        // removes from parent if any
        RelativeLayout container = AndroidWebViewExtension.webContainer;
        if(container != null){
            container.removeView(this);
        }

        JSONObject data = new JSONObject()
            .put("id", this.id)
            .put("type", WebViewLifecycleType.REMOVED);

        this.dispatchLifecycle(WebViewLifecycleType.REMOVED, data);

        // destroys
        this.destroy();
    }

    /**
     * The RELOADED event goes out right after the reload request, carrying the url read at that
     * moment; JSON errors are only logged.
     */
    @Override
    public void reload() {
        super.reload();
        try {
            JSONObject data = new JSONObject()
                .put("id", this.id)
                .put("type", WebViewLifecycleType.RELOADED)
                .put("url", this.getUrl());

            this.dispatchLifecycle(WebViewLifecycleType.RELOADED, data);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

    }

    /**
     * One queued lifecycle call, replayed in arrival order by onHtmlLoaded.
     */
    private static class DispatchLifecycleObj {
        public String type;
        public JSONObject data;

        public DispatchLifecycleObj(String type, JSONObject data) {
            this.type = type;
            this.data = data;
        }
    }
}
