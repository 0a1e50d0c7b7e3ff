/*
 * Does the same work as GetRequestTask, with an identical body. If no error is recorded, the
 * owner's sendRequest gets the inherited device fields, path, params and callback, and its result
 * is returned. If an error is recorded, the callback, when present, gets a ShieldException built
 * from the message, and call returns null.
 */
package com.calveria.android.prefs;

import com.calveria.android.ResultCallback;
import com.calveria.android.ShieldException;
import com.calveria.android.internal.ReportTask;

import java.util.Map;

final class PostRequestTask extends ReportTask {
    private ShieldControllerImpl owner;
    private ResultCallback callback;
    private String path;
    private Map params;

    PostRequestTask(ShieldControllerImpl owner, ResultCallback callback, String path, Map params) {
        super();
        this.owner = owner;
        this.callback = callback;
        this.path = path;
        this.params = params;
    }

    private static long[] keys = new long[]{1045497007L, 1424492634L, 962032961L};

    @Override
    public final Object call() throws Exception {
        // A null or empty errorMessage both mean the request proceeds.
        if (errorMessage == null || errorMessage.isEmpty()) {
            return owner.sendRequest(deviceId, packageName, emulator, sdkVersion, path, params, callback);
        } else {
            if (callback != null) {
                callback.onFailure(ShieldException.fromThrowable(new Throwable(errorMessage)));
            }
            return null;
        }
    }
}
