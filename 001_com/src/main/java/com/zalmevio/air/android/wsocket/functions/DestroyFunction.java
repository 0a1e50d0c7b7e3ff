package com.zalmevio.air.android.wsocket.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevio.air.android.wsocket.AndroidWSocketExtension;

import org.java_websocket.client.WebSocketClient;

/**
 * Closes every registered client and then empties the registry. args[0] chooses blocking or
 * immediate closes.
 */
public class DestroyFunction implements FREFunction {

    private static final String TAG = "DestroyFunction";

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
    	Log.v(TAG, "call");
    	AndroidWSocketExtension.updateContext(context);

    	try {
            boolean blocking = args[0].getAsBool();

            //Destroy all registered WSocketClient's
    		destroy(blocking);

    	} catch (Exception e1) {
			e1.printStackTrace();
		}

    	return null;
    }

	private void destroy(final boolean blocking) {
    	Log.v(TAG, "destroy - blocking: "+ blocking);

    	// The whole sweep runs on the UI thread, or with blocking set on a thread of its own, where
    	// each closeBlocking waits for its socket before the next one starts.
    	Runnable task = new Runnable() {
			@Override
			public void run() {

			// The loop runs over a copy, as each close runs onClose, which removes the client from
			// the list. If a close throws, the remaining clients are skipped and the list is not cleared.
			try {

				//Loop through all registered WSocketClient's closing them (potentially blocking)
				for (WebSocketClient client : AndroidWSocketExtension.WSocketClientList.toArray(new WebSocketClient[0])) {

					if(client != null) {
						if(blocking) client.closeBlocking();
						else		 client.closeConnection(666, "connection closed");
					}
				}
				
				//Clean all registered WSocketClient's
				AndroidWSocketExtension.WSocketClientList.clear();
				
			}catch (Exception e) {
				e.printStackTrace();
			}
			}
    	};
    	if (blocking) new Thread(task).start();
    	else AndroidWSocketExtension.extensionContext.getActivity().runOnUiThread(task);
	}
}
