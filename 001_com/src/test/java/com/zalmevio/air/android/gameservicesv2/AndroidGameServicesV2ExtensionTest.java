/*
 * Tests the start, signIn and submitScore functions of the game services extension through
 * AirHost. setUp calls start before each test, so every test runs on a started SDK. The signed-in
 * player comes from the host property playgames.player, written as id:name. A missing property or
 * missing arguments must produce the exact error events.
 */
package com.zalmevio.air.android.gameservicesv2;

import static org.junit.Assert.assertNotNull;

import com.adobe.fre.FREObject;
import com.zalmevio.air.android.gameservicesv2.services.AndroidGameServicesV2UtilsActivity;
import com.zalmevio.runner.AirHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidGameServicesV2ExtensionTest {
    private static final String EVENT = "event GAMES_GameServicesV2Event ";
    private AirHost host;

    @Before
    public void setUp() throws Exception {
        host = new AirHost();
        host.load(AndroidGameServicesV2Extension.class.getName());
        host.call("start");
    }

    @Test
    public void startInitialisesTheSdk() throws Exception {
        assertNotNull(host.await(EVENT + "{\"action\":\"START_GameServicesV2Actions\",\"success\":true,\"data\":{\"started\":true}}", 0));
    }

    @Test
    public void signedInPlayerIsSentAndScoresAreSubmittedForThem() throws Exception {
        // Example: "p-42:Ana" splits at the colon into playerId p-42 and the display name after
        // it.
        AirHost.setProperty("playgames.player", "p-42:Ana");
        host.call("signIn");
        // Sign-in first launches the utils activity in a new task (0x10000000 is
        // Intent.FLAG_ACTIVITY_NEW_TASK), then reports the player.
        assertNotNull(host.await("started #Intent;launchFlags=0x10000000;component=air.com.pipastudios.release.praiabingo/"
                + AndroidGameServicesV2UtilsActivity.class.getName(), 0));
        assertNotNull(host.await(EVENT + "{\"action\":\"SIGN_IN_GameServicesV2Actions\",\"success\":true,"
                + "\"data\":{\"playerId\":\"p-42\",\"displayName\":\"Ana\"}}", 1));

        host.call("submitScore", FREObject.newObject("lb1"), FREObject.newObject(1200), FREObject.newObject("t"));
        // The score result carries the signed-in player's id, so sign-in has to come first.
        assertNotNull(host.await(EVENT + "{\"action\":\"SUBMIT_SCORE_GameServicesV2Actions\",\"success\":true,"
                + "\"data\":{\"playerId\":\"p-42\",\"leaderboardId\":\"lb1\"}}", 1));
    }

    @Test
    public void refusedSignInIsAnError() throws Exception {
        // A null property makes sign-in fail with the refusal text wrapped in the authentication
        // error.
        AirHost.setProperty("playgames.player", null);
        host.call("signIn");
        assertNotNull(host.await(EVENT + "{\"action\":\"SIGN_IN_GameServicesV2Actions\",\"success\":false,"
                + "\"error\":\"authentication problems - Exception:sign-in refused\"}", 1));
    }

    @Test
    public void submitScoreWithAMissingArgumentIsAnError() throws Exception {
        // The score and the third argument are missing, so submitScore fails.
        host.call("submitScore", FREObject.newObject("lb1"));
        assertNotNull(host.await(EVENT + "{\"action\":\"SUBMIT_SCORE_GameServicesV2Actions\",\"success\":false", 0));
    }
}
