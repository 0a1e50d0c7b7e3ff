// Stand-in for Play services' SafetyNetClient (play-services-safetynet, a Google device service).
// attest signs nothing: it answers a three-part token header.payload.digest (base64url), whose
// payload carries the nonce it was given (base64), the time and the app's package name, and whose
// last part is an unkeyed SHA-256 of the first two in place of a signature.
package com.google.android.gms.safetynet;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class SafetyNetClient {
    private final Context context;

    SafetyNetClient(Context context) {
        this.context = context;
    }

    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        TaskCompletionSource<SafetyNetApi.AttestationResponse> source = new TaskCompletionSource<>();
        try {
            JSONObject payload = new JSONObject()
                    .put("nonce", Base64.getEncoder().encodeToString(nonce))
                    .put("timestampMs", System.currentTimeMillis())
                    .put("apkPackageName", context.getPackageName());
            String signed = part("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                    + part(payload.toString().getBytes(StandardCharsets.UTF_8));
            String digest = part(MessageDigest.getInstance("SHA-256").digest(signed.getBytes(StandardCharsets.US_ASCII)));
            source.setResult(new SafetyNetApi.AttestationResponse(signed + "." + digest));
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return source.getTask();
    }

    private static String part(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
