/*
 * Checks the ad extension's rewarded video and interstitial flows through the host. setUp
 * initializes it with an app key and user id wrapped in a nested FREArray. events() collects the
 * event codes printed since it last ran and clears the lines, so each test first drains earlier
 * events and then compares exact sequences.
 */
package com.zalmevio.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;
import com.zalmevio.runner.AirHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdSupportExtensionTest {
    private AirHost host;

    @Before
    public void setUp() throws Exception {
        host = new AirHost();
        host.load(AdSupportExtension.class.getName());
        host.call("initialize", new FREArray(new FREArray(FREObject.newObject("app-key"), FREObject.newObject("user-1"))));
    }

    /** The event codes printed since the last call to this. */
    private List<String> events() {
        List<String> codes = new ArrayList<>();
        for (String line : host.lines) {
            // substring(6) drops the six characters of "event ".
            if (line.startsWith("event ")) codes.add(line.substring(6).trim());
        }
        host.lines.clear();
        return codes;
    }

    @Test
    public void initializeMakesAVideoAvailable() throws Exception {
        assertEquals(List.of("r_loadSuccess"), events());
        // hasVideo returns a Boolean straight from the call, not through an event.
        assertEquals(true, host.call("hasVideo"));
    }

    @Test
    public void showVideoRewards() throws Exception {
        // Drains the load event from setUp so only the show sequence is compared.
        events();
        host.call("showVideo");
        assertEquals(List.of("r_started", "r_completedReward", "r_closed"), events());
    }

    @Test
    public void loadedInterstitialShows() throws Exception {
        events();
        host.call("loadInterstitial");
        assertEquals(List.of("i_ready"), events());
        assertEquals(true, host.call("hasInterstitial"));
        host.call("showInterstitial", FREObject.newObject("main"));
        assertEquals(List.of("i_opened", "i_showSucceeded", "i_closed"), events());
    }

    @Test
    public void showInterstitialBeforeLoadFails() throws Exception {
        events();
        // Without loadInterstitial nothing is ready, so showing yields the single event
        // i_showFailed.
        assertEquals(false, host.call("hasInterstitial"));
        host.call("showInterstitial", FREObject.newObject("main"));
        assertEquals(List.of("i_showFailed"), events());
    }
}
