/*
 * Runs an attestation check requested from the AIR side and returns its result later as an ATTEST
 * status event. call reads three arguments: the internet permission flag, the
 * read-external-storage permission flag and the AIR package name. It then schedules attest on the
 * activity's UI thread and returns null at once. attest passes the shared application context and
 * the arguments to AndroidAttestStatics.attest and dispatches the string it returns.
 */
package com.zalmevio.air.android.attest.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevio.air.android.attest.AndroidAttestExtension;
import com.zalmevio.air.android.attest.actions.AndroidAttestActions;

public class AttestFunction implements FREFunction {

    private static final String TAG = "AttestFunction";

    @Override
    public FREObject call(FREContext context, FREObject[] objects) {
        Log.v(TAG,  "call");

        // Must run first, because the runnable and dispatch below read the static contexts that
        // this call sets.
        AndroidAttestExtension.updateContext(context);

        boolean hasInternetPermission = false;
        boolean hasReadExternalStoragePermission = false;
        String androidAirPackageName = "";

        // Arguments are read in order; the first failure leaves the remaining ones at their defaults
        try {
            hasInternetPermission = objects[0].getAsBool();
            hasReadExternalStoragePermission = objects[1].getAsBool();
            androidAirPackageName = objects[2].getAsString();
        } catch (Exception e) { }

        // Copies the values into effectively final locals so the anonymous Runnable can capture
        // them.
        boolean finalHasInternetPermission = hasInternetPermission;
        boolean finalHasReadExternalStoragePermission = hasReadExternalStoragePermission;
        String finalAndroidAirPackageName = androidAirPackageName;

        AndroidAttestExtension.extensionContext.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                attest(finalHasInternetPermission, finalHasReadExternalStoragePermission, finalAndroidAirPackageName);
            }
        });

        // The caller gets no direct result; the outcome arrives only through the ATTEST event.
        return null;
    }

    private void attest(boolean hasInternetPermission, boolean hasReadExternalStoragePermission, String androidAirPackageName) {
        Log.v(TAG, "attest");

        String returnActionMessage = AndroidAttestStatics.attest(
                AndroidAttestExtension.appContext,
                hasInternetPermission,
                hasReadExternalStoragePermission,
                androidAirPackageName
        );

        AndroidAttestExtension.dispatch(AndroidAttestActions.ATTEST, returnActionMessage);
    }
}
