/*
 * Keeps one process-wide Custom Tabs connection in static fields and runs queued work once a
 * session exists or once connecting has failed. Callers hand work to runWhenReady, which runs it
 * at once when a session is present and otherwise queues it and starts bind. The connection
 * callback stores the client and session, then drains the queue on the UI thread. reset unbinds,
 * clears every field and drops queued work.
 */
package com.zalmevio.air.webview.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import java.util.ArrayList;
import java.util.List;

public class CustomTabsHelper {

    private static final String TAG = "CustomTabsHelper";

    /**
     * Set only in the connection callback; non-null means a bind has completed and has not since
     * been lost or reset.
     */
    private static CustomTabsClient sClient;
    private static CustomTabsSession sSession;
    private static CustomTabsServiceConnection sConnection;
    private static Context sBindingContext;
    /**
     * True while a bind is in flight, so calls to bind made before the callback arrives start no
     * second binding.
     */
    private static boolean sBindingRequested = false;
    /**
     * Work waiting for the session; each entry runs once on the UI thread when the queue is
     * drained, or is dropped by reset.
     */
    private static final List<Runnable> sPendingActions = new ArrayList<>();

    /**
     * Returns at once when already connected or connecting. With no provider, or when
     * bindCustomTabsService returns false, the flag is cleared and queued work runs while
     * getSession still returns null, so callers must cope with a null session.
     */
    public static void bind(Activity activity) {
        if (sClient != null || sBindingRequested) return;

        sBindingRequested = true;
        // The null argument leaves the choice of provider package to the library; a null result
        // means no installed browser supports Custom Tabs.
        String packageName = CustomTabsClient.getPackageName(activity, null);
        Log.v(TAG, "bind: resolved custom tabs package = " + packageName);

        if (packageName == null) {
            Log.w(TAG, "bind: no Custom Tabs provider available");
            sBindingRequested = false;
            flushPendingActionsWithoutSession(activity);
            return;
        }

        sConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                sClient = client;
                // The provider is warmed up before the session is created; queued work then runs
                // on the activity passed to the bind that created this connection.
                sClient.warmup(0L);
                sSession = sClient.newSession(null);
                Log.v(TAG, "CustomTabs service connected, session created.");
                flushPendingActions(activity);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The binding is released before its reference is dropped, so the next bind
                // leaves no second binding behind.
                try {
                    sBindingContext.unbindService(this);
                } catch (Exception e) {
                    Log.w(TAG, "onServiceDisconnected - unbindService failed", e);
                }
                sClient = null;
                sSession = null;
                sConnection = null;
                sBindingRequested = false;
                Log.v(TAG, "CustomTabs service disconnected.");
            }
        };

        // bind with the application context
        sBindingContext = activity.getApplicationContext();
        boolean bound = CustomTabsClient.bindCustomTabsService(sBindingContext, packageName, sConnection);
        Log.v(TAG, "bindCustomTabsService result: " + bound);
        if (!bound) {
            sBindingRequested = false;
            flushPendingActionsWithoutSession(activity);
        }
    }

    public static CustomTabsSession getSession() {
        return sSession;
    }

    /**
     * With a session present, the action runs on the UI thread right away. Otherwise it is queued
     * and bind is called, which does nothing if a bind is already pending.
     */
    public static void runWhenReady(Activity activity, Runnable action) {
        if (sSession != null) {
            activity.runOnUiThread(action);
            return;
        }
        sPendingActions.add(action);
        bind(activity);
    }

    /**
     * Unbind failures are logged and ignored because the service may already be gone; queued
     * actions are discarded, not run.
     */
    public static void reset() {
        if (sConnection != null && sBindingContext != null) {
            try {
                sBindingContext.unbindService(sConnection);
                Log.d(TAG, "reset - unbound CustomTabs service");
            } catch (Exception e) {
                Log.w(TAG, "reset - unbindService failed (may already be disconnected)", e);
            }
        }
        sClient = null;
        sSession = null;
        sConnection = null;
        sBindingContext = null;
        sBindingRequested = false;
        sPendingActions.clear();
        Log.d(TAG, "reset - CustomTabs state cleared");
    }

    private static void flushPendingActions(Activity activity) {
        // Iterating a copy lets an action that runs synchronously on the UI thread call
        // runWhenReady and add to the queue without disturbing this loop.
        List<Runnable> actions = new ArrayList<>(sPendingActions);
        sPendingActions.clear();
        for (Runnable action : actions) {
            activity.runOnUiThread(action);
        }
    }

    private static void flushPendingActionsWithoutSession(Activity activity) {
        List<Runnable> actions = new ArrayList<>(sPendingActions);
        sPendingActions.clear();
        for (Runnable action : actions) {
            activity.runOnUiThread(action);
        }
    }
}
