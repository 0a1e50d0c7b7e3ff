package com.zalmevio.flash;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class ExtAppExtensionContext extends FREContext {

    public static final String TAG = "ExtAppExtensionContext";

    public ExtAppExtensionContext() {}

    public void dispose() {
        Log.i(TAG, "Context disposed.");
    }

    public Map<String, FREFunction> getFunctions() {

        // The application context is used here rather than the activity, so starting activities
        // from it depends on FLAG_ACTIVITY_NEW_TASK being set in ZalmevioExtApp.
        final Context context = this.getActivity().getApplicationContext();
        final ExtAppFunctionFactory extAppFunctionFactory = new ExtAppFunctionFactory(context);

        // Keys are the names called from the ActionScript side, and renaming one breaks that
        // caller. Each getFunctions call builds a new ZalmevioExtApp with a fresh install snapshot.
        final Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

        functionMap.put("openWhatsAppWithMessage", extAppFunctionFactory.buildOpenWhatsAppWithMessage());

        functionMap.put("openWhatsApp", extAppFunctionFactory.buildOpenWhatsApp());

        functionMap.put("openTelegram", extAppFunctionFactory.buildOpenTelegram());

        functionMap.put("openFacebookMessenger", extAppFunctionFactory.buildOpenFacebookMessenger());

        functionMap.put("openSkype", extAppFunctionFactory.buildOpenSkype());

        functionMap.put("isWhatsAppInstalled", extAppFunctionFactory.buildIsWhatsAppInstalled());

        functionMap.put("isTelegramInstalled", extAppFunctionFactory.buildIsTelegramInstalled());

        functionMap.put("isFacebookMessengerInstalled", extAppFunctionFactory.buildIsFacebookMessengerInstalled());

        functionMap.put("isSkypeInstalled", extAppFunctionFactory.buildIsSkypeInstalled());

        functionMap.put("goToMarket", extAppFunctionFactory.buildGoToMarket());

        return functionMap;
    }

}
