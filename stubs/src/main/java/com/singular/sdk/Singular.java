// Stand-in for the Singular SDK (Singular, an attribution service; not served). No server: init
// starts a session, events and revenue are logged (tag "Singular") while a session is on, and a
// link in the launch intent is resolved from its own parameters (_dl the deeplink, _p the
// passthrough) and handed to the link handler on the main thread.
package com.singular.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

public class Singular {
    private static final String TAG = "Singular";

    private static long sessionId = -1;
    private static String fcmDeviceToken;

    public static boolean init(Context context, SingularConfig config) {
        if (context == null || config.apiKey == null || config.apiKey.isEmpty()
                || config.secret == null || config.secret.isEmpty()) {
            return false;
        }
        sessionId = System.currentTimeMillis();
        Log.i(TAG, "init session " + sessionId + " user " + config.customUserId);
        Uri link = config.linkIntent == null ? null : config.linkIntent.getData();
        if (link != null && config.linkHandler != null) {
            String deeplink = link.isHierarchical() && link.getQueryParameter("_dl") != null
                    ? link.getQueryParameter("_dl") : link.toString();
            String passthrough = link.isHierarchical() ? link.getQueryParameter("_p") : null;
            SingularLinkParams params = new SingularLinkParams(deeplink, passthrough, false);
            new Handler(Looper.getMainLooper()).post(() -> config.linkHandler.onResolved(params));
        }
        return true;
    }

    public static long getSessionId() {
        return sessionId;
    }

    public static boolean eventJSON(String name, JSONObject attributes) {
        if (sessionId == -1 || name == null) {
            return false;
        }
        Log.i(TAG, "event " + name + " " + attributes);
        return true;
    }

    public static boolean customRevenue(String eventName, String currency, double amount, String productSKU,
            String productName, String productCategory, int productQuantity, double productPrice) {
        if (sessionId == -1 || eventName == null || currency == null) {
            return false;
        }
        Log.i(TAG, "revenue " + eventName + " " + amount + " " + currency + " " + productSKU + " "
                + productName + " " + productCategory + " " + productQuantity + " x " + productPrice);
        return true;
    }

    public static void setFCMDeviceToken(String token) {
        fcmDeviceToken = token;
        Log.i(TAG, "FCM device token " + fcmDeviceToken);
    }
}
