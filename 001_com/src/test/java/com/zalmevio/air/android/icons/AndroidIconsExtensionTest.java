/*
 * Checks that change picks a launcher alias but only applies it when the host reports that the app
 * went to the background. Alias states are read from Robolectric's package manager, where DEFAULT
 * means the state was never set. An unknown icon name must leave every alias as it was, and a
 * missing argument must yield an error event.
 */
package com.zalmevio.air.android.icons;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.adobe.fre.FREObject;
import com.zalmevio.runner.AirHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidIconsExtensionTest {
    private static final String APP = "air.com.pipastudios.release.praiabingo";
    private AirHost host;
    private PackageManager pm;

    @Before
    public void setUp() throws Exception {
        host = new AirHost();
        host.load(AndroidIconsExtension.class.getName());
        pm = RuntimeEnvironment.getApplication().getPackageManager();
    }

    private int state(String alias) {
        // Alias components are named as the package name, a dot and the alias, for example APP +
        // ".gold".
        return pm.getComponentEnabledSetting(new ComponentName(APP, APP + "." + alias));
    }

    @Test
    public void changeSwitchesTheLauncherAliasWhenTheAppGoesToTheBackground() throws Exception {
        host.call("change", FREObject.newObject("gold"));
        assertNotNull(host.await("event ICONS_IconsEvent {\"action\":\"CHANGE_IconsActions\",\"success\":true,\"data\":{\"icon\":\"gold\"}}", 0));
        // Right after change the alias is still untouched, because the switch waits for the
        // background command.
        assertEquals(COMPONENT_ENABLED_STATE_DEFAULT, state("gold"));

        host.command("background");
        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, state("gold"));
        // On background the chosen alias is enabled and the default one disabled.
        assertEquals(COMPONENT_ENABLED_STATE_DISABLED, state("default"));
    }

    @Test
    public void changeWithoutAnIconIsAnError() throws Exception {
        host.call("change");
        // With no icon argument, change fails.
        assertNotNull(host.await("event ICONS_IconsEvent {\"action\":\"CHANGE_IconsActions\",\"success\":false,\"error\":", 0));
    }

    @Test
    public void anIconWithoutAnAliasLeavesTheLauncherAsItIs() throws Exception {
        host.call("change", FREObject.newObject("silver"));
        host.command("background");
        // silver has no alias, so after background both default and gold keep their unset state
        // and default is not disabled.
        assertEquals(COMPONENT_ENABLED_STATE_DEFAULT, state("default"));
        assertEquals(COMPONENT_ENABLED_STATE_DEFAULT, state("gold"));
    }
}
