/*
 * Answers AS3 synchronously with a Boolean that is true only when a client is registered under the
 * id, is open and is not closing.
 */
package com.zalmevio.air.android.wsocket.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevio.air.android.wsocket.AndroidWSocketExtension;

import org.java_websocket.client.WebSocketClient;

public class ConnectedFunction implements FREFunction {

    private static final String TAG = "ConnectedFunction";

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
    	Log.v(TAG, "call");
    	AndroidWSocketExtension.updateContext(context);

		FREObject as3Object = null;

		try {
			// Get parameters from AS3
			String id = args[0].getAsString();

			// If reading args[0] or creating the Boolean throws, the function returns null instead
			// of false.
			as3Object = FREObject.newObject(isConnected(id));

		} catch (Exception e) {
			e.printStackTrace();
		}

    	return as3Object;
    }

    private boolean isConnected(String id) {
		WebSocketClient client = AndroidWSocketExtension.getWSocketClientByUri(id);

		// A socket in the middle of its closing handshake counts as not connected, and so does an
		// id with no registered client.
		boolean isConnected = (client != null && !client.isClosing() && client.isOpen());

		Log.v(TAG, "id: "+ id +", isConnected: "+ isConnected);
    
		return isConnected;
	}
}
