/*
 * Builds a GET request whose URL is formatted from apiKey and whose headers come from siteId and
 * apiKey. Unlike the constructor arguments, agent and version are supplied later through setters,
 * and both stay null until set. Responses are only logged. onResult logs a warning and keeps the
 * exception in error for callers to inspect.
 */
package com.calveria.android.config2;

import com.calveria.android.ShieldRequestException;
import com.calveria.android.internal.ShieldLogger;

import java.util.HashMap;
import java.util.Map;

public final class ReportRequest extends BaseConfig {

    private String agent;

    private String version;

    private static long[] longs = new long[6];

    private final String apiKey;

    private final String clientId;

    private final String region;

    private final String siteId;

    public boolean debugEnabled = false;

    public ShieldRequestException error;

    static {
        longs[0] = 782609685L;
        longs[1] = 1662120068L;
        longs[2] = 427265880L;
        longs[3] = 544673887L;
        longs[4] = 1213164514L;
        longs[5] = 2022648781L;
    }

    public ReportRequest(String siteId,
                         String clientId,
                         String apiKey,
                         String region) {
        this.apiKey = apiKey;
        this.siteId = siteId;
        this.clientId = clientId;
        this.region = region;
    }

    @Override
    public final HashMap<String, String> getHeaders() {
        // Returns the map from buildHeaders as it is, without the defensive copy that
        // ConfigRequest makes.
        return buildHeaders(siteId, apiKey);
    }

    @Override
    public final String getAgent() {
        return agent;
    }

    public final void setAgent(String agent) {
        this.agent = agent;
    }

    @Override
    public final String getSiteId() {
        return siteId;
    }

    @Override
    public final String getVersion() {
        return version;
    }

    public final void setVersion(String version) {
        this.version = version;
    }

    @Override
    public final String buildUrl() {
        // apiKey, not siteId, fills the URL pattern.
        return String.format(
                decode(""), apiKey
        );
    }

    @Override
    public final BaseConfig.Category getType() {
        return BaseConfig.Category.GET;
    }

    @Override
    public final Map<String, Object> getParams() {
        // Each call builds a new map, so callers can change it freely. The values are typed Object
        // because one entry holds Boolean true.
        HashMap<String, Object> params = new HashMap<>();
        params.put(decode(""), decode(""));
        params.put(decode(""), true);
        return params;
    }

    @Override
    public final void handleResponse(String response) {
        // The body is not parsed, and error is not cleared here, so an error stored by an earlier
        // onResult stays in place.
        ShieldLogger.getDefault().logVerbose(decode(""));
        ShieldLogger.getDefault().logVerbose(response);
    }

    @Override
    public final void onResult(ShieldRequestException exception) {
        // Everything is inside the try, so a logging failure, or a null exception, never
        // propagates. In that case error keeps its old value, because it is assigned only after
        // logging succeeds.
        try {
            if (exception.errorType == ShieldRequestException.ErrorType.ApiError) {
                ShieldLogger.getDefault().logWarning(exception, decode(""),
                        exception.message, exception.details);
            } else {
                ShieldLogger.getDefault()
                        .logWarning(exception, exception.message);
            }
            error = exception;
        } catch (Exception e) {

        }
    }

    @Override
    public final FailureType getFailure() {
        return null;
    }

    /**
     * Decodes an obfuscated string by XOR-ing each character with a 16-bit LFSR key stream.
     */
    public static String decode(String s) {
        // The key starts from a fixed seed. Each step takes a feedback bit from bits 0, 2, 3 and
        // 5, shifts right and puts the bit at the top, and the char cast keeps 16 bits. Every call
        // replays the same key sequence, so applying decode twice restores the input.
        int key = 0xfe52;
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            int bit = (key ^ key >> 2 ^ key >> 3 ^ key >> 5) & 1;
            key = (char) (key >> 1 | bit << 15);
            stringBuilder.append((char) (s.charAt(i) ^ key));
        }
        return stringBuilder.toString();
    }
}
