/*
 * Starts the Singular SDK from an AIR call and reports the outcome, plus any resolved Singular
 * link, as JSON payloads. call reads six positional arguments and passes them to init. init builds
 * a SingularConfig, optionally adds an IMEI from getDeviceIMEI and a Facebook app id, then calls
 * Singular.init with the extension's application context. Resolved links arrive later through the
 * SingularLinkHandler as INIT_LINK payloads, separate from the single INIT result. Both call and
 * init report their failures as INIT payloads with success false.
 */
package com.zalmevio.air.android.singular.functions;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevio.air.android.singular.AndroidSingularExtension;
import com.zalmevio.air.android.singular.actions.AndroidSingularActions;
import com.zalmevio.air.android.singular.events.AndroidSingularEvent;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;
import com.singular.sdk.SingularLinkHandler;
import com.singular.sdk.SingularLinkParams;

import java.util.Objects;

import org.json.JSONObject;

public class InitFunction implements FREFunction {
	
	private static final String TAG = "InitFunction";
	
	@Override
	public FREObject call( FREContext context, FREObject[] args ) {
		
		Log.v(TAG, "call");
		
		//update context
		AndroidSingularExtension.updateContext(context);
		
		try {
			
			// Argument order: apiKey, apiSecret, customUserId, facebookAppId, logLevel, useImei. A
			// short or mistyped array throws here, and init is never reached.
			String  apiKey        = args[0].getAsString();
			String  apiSecret     = args[1].getAsString();
			String  customUserId  = args[2].getAsString();
			String  facebookAppId = args[3].getAsString();
			int     logLevel      = args[4].getAsInt();
			boolean useImei       = args[5].getAsBool();
			
			init(apiKey, apiSecret, customUserId, facebookAppId, logLevel, useImei);
			
		} catch(Exception e) {
			e.printStackTrace();
			AndroidSingularExtension.dispatch(AndroidSingularEvent.SINGULAR, "{\"action\":\"" + AndroidSingularActions.INIT + "\",\"success\":false,\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
		}
		return null;
	}
	
	
	private void init(String apiKey, String apiSecret, String customUserId, String facebookAppId, int logLevel, boolean useImei) {
		Log.v(TAG, "init");
		
		try {
			
			// The config must be complete before Singular.init below. withSingularLink reads the
			// current activity's launch intent, so extensionContext must already hold an activity,
			// or the catch reports an INIT failure.
			SingularConfig config = new SingularConfig(apiKey, apiSecret)
					.withCustomUserId(customUserId)
					.withLoggingEnabled()
					.withLogLevel(logLevel)
			        .withSingularLink(
							AndroidSingularExtension.extensionContext.getActivity().getIntent(),
							new SingularLinkHandler() {
								@Override
								public void onResolved(SingularLinkParams params) {
									try {
										AndroidSingularExtension.dispatch(
											AndroidSingularEvent.SINGULAR, 
											new JSONObject()
												.put(
													"action",
													AndroidSingularActions.INIT_LINK
												)
												.put(
													"success",
													true
												)
												.put(
													"data",
													new JSONObject()
														.put(
															"deeplink",
															params.getDeeplink()
														)
														.put(
															"passthrough",
															params.getPassthrough()
														)
														.put(
															"isDeferred",
															params.isDeferred()
														)
												)
												.toString()
										);
									}catch(Exception e){
										e.printStackTrace();
										AndroidSingularExtension.dispatch(AndroidSingularEvent.SINGULAR, "{\"action\":\"" + AndroidSingularActions.INIT_LINK + "\",\"success\":false,\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
									}
								}
							}
					);
			
			// If the IMEI is null, for example because reading it threw, the config simply goes
			// without one and init continues.
			if(useImei){
				String deviceIMEI = getDeviceIMEI();
			    if(deviceIMEI != null){
			        config.withIMEI(deviceIMEI);
			    }
            }
			
			// Only the exact text null skips the Facebook app id; any other string, an empty one
			// included, is set on the config.
			if(!Objects.equals(facebookAppId, "null")){
				config.withFacebookAppId(facebookAppId);
			}
			
			// The returned flag is reported as data.initiated. success true only means init ran
			// without throwing.
			boolean initiated = Singular.init(AndroidSingularExtension.appContext, config);
			
			AndroidSingularExtension.dispatch(
				AndroidSingularEvent.SINGULAR, 
				new JSONObject()
					.put(
						"action",
						AndroidSingularActions.INIT
					)
					.put(
						"success",
						true
					)
					.put(
						"data",
						new JSONObject()
							.put(
								"initiated",
								initiated
							)
					)
					.toString()
			);
			
		}catch(Exception e){
			e.printStackTrace();
			AndroidSingularExtension.dispatch(AndroidSingularEvent.SINGULAR, "{\"action\":\"" + AndroidSingularActions.INIT + "\",\"success\":false,\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
		}

	}
	
	/**
	 * Uses getImei on API 26 (Android O) and later, and getDeviceId before that. Any exception,
	 * such as a missing phone-state permission, is logged and turns into null.
	 */
	private String getDeviceIMEI(){
		try {
			
			TelephonyManager telephonyManager = ((TelephonyManager) AndroidSingularExtension.extensionContext.getActivity().getSystemService(Context.TELEPHONY_SERVICE));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return telephonyManager.getImei();
            }else{
                return telephonyManager.getDeviceId();
            }
			
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
}
