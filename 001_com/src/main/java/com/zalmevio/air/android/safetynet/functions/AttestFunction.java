/*
 * Runs a SafetyNet attestation for a nonce and relays the outcome to the AIR side through
 * AndroidSafetynetExtension.dispatch. call reads four string arguments and hands them to attest.
 * attest checks Google Play Services, then starts the attestation on a worker thread. When the
 * signed token arrives, a second thread posts it with the nonce and hid to a server URL. Results
 * reach the caller only as SUCCESS or ERROR events, and call itself returns null. attest reads
 * AndroidSafetynetExtension.appContext, which InitFunction sets, so init has to run first.
 */
package com.zalmevio.air.android.safetynet.functions;

import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevio.air.android.safetynet.AndroidSafetynetExtension;
import com.zalmevio.air.android.safetynet.events.AndroidSafetynetEvent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class AttestFunction implements FREFunction
{
	private static final String TAG = "AndroidSafetynet";

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		Log.d(TAG, "call");

		// Arguments are apiKey, hid, nonce and checkAttestationUrl in that order; fewer than four,
		// or a value that is not a string, throws here and is reported as an ERROR event.
		try
		{
			attest(
				args[0].getAsString(),
				args[1].getAsString(),
				args[2].getAsString(),
				args[3].getAsString());
		}
		catch (Exception ex)
		{
			Log.v(TAG, ex.getMessage(), ex.getCause());
			AndroidSafetynetExtension.dispatch(AndroidSafetynetEvent.ERROR, "{error:" + ex.getMessage() + "}");
		}

		return null;
	}

	private void attest(final String apiKey, final String hid, final String nonce, final String checkAttestationUrl)
	{
		Log.d(TAG, "attest - apiKey: <hidden>, hid:" + hid + ", nonce:" + nonce + ", checkAttestationUrl:" + checkAttestationUrl);

		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(AndroidSafetynetExtension.appContext);

		// Any status other than SUCCESS, such as a missing or outdated Play Services app, ends the
		// attempt with an ERROR event before any thread starts.
		if (result == ConnectionResult.SUCCESS) {
			Log.d(TAG, "GoogleApiAvailability: ConnectionResult.SUCCESS");
		}
		else {
			Log.d(TAG, "Google Play Services app not up to date!");
			AndroidSafetynetExtension.dispatch(AndroidSafetynetEvent.ERROR, "{error:" + "Google Play Services app not up to date!" + "}");
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					Log.d(TAG, "SafetyNet thread run");

					// The nonce goes to SafetyNet as UTF-8 bytes; the returned Task calls the
					// listeners below on the main thread, not on this worker thread.
					SafetyNet.getClient(AndroidSafetynetExtension.appContext).attest(nonce.getBytes(StandardCharsets.UTF_8), apiKey)
						.addOnSuccessListener(new OnSuccessListener<SafetyNetApi.AttestationResponse>() {

							@Override
							public void onSuccess(SafetyNetApi.AttestationResponse attestationResponse) {
								Log.d(TAG, "SafetyNet.success: " + attestationResponse.getJwsResult());

								// Successfully communicated with SafetyNet API.
								// getJwsResult() holds the signed result data.

								final String jwsResult = attestationResponse.getJwsResult();

								// fetch real result (2° part of the token)
								String[] jwtParts = jwsResult.split("\\.");
								// A JWS is header.payload.signature, so only a three-part token is
								// decoded, and the payload is base64url, hence URL_SAFE; a token
								// of any other shape dispatches no event.
								if(jwtParts.length == 3) {
									final String safetyNetResponse = new String(Base64.decode(jwtParts[1], Base64.URL_SAFE));
									Log.d(TAG, "SafetyNet - RESPONSE: " + safetyNetResponse);

									// Send the signed attestation to the server for verification
									new Thread(new Runnable() {
										@Override
										public void run() {
											// The POST runs on its own thread because this
											// listener runs on the main thread, where Android
											// refuses network I/O.
											try {
												URL url = new URL(checkAttestationUrl);

												HttpURLConnection con = (HttpURLConnection) url.openConnection();

												con.setRequestMethod("POST");
												con.setRequestProperty("Content-Type", "application/json");
												con.setRequestProperty("Accept", "application/json");

												con.setDoOutput(true);
												con.setDoInput(true);

												// The body carries the whole signed token under
												// signedAttestation, not the decoded payload, next
												// to the hid and nonce the caller passed in.
												JSONObject jsonParam = new JSONObject();
												try {
													jsonParam.put("hid", hid);
													jsonParam.put("nonce", nonce);
													jsonParam.put("signedAttestation", jwsResult);
												} catch (JSONException ex3) {
													Log.v(TAG, ex3.getMessage(), ex3.getCause());
													AndroidSafetynetExtension.dispatch(AndroidSafetynetEvent.ERROR, "{error:" + Arrays.toString(ex3.getStackTrace()) + "}");
												}

												Log.d(TAG, "json: " + jsonParam.toString());

												DataOutputStream os = new DataOutputStream(con.getOutputStream());
												os.writeBytes(jsonParam.toString());

												os.flush();
												os.close();

												// getResponseCode sends the request and waits for
												// the reply; for a status of 400 or above,
												// getInputStream below throws and the catch reports
												// ERROR.
												Log.d(TAG, "status: " + con.getResponseCode()); // e.g. 200
												Log.d(TAG, "msg: " + con.getResponseMessage()); // e.g. OK

												Scanner myScanner = new Scanner(con.getInputStream(), "UTF-8");
												StringBuilder strBuilder = new StringBuilder();
												// With the delimiter at the start of input, next
												// returns the whole reply, whitespace included.
												myScanner.useDelimiter("\\A");
												while (myScanner.hasNext()) {
													strBuilder.append(myScanner.next());
												}
												String serverVerifyResponse = strBuilder.toString();
												Log.d(TAG, "result: " + strBuilder.toString());

												// Both parts are spliced in raw, so the event data
												// is valid JSON only when the server reply is JSON
												// itself; for example a payload {"a":1} and a reply
												// {"ok":true} give {"safetyNetResponse":{"a":1},
												// "serverVerifyResponse":{"ok":true}}.
												AndroidSafetynetExtension.dispatch(AndroidSafetynetEvent.SUCCESS, "{\"safetyNetResponse\":" + safetyNetResponse + ", \"serverVerifyResponse\":" + serverVerifyResponse + "}");

												con.disconnect();
											} catch (Exception ex2) {
												Log.v(TAG, ex2.getMessage(), ex2.getCause());
												AndroidSafetynetExtension.dispatch(AndroidSafetynetEvent.ERROR, "{error:" + Arrays.toString(ex2.getStackTrace()) + "}");
											}
										}
									}).start();
								}

							}
						})
						.addOnFailureListener(new OnFailureListener() {
							@Override
							public void onFailure(@NonNull Exception ex) {
								Log.v(TAG, ex.getMessage(), ex.getCause());
								AndroidSafetynetExtension.dispatch(AndroidSafetynetEvent.ERROR, "{error:" + Arrays.toString(ex.getStackTrace()) + "}");
							}
						});
				} catch (Exception ex) {
					// Catches errors thrown while getting the client or starting the request,
					// before any listener runs.
					Log.v(TAG, ex.getMessage(), ex.getCause());
					AndroidSafetynetExtension.dispatch(AndroidSafetynetEvent.ERROR, "{error:" + Arrays.toString(ex.getStackTrace()) + "}");
				}
			}
		}).start();
	}
}
