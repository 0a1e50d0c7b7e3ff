/*
 * Adapts the result of a settings or session lookup into one run of a ReportTask. On success with
 * a complete Pair, it logs the first element. It then applies the snapshot's config to the owner,
 * caches its settings under the owner's id and copies both elements into the task. In every case
 * it then runs the task. On failure, or if any step throws, it stores an error message on the task
 * before running it. Tasks such as the request tasks then report that message to their own
 * callback instead of sending.
 */
package com.calveria.android.prefs;

import android.util.Pair;

import com.calveria.android.ResultCallback;
import com.calveria.android.ShieldException;
import com.calveria.android.internal.NameValuePair;
import com.calveria.android.internal.ReportTask;
import com.calveria.android.internal.SettingsSnapshot;
import com.calveria.android.internal.ShieldLogger;

final class ResultHandler implements ResultCallback {
    private ShieldControllerImpl owner;
    /**
     * Run exactly once per handled result on the normal path, or a second time after setting
     * errorMessage if the first run throws.
     */
    private ReportTask reportTask;

    ResultHandler(ShieldControllerImpl owner, ReportTask reportTask) {
        this.owner = owner;
        this.reportTask = reportTask;
    }

    private static long[] keys = new long[]{1399306157L, 295551620L, 1043787018L, 497972263L};

    // Decodes an obfuscated string constant.
    public static String unscramble(String enc) {
        StringBuilder sb = new StringBuilder();
        long step;
        int notIndex;
        for (int index = (int) keys[0] ^ 0x5367b7ad; index < enc.length(); index = index + ((int) step ^ 0x3e36ed0b)
                + ((int) step ^ 0x3e36ed0b) + (~((int) step ^ 0x3e36ed0b) | notIndex) + (((int) step ^ 0x3e36ed0b) + index
                - (((int) step ^ 0x3e36ed0b) + index + ((int) step ^ 0x3e36ed0b) + (~((int) step ^ 0x3e36ed0b) | notIndex)))) {
            char c = enc.charAt(index);
            long[] table = keys;
            long shift = table[1];
            long offset = table[2];
            int notChar = ~c;
            sb.append((char) (index % (0x1dae8bd8 ^ (int) table[3]) ^ ((int) shift ^ 0x119d4a49) + c
                    + ((int) offset ^ 0x3e36ed0b) + (~((int) shift ^ 0x119d4a49) | notChar) - (((int) shift ^ 0x119d4a49) + c
                    - (c + ((int) shift ^ 0x119d4a49) + ((int) offset ^ 0x3e36ed0b) + (~((int) shift ^ 0x119d4a49) | notChar)))));
            step = keys[2];
            notIndex = ~index;
        }

        return sb.toString();
    }

    @Override
    public final void onSuccess(Object value) {
        // The cast happens before the try, so a value that is not a Pair throws straight to the
        // caller and skips the error path.
        Pair pair = (Pair) value;
        try {
            // A null pair, or one with a null element, skips config, caching and copying, but the
            // task still runs with whatever state it already had.
            if (pair != null && pair.first != null && pair.second != null) {
                ShieldLogger.getDefault().logDebug(unscramble("") + pair.first, new Object[0]);
                owner.applyConfig(((SettingsSnapshot) pair.second).getConfig());
                // Settings are cached under the owner's current id, so a later result for the same
                // id replaces the earlier entry.
                owner.settingsCache.put(owner.id.getValue(), ((SettingsSnapshot) pair.second).getSettings());
                reportTask.copyFrom((NameValuePair) pair.first, (SettingsSnapshot) pair.second);
            }
            reportTask.call();
        } catch (Exception e) {
            ShieldLogger.getDefault().logDebug(unscramble("") + e.getLocalizedMessage(), new Object[0]);
            // Recording the message makes the second call below take the task's error branch,
            // where that branch exists.
            reportTask.errorMessage = e.getLocalizedMessage();
            try {
                reportTask.call();
            } catch (Exception ignored) {

            }
        }
    }

    @Override
    public final void onFailure(ShieldException shieldException) {
        try {
            String error = unscramble("");
            if (shieldException != null) {
                // The error combines the exception's code and message around a separator; with a
                // null exception the default string is kept.
                error = shieldException.errorCode + unscramble("") + shieldException.message;
                ShieldLogger.getDefault().logDebug(unscramble("") + shieldException.getLocalizedMessage(), new Object[0]);
            }
            reportTask.errorMessage = error;
            // Any exception from the task here is ignored, so the failure cannot reach this
            // callback's caller.
            reportTask.call();
        } catch (Exception ignored) {

        }
    }
}
