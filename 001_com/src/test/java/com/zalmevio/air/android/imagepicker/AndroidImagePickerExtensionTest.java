/*
 * Drives the image picker extension through the host. A pick call with a JSON list of size
 * requests must start an Android chooser, and after an image file is handed back the extension
 * must send one event holding a Base64 image for each request. A request that is not JSON must
 * fail at once with an open error.
 */
package com.zalmevio.air.android.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.adobe.fre.FREObject;
import com.zalmevio.runner.AirHost;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidImagePickerExtensionTest {
    /**
     * Each event line from the extension begins with this prefix and the JSON payload follows it,
     * which is why the test cuts the prefix off by its length before parsing.
     */
    private static final String EVENT = "event IMAGE_PICKER_ImagePickerEvent ";
    private AirHost host;

    @Before
    public void setUp() throws Exception {
        host = new AirHost();
        host.load(AndroidImagePickerExtension.class.getName());
    }

    /**
     * Each data entry maps the request id to Base64 text without line breaks; turning it back into
     * a Bitmap lets the test check pixel sizes rather than bytes.
     */
    private static Bitmap decode(JSONObject result, String id) throws Exception {
        byte[] bytes = Base64.decode(result.getString(id), Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void pickedImageComesBackOnceForEachRequestedSize() throws Exception {
        host.call("pick", FREObject.newObject("[{\"id\":\"small\",\"size\":32,\"format\":\"jpg\",\"quality\":80},"
                + "{\"id\":\"big\",\"size\":64,\"format\":\"png\",\"quality\":100}]"));
        // The request list is valid JSON, so the extension starts a chooser intent instead of
        // sending an error event.
        assertNotNull(host.await("started #Intent;action=android.intent.action.CHOOSER", 0));
        host.pickImage(new File(getClass().getResource("/picked.png").toURI()).getPath());

        JSONObject event = new JSONObject(host.await(EVENT, 2).substring(EVENT.length()));
        assertEquals(true, event.getBoolean("success"));
        JSONArray data = event.getJSONArray("data");
        // Largest request first; each one a square of its size.
        assertEquals(64, decode(data.getJSONObject(0), "big").getWidth());
        assertEquals(64, decode(data.getJSONObject(0), "big").getHeight());
        assertEquals(32, decode(data.getJSONObject(1), "small").getHeight());
    }

    @Test
    public void requestsThatAreNotJsonAreAnOpenError() throws Exception {
        host.call("pick", FREObject.newObject("not json"));
        // Parsing fails before any chooser opens, so the failure event with the OPEN action and
        // success false is expected right away.
        assertNotNull(host.await(EVENT + "{\"action\":\"OPEN_ImagePickerActions\",\"success\":false", 0));
    }
}
