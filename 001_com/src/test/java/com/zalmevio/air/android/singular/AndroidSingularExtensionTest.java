/*
 * Checks the attribution extension's calls through the host, each answered by an event whose
 * action names the call. Arguments are written as a JSON array and turned into FRE arguments by
 * AirHost.toArgs, so one line can mix strings, numbers and booleans. Most tests call init first;
 * uninstall registration and the missing-argument test do not.
 */
package com.zalmevio.air.android.singular;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.Uri;

import com.zalmevio.runner.AirHost;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidSingularExtensionTest {
    /**
     * Every expected line starts with this prefix and the action name, and tests append the rest
     * of the JSON they expect.
     */
    private static final String EVENT = "event SINGULAR_SingularEvent {\"action\":\"";
    private AirHost host;

    @Before
    public void setUp() throws Exception {
        host = new AirHost();
        host.load(AndroidSingularExtension.class.getName());
    }

    private void call(String name, String args) throws Exception {
        host.call(name, AirHost.toArgs(new JSONArray(args)));
    }

    private void init() throws Exception {
        // The fourth argument is the string "null", not a JSON null.
        call("singularInit", "[\"key\", \"secret\", \"user-1\", \"null\", 3, false]");
    }

    @Test
    public void initStartsAndHandsOnTheLaunchLink() throws Exception {
        // The launch intent carries a link whose _dl parameter is URL encoded; the INIT_LINK event
        // must hold it decoded as deeplink and _p as passthrough, with isDeferred false.
        host.activity.setIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://x.sng.link/A/b?_dl=bingo%3A%2F%2Froom%2F7&_p=promo")));
        init();
        assertNotNull(host.await(EVENT + "INIT_SingularActions\",\"success\":true,\"data\":{\"initiated\":true}}", 1));
        // The deeplink appears with each slash escaped, as org.json writes it.
        assertNotNull(host.await(EVENT + "INIT_LINK_SingularActions\",\"success\":true,\"data\":"
                + "{\"deeplink\":\"bingo:\\/\\/room\\/7\",\"passthrough\":\"promo\",\"isDeferred\":false}}", 1));
    }

    @Test
    public void sessionIdComesAfterInit() throws Exception {
        init();
        call("singularGetSessionId", "[]");
        // Only a leading 1 of the session id is matched; the rest of the value is not checked.
        assertNotNull(host.await(EVENT + "GET_SESSION_ID_SingularActions\",\"success\":true,\"data\":{\"sessionId\":\"1", 1));
    }

    @Test
    public void trackSendsTheAttributes() throws Exception {
        init();
        // The third argument is a JSON string, and the event returns it parsed as the payload
        // object.
        call("singularTrack", "[\"t1\", \"level_up\", \"{\\\"level\\\":5}\"]");
        assertNotNull(host.await(EVENT + "TRACK_SingularActions\",\"success\":true,\"data\":"
                + "{\"id\":\"t1\",\"sent\":true,\"key\":\"level_up\",\"payload\":{\"level\":5}}}", 1));
    }

    @Test
    public void customRevenueIsSent() throws Exception {
        init();
        // Nine arguments are passed; only the id and the sent flag of the answer are checked.
        call("singularCustomRevenue", "[\"r1\", \"buy\", \"BRL\", 4.99, \"sku\", \"coins\", \"shop\", 2, 2.5]");
        assertNotNull(host.await(EVENT + "CUSTOM_REVENUE_SingularActions\",\"success\":true,\"data\":{\"id\":\"r1\",\"sent\":true", 1));
    }

    @Test
    public void uninstallTokenIsRegistered() throws Exception {
        call("singularRegisterUninstall", "[\"u1\", \"fcm-token\"]");
        assertNotNull(host.await(EVENT + "REGISTER_UNINSTALL_SingularActions\",\"success\":true,\"data\":"
                + "{\"id\":\"u1\",\"registered\":true,\"token\":\"fcm-token\"}}", 1));
    }

    @Test
    public void missingArgumentGivesThatCallsErrorEvent() throws Exception {
        // Each call gets too few arguments and must still answer with its own failure event; track
        // and custom revenue echo the id, custom revenue also the key, with sent false.
        call("singularInit", "[\"key\"]");
        call("singularTrack", "[\"t1\"]");
        call("singularCustomRevenue", "[\"r1\", \"buy\"]");
        assertNotNull(host.await(EVENT + "INIT_SingularActions\",\"success\":false", 1));
        assertNotNull(host.await(EVENT + "TRACK_SingularActions\",\"success\":false,\"data\":{\"id\":\"t1\",\"sent\":false}", 1));
        assertNotNull(host.await(EVENT + "CUSTOM_REVENUE_SingularActions\",\"success\":false,\"data\":{\"id\":\"r1\",\"sent\":false,\"key\":\"buy\"}", 1));
    }
}
