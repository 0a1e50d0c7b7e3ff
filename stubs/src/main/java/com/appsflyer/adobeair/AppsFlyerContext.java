// Stand-in for the AppsFlyer AIR extension's context (AppsFlyer, an attribution service; not
// served). It maps the one function the project holds, which lives in 001_com (built after the
// stand-ins), so it is found by name.
package com.appsflyer.adobeair;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerContext extends FREContext {
    public Map<String, FREFunction> getFunctions() {
        Map<String, FREFunction> functions = new HashMap<>();
        try {
            functions.put("validateAndLogInAppPurchase", (FREFunction) Class.forName(
                    "com.appsflyer.adobeair.functions.ValidateAndLogInAppPurchaseFunction")
                    .getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return functions;
    }

    public void dispose() {
    }
}
