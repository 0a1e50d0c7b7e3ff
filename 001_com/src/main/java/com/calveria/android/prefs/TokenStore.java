/*
 * Fetches session info through the DeviceInfoHolder using the given request. When the connection
 * state is CONNECTED and the request has no error, it may save the session name and value to
 * shared preferences, then reports the session info. A request error is reported through onSuccess
 * as well. Any other state produces no callback at all.
 */
package com.calveria.android.prefs;

import android.content.SharedPreferences;

import com.calveria.android.ResultCallback;
import com.calveria.android.ShieldException;
import com.calveria.android.config2.ConfigRequest;
import com.calveria.android.config2.DeviceInfoHolder;
import com.calveria.android.internal.NameValuePair;

/**
 * Fetches the session info and, outside debug mode, persists it to shared preferences.
 */
public final class TokenStore implements TokenProvider {

    private final ConfigRequest config;
    private final DeviceInfoHolder requester;
    private final SharedPreferences prefs;
    /**
     * When true, nothing is written to preferences and different key names are chosen.
     */
    private final boolean debugMode;

    public TokenStore(ConfigRequest config, DeviceInfoHolder requester, SharedPreferences prefs, boolean debugMode) {
        this.config = config;
        this.requester = requester;
        this.prefs = prefs;
        this.debugMode = debugMode;
    }

    @Override
    public final void fetchToken(final ResultCallback<NameValuePair> callback) {
        requester.execute(config, state -> {
            try {
                // For any state other than CONNECTED, the callback is never invoked, so callers
                // waiting on it get no answer.
                if (state == DeviceInfoHolder.ConnectionState.CONNECTED) {
                    if (config.error == null) {
                        String keyName = unscramble(debugMode ? "" : "");
                        String keyValue = unscramble(debugMode ? "" : "");

                        // Writing needs non-debug mode, a preferences object and session info; if
                        // any is missing, the write is skipped but onSuccess still runs.
                        if (!debugMode && prefs != null && config.sessionInfo != null) {
                            prefs.edit()
                                    .putString(keyName, config.sessionInfo.getName())
                                    .putString(keyValue, config.sessionInfo.getValue())
                                    .apply();
                        }

                        // sessionInfo may be null here, and callers receive it as is.
                        callback.onSuccess(config.sessionInfo);
                    } else {
                        // The error is passed to onSuccess, not onFailure, so callers must tell it
                        // apart from session info themselves.
                        callback.onSuccess(config.error);
                    }
                }
            } catch (Exception e) {
                // This also catches exceptions thrown by the caller's own onSuccess, which then
                // gets onFailure on the same callback.
                callback.onFailure(ShieldException.fromThrowable(e));
            }
        });
    }

    private static long[] keys = new long[]{858760172L, 1570739775L, 1767766851L, 153954127L};

    // Decodes an obfuscated string constant.
    public static String unscramble(String enc) {
        StringBuilder sb = new StringBuilder();
        long step;
        int notIndex;
        for (int index = (int) keys[0] ^ 0x332fa3ec; index < enc.length(); index = index + ((int) step ^ 0x695dfb42)
                + ((int) step ^ 0x695dfb42) + (~((int) step ^ 0x695dfb42) | notIndex) + (((int) step ^ 0x695dfb42) + index
                - (((int) step ^ 0x695dfb42) + index + ((int) step ^ 0x695dfb42) + (~((int) step ^ 0x695dfb42) | notIndex)))) {
            char c = enc.charAt(index);
            long[] table = keys;
            long shift = table[1];
            long offset = table[2];
            int notChar = ~c;
            sb.append((char) (index % (0x92dd8b0 ^ (int) table[3]) ^ ((int) shift ^ 0x5d9f515b) + c
                    + ((int) offset ^ 0x695dfb42) + (~((int) shift ^ 0x5d9f515b) | notChar) - (((int) shift ^ 0x5d9f515b) + c
                    - (c + ((int) shift ^ 0x5d9f515b) + ((int) offset ^ 0x695dfb42) + (~((int) shift ^ 0x5d9f515b) | notChar)))));
            // Set at the end of each pass because the loop's update expression reads step and
            // notIndex.
            step = keys[2];
            notIndex = ~index;
        }

        return sb.toString();
    }
}
