/*
 * Registers a Play Games input-mapping provider when the extension's start function is called,
 * then reports the outcome back to the AIR side. call refreshes the shared extension context in
 * AndroidInputExtension, and then start posts a Runnable to the activity's UI thread, so call
 * returns before registration finishes. The Runnable stores the input mapping client in a static
 * field of AndroidInputExtension and gives it a CustomInputMapProvider. That provider builds key
 * and mouse bindings whose ids are InputEventIds ordinals. Success or failure is sent as a JSON
 * string under the INPUT event name.
 */
package com.zalmevio.air.android.input.functions;

import android.util.Log;
import android.view.KeyEvent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevio.air.android.input.AndroidInputExtension;
import com.zalmevio.air.android.input.actions.AndroidInputActions;
import com.zalmevio.air.android.input.events.AndroidInputEvent;
import com.google.android.libraries.play.games.inputmapping.Input;
import com.google.android.libraries.play.games.inputmapping.InputMappingProvider;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputAction;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputControls;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputGroup;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputMap;
import com.google.android.libraries.play.games.inputmapping.datamodel.MouseSettings;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;

/**
 * Keeps no state of its own; everything it sets lives in static fields of AndroidInputExtension.
 */
public class StartFunction implements FREFunction
{
    private static final String TAG = "AndroidInput";

    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        Log.v(TAG, "call");

        // Must come before start, because start reads extensionContext to reach the activity.
        AndroidInputExtension.updateContext(context);

        start();

        // The real result arrives later as a dispatched event, not as this return value.
        return null;
    }

    private void start()
    {
        Log.v(TAG, "start");

        // Client creation and provider registration run on the UI thread, after call has already
        // returned.
        AndroidInputExtension.extensionContext.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Stored in a static field, so later calls through AndroidInputExtension use
                    // this same client.
                    AndroidInputExtension.inputMappingClient =
                            Input.getInputMappingClient(AndroidInputExtension.extensionContext.getActivity());

                    InputMappingProvider inputMappingProvider = new CustomInputMapProvider();

                    AndroidInputExtension.inputMappingClient.setInputMappingProvider(inputMappingProvider);

                    // On success the payload carries the START action, success true, and a data
                    // object with started true.
                    AndroidInputExtension.dispatch(
                            AndroidInputEvent.INPUT,
                            new JSONObject()
                                    .put("action", AndroidInputActions.START)
                                    .put("success", true)
                                    .put("data", new JSONObject()
                                            .put("started", true)
                                    )
                                    .toString()
                    );
                }
                catch (Exception e)
                {
                    // String.valueOf logs "null" when the exception has no message.
                    Log.e(TAG, String.valueOf(e.getMessage()));

                    // The error payload is built by concatenation; JSONObject.quote escapes the
                    // message, so quotes or backslashes in it still yield valid JSON, and a null
                    // message becomes the string "null".
                    AndroidInputExtension.dispatch(
                            AndroidInputEvent.INPUT,
                            "{" +
                                    "\"action\":\"" +  AndroidInputActions.START + "\"," +
                                    "\"success\":" +  false + "," +
                                    "\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) +
                            "}"
                    );
                }
            }
        });
    }

    /**
     * The input mapping client calls this when it needs the bindings; each call builds a fresh
     * InputMap.
     */
    public static class CustomInputMapProvider implements InputMappingProvider
    {
        @Override
        public InputMap onProvideInputMap()
        {
            // Four actions share the label "Play" and are told apart only by id: space, enter,
            // numpad enter and down arrow each get their own InputEventIds ordinal.
            InputAction play0 = InputAction.create("Play",
                    InputEventIds.PLAY_0.ordinal(),
                    InputControls.create(
                            Collections.singletonList(KeyEvent.KEYCODE_SPACE),
                            Collections.<Integer>emptyList()
                    )
            );

            InputAction play1 = InputAction.create("Play",
                    InputEventIds.PLAY_1.ordinal(),
                    InputControls.create(
                            Collections.singletonList(KeyEvent.KEYCODE_ENTER),
                            Collections.<Integer>emptyList()
                    )
            );

            InputAction play2 = InputAction.create("Play",
                    InputEventIds.PLAY_2.ordinal(),
                    InputControls.create(
                            Collections.singletonList(KeyEvent.KEYCODE_NUMPAD_ENTER),
                            Collections.<Integer>emptyList()
                    )
            );

            InputAction play3 = InputAction.create("Play",
                    InputEventIds.PLAY_3.ordinal(),
                    InputControls.create(
                            Collections.singletonList(KeyEvent.KEYCODE_DPAD_DOWN),
                            Collections.<Integer>emptyList()
                    )
            );

            InputAction bet = InputAction.create("Bet",
                    InputEventIds.BET.ordinal(),
                    InputControls.create(
                            Collections.singletonList(KeyEvent.KEYCODE_DPAD_LEFT),
                            Collections.<Integer>emptyList()
                    )
            );

            InputAction shuffle = InputAction.create("Shuffle",
                    InputEventIds.SHUFFLE.ordinal(),
                    InputControls.create(
                            Collections.singletonList(KeyEvent.KEYCODE_DPAD_RIGHT),
                            Collections.<Integer>emptyList()
                    )
            );

            // Mouse-only control: no key codes, one mouse input code
            InputAction mouseAction = InputAction.create("Action", InputEventIds.MOUSE_ACTION.ordinal(),
                    InputControls.create(Collections.<Integer>emptyList(),
                            Collections.singletonList(10)));

            // This single group holds the four Play actions and the mouse action, and it is the
            // only group placed in the map.
            InputGroup gameGroup = InputGroup.create("Input", Arrays.asList(play0, play1, play2, play3, mouseAction));

            // The one group is wrapped in a list and paired with mouse settings created with both
            // flags set to true.
            return InputMap.create(
                    Arrays.asList(gameGroup),
                    MouseSettings.create(true, true));
        }
    }

    /**
     * Action ids come from ordinal(), so PLAY_0 is 0 and MOUSE_ACTION is 6. Inserting or
     * reordering constants shifts the id of every later action.
     */
    public enum InputEventIds
    {
        PLAY_0,
        PLAY_1,
        PLAY_2,
        PLAY_3,
        BET,
        SHUFFLE,
        MOUSE_ACTION
    }
}
