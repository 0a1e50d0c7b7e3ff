/*
 * Asks the Play install-referrer service for referrer details and reports them to the AIR side as
 * a UTILS event with action GET_INSTALL_REFERRER_DATA. The call posts work to the UI thread, which
 * builds a new InstallReferrerClient and starts its connection. The listener's setup callback then
 * dispatches a success or failure event according to the response code and ends the connection. A
 * failure to build the client or start the connection dispatches a failure event from the outer
 * catch instead. The call returns null immediately, so results reach AIR only through dispatch.
 */
package com.zalmevio.air.android.utils.functions;

import android.os.RemoteException;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.zalmevio.air.android.utils.AndroidUtilsExtension;
import com.zalmevio.air.android.utils.actions.AndroidUtilsActions;
import com.zalmevio.air.android.utils.events.AndroidUtilsEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class GetInstallReferrerDataFunction implements FREFunction
{
    private static final String TAG = "AndroidUtils";

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects)
    {
        Log.v(TAG, "GetInstallReferrerDataFunction call");
        AndroidUtilsExtension.updateContext(freContext);

        AndroidUtilsExtension.extensionContext.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(AndroidUtilsExtension.appContext).build();
                    referrerClient.startConnection(new InstallReferrerStateListener() {
                        @Override
                        public void onInstallReferrerSetupFinished(int responseCode) {
                            // Each response code dispatches one event; codes other than the
                            // three named below report the code itself. The client is then
                            // disconnected, as each call builds a new one.
                            switch (responseCode) {
                                case InstallReferrerClient.InstallReferrerResponse.OK:
                                    // Connection established
                                    try {
                                        // getInstallReferrer is a remote call to the Play service
                                        // and can throw RemoteException, which is caught below
                                        // together with JSONException.
                                        ReferrerDetails response = referrerClient.getInstallReferrer();

                                        // referrerUrl and installReferrer both hold the same
                                        // referrer string, so the data object carries it under two
                                        // keys.
                                        String referrerUrl = response.getInstallReferrer();
                                        // Both timestamps are Unix times in seconds, not
                                        // milliseconds, as the getter names state.
                                        long referrerClickTime = response.getReferrerClickTimestampSeconds();
                                        long appInstallTime = response.getInstallBeginTimestampSeconds();

                                        final String installReferrer = response.getInstallReferrer();

                                        AndroidUtilsExtension.dispatch(AndroidUtilsEvent.UTILS, new JSONObject()
                                                .put("action", AndroidUtilsActions.GET_INSTALL_REFERRER_DATA)
                                                .put("success", true)
                                                .put("data", new JSONObject()
                                                        .put("installReferrer", installReferrer)
                                                        .put("referrerUrl", referrerUrl)
                                                        .put("referrerClickTime", referrerClickTime)
                                                        .put("appInstallTime", appInstallTime)
                                                ).toString());
                                    } catch (RemoteException | JSONException e) {
                                        Log.e(TAG, "getInstallReferrerData error", e);
                                        // The error text is JSON-quoted, and a null message
                                        // becomes the string "null" first.
                                        AndroidUtilsExtension.dispatch(AndroidUtilsEvent.UTILS, "{\"action\":\"" + AndroidUtilsActions.GET_INSTALL_REFERRER_DATA + "\",\"success\":false,\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
                                    }
                                    break;
                                case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                                    // API not available on the current Play Store app
                                    Log.e(TAG, "getInstallReferrerData error");
                                    AndroidUtilsExtension.dispatch(AndroidUtilsEvent.UTILS, "{\"action\":\"" + AndroidUtilsActions.GET_INSTALL_REFERRER_DATA + "\",\"success\":false,\"error\":\"not supported\"}");
                                    break;
                                case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                                    // Connection couldn't be established
                                    Log.e(TAG, "getInstallReferrerData error");
                                    AndroidUtilsExtension.dispatch(AndroidUtilsEvent.UTILS, "{\"action\":\"" + AndroidUtilsActions.GET_INSTALL_REFERRER_DATA + "\",\"success\":false,\"error\":\"fail to establish connection\"}");
                                    break;
                                default:
                                    // DEVELOPER_ERROR, SERVICE_DISCONNECTED and any later code
                                    Log.e(TAG, "getInstallReferrerData error - responseCode:" + responseCode);
                                    // The code goes into the text as is; for example, responseCode
                                    // 3 yields the error "response code 3".
                                    AndroidUtilsExtension.dispatch(AndroidUtilsEvent.UTILS, "{\"action\":\"" + AndroidUtilsActions.GET_INSTALL_REFERRER_DATA + "\",\"success\":false,\"error\":\"response code " + responseCode + "\"}");
                                    break;
                            }
                            // Runs after every branch, including the failure ones, so the
                            // connection is ended whichever code arrived.
                            referrerClient.endConnection();
                        }

                        @Override
                        public void onInstallReferrerServiceDisconnected() {
                            // Only logged: this callback dispatches no event, so the AIR side
                            // hears nothing from it.
                            Log.v(TAG, "getInstallReferrerData - service disconnected");
                        }
                    });
                } catch (Throwable ex) {
                    Log.e(TAG, "InstallReferrerClient thrown exception: " + ex.getMessage());
                    AndroidUtilsExtension.dispatch(AndroidUtilsEvent.UTILS, "{\"action\":\"" + AndroidUtilsActions.GET_INSTALL_REFERRER_DATA + "\",\"success\":false,\"error\":" + JSONObject.quote(String.valueOf(ex.getMessage())) + "}");
                }
            }
        });

        return null;
    }
}
