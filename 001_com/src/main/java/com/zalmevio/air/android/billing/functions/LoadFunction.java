/*
 * Forwards a load request. It stores the calling context, reads the product ids as one string and
 * passes that string unchanged, with the application context, to ProductDetailsController. The
 * results come from that controller, not from this class.
 */
package com.zalmevio.air.android.billing.functions;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevio.air.android.billing.AndroidBillingExtension;
import com.zalmevio.air.android.billing.actions.AndroidBillingActions;
import com.zalmevio.air.android.billing.events.AndroidBillingEvent;
import com.zalmevio.air.android.billing.utils.ProductDetailsController;

import org.json.JSONObject;

public class LoadFunction implements FREFunction {

    private final static String TAG = "AndroidBilling";

    @Override
    public FREObject call(FREContext context, FREObject[] args) {

        Log.v(TAG, "call");
        AndroidBillingExtension.updateContext(context);

        try {
            // The string is not split or checked here, so its format is whatever tryToLoad
            // expects. A missing argument or a conversion error is reported as a LOAD failure.
            String productIds = args[0].getAsString();
            load(AndroidBillingExtension.appContext, productIds);
        } catch (Exception e) {
            e.printStackTrace();
            AndroidBillingExtension.dispatch(AndroidBillingEvent.BILLING,
                    "{\"action\":\"" + AndroidBillingActions.LOAD + "\",\"success\":false,\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
        }

        return null;
    }

    private void load(Context appContext, String productIds) {
        Log.v(TAG, "load");
        ProductDetailsController.ME.tryToLoad(appContext, productIds);
    }

}
