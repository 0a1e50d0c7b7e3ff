// Stand-in for the AIR runtime's extension context (the host that loads these extensions; not served).
// The host gives each context a listener for its status events; the activity is the wrapper's.
package com.adobe.fre;

import android.app.Activity;

import com.adobe.air.AndroidActivityWrapper;

import java.util.Map;
import java.util.function.BiConsumer;

public abstract class FREContext {
    private BiConsumer<String, String> statusEventListener = (code, level) -> { };

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return AndroidActivityWrapper.GetAndroidActivityWrapper().getActivity();
    }

    public void dispatchStatusEventAsync(String code, String level) {
        statusEventListener.accept(code, level);
    }

    /** Host side: where this context's status events go. */
    public void setStatusEventListener(BiConsumer<String, String> listener) {
        statusEventListener = listener;
    }
}
