/*
 * Submits a score to a Play Games leaderboard and reports the outcome as a SUBMIT_SCORE result
 * under the games event. The call reads the leaderboard id, score and tag from its three
 * arguments. Then, on the UI thread, it calls submitScoreImmediate and sends either success with
 * the player and leaderboard ids, or failure with an error message. Errors are caught at three
 * points: reading the arguments, setting up the submission on the UI thread, and the task result.
 */
package com.zalmevio.air.android.gameservicesv2.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevio.air.android.gameservicesv2.AndroidGameServicesV2Extension;
import com.zalmevio.air.android.gameservicesv2.actions.AndroidGameServicesV2Actions;
import com.zalmevio.air.android.gameservicesv2.events.AndroidGameServicesV2Event;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;

import org.json.JSONObject;

public class SubmitScoreFunction implements FREFunction
{
    private final static String TAG = "AndroidGameServicesV2";

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects)
    {
        Log.v(TAG, "call");

        AndroidGameServicesV2Extension.updateContext(freContext);

        try
        {
            // Arguments are read in the order id, score, tag, and the score is read as a 32-bit
            // int. Fewer than three arguments, a null element or a wrong type throws here, and
            // that exception becomes a failure result instead of reaching the runtime.
            submitScore
                    (
                        freObjects[0].getAsString(),
                        freObjects[1].getAsInt(),
                        freObjects[2].getAsString()
                    );
        }
        catch (Exception e)
        {
            Log.e(TAG, "error: " + e.getMessage(), e);

            AndroidGameServicesV2Extension.dispatch(AndroidGameServicesV2Event.GAMES,
                    "{\"action\":\"" + AndroidGameServicesV2Actions.SUBMIT_SCORE + "\",\"success\":false,\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}"
            );
        }

        return null;
    }

    private void submitScore(String id, int value, String tag)
    {
        Log.v(TAG, "submitScore - id:" + id + ", value:" + value + ", tag:" + tag);

        AndroidGameServicesV2Extension.extensionContext.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    LeaderboardsClient leaderboardsClient = PlayGames.getLeaderboardsClient(
                            AndroidGameServicesV2Extension.extensionContext.getActivity()
                    );

                    leaderboardsClient.submitScoreImmediate(id,value, tag)
                            .addOnCompleteListener(task ->
                    {
                        // A failed task that carries no exception gets the fixed message "submit
                        // score error.".
                        if (!task.isSuccessful())
                        {
                            AndroidGameServicesV2Extension.dispatch(AndroidGameServicesV2Event.GAMES,
                                    "{\"action\":\"" + AndroidGameServicesV2Actions.SUBMIT_SCORE + "\",\"success\":false,\"error\":" +
                                            JSONObject.quote(String.valueOf(task.getException() != null ? task.getException().getMessage() : "submit score error.")) + "}"
                            );
                        }
                        else
                        {
                            // Reached only after success. The payload echoes the player id and
                            // leaderboard id from the submission data, not the submitted score.
                            ScoreSubmissionData result = task.getResult();

                            try
                            {
                                AndroidGameServicesV2Extension.dispatch(AndroidGameServicesV2Event.GAMES,
                                        new JSONObject()
                                                .put("action", AndroidGameServicesV2Actions.SUBMIT_SCORE)
                                                .put("success", true)
                                                .put("data", new JSONObject().put("playerId", result.getPlayerId()).put("leaderboardId", result.getLeaderboardId()))
                                                .toString()
                                );
                            }
                            catch (Exception e)
                            {
                                // An exception here is only printed to the stack trace. No status
                                // event is sent, so ActionScript receives no result for this
                                // submission.
                                e.printStackTrace();
                            }
                        }
                    });
                }
                catch (Exception e)
                {
                    // Catches exceptions thrown while creating the client or registering the
                    // listener, and reports them as failure results.
                    Log.e(TAG, String.valueOf(e.getMessage()));

                    AndroidGameServicesV2Extension.dispatch(AndroidGameServicesV2Event.GAMES,
                            "{\"action\":\"" + AndroidGameServicesV2Actions.SUBMIT_SCORE + "\",\"success\":false,\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}"
                    );
                }
            }
        });
    }
}
