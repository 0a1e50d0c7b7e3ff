/*
 * Builds a settings request that sends caller-supplied parameters as a single JSON string and
 * copies settings from the reply into a SecureSettings object. Callers set the endpoint,
 * parameters, token and version before the request is used, and getBody requires setParams to have
 * been called. The header map starts with one decoded entry and collects the inherited headers and
 * any added through addHeaders. handleResponse reads optional flag and timeout fields, keeps the
 * earlier values where a field is absent, and passes a non-matching status to handleEvent.
 */
package com.calveria.android.config2;

import com.calveria.android.ErrorReporter;
import com.calveria.android.ShieldException;
import com.calveria.android.internal.SecureSettings;
import com.calveria.android.internal.ShieldLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request that sends the given parameters and applies the settings returned in the response.
 */
public final class SettingsRequest extends BaseConfig {


    /**
     * Reused by every getBody call, which clears and refills it, so a map returned earlier changes
     * when getBody runs again.
     */
    private final HashMap<String, Object> resultMap = new HashMap<>();
    private final String secret;
    private final String siteId;
    private final String extra;
    private final String url;
    private String version;
    private String endpoint;
    private String token;
    private Map<String, Object> params;
    private SecureSettings settings;

    private final HashMap<String, String> headers = new HashMap<>();


    

    public SettingsRequest(String siteId, String url, String secret, String extra) {
        new JSONObject();
        this.secret = secret;
        this.siteId = siteId;
        this.url = url;
        
        this.headers.put(decode(""), decode(""));
        this.extra = extra;
    }
    @Override
    public HashMap<String, String> getHeaders() {
        // Merges into the shared map instead of copying it, so entries from the constructor and
        // addHeaders persist; where a key already exists, putAll replaces its value with the one
        // from buildHeaders.
        this.headers.putAll(buildHeaders(siteId, secret));
        return headers;
    }

    public void addHeaders(HashMap<String, String> items) {
        this.headers.putAll(items);
    }
    @Override
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public String getSiteId() {
        return siteId;
    }

    @Override
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String getEndpoint() {
        return this.endpoint;
    }




    @Override
    public Category getKind() {
        return Category.SETTINGS;
    }

    @Override
    public FailureType getPolicy() {
        return FailureType.DEFAULT;
    }

    @Override
    public Map<String, Object> getBody() {
        String result = decode("");
        try {
            JSONObject item = new JSONObject();
            // A null value is stored as JSONObject.NULL because JSONObject.put with null removes
            // the key instead of writing a null.
            for (Map.Entry<String, Object> entry : this.params.entrySet()) {
                if (entry.getValue() != null) {
                    item.put(entry.getKey(), entry.getValue());
                } else {
                    item.put(entry.getKey(), JSONObject.NULL);
                }
            }
            result = item.toString();
        } catch (Exception e ) {
            ErrorReporter.report(e, decode(""), new Object[0]);
        }
        resultMap.clear();
        // The whole parameter set travels as one string value under one key; for example, params
        // {a=1, b=null} become the string {"a":1,"b":null}.
        resultMap.put(decode(""), result);
        return resultMap;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public void handleEvent(ShieldException exception) {
        if (exception.errorType == ShieldException.ErrorCode.API_ERROR) {
            // API errors also report the details field alongside the message.
            ErrorReporter.report(exception, decode(""), new Object[]{exception.message, exception.details});
        } else {
            ErrorReporter.report(exception, decode(""), new Object[]{exception.message});
        }
    }

    @Override
    public void handleResponse(String postResponse) {
        try {
            ShieldLogger.getDefault().logDebug(decode("") + postResponse, new Object[0]);
            JSONObject response = new JSONObject(postResponse);
            String status = response.optString(decode(""), decode(""));
            // Created on the first response and then kept, so each later response starts from the
            // values the previous one left.
            if(settings == null) {
                settings = new SecureSettings();
            }
            // Each opt call falls back to the current setting, so a missing field leaves that
            // setting unchanged; for example, a reply with only the timeout field changes only
            // timeoutMs.
            boolean flagOne = response.optBoolean(decode(""), settings.flagOne);
            boolean flagTwo = response.optBoolean(decode(""), settings.flagTwo);
            boolean flagThree = response.optBoolean(decode(""), settings.flagThree);
            long timeout = response.optLong(decode(""), settings.timeoutMs);
            boolean flagFive = response.optBoolean(decode(""), settings.flagFive);
            settings.flagOne = flagOne;
            settings.flagTwo = flagTwo;
            settings.flagThree = flagThree;
            settings.timeoutMs = timeout;
            settings.flagFive = flagFive;
            // Settings are applied before this check, so they stay in place even when the status
            // does not match and the message field is passed to handleEvent.
            if (!status.equals(decode(""))) {
                handleEvent(ShieldException.fromThrowable(new Throwable(response.optString(decode("")))));
                return;
            }
            response.optJSONObject(decode(""));

        } catch (JSONException e) {
            // Invalid JSON fails in the constructor before any setting is read, so the settings
            // stay as they were.
            ErrorReporter.report(e, decode(""), new Object[0]);
            ShieldException.fromThrowable(e);
            ShieldLogger.getDefault().logException(e);
        }
    }


    /**
     * Uses the same LFSR XOR scheme as EventRequest.decode with a different seed, so a string
     * prepared for one class has to be decoded by that class's own method.
     */
    public static String decode(String flag) {
        int shiftValue = 0xb79f;
        StringBuilder outputBuffer = new StringBuilder();
        for (int i = 0; i < flag.length(); i++) {
            // 16-bit LFSR step with taps at bits 0, 2, 3 and 5
            int feedback = shiftValue ^ shiftValue >> 2 ^ shiftValue >> 3 ^ shiftValue >> 5;
            shiftValue = (char) (shiftValue >> 1 | (feedback & 1) << 15);
            outputBuffer.append((char) (flag.charAt(i) ^ shiftValue));
        }
        return outputBuffer.toString();
    }
}
