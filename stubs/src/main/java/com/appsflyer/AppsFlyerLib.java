// Stand-in for the AppsFlyer SDK (AppsFlyer, an attribution service; not served). Purchase
// validation happens on AppsFlyer's servers: this one logs what it was given (tag "AppsFlyer").
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void validateAndLogInAppPurchase(Context context, String publicKey, String signature, String purchaseData,
            String price, String currency, Map<String, String> additionalParameters) {
        Log.i("AppsFlyer", "validateAndLogInAppPurchase publicKey=" + publicKey + " signature=" + signature
                + " purchaseData=" + purchaseData + " price=" + price + " currency=" + currency
                + " additionalParameters=" + additionalParameters);
    }
}
