/*
 * Declares the public entry points: reading the session ID and latest device result, and sending a
 * signature or event attributes either as a Flow of Result or through a Callback.
 */
package com.calveria.android;

import java.util.Map;

import kotlinx.coroutines.flow.Flow;

import org.json.JSONObject;

public interface Shield {

    Flow<Result<DeviceIntelligence>> onDeviceResult();

    String getSessionId();

    JSONObject getLatestDeviceResult();

    Flow<Result<String>> sendDeviceSignature(String signature);

    void sendDeviceSignatureWithCallback(String signature, Callback<String> callback);

    Flow<Result<String>> sendAttributes(String event, Map<String, String> attributes);

    void sendAttributesWithCallback(String event, Map<String, String> attributes, Callback<String> callback);
}
