/*
 * Bridges an AIR native-extension call to AppsFlyer's purchase validation. It reads five string
 * arguments (public key, signature, purchase data, price, currency) and an optional sixth JSON
 * string, flattens that JSON into a string-to-string map, and passes everything to the AppsFlyer
 * singleton. Every failure is printed and swallowed, and the function returns null to ActionScript
 * in all cases.
 */
package com.appsflyer.adobeair.functions;

import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.adobeair.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateAndLogInAppPurchaseFunction implements FREFunction {
    private static final String LOG = "AppsFlyer";


    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        // The application context is read before the try block, so an exception thrown here is not
        // handled by any of the catch clauses below.
        Context applicationContext =   context.getActivity().getApplicationContext();
        try {
            // Arguments 0 to 4 are required. With fewer than five elements, args[n] throws
            // ArrayIndexOutOfBoundsException, which only the final Throwable handler catches, and
            // no purchase is sent.
            String publicKey = args[0].getAsString();
            String signature = args[1].getAsString();
            String purchaseData = args[2].getAsString();
            String price = args[3].getAsString();
            String currency = args[4].getAsString();
            String additionalParametersString;
            HashMap<String, String> additionalParametersMap = new HashMap<String,String>();

            // The sixth argument is optional. An absent, null or empty value leaves the map empty,
            // and the purchase is still sent.
            if (args.length > 5) {

                additionalParametersString = (args[5] != null) ? args[5].getAsString() : null;
                if (additionalParametersString != null && !additionalParametersString.isEmpty()) {
                    try {
                        JSONObject additionalParameters = new JSONObject(additionalParametersString);
                        Map<String, Object> adp = Utils.jsonToMap(additionalParameters);

                        for (Map.Entry<String, Object> entry : adp.entrySet()) {
                            // Each value is stored as its toString text, so the SDK receives only
                            // strings, whatever types the JSON held.
                            additionalParametersMap.put(entry.getKey(), entry.getValue().toString());
                        }

                    } catch (JSONException e) {
                        // JSONException can only come from parsing or conversion, which run before
                        // any put. Malformed JSON is therefore printed, and validation still runs
                        // with an empty map.
                        e.printStackTrace();
                    }
                }

            }
            AppsFlyerLib.getInstance().validateAndLogInAppPurchase(
                    applicationContext,
                    publicKey,
                    signature,
                    purchaseData,
                    price,
                    currency,
                    additionalParametersMap
            );
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (FRETypeMismatchException e) {
            e.printStackTrace();
        } catch (FREInvalidObjectException e) {
            e.printStackTrace();
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();

        } catch (Throwable e) {
            // Every handler only prints the stack trace. This last one also catches out-of-range
            // argument indexes and any other error, so nothing propagates back to the AIR runtime.
            e.printStackTrace();
        }
        return null;
    }
}
