/*
 * Signs the player in to Play Games and reports the player's profile, or an error, to ActionScript
 * as a SIGN_IN result under the games event. After recording the context, it asks on the UI thread
 * whether the player is already authenticated. If so, it goes straight to fetching the current
 * player. Otherwise it launches a helper activity and requests an interactive sign-in before
 * fetching. Failed sign-ins and failed player fetches send an error and count toward an exit
 * threshold kept in this function instance.
 */
package com.zalmevio.air.android.gameservicesv2.functions;

import android.content.Intent;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevio.air.android.gameservicesv2.AndroidGameServicesV2Extension;
import com.zalmevio.air.android.gameservicesv2.actions.AndroidGameServicesV2Actions;
import com.zalmevio.air.android.gameservicesv2.events.AndroidGameServicesV2Event;
import com.zalmevio.air.android.gameservicesv2.services.AndroidGameServicesV2UtilsActivity;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;

import org.json.JSONObject;

public class SignInFunction implements FREFunction
{
    private final static String TAG = "AndroidGameServicesV2";

    private GamesSignInClient gamesSignInClient;

    /**
     * Counts failed sign-ins and player fetches across calls on this instance. Nothing resets it,
     * so failures keep adding up even when successes come in between.
     */
    private int exitTriesCount = 0;

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects)
    {
        Log.v(TAG, "call");

        AndroidGameServicesV2Extension.updateContext(freContext);

        signIn();

        return null;
    }

    private void signIn()
    {
        Log.v(TAG, "signIn");

        AndroidGameServicesV2Extension.extensionContext.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                gamesSignInClient = PlayGames.getGamesSignInClient(AndroidGameServicesV2Extension.extensionContext.getActivity());

                // isAuthenticated is read only after isSuccessful, because a failed task has no
                // result. A failed check is treated like "not signed in" and falls through to the
                // interactive sign-in.
                gamesSignInClient.isAuthenticated().addOnCompleteListener(task ->
                {
                    if (task.isSuccessful()
                            && task.getResult().isAuthenticated())
                    {
                        // you are already authenticated, so just recover data
                        syncPlayer();
                    }
                    else
                    {
                        // try to sign in user by sending an intent
                        signInClient();
                    }
                });
            }
        });
    }

    private void syncPlayer()
    {
        Log.v(TAG, "syncPlayer");

        PlayGames.getPlayersClient(AndroidGameServicesV2Extension.extensionContext.getActivity()).getCurrentPlayer().addOnCompleteListener(getPlayerTask ->
        {
            if (getPlayerTask.isSuccessful())
            {
                dispatch(getPlayerTask.getResult());
            }
            else
            {
                // A failed fetch is not retried here. An error is sent and the failure is counted.
                dispatchError("syncPlayer problems");

                tryToExit();
            }
        });
    }

    /**
     * Builds the success payload from the player's id, title, display name and icon URL. If an
     * exception is thrown while building it, an error result is sent instead, and that error does
     * not count toward exit.
     */
    private void dispatch(Player playerData)
    {
        try
        {
            Log.v(TAG, "dispatch - player:" + playerData);

            AndroidGameServicesV2Extension.dispatch(AndroidGameServicesV2Event.GAMES,
                    new JSONObject()
                            .put("action",AndroidGameServicesV2Actions.SIGN_IN)
                            .put("success",true)
                            .put
                                    (
                                            "data",
                                            new JSONObject()
                                                    .put("playerId", playerData.getPlayerId())
                                                    .put("title", playerData.getTitle())
                                                    .put("displayName", playerData.getDisplayName())
                                                    .put("iconImageUrl", playerData.getIconImageUrl())
                                    )
                            .toString()
            );
        }
        catch (Exception e)
        {
            dispatchError(e.getMessage());
        }
    }

    private void dispatchError(String message)
    {
        Log.e(TAG, "dispatchError - message:" + message);

        // Built by hand, with JSONObject.quote escaping the message. String.valueOf turns a null
        // message into the text null, so the payload carries "error":"null".
        AndroidGameServicesV2Extension.dispatch
                (
                    AndroidGameServicesV2Event.GAMES,
                    "{\"action\":\"" + AndroidGameServicesV2Actions.SIGN_IN + "\",\"success\":false,\"error\":" + JSONObject.quote(String.valueOf(message)) + "}"
                );
    }

    private void signInClient()
    {
        Intent intent = new Intent(AndroidGameServicesV2Extension.appContext, AndroidGameServicesV2UtilsActivity.class);
        // The helper activity is started from the application Context, which is not an Activity,
        // so startActivity needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AndroidGameServicesV2Extension.appContext.startActivity(intent);

        // Replaces the client stored by signIn with one bound to the activity current at this
        // point.
        gamesSignInClient = PlayGames.getGamesSignInClient(AndroidGameServicesV2Extension.extensionContext.getActivity());

        gamesSignInClient.signIn().addOnCompleteListener(task ->
        {
            // getResult() throws on a failed task, so only read it after success
            Log.v(TAG, "signInTask.isSuccessful:" + task.isSuccessful() +
                    ", signInTask.isAuthenticated:" + (task.isSuccessful() && task.getResult().isAuthenticated()));

            if (task.isSuccessful() && task.getResult().isAuthenticated())
            {
                syncPlayer();
            }
            else
            {
                // getException is wrapped in try so that an exception it raises is reported too.
                // When the task succeeded but the player is not authenticated, getException
                // returns null and the message ends in "Exception:null".
                Exception e = null;

                try {
                    e = task.getException();
                } catch (Exception ex)
                {
                    e = ex;
                }

                dispatchError("authentication problems - Exception:" +
                        (e !=  null ? e.getMessage() : "null")
                );

                tryToExit();
            }
        });
    }

    private void tryToExit()
    {
        exitTriesCount++;

        // On the fourth failure the count is 4, which is greater than 3, so System.exit(0) ends
        // the app process. Failures one to three only send the error.
        if (exitTriesCount > 3)
        {
            System.exit(0);
        }
    }
}
