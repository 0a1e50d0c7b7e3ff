/*
 * Checks the single load function: once the extension is loaded into AirHost and load is called
 * with no arguments, the exact success event with loaded true must appear.
 */
package com.zalmevio.air.android.dependencies;

import static org.junit.Assert.assertNotNull;

import com.zalmevio.runner.AirHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidDependenciesExtensionTest {
    @Test
    public void loadReportsLoaded() throws Exception {
        AirHost host = new AirHost();
        host.load(AndroidDependenciesExtension.class.getName());
        host.call("load");
        assertNotNull(host.await("event DEPENDENCIES_AndroidDependenciesEvent "
                + "{\"action\":\"LOAD_AndroidDependenciesActions\",\"success\":true,\"data\":{\"loaded\":true}}", 1));
    }
}
