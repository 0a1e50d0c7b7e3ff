/*
 * Calls the attest and debugged functions through AirHost and waits for the exact JSON event each
 * one sends. attest takes an internet flag, a read-external-storage flag and a package name. Its
 * event reports an overall passed value plus one result per check, so a failure shows which check
 * caused it.
 */
package com.zalmevio.air.android.attest;

import static org.junit.Assert.assertNotNull;

import com.adobe.fre.FREObject;
import com.zalmevio.runner.AirHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidAttestExtensionTest {
    private AirHost host;

    @Before
    public void setUp() throws Exception {
        host = new AirHost();
        host.load(AndroidAttestExtension.class.getName());
    }

    private void attest(boolean internet, boolean readExternalStorage, String airPackageName) throws Exception {
        host.call("attest", FREObject.newObject(internet), FREObject.newObject(readExternalStorage), FREObject.newObject(airPackageName));
    }

    @Test
    public void attestPassesTheAppAsItIs() throws Exception {
        // Internet true, storage false and the app's own package make all three checks pass.
        attest(true, false, "air.com.pipastudios.release.praiabingo");
        assertNotNull(host.await("event ATTEST_AndroidAttestActions {\"passed\":true,\"checks\":{\"packageName\":true,\"internetPermission\":true,\"readExternalStoragePermission\":true}}", 1));
    }

    @Test
    public void attestNamesEachCheckThatFails() throws Exception {
        // Switching storage to true and using another package fails exactly those two checks while
        // internet still passes, and passed turns false.
        attest(true, true, "air.com.other.game");
        assertNotNull(host.await("event ATTEST_AndroidAttestActions {\"passed\":false,\"checks\":{\"packageName\":false,\"internetPermission\":true,\"readExternalStoragePermission\":false}}", 1));
    }

    @Test
    public void debuggedIsFalseOnTheDevice() throws Exception {
        host.call("debugged");
        // In this test runtime the debugged result is false.
        assertNotNull(host.await("event DEBUGGED_AndroidAttestActions {\"debugged\":false}", 1));
    }
}
