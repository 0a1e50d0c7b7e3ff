/*
 * Native handler that stores the debug flag and the allowed domain list on AndroidWebViewExtension
 * and records the display's pixel size. On the first call only, it also adds the view container to
 * the activity. Later calls overwrite the flag, the domains and the size, but keep the existing
 * container and its views. The result goes out as an INIT event with width and height, or as a
 * failure carrying the exception text.
 */
package com.zalmevio.air.webview.functions;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevio.air.webview.AndroidWebViewExtension;
import com.zalmevio.air.webview.actions.AndroidWebViewActions;
import com.zalmevio.air.webview.events.AndroidWebViewEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Creates the full-size container over the AIR stage that holds every web view, and takes the
 * debug flag and the domains that pages may navigate to.
 */
public class InitFunction implements FREFunction {

    private static final String TAG = "InitFunction";

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        Log.v(TAG, "call");

        if (!AndroidWebViewExtension.updateContext(freContext))
            return null;

        try {

            // Argument 0 is the debug flag, argument 1 an array of allowed domains.
            boolean debug = freObjects[0].getAsBool();

            List<String> allowedDomains = new ArrayList<>();
            // A non-array argument throws ClassCastException here, and a non-string element throws
            // from getAsString. Both end as an INIT failure, and init never runs, so the static
            // fields keep their old values.
            FREArray domains = (FREArray) freObjects[1];
            // FREArray lengths are long, hence the long index.
            for (long i = 0; i < domains.getLength(); i++) {
                allowedDomains.add(domains.getObjectAt(i).getAsString());
            }

            this.init(debug, allowedDomains);

        } catch (Exception e) {

            String errorMessage = "{\"action\":\"" + AndroidWebViewActions.INIT + "\",\"success\":false" + ",\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";

            AndroidWebViewExtension.dispatch(AndroidWebViewEvent.WEB_VIEW, errorMessage);

        }

        return null;
    }

    private void init(boolean debug, List<String> allowedDomains) throws Exception {

        Log.v(TAG, "init debug:" + debug + ", allowedDomains:" + allowedDomains);

        Activity activity = AndroidWebViewExtension.extensionContext.getActivity();

        AndroidWebViewExtension.debug = debug;
        AndroidWebViewExtension.allowedDomains = allowedDomains;

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The size is read again on each init, so a later call refreshes it; addView scales
        // viewport fractions by these two numbers.
        AndroidWebViewExtension.windowSize = new int[] { metrics.widthPixels, metrics.heightPixels };

        if (AndroidWebViewExtension.webContainer == null) {
            // The null check stops a second init from stacking another full-size container over
            // the first one.
            AndroidWebViewExtension.webContainer = new RelativeLayout(activity);
            activity.addContentView(AndroidWebViewExtension.webContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Example: a 1080x1920 display reports data {"width":1080,"height":1920}.
        String successMessage = new JSONObject()
                .put("action", AndroidWebViewActions.INIT)
                .put("success", true)
                .put("data", new JSONObject()
                        .put("width", AndroidWebViewExtension.windowSize[0])
                        .put("height", AndroidWebViewExtension.windowSize[1])
                )
                .toString();

        AndroidWebViewExtension.dispatch(AndroidWebViewEvent.WEB_VIEW, successMessage);
    }
}
