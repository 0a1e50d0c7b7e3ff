/*
 * Keeps one shared BillingClient connected and reports the connection result to the extension as a
 * JSON BILLING event. tryToConnect builds the client on first use, then starts a connection if the
 * client is not ready. Before building the client, it makes sure the purchases listener exists so
 * the listener can be attached. A non-OK setup result or a service disconnect goes to
 * tryToReconnect, which posts tryToConnect again on the main looper after a delay that grows with
 * tryCount. dispose ends the connection and cancels any pending retry.
 */
package com.zalmevio.air.android.billing.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.zalmevio.air.android.billing.AndroidBillingExtension;
import com.zalmevio.air.android.billing.actions.AndroidBillingActions;
import com.zalmevio.air.android.billing.events.AndroidBillingEvent;

import org.json.JSONObject;

public class BillingClientController {

    private static final String TAG = "AndroidBilling";
    /**
     * The single shared instance that the other controllers reach through ME, for example to use
     * billingClient.
     */
    public static BillingClientController ME = new BillingClientController();

    /**
     * Null until the first tryToConnect and again after dispose; ProductDetailsController sends
     * its queries through this field directly.
     */
    public BillingClient billingClient;

    private Handler connectHandler;
    private Runnable connectRunnable;
    /**
     * Consecutive retry count shared by every reconnect; it sets the retry delay and is reset only
     * when it reaches MAX_TRY_COUNT.
     */
    private int tryCount = 0;

    private BillingClientController() {

        ME = this;
    }

    public void dispose() {

        if (billingClient != null) {

            // Ends the old client's connection, since once the reference is dropped nothing here
            // can end it.
            billingClient.endConnection();
        }

        billingClient = null;

        if (connectHandler != null) {

            connectHandler.removeCallbacks(connectRunnable);
            connectHandler = null;
        }

        connectRunnable = null;
    }

    public void tryToConnect(Context ctx) {

        if (billingClient == null) {

            Log.v(TAG, "create billingClient");

            // Must run before build so the listener field is non-null when it is passed to
            // setListener; it does nothing if the listener already exists.
            PurchasesUpdatedListenerController.ME.tryToCreatePurchasesUpdatedListener();

            PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();

            billingClient = BillingClient.newBuilder(ctx)
                    .setListener(PurchasesUpdatedListenerController.ME.purchasesUpdatedListener)
                    .enablePendingPurchases(pendingPurchasesParams)
                    .build();
        }

        // Skips startConnection when the client is already connected, so repeated calls create and
        // connect only once.
        if (!billingClient.isReady()) {

            Log.v(TAG, "startConnection");

            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {

                    Log.v(TAG, "onBillingSetupFinished - billingResult:" + billingResult);

                    try {

                        boolean success;

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            success = true;

                        } else {

                            success = false;
                        }

                        if (success) {

                            AndroidBillingExtension.dispatch(AndroidBillingEvent.BILLING,
                                    (new JSONObject())
                                            .put("action", AndroidBillingActions.CONNECT)
                                            .put("success", success)
                                            .put("data", (new JSONObject())
                                                    .put("responseCode", billingResult.getResponseCode())
                                                    .put("debugMessage", billingResult.getDebugMessage())
                                            ).toString()
                            );

                        } else {

                            // Only OK counts as connected; any other response code schedules a
                            // retry instead of dispatching a failure event, so the caller hears
                            // nothing until a connect succeeds.
                            tryToReconnect(ctx);
                        }

                    } catch (Exception e) {

                        e.printStackTrace();

                        // Built by hand because a JSONObject put may have thrown; JSONObject.quote
                        // escapes the message, and String.valueOf turns a null message into the
                        // text null.
                        AndroidBillingExtension.dispatch(AndroidBillingEvent.BILLING,
                                "{\"action\":\"" + AndroidBillingActions.CONNECT + "\","
                                        + "\"success\":false,"
                                        + "\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                    Log.v(TAG, "onBillingServiceDisconnected");

                    // A dropped connection is retried the same way as a failed setup.
                    tryToReconnect(ctx);
                }
            });
        }
    }

    private void tryToReconnect(Context ctx) {

        if (connectHandler != null) {

            // Cancels any pending retry so at most one reconnect is queued at a time.
            connectHandler.removeCallbacks(connectRunnable);
            connectHandler = null;
        }

        connectHandler = new Handler(ctx.getMainLooper());

        if (connectRunnable == null) {

            connectRunnable = () -> {

                // Once the count reaches MAX_TRY_COUNT it starts over, so the delays cycle back to
                // one BASE_TRY_DELAY instead of growing without bound.
                if (tryCount >= AndroidBillingExtension.MAX_TRY_COUNT) {

                    tryCount = 0;
                }

                Log.v(TAG, "trying to reconnect");
                tryToConnect(ctx);
            };
        }

        // delay grows linearly with each attempt
        ++tryCount;

        // The wait is BASE_TRY_DELAY × tryCount milliseconds; for example, when tryCount is 3 the
        // wait is three times the base delay.
        connectHandler.postDelayed(connectRunnable, ((long) AndroidBillingExtension.BASE_TRY_DELAY) * tryCount);
    }
}
