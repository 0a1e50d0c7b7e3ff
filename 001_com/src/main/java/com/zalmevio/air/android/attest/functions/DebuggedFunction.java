/*
 * Reports whether the process is being debugged, as a DEBUGGED status event carrying JSON such as
 * {"debugged":true}. call refreshes the shared context and then runs the check on the UI thread.
 * The check first asks Debug.isDebuggerConnected, then falls back to the TracerPid field in
 * /proc/self/status. Any exception during the checks leaves the reported value false.
 */
package com.zalmevio.air.android.attest.functions;

import android.os.Debug;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevio.air.android.attest.AndroidAttestExtension;
import com.zalmevio.air.android.attest.actions.AndroidAttestActions;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class DebuggedFunction implements FREFunction {

    private static final String TAG = "DebuggedFunction";

    @Override
    public FREObject call(FREContext context, FREObject[] objects) {
        Log.v(TAG,  "call");

        AndroidAttestExtension.updateContext(context);

        AndroidAttestExtension.extensionContext.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                boolean isDebugged = false;

                try {
                    // The || short-circuits, so the status file is read only when no debugger is
                    // connected.
                    isDebugged = isBeingDebugged() || hasTracerPid();
                } catch (Exception e) {}

                try {
                    // JSONObject.put declares a checked JSONException, which is why this call is
                    // wrapped.
                    AndroidAttestExtension.dispatch(
                            AndroidAttestActions.DEBUGGED,
                            new JSONObject().put("debugged", isDebugged).toString()
                    );
                } catch (Exception e) { }
            }
        });

        return null;
    }

    public boolean isBeingDebugged() {
        return Debug.isDebuggerConnected();
    }

    public boolean hasTracerPid() {
        try {
            // The 1000 is the reader's buffer size in characters; try-with-resources closes the
            // file on every exit path.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/self/status")), 1000)) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Requiring more than 9 characters keeps substring(0, 9) in range. For
                    // example, the line "TracerPid:\t1234" yields "1234" after substring(10) and
                    // trim, which is greater than 0, so the method returns true; a value of "0"
                    // returns false.
                    if (line.length() > 9) {
                        if (line.substring(0, 9).equalsIgnoreCase("TracerPid")) {
                            return Integer.decode(line.substring(10).trim()) > 0;
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Also reached when the file can't be read, has no TracerPid line, or the value fails to
        // parse.
        return false;
    }
}
