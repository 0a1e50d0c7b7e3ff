/*
 * Holds the lifecycle type strings sent to pages and to the extension.
 */
package com.zalmevio.air.webview.utils;

public class WebViewLifecycleType {
    private static final String TAG = "WebViewLifecycleType";

    /**
     * Each value is its name plus a suffix, so VISIBILITY is VISIBILITY_WebViewLifecycleType.
     */
    public static String CREATED = "CREATED_" + TAG;
    public static String UPDATED = "UPDATED_" + TAG;
    public static String ACTIVITY_RECREATED = "ACTIVITY_RECREATED_" + TAG;
    public static String VISIBILITY = "VISIBILITY_" + TAG;
    public static String RELOADED = "RELOADED_" + TAG;
    public static String REMOVED = "REMOVED_" + TAG;
}
