/*
 * Checks that the input extension's start call reports success and registers an input map with the
 * Play Games input mapping client. It then reads that map back through the client's provider to
 * check the first group's label, its action count and some controls.
 */
package com.zalmevio.air.android.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.KeyEvent;

import com.google.android.libraries.play.games.inputmapping.Input;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputGroup;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputMap;
import com.zalmevio.runner.AirHost;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidInputExtensionTest {
    @Test
    public void startRegistersTheGamesInputMap() throws Exception {
        AirHost host = new AirHost();
        host.load(AndroidInputExtension.class.getName());
        host.call("start");
        assertNotNull(host.await("event INPUT_InputEvent {\"action\":\"START_InputActions\",\"success\":true,\"data\":{\"started\":true}}", 0));

        // The map is read from the client bound to the host's activity, so it shows what start
        // registered there.
        InputMap map = Input.getInputMappingClient(host.activity).getInputMappingProvider().onProvideInputMap();
        InputGroup group = map.inputGroups.get(0);
        assertEquals("Input", group.groupLabel);
        assertEquals(5, group.inputActions.size());
        assertEquals(Collections.singletonList(KeyEvent.KEYCODE_SPACE), group.inputActions.get(0).inputControls.keycodes);
        // The fourth action, at index 3, carries uniqueId 3, and the fifth is bound to mouse
        // action 10 rather than to a key.
        assertEquals(3, group.inputActions.get(3).uniqueId);
        assertEquals(Collections.singletonList(10), group.inputActions.get(4).inputControls.mouseActions);
    }
}
