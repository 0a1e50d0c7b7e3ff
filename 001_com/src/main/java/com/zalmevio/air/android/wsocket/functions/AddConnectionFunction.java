/*
 * Opens a WebSocket to a URI passed from AS3 and reports what happens to it as JSON events. call()
 * first closes any client already registered under the same id string, then addConnection builds
 * an anonymous WebSocketClient, adds it to the shared AndroidWSocketExtension.WSocketClientList
 * and starts it. The client's callbacks turn open, text and binary messages, close and error into
 * JSON dispatched under the WSOCKET event, each carrying the URI string as its id. Message
 * payloads travel as Base64 text in data.stringBytes. onClose and onError remove the client from
 * the shared list, so later lookups by id no longer find it.
 */
package com.zalmevio.air.android.wsocket.functions;

import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevio.air.android.wsocket.AndroidWSocketExtension;
import com.zalmevio.air.android.wsocket.actions.AndroidWSocketActions;
import com.zalmevio.air.android.wsocket.events.AndroidWSocketEvent;

import java.net.URI;
import java.nio.ByteBuffer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

public class AddConnectionFunction implements FREFunction {

    private static final String TAG = "AddConnectionFunction";

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
    	Log.v(TAG, "call");
    	AndroidWSocketExtension.updateContext(context);

    	String id = null;
    	try {
        	id = args[0].getAsString();

        	//Get existing connection if it exists
        	WebSocketClient client = AndroidWSocketExtension.getWSocketClientByUri(id);
			// An earlier client under the same id is closed before the new one is built; its own
			// onClose later unregisters it and reports ON_CLOSE under that id.
			if(client != null) {
				Log.v(TAG, "connection already exists. - id:"+ id);
				//Close existing connection
				client.closeConnection(666, "forced close to avoid duplicity");
			}
        }catch (Exception e) {
        	// Errors here, such as a missing args[0], are reported as a failed CONNECT, and
        	// String.valueOf turns a null message into the text null. addConnection still runs
        	// afterwards.
        	e.printStackTrace();


 			//Dispatch Error
 			String json = "{\"id\":\""+ id +"\","+
 						   "\"action\":\""+ AndroidWSocketActions.CONNECT +"\","+
 						   "\"success\":false,"+
 						   "\"error\":"+  JSONObject.quote(String.valueOf(e.getMessage()))+
 						   "}";
 			AndroidWSocketExtension.dispatch(AndroidWSocketEvent.WSOCKET, json );
        }

    	addConnection(id);

