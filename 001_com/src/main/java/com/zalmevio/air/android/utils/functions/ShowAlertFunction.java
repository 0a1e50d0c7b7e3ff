/*
 * Shows a native alert dialog from arguments passed by the AIR side and reports the user's choice
 * as JSON status events. call reads five arguments, then showAlert builds the dialog with optional
 * negative and positive buttons and a dismiss listener. A one-element flag shared by the three
 * listeners keeps a button press and the dismissal that follows it from producing two events.
 * Argument or dialog failures are reported as success:false events instead of being thrown.
 */
package com.zalmevio.air.android.utils.functions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevio.air.android.utils.AndroidUtilsExtension;
import com.zalmevio.air.android.utils.actions.AndroidUtilsActions;
import com.zalmevio.air.android.utils.events.AndroidUtilsEvent;

import org.json.JSONObject;

public class ShowAlertFunction implements FREFunction
{
    private static final String TAG = "AndroidUtils";

    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        Log.v(TAG, "ShowAlertFunction call");
        AndroidUtilsExtension.updateContext(context);

        String title = null;
        String message = null;
        String positiveButtonLabel = null;
        String negativeButtonLabel = null;
        boolean dismissible = false;

        try
        {
            // Arguments are read in fixed order: title, message, positive label, negative label,
            // dismissible; too few arguments or a null entry other than the fourth throws and
            // lands in the catch.
            title = args[0].getAsString();
            message = args[1].getAsString();
            positiveButtonLabel = args[2].getAsString();
            // Only the negative label may be passed as null, which leaves the dialog without a
            // negative button.
            negativeButtonLabel = args[3] != null ? args[3].getAsString() : null;
            dismissible = args[4].getAsBool();
        }
        catch (Exception e)
        {
            Log.e(TAG, "showAlert error", e);
            AndroidUtilsExtension.dispatch(
                AndroidUtilsEvent.UTILS,
                "{"
                + "\"action\":\"" + AndroidUtilsActions.SHOW_ALERT + "\","
                + "\"success\":false,"
                + "\"error\":" + JSONObject.quote(String.valueOf(e.getMessage()))
                + "}"
            );

            // Returns without showing anything, so bad arguments produce only the error event.
            return null;
        }

        this.showAlert(
            title,
            message,
            positiveButtonLabel,
            negativeButtonLabel,
            dismissible
        );

        return null;
    }

    private void showAlert(
        String title,
        String message,
        String positiveButtonLabel,
        String optionalCancelBtnLabel,
        boolean dismissible )
    {
        try
        {
            Log.v(TAG, "showAlert");

            // A one-element array lets the anonymous listeners change a flag that, as a captured
            // local, must itself stay effectively final.
            boolean buttonClicked[] = new boolean[1];
            buttonClicked[0] = false;

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(AndroidUtilsExtension.extensionContext.getActivity());
            alertBuilder.setTitle(title);
            alertBuilder.setMessage(message);
            // With dismissible false, the back key cannot close the dialog, so only the buttons
            // end it.
            alertBuilder.setCancelable(dismissible);

            if (optionalCancelBtnLabel != null)
                alertBuilder.setNegativeButton(
                    optionalCancelBtnLabel,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Log.v(TAG, "negativeButton onClick");
                            // SET FLAG TO PREVENT OTHER RUNNABLE EXECUTION
                            buttonClicked[0] = true;
                            // A button press also dismisses the dialog, so onDismiss runs
                            // afterwards and finds the flag already set.
                            AndroidUtilsExtension.dispatch(
                                AndroidUtilsEvent.UTILS,
                                "{"
                                + "\"action\":\"" + AndroidUtilsActions.SHOW_ALERT + "\","
                                + "\"success\":true,"
                                + "\"data\":{"
                                  + "\"negativeClick\":true"
                                + "}}"
                            );
                        }
                    }
            );

            if (positiveButtonLabel != null)
                alertBuilder.setPositiveButton(
                    positiveButtonLabel,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Log.v(TAG, "positiveButton onClick");
                            // SET FLAG TO PREVENT OTHER RUNNABLE EXECUTION
                            buttonClicked[0] = true;
                            // The positiveClick key is sent only when a negative button exists; a
                            // one-button alert reports an empty data object, i.e. "data":{}.
                            AndroidUtilsExtension.dispatch(
                                AndroidUtilsEvent.UTILS,
                                "{"
                                + "\"action\":\"" + AndroidUtilsActions.SHOW_ALERT + "\","
                                + "\"success\":true,"
                                + "\"data\":{"
                                  + (optionalCancelBtnLabel != null ? "\"positiveClick\":true" : "")
                                + "}}"
                            );
                        }
                    }
            );

            alertBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // CHECK FLAG AND PREVENT EXECUTION HERE!!!
                    Log.v(TAG, "onDismiss");
                    // The flag is still unset only when the dialog closed without a button, e.g.
                    // by the back key when dismissible.
                    if (buttonClicked[0])
                        return;

                    // Such a dismissal counts as negativeClick if a negative button was offered;
                    // otherwise data is empty, the same shape that a one-button positive press
                    // gives.
                    AndroidUtilsExtension.dispatch(
                        AndroidUtilsEvent.UTILS,
                        "{"
                        + "\"action\":\"" + AndroidUtilsActions.SHOW_ALERT + "\","
                        + "\"success\":true,"
                        + "\"data\":{"
                          + (optionalCancelBtnLabel != null ? "\"negativeClick\":true" : "")
                        + "}}"
                    );
                }
            });

            // Any exception while building or showing the dialog becomes a success:false event.
            final AlertDialog alert = alertBuilder.create();
            alert.show();
        }
        catch (Exception e)
        {
            Log.e(TAG, "showAlert error", e);
            AndroidUtilsExtension.dispatch(
                AndroidUtilsEvent.UTILS,
                "{"
                + "\"action\":\"" + AndroidUtilsActions.SHOW_ALERT + "\","
                + "\"success\":false,"
                + "\"error\":" + JSONObject.quote(String.valueOf(e.getMessage()))
                + "}"
            );
        }
    }
}
