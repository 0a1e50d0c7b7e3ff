/*
 * Public contract for the controller. Every method returns void, so any result comes back only
 * through a ResultCallback argument. The get and post pairs differ in what they deliver.
 * getRequest and postRequest give a String. getForResult and postForResult give a Pair of
 * SecureSettings and JSONObject.
 */
package com.calveria.android.prefs;

import android.app.Activity;
import android.app.Application;
import android.util.Pair;

import com.calveria.android.ResultCallback;
import com.calveria.android.common.ShieldModule;
import com.calveria.android.config.SignatureListener;
import com.calveria.android.internal.SecureSettings;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

public interface ShieldController {
    void setToken(String token);
    void verify(ResultCallback<Boolean> callback, String token);
    void getRequest(String path, Map<String, String> params, ResultCallback<String> callback);
    void postForResult(String path, Map<String, String> params, ResultCallback<Pair<SecureSettings, JSONObject>> callback);
    void getForResult(String path, Map<String, String> params, ResultCallback<Pair<SecureSettings, JSONObject>> callback);
    void setConfig(SignatureListener listener);
    void postRequest(String path, Map<String, String> params, ResultCallback<String> callback);
    void checkStatus(ResultCallback<Boolean> callback);
    void init(Application application, ShieldModule module);
    void setEnabled(boolean enabled);
    /**
     * Takes the Activity weakly, which matches what LaunchTask stores and checks before fetching
     * module context.
     */
    void launch(WeakReference<Activity> reference, ShieldModule module, String text);
    void refresh();
    void start();
    void clear();
}
