/*
 * Sends binary data from AS3 over the client registered under an id and reports the result as a
 * SEND JSON event. call() decodes the payload from Base64, then send() looks up the client and
 * writes to it on the calling thread. A missing client, a decoding error or a send error each
 * report success false, with the error text quoted for JSON.
 */
package com.zalmevio.air.android.wsocket.functions;

import android.util.Base64;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevio.air.android.wsocket.AndroidWSocketExtension;
import com.zalmevio.air.android.wsocket.actions.AndroidWSocketActions;
import com.zalmevio.air.android.wsocket.events.AndroidWSocketEvent;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONObject;

public class SendFunction implements FREFunction {
	
    private static final String TAG = "SendFunction";

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
    	Log.v(TAG, "call");
    	AndroidWSocketExtension.updateContext(context);

    	String id = null;
    	
		try {
			id = args[0].getAsString();
			// args[1] must be Base64 text without line breaks. Invalid input makes decode throw an
			// IllegalArgumentException, which the catch below reports along with the id that was
			// already read.
			final byte[] bytes = Base64.decode(args[1].getAsString(), Base64.NO_WRAP);

			send(id, bytes);

		} catch (Exception e1) {
			e1.printStackTrace();

			//Dispatch Error
			String json = "{\"id\":\""+ id +"\","+
					"\"action\":\""+ AndroidWSocketActions.SEND +"\","+
					"\"success\":false,"+
					"\"error\":"+  JSONObject.quote(String.valueOf(e1.getMessage()))+
					"}";
			AndroidWSocketExtension.dispatch( AndroidWSocketEvent.WSOCKET, json );
		}
		
    	return null;
    }

    private void send(String id, byte[] bytes)
    {
		Log.v(TAG, "id: "+ id +", send");

		try {

			WebSocketClient client = AndroidWSocketExtension.getWSocketClientByUri(id);
			if (client == null ) {
				String err = "connection not found. - id: "+ id;
				Log.v(TAG, err);

				String json = "{"+
						 "\"id\":\""+ id +"\","+
						 "\"action\":\""+ AndroidWSocketActions.SEND +"\","+
						 "\"success\":false,"+
						 "\"error\":"+ JSONObject.quote(err)+
						 "}";
				AndroidWSocketExtension.dispatch( AndroidWSocketEvent.WSOCKET, json );

				return;
			}

			// The bytes go out as one binary frame. If the socket is not open, the library throws,
			// and the catch below reports that as a failed SEND.
			client.send(bytes);

			// length is the decoded byte count, not the length of the Base64 text: a 4-character
			// unpadded string gives 3. isOpen is read after the send call.
			String json = new JSONObject()
					.put("id", 			id)
					.put("action", 		AndroidWSocketActions.SEND)
					.put("success",		true)
					.put("data",	    new JSONObject()
										.put("length",   bytes.length)
										.put("isOpen",    client.isOpen())
					)
					.toString();

			AndroidWSocketExtension.dispatch( AndroidWSocketEvent.WSOCKET, json );

		}catch (Exception e) {
			e.printStackTrace();
			
			//Dispatch Error
			String json = "{\"id\":\""+ id +"\","+
						   "\"action\":\""+ AndroidWSocketActions.SEND +"\","+
						   "\"success\":false,"+
						   "\"error\":"+  JSONObject.quote(String.valueOf(e.getMessage()))+
						   "}";
			AndroidWSocketExtension.dispatch( AndroidWSocketEvent.WSOCKET, json );
		}
		
    }

}
