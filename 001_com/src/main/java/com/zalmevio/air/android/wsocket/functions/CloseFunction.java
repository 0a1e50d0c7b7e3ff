/*
 * Closes the registered client for an id on request from AS3 and reports the outcome as a CLOSE
 * JSON event. call() reads the id and a blocking flag and hands them to close(), which does the
 * lookup and the close off the calling thread. Errors in the arguments are reported from call()
 * itself. A successful close reports the client's isClosing and isClosed flags, while a missing
 * client or a thrown error reports success false.
 */
package com.zalmevio.air.android.wsocket.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevio.air.android.wsocket.AndroidWSocketExtension;
import com.zalmevio.air.android.wsocket.actions.AndroidWSocketActions;
import com.zalmevio.air.android.wsocket.events.AndroidWSocketEvent;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONObject;

public class CloseFunction implements FREFunction {

    private static final String TAG = "CloseFunction";

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
    	Log.v(TAG, "call");
    	AndroidWSocketExtension.updateContext(context);

    	String id = null;

    	try {
            id        = args[0].getAsString();
            // A missing or non-boolean second argument throws here, so close never runs, and the
            // error reports whatever id was read from args[0], or null.
            boolean blocking  = args[1].getAsBool();

            close(id, blocking);

    	} catch (Exception e) {
			e.printStackTrace();

			//Dispatch Error
			String json = "{\"id\":\""+ id +"\","+
					"\"action\":\""+ AndroidWSocketActions.CLOSE +"\","+
					"\"success\":false,"+
					"\"error\":"+  JSONObject.quote(String.valueOf(e.getMessage()))+
					"}";
			AndroidWSocketExtension.dispatch( AndroidWSocketEvent.WSOCKET, json );
		}

    	return null;
    }

    private void close(final String id, final boolean blocking) {
    	Log.v(TAG, "close - id: "+ id +", blocking: "+ blocking );
    	// Lookup and close run on the UI thread, or with blocking set on a thread of their own, as
    	// closeBlocking waits for the closing handshake. Errors there are dispatched from the
    	// runnable, after call() has already returned null.
    	Runnable task = new Runnable() {
			@Override
			public void run() {

			try {

				WebSocketClient client = AndroidWSocketExtension.getWSocketClientByUri(id);
				// A client is no longer found once its onClose or onError has removed it, so a
				// second close of the same id after that fails with this message.
				if (client == null ) {
					String err = "connection not found. - id: "+ id;
					Log.v(TAG, err);

					String json = "{"+
							 "\"id\":\""+ id +"\","+
							 "\"action\":\""+ AndroidWSocketActions.CLOSE +"\","+
							 "\"success\":false,"+
							 "\"error\":"+ JSONObject.quote(err)+
							 "}";

					AndroidWSocketExtension.dispatch( AndroidWSocketEvent.WSOCKET, json );

					return;
				}

				//Close the connection for this URI
				if(blocking) client.closeBlocking();
				else		 client.closeConnection(666, "connection closed");

				// The flags are read right after the close call. After closeBlocking they show the
				// state once the wait has ended; after closeConnection they show whatever state
				// the close has reached by then.
				String json = new JSONObject()
					.put("id", 			id)
					.put("action", 		AndroidWSocketActions.CLOSE)
					.put("success",		true)
					.put("data",	    new JSONObject()
										.put("isClosing",   client.isClosing())
										.put("isClosed",    client.isClosed())
										.put("blocking",    blocking)
					)
					.toString();

				AndroidWSocketExtension.dispatch( AndroidWSocketEvent.WSOCKET, json );

			} catch (Exception e) {
				e.printStackTrace();

				//Dispatch Error
				String json = "{\"id\":\""+ id +"\","+
						"\"action\":\""+ AndroidWSocketActions.CLOSE +"\","+
						"\"success\":false,"+
						"\"error\":"+  JSONObject.quote(String.valueOf(e.getMessage()))+
						"}";
				AndroidWSocketExtension.dispatch( AndroidWSocketEvent.WSOCKET, json );
			}
			}
    	};
    	if (blocking) new Thread(task).start();
    	else AndroidWSocketExtension.extensionContext.getActivity().runOnUiThread(task);
	}
}
