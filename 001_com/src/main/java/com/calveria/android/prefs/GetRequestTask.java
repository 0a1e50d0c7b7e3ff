/*
 * Two request paths end here, depending on whether the task has recorded an error. Without an
 * error, the task's inherited device fields plus the stored path and params go to the owner's
 * sendRequest, and its result is returned. With an error, the request is not sent. The callback,
 * if any, gets a ShieldException built from the message, and call returns null.
 */
package com.calveria.android.prefs;

import com.calveria.android.ResultCallback;
import com.calveria.android.ShieldException;
import com.calveria.android.internal.ReportTask;

import java.util.Map;

/**
 * Forwards the request to the controller, unless the task has recorded an error;
 * in that case the callback receives the error instead.
 */
final class GetRequestTask extends ReportTask {
    /**
     * Its sendRequest performs the actual request; this class only decides whether to call it.
     */
    private ShieldControllerImpl owner;
    private ResultCallback callback;
    private String path;
    private Map params;

    GetRequestTask(ShieldControllerImpl owner, ResultCallback callback, String path, Map params) {
        super();
        this.owner = owner;
        this.callback = callback;
        this.path = path;
        this.params = params;
    }

    private static long[] keys = new long[]{1594804445L, 327001278L, 762706607L};

    @Override
    public final Object call() throws Exception {
        // Both null and empty count as no error, so a blank message still lets the request go out.
        if (errorMessage == null || errorMessage.isEmpty()) {
            return owner.sendRequest(deviceId, packageName, emulator, sdkVersion, path, params, callback);
        } else {
            // A null callback is allowed; the error is then dropped and only null is returned.
            if (callback != null) {
                callback.onFailure(ShieldException.fromThrowable(new Throwable(errorMessage)));
            }
            return null;
        }
    }
}
