/*
 * Opens a URL in a Custom Tab from the AIR extension and reports the outcome as a JSON event on
 * the WEB_VIEW channel. call reads the URL from the first argument and passes it to
 * openInAppBrowser, which defers the tab setup to CustomTabsHelper.runWhenReady so that an
 * existing session can be attached when there is one. The tab is given a fixed initial height of
 * 95% of the stored window height, a dark theme and no title or share state, and is launched on
 * the extension's activity. Errors raised before the deferred block become a failure event built
 * in call; launch errors inside it take a plain VIEW intent fallback.
 */
package com.zalmevio.air.webview.functions;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsSession;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevio.air.webview.AndroidWebViewExtension;
import com.zalmevio.air.webview.actions.AndroidWebViewActions;
import com.zalmevio.air.webview.events.AndroidWebViewEvent;
import com.zalmevio.air.webview.utils.CustomTabsHelper;

import org.json.JSONObject;

public class OpenInAppBrowserFunction implements FREFunction {

    private static final String TAG = "OpenInAppBrowser";

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        Log.v(TAG, "call");

        // When updateContext returns false, nothing is read or dispatched and null goes back to
        // the caller.
        if (!AndroidWebViewExtension.updateContext(freContext))
            return null;

        try {

            // An empty argument array or a non-string argument throws here, and the catch below
            // turns that into a failure event.
            String url = freObjects[0].getAsString();

            this.openInAppBrowser(url);

        } catch (Exception e) {

            // JSONObject.quote escapes the message into a valid JSON string, and String.valueOf
            // turns a null message into the text null, so quote never receives null.
            String errorMessage = "{\"action\":\"" + AndroidWebViewActions.OPEN_IN_APP_BROWSER + "\",\"success\":false" + ",\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";

            AndroidWebViewExtension.dispatch(AndroidWebViewEvent.WEB_VIEW, errorMessage);

        }

        return null;
    }

    /**
     * The launch, the success event and the fallback all run inside the callback given to
     * runWhenReady, so they happen whenever that helper invokes it, not necessarily before this
     * method returns.
     */
    private void openInAppBrowser(String url) throws Exception {

        Log.v(TAG, "openInAppBrowser - url:" + url);

        // The activity comes from the shared extension context, which updateContext refreshed at
        // the start of call.
        Activity activity = AndroidWebViewExtension.extensionContext.getActivity();

        // Aguarda o CustomTabsHelper ficar pronto antes de abrir
        CustomTabsHelper.runWhenReady(activity, () -> {
            try {
                // Index 1 of windowSize is the height; UpdateViewFunction reads index 0 of the
                // same array as the width.
                float screenHeight = AndroidWebViewExtension.windowSize[1];
                // The cast truncates toward zero: a 2000 px height gives 1900.0, so 1900, and a
                // 2001 px height gives 1900.95, also 1900.
                int targetHeightPx = (int)(screenHeight * 0.95f);

                Log.v(TAG, "openInAppBrowser - targetHeight: " + targetHeightPx);

                CustomTabsSession session = CustomTabsHelper.getSession();

                CustomTabsIntent.Builder builder;

                // Both branches get the same settings below; the only difference is whether the
                // builder is bound to a session.
                if (session != null) {
                    builder = new CustomTabsIntent.Builder(session);
                    Log.v(TAG, "openInAppBrowser - using CustomTabsSession (sheet eleg\u00edvel)");
                } else {
                    builder = new CustomTabsIntent.Builder();
                    Log.v(TAG, "openInAppBrowser - NO session, may fallback to fullscreen");
                }

                // Theme
                builder.setDefaultColorSchemeParams(
                        new CustomTabColorSchemeParams.Builder()
                                .setToolbarColor(Color.BLACK)
                                .setSecondaryToolbarColor(Color.DKGRAY)
                                .build()
                );

                // Altura que define o Partial Bottom Sheet
                builder.setInitialActivityHeightPx(
                        targetHeightPx,
                        CustomTabsIntent.ACTIVITY_HEIGHT_FIXED
                );

                builder.setShowTitle(false);
                builder.setUrlBarHidingEnabled(true);
                builder.setShareState(CustomTabsIntent.SHARE_STATE_OFF);
                builder.setColorScheme(CustomTabsIntent.COLOR_SCHEME_DARK);

                CustomTabsIntent tabsIntent = builder.build();

                // The success event is sent as soon as launchUrl returns, so it reports that the
                // launch was started, not that the page finished loading.
                tabsIntent.launchUrl(activity, Uri.parse(url));

                String successMessage = new JSONObject()
                        .put("action", AndroidWebViewActions.OPEN_IN_APP_BROWSER)
                        .put("success", true)
                        .put("data", new JSONObject()
                                .put("url", url)
                        )
                        .toString();

                AndroidWebViewExtension.dispatch(AndroidWebViewEvent.WEB_VIEW, successMessage);

            } catch (ActivityNotFoundException e) {

                // Fallback se n\u00e3o houver browser com suporte
                Intent fallback = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // The fallback opens the URL with a plain VIEW intent, and no success event is
                // sent on this path; with no app for that either, a failure event is sent.
                fallback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // The fallback uses the same activity captured before the deferred block.
                    activity.startActivity(fallback);
                } catch (ActivityNotFoundException notFound) {
                    AndroidWebViewExtension.dispatch(AndroidWebViewEvent.WEB_VIEW, "{\"action\":\"" + AndroidWebViewActions.OPEN_IN_APP_BROWSER + "\",\"success\":false" + ",\"error\":" + JSONObject.quote(String.valueOf(notFound.getMessage())) + "}");
                }

            } catch (Exception e) {
                // Any other error, including a JSONException while building the success message,
                // is rethrown unchecked and does not become an event here; whether call's catch
                // sees it depends on whether runWhenReady runs the block synchronously.
                throw new RuntimeException(e);
            }
        });
    }
}
