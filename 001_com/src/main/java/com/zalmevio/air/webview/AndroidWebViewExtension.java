/*
 * updateContext stores the context and reports whether its activity can still host views. dispatch
 * sends status events through the stored context, so updateContext must run first. dispose
 * destroys every view in the container, detaches the container from its parent, resets
 * CustomTabsHelper and clears the context.
 */
package com.zalmevio.air.webview;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.zalmevio.air.webview.utils.CustomTabsHelper;
import com.zalmevio.air.webview.utils.CustomWebView;

import java.util.List;

/**
 * Static holders shared by every function: the context, the container over the AIR stage and the
 * settings that init takes.
 */
public class AndroidWebViewExtension implements FREExtension {

    private final static String TAG = "AndroidWebView";

    public static FREContext extensionContext;
    /**
     * dispose casts every child to CustomWebView, so only web views of that class may be added
     * here.
     */
    public static RelativeLayout webContainer;
    public static int[] windowSize;
    public static boolean debug;
    public static List<String> allowedDomains;

    @Override
    public FREContext createContext(String contextType) {
        return new AndroidWebViewExtensionContext();
    }

    @Override
    public void dispose() {
        Log.d(TAG, "Extension disposed.");

        // Each child is destroyed before the views are removed, while they can still be reached
        // through the container.
        if (webContainer != null) {
            for (int i = 0; i < webContainer.getChildCount(); i++) {
                ((CustomWebView) webContainer.getChildAt(i)).destroy();
            }
            webContainer.removeAllViews();
            // Detaches the container so no view tree still holds it once the field is cleared.
            if (webContainer.getParent() != null) {
                ((ViewGroup) webContainer.getParent()).removeView(webContainer);
            }
            webContainer = null;
        }
        CustomTabsHelper.reset();
        extensionContext = null;
    }

    @Override
    public void initialize() {
        Log.d(TAG, "Extension initialized.");
    }

    public static boolean updateContext(FREContext freContext) {
        Log.d(TAG, "updateContext - freContext:" + freContext);
        extensionContext = freContext;

        Activity activity = freContext.getActivity();
        // Returns false when there is no activity or when it is finishing or destroyed. This tells
        // the caller not to add views now.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static void dispatch(String event, String message) {
        extensionContext.dispatchStatusEventAsync(event, message);
    }

}
