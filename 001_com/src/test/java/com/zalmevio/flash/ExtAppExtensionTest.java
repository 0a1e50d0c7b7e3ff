/*
 * Tests ExtAppExtension through AirHost on a Robolectric device. Each test starts with Telegram
 * and the WhatsApp business package installed and a freshly loaded extension. It then calls
 * functions by name with string arguments and checks both the plain values returned and the
 * "started" lines the host prints for launched activities.
 */
package com.zalmevio.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.adobe.fre.FREObject;
import com.zalmevio.runner.AirHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtAppExtensionTest {
    private AirHost host;

    @Before
    public void setUp() throws Exception {
        host = new AirHost();
        host.installPackage("org.telegram.messenger");
        host.installPackage("com.whatsapp.w4b");
        host.load(ExtAppExtension.class.getName());
    }

    /**
     * Wraps each string as an FREObject, as AIR would pass it, so no arguments give an empty
     * array. The result is whatever AirHost.call unwrapped, after it has already printed the
     * return line and any started activities.
     */
    private Object call(String name, String... args) throws Exception {
        FREObject[] values = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) values[i] = FREObject.newObject(args[i]);
        return host.call(name, values);
    }

    @Test
    public void installedAppsAreSeen() throws Exception {
        assertEquals(true, call("isTelegramInstalled"));
        assertEquals(true, call("isWhatsAppInstalled"));
        assertEquals(false, call("isSkypeInstalled"));
        assertEquals(false, call("isFacebookMessengerInstalled"));
    }

    @Test
    public void openStartsTheInstalledAppOnly() throws Exception {
        assertEquals(true, call("openTelegram", "someone"));
        // With 0 seconds, await makes one pass, so call must already have printed the launch. The
        // expected text is Intent.toUri(0) of a view intent carrying FLAG_ACTIVITY_NEW_TASK
        // (0x10000000) and aimed at the Telegram package.
        assertNotNull(host.await("started http://telegram.me/someone#Intent;launchFlags=0x10000000;package=org.telegram.messenger;end", 0));
        // Only the business app is installed, and openWhatsApp targets the standard one.
        assertEquals(false, call("openWhatsAppWithMessage", "+55 (11) 9999-0000", "hi"));
        assertEquals(false, call("openSkype", "someone"));
        // No api.whatsapp.com launch may have been printed, which shows the refused WhatsApp call
        // started nothing.
        assertNull(host.await("started https://api.whatsapp.com", 0));
    }

    @Test
    public void whatsAppMessageGoesIntoTheLinkEncoded() throws Exception {
        host.installPackage("com.whatsapp");
        host.load(ExtAppExtension.class.getName()); // the installed apps are read when the context is made
        assertEquals(true, call("openWhatsAppWithMessage", "+55 (11) 9999-0000", "order #12 & 50% off"));
        // The phone number loses its spaces, parentheses and dash but keeps the plus sign. The
        // text is percent-encoded: space becomes %20, # becomes %23, & becomes %26 and % becomes
        // %25.
        assertNotNull(host.await("started https://api.whatsapp.com/send?phone=+551199990000&text=order%20%2312%20%26%2050%25%20off#Intent;", 0));
    }

    @Test
    public void goToMarketStartsTheStoreForAKnownChannelOnly() throws Exception {
        // await returns the first line containing "started", so a launch caused by the unknown
        // channel NOPE would be the one matched and fail the check.
        call("goToMarket", "NOPE");
        call("goToMarket", "TLG");
        assertEquals("started market://details?id=org.telegram.messenger#Intent;launchFlags=0x10000000;end",
                host.await("started", 0));
    }
}