        return null;
    }


    private void addConnection(String uriString) {

		Log.v(TAG, "connecting to: "+ uriString);
		URI uri = null;
		
		try {
			// A malformed string makes the URI constructor throw while uri is still null, so the
			// catch below reports the id as the text null.
			uri = new URI(uriString);
			// Final copy for the callbacks. The events report clientUri.toString() as their id,
			// which for a URI built from a string is that same string, so AS3 can match events
			// against the id it passed.
			final URI clientUri = uri;

			Log.v(TAG, "URIStr: "+ uriString +", uri.toString: "+ clientUri.toString());

			WebSocketClient client = new WebSocketClient(uri) {
				
				@Override
				protected void onSetSSLParameters(SSLParameters sslParameters) {
					// Below API 24 the host name is verified manually in onOpen
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						super.onSetSSLParameters(sslParameters);
					}

				}

				@Override
				public void onOpen(ServerHandshake serverHandshake) {
					Log.i(TAG, "Opened - serverHandshake: "+ serverHandshake.getHttpStatusMessage());
					try {
						// Throwing SSLHandshakeException here closes the socket with
						// POLICY_VALIDATION before ON_OPEN is dispatched. A plain ws:// socket has
						// no session to check.
						if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N && this.getSocket() instanceof SSLSocket) {

							HostnameVerifier hostnameVerifier =
									HttpsURLConnection.getDefaultHostnameVerifier();
							SSLSession session = ((SSLSocket) this.getSocket()).getSession();
							// Only the host part of the original string is compared, with scheme,
							// port and path dropped, against the peer of the finished TLS session.
							URI uri = new URI(uriString);
							String expectedHostName = uri.getHost();
							boolean verify = hostnameVerifier.verify(expectedHostName, session);

							if (!verify) {
								String msg = "Expected " + expectedHostName + ", found " + session.getPeerPrincipal();
								Log.e(TAG, msg);
								throw new SSLHandshakeException(msg);
							}

							Log.i(TAG, "Success");
						}

						// Reached on a plain socket, on API 24 or later, or after the manual check
						// has passed; ON_OPEN carries the handshake's HTTP status text and code.
						String json = new JSONObject()
							.put("id", 			clientUri.toString())
							.put("action", 		AndroidWSocketActions.ON_OPEN)
							.put("data",	    new JSONObject()
												.put("httpStatusMessage",	serverHandshake.getHttpStatusMessage())
												.put("httpStatus", 			serverHandshake.getHttpStatus())
						)
						.toString();

					AndroidWSocketExtension.dispatch( AndroidWSocketEvent.WSOCKET, json );

					}catch (SSLHandshakeException e) {
						closeConnection(CloseFrame.POLICY_VALIDATION, e.getMessage());
					}catch (Exception e) {}
				}

				@Override
				public void onMessage(String message) {
					// Text and binary messages are each posted to the Activity's UI thread in
					// their own Runnable, so dispatch is called from that thread in the order the
					// messages were posted.
					AndroidWSocketExtension.extensionContext.getActivity().runOnUiThread( new Runnable() {
						@Override
						public void run() {

						Log.i("WebSocket", "id: "+ clientUri.toString() +", message string: "+ message);
						
						// The text is turned into bytes with the platform charset, UTF-8 on
						// Android, and Base64 encoded without line breaks; for example the message
						// hi becomes aGk=.
						String base64EncodedString = 
								Base64.encodeToString(message.getBytes(), Base64.NO_WRAP);
						
						try {
							String json = new JSONObject()
							.put("id", 			clientUri.toString())
							.put("action", 		AndroidWSocketActions.ON_MESSAGE)
							.put("data", 		new JSONObject()
													.put("stringBytes", base64EncodedString)
							)
							.toString();
							
							AndroidWSocketExtension.dispatch( AndroidWSocketEvent.WSOCKET, json );

						}catch (Exception e) {
							e.printStackTrace();
						}
						}
					});
				}

				@Override
				public void onMessage(final ByteBuffer bytes) {

					AndroidWSocketExtension.extensionContext.getActivity().runOnUiThread( new Runnable() {
						@Override
						public void run() {

						try {
							// Binary frames use the same stringBytes field as text ones, so an
							// ON_MESSAGE event does not say which kind of frame arrived.
							byte[] contentBytes = bytes.array();
							
							String base64EncodedString = 
									Base64.encodeToString(contentBytes, Base64.NO_WRAP);

							Log.i("WebSocket", "id: "+ clientUri.toString() +", message bytes length: "+ contentBytes.length);

							//Dispatch event
							String json = new JSONObject()
							.put("id", 			clientUri.toString())
							.put("action", 		AndroidWSocketActions.ON_MESSAGE)
							.put("data", 		new JSONObject()
												.put("stringBytes", base64EncodedString)
							)
							.toString();
							
							AndroidWSocketExtension.dispatch( AndroidWSocketEvent.WSOCKET, json );

						}catch (Exception e) {
							e.printStackTrace();
						}
						}
					});
				}

				// The client is unregistered before ON_CLOSE is dispatched, so a lookup of this id
				// from the AS3 handler already finds nothing. It is this client that leaves, not a
				// newer one that replaced it under the same id.
				@Override
				public void onClose(int code, String reason, boolean remote) {

					Log.i("WebSocket", "id: "+ clientUri.toString() +", Closed "+ remote);

					//Unregister the WSocketClient
					AndroidWSocketExtension.WSocketClientList.remove(this);

					try {
						String json = new JSONObject()
							.put("id", 			clientUri.toString())
							.put("action", 		AndroidWSocketActions.ON_CLOSE)
							.put("data", 	    new JSONObject()
												.put("code",	code)
												.put("reason",	reason)
												.put("remote",	remote)
							)
							.toString();

						AndroidWSocketExtension.dispatch( AndroidWSocketEvent.WSOCKET, json );

					}catch (Exception e) {}

				}

				// Unregisters the client as onClose does and reports ERROR with the exception
				// message. A null message leaves the error key out, because JSONObject.put with a
				// null value removes the key.
				@Override
				public void onError(final Exception e) {

						Log.i("WebSocket", "id: "+ clientUri.toString() +", Error "+ e.getMessage());

						//Unregister the WSocketClient
						AndroidWSocketExtension.WSocketClientList.remove(this);

						try {
							String json = new JSONObject()
								.put("id", 			clientUri.toString())
								.put("action", 		AndroidWSocketActions.ERROR)
								.put("data",	    new JSONObject()
													.put("error",	e.getMessage())
								)
								.toString();

							//Dispatch event
							AndroidWSocketExtension.dispatch( AndroidWSocketEvent.WSOCKET, json );

					}catch (Exception e1) {}

				}
			};

			//Register the WSocketClient
			AndroidWSocketExtension.WSocketClientList.add(client);

			//Connect to the socket
			client.connect();

	         //Dispatch event
            String json  = new JSONObject()
				.put("id", 			clientUri.toString())
				.put("action", 		AndroidWSocketActions.CONNECT)
				.put("success",		true)
				.put("data",	    new JSONObject()
									.put("hasSSLSupport",  client.hasSSLSupport())
				)
				.toString();

			// By now the client is in the list and connect() has returned. connect starts the
			// handshake without waiting for it, so success true only means the attempt has
			// started, and ON_OPEN or ERROR follows later. Adding the client to the list before
			// connect lets an early onClose or onError find it and remove it.
			AndroidWSocketExtension.dispatch( AndroidWSocketEvent.WSOCKET, json );

		}catch (Exception e) {
			// Any failure while building, registering or connecting the client, or while writing
			// the success JSON, ends here as a failed CONNECT.
			e.printStackTrace();

			//Dispatch Error
			String uriStr = (uri != null ? uri.toString() : "null");
			String json = "{\"id\":\""+ uriStr +"\","+
						   "\"action\":\""+ AndroidWSocketActions.CONNECT +"\","+
						   "\"success\":false,"+
						   "\"error\":"+  JSONObject.quote(String.valueOf(e.getMessage()))+
						   "}";
			AndroidWSocketExtension.dispatch( AndroidWSocketEvent.WSOCKET, json );
		}
    }

}
