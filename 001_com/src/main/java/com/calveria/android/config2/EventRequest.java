/*
 * Describes an event request to the BaseConfig machinery, holding the site id, region, secret and
 * name given at construction plus a settable version, token and 0/1 flag. The endpoint comes from
 * formatting a decoded pattern with the secret and the flag, headers come from the inherited
 * buildHeaders, and the body is an empty map. Responses are ignored, and failures go to the
 * default ShieldLogger.
 */
package com.calveria.android.config2;

import com.calveria.android.ShieldException;
import com.calveria.android.internal.ShieldLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Request without a body whose endpoint is built from the secret and a flag.
 */
public final class EventRequest extends BaseConfig {

    private final String secret;
    private final String siteId;
    private final String region;
    private final String name;
    private String version;
    private String token;
    /**
     * Held as an int, either 0 or 1, so it can be substituted as a number into the endpoint
     * pattern; setFlag is its only writer.
     */
    private int flag = 0;


    public EventRequest(String siteId, String region, String secret, String name) {
        this.secret = secret;
        this.siteId = siteId;
        this.region = region;
        this.name = name;
    }
    @Override
    public HashMap<String, String> getHeaders() {
        // Copies the map from buildHeaders into a new HashMap, so changes to the returned map do
        // not reach the map buildHeaders produced.
        return new HashMap<>(buildHeaders(this.siteId, this.secret));
    }

    @Override
    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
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

    public void setFlag(boolean enabled) {
        if (enabled) {
            this.flag = 1;
        } else {
            this.flag = 0;
        }
    }

    @Override
    public String getEndpoint() {
        // The secret fills the first format argument and the flag the second, so the result
        // changes after setFlag is called.
        return String.format(decode(""), this.secret, this.flag);
    }



    @Override
    public BaseConfig.Category getKind() {
        return BaseConfig.Category.EVENT;
    }

    @Override
    public FailureType getPolicy() {
        return BaseConfig.FailureType.DEFAULT;
    }

    @Override
    public Map<String, Object> getBody() {
        Map<String, Object> result = new HashMap<>();

        return result;
    }

    @Override
    public void handleResponse(String postResponse) {
    }

    @Override
    public void handleEvent(ShieldException exception) {
        ShieldLogger.getDefault().logException(exception);
    }




    /**
     * XORs each character with the next state of a 16-bit linear feedback shift register that
     * starts from a fixed seed; because XOR undoes itself, decoding the output again gives back
     * the input.
     */
    public static String decode(String fireLight) {
        int xion = 0x5860;
        StringBuilder puerO = new StringBuilder();
        for (int i = 0; i < fireLight.length(); i++) {
            // 16-bit LFSR step with taps at bits 0, 2, 3 and 5
            int feedback = xion ^ xion >> 2 ^ xion >> 3 ^ xion >> 5;
            xion = (char) (xion >> 1 | (feedback & 1) << 15);
            puerO.append((char) (xion ^ fireLight.charAt(i)) );
             }
        return puerO.toString();

         }
}
