/*
 * Builds a GET request for a site's configuration. The constructor fixes the site, key,
 * environment and region, and the overridden methods supply the headers, agent text and URL that
 * the request machinery uses. handleResponse parses the JSON reply into sessionInfo and clears
 * error. A parse failure or a call to onResult reports the problem and stores it in error, so
 * after a request a caller checks error first and only then reads sessionInfo.
 */
package com.calveria.android.config2;

import com.calveria.android.Environment;
import com.calveria.android.ErrorReporter;
import com.calveria.android.ShieldRequestException;
import com.calveria.android.internal.NameValuePair;
import com.calveria.android.internal.ShieldLogger;
import com.calveria.android.internal.ShieldUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ConfigRequest extends BaseConfig {

    private String version;

    private static long[] longs = new long[5];

    private final String appKey;

    private final String environment;

    private final String sdkName;

    private final String region;

    private final String siteId;

    public NameValuePair sessionInfo;

    public ShieldRequestException error;

    /**
     * When true, buildUrl adds the current time in milliseconds to the URL pattern, so each
     * request gets a different URL.
     */
    private final boolean timestamped;

    static {
        longs[0] = 357767319L;
        longs[1] = 1696169655L;
        longs[2] = 119415082L;
        longs[3] = 423398114L;
        longs[4] = 729881157L;
    }

    public ConfigRequest(String siteId, String sdkName,
                         String environment, boolean timestamped,
                         String appKey, String region) {
        this.siteId = siteId;
        this.sdkName = sdkName;
        this.environment = environment;
        this.timestamped = timestamped;
        this.appKey = appKey;
        this.region = region;
    }

    @Override
    public final HashMap<String, String> getHeaders() {
        // Wraps the result of buildHeaders in a new HashMap, so a caller that edits the returned
        // map changes only its own copy.
        return new HashMap<>(buildHeaders(siteId, appKey));
    }

    @Override
    public final String getAgent() {
        // The comparison is called on the STAGING suffix rather than on environment, so a null
        // environment gives false and takes the second branch instead of throwing.
        return ShieldUtils.getEnvironmentSuffix(Environment.STAGING).equalsIgnoreCase(environment)
                ? decode("") : decode("");
    }

    @Override
    public final String buildUrl() {
        if (timestamped){
            // The milliseconds are joined to the pattern before String.format runs, so they become
            // literal text in the format string and siteId is substituted afterwards.
            return String.format(new StringBuilder(decode("")).append(
                    System.currentTimeMillis()).toString(), siteId);
        }
        return String.format(decode(""), siteId);
    }

    @Override
    public final Category getType() {
        return Category.GET;
    }

    @Override
    public final String getSiteId() {
        return siteId;
    }

    @Override
    public final String getVersion() {
        return version;
    }

    @Override
    public final void handleResponse(String response) {
        try {
            ShieldLogger.getDefault().logDebug(new StringBuilder(decode("")).append(
                    response).toString(), new Object[0]);
            // error is cleared before parsing, so a successful parse leaves no failure from an
            // earlier response behind.
            error = null;
            ShieldLogger.getDefault().logDebug(response, new Object[0]);
            JSONObject jsonObject = new JSONObject(response);
            // optString and optInt return defaults instead of throwing when a key is missing, and
            // the number falls back to 0. Only JSON that cannot be parsed at all reaches the catch
            // block.
            sessionInfo = new NameValuePair(jsonObject.optString(decode("")),
                    String.valueOf(jsonObject.optInt(decode(""), 0))
            );
        } catch (Exception e) {
            // sessionInfo is assigned only after parsing succeeds, so on any exception it keeps
            // its previous value while error holds the wrapped failure.
            ErrorReporter.report(e, decode(""));
            error = ShieldRequestException.fromThrowable(e);
        }
    }

    @Override
    public final void onResult(final ShieldRequestException exception) {
        // exception must be non-null because errorType is read first. ApiError reports also carry
        // the details, while other types carry only the message.
        if (exception.errorType == ShieldRequestException.ErrorType.ApiError) {
            ErrorReporter.report(exception,
                    decode(""), exception.message, exception
                            .details);
        } else {
            ErrorReporter.report(exception,
                    decode(""), exception.message
            );
        }
        // Storing the exception here means callers see a transport failure in the same field as a
        // parse failure.
        error = exception;
    }

    @Override
    public final FailureType getFailure() {
        return null;
    }

    @Override
    public final Map<String, Object> getParams() {
        return null;
    }

    /**
     * Decodes an obfuscated string by XOR-ing each character with a fixed key and its index.
     */
    public static String decode(String s) {
        // XOR is its own inverse, so the same routine both encodes and decodes. For example, index
        // 1 and character 0x41 give 1 ^ 0x90cc ^ 0x41 = 0x908c. The modulo keeps the index part
        // inside the char range.
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            stringBuilder.append((char) (i % 65535 ^ 0x90cc ^ s.charAt(i)));
        }
        return stringBuilder.toString();
    }
}
