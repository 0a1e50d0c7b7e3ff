/*
 * The constructor registers with the AIR activity wrapper, so onActivityStateChanged runs on each
 * activity state change until dispose unregisters it. When a resumed activity's content view is
 * not the container's parent, the container is moved into it. Each web view is then sent an
 * ACTIVITY_RECREATED lifecycle event carrying its id, and configuration changes are ignored.
 */
package com.zalmevio.air.webview;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.ViewGroup;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.zalmevio.air.webview.functions.AddViewFunction;
import com.zalmevio.air.webview.functions.InitFunction;
import com.zalmevio.air.webview.functions.OpenInAppBrowserFunction;
import com.zalmevio.air.webview.functions.ReloadFunction;
import com.zalmevio.air.webview.functions.RemoveViewFunction;
import com.zalmevio.air.webview.functions.SetDataFunction;
import com.zalmevio.air.webview.functions.ToStringFunction;
import com.zalmevio.air.webview.functions.UpdateViewFunction;
import com.zalmevio.air.webview.functions.VisibilityFunction;
import com.zalmevio.air.webview.utils.CustomWebView;
import com.zalmevio.air.webview.utils.WebViewLifecycleType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Maps the function names and, through the AIR activity wrapper, moves the container onto a
 * recreated AIR activity.
 */
public class AndroidWebViewExtensionContext extends FREContext implements AndroidActivityWrapper.StateChangeCallback {

    private static final String TAG = "AndroidWebView";

    /**
     * Kept so dispose can unregister this listener; it is null after dispose.
     */
    private AndroidActivityWrapper activityWrapper;

    public AndroidWebViewExtensionContext() {
        activityWrapper = AndroidActivityWrapper.GetAndroidActivityWrapper();
        activityWrapper.addActivityStateChangeListner(this);
    }

    @Override
    public void dispose() {
        Log.d(TAG, "Context disposed.");

        // The null check makes a second dispose call do nothing.
        if (activityWrapper != null) {
            activityWrapper.removeActivityStateChangeListner(this);
            activityWrapper = null;
        }
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();

        functions.put("init", new InitFunction());
        functions.put("addView", new AddViewFunction());
        functions.put("openInAppBrowser", new OpenInAppBrowserFunction());
        functions.put("updateView", new UpdateViewFunction());
        functions.put("removeView", new RemoveViewFunction());
        functions.put("setData", new SetDataFunction());
        functions.put("visibility", new VisibilityFunction());
        functions.put("reload", new ReloadFunction());
        functions.put("toString", new ToStringFunction());

        return functions;
    }

    @Override
    public void onActivityStateChanged(AndroidActivityWrapper.ActivityState state) {
        Log.d(TAG, "onActivityStateChanged - state:" + state);

        // Only RESUMED matters, and only after init has created a container; every other case
        // returns at once.
        if (state != AndroidActivityWrapper.ActivityState.RESUMED || AndroidWebViewExtension.webContainer == null)
            return;

        Activity activity = getActivity();
        // android.R.id.content is the frame that addContentView adds views to, so comparing it
        // with the parent shows whether a move is needed.
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup parent = (ViewGroup) AndroidWebViewExtension.webContainer.getParent();

        // Still on the same activity: nothing to do.
        if (parent == content)
            return;

        // A view can have only one parent, so the container must leave the old activity's tree
        // before addContentView, which would otherwise throw.
        if (parent != null)
            parent.removeView(AndroidWebViewExtension.webContainer);
        // MATCH_PARENT in both directions makes the container cover the new activity's whole
        // content area again.
        activity.addContentView(AndroidWebViewExtension.webContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        for (int i = 0; i < AndroidWebViewExtension.webContainer.getChildCount(); i++) {
            // The cast relies on the container holding only CustomWebView children, as dispose in
            // AndroidWebViewExtension does too.
            CustomWebView webView = (CustomWebView) AndroidWebViewExtension.webContainer.getChildAt(i);
            try {
                // The payload carries the view's id, so the AIR side can tell which view was
                // moved.
                JSONObject data = new JSONObject()
                        .put("id", webView.id)
                        .put("type", WebViewLifecycleType.ACTIVITY_RECREATED);

                webView.dispatchLifecycle(WebViewLifecycleType.ACTIVITY_RECREATED, data);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Required by StateChangeCallback; a configuration change needs no action here.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {

    }
}
