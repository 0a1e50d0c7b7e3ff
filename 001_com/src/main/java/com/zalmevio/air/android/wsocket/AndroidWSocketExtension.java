/*
 * Keeps the WebSocket extension's state in static fields shared by every context it creates: the
 * current AIR context, the application context and a registry of clients matched by URI string.
 * updateContext fills the two contexts, and dispatch sends status events through the stored one.
 * The two URI helpers search the registry. dispose clears the contexts, closes each non-null
 * client and empties the list.
 */
package com.zalmevio.air.android.wsocket;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

import java.util.ArrayList;
import java.util.List;

import org.java_websocket.client.WebSocketClient;

public class AndroidWSocketExtension implements FREExtension
{
    private static final String TAG = "AndroidWSocket";

    public static FREContext extensionContext;
    public static Context appContext;
    /**
     * Searched linearly by URI; null entries are skipped, and duplicate URIs resolve to the first
     * match.
     */
    public static List<WebSocketClient> WSocketClientList = new ArrayList<WebSocketClient> ();

    @Override
    public void dispose()
    {
        Log.d(TAG, "Extension disposed.");
        appContext = null;
        extensionContext = null;

        // Every registered client is closed with code 666, and the registry is then emptied. The
        // loop runs over a copy: each close runs onClose, which removes the client from the list.
        for (WebSocketClient client : WSocketClientList.toArray(new WebSocketClient[0]))
        {
            if (client != null)
                client.closeConnection(666, "connection closed");
        }

        WSocketClientList.clear();
    }

    @Override
    public void initialize()
    {
        Log.d(TAG, "Extension initialized.");
    }

    @Override
    public FREContext createContext(String ctxName)
    {
        return new AndroidWSocketExtensionContext();
    }

    /**
     * Needs a context with an activity; the application context is taken from it rather than the
     * activity itself.
     */
    public static void updateContext(FREContext freContext)
    {
        Log.d(TAG, "updateContext - freContext:" + freContext);
        extensionContext = freContext;
        appContext = freContext.getActivity().getApplicationContext();
    }

    public static void dispatch (String code, String level)
    {
        // Throws if called before updateContext or after dispose, since extensionContext is then
        // null.
        extensionContext.dispatchStatusEventAsync(code, level);
    }

    public static WebSocketClient getWSocketClientByUri(String uriString)
    {
        Log.d(TAG, "getWSocketClientByUri - uriString: " + uriString);

        for(WebSocketClient client : WSocketClientList)
        {
            if (client != null && client.getURI().toString().equals(uriString))
            {
                Log.d(TAG, "getWSocketClientByUri - uriString: " + uriString + " found!");
                return client;
            }
        }

        Log.d(TAG, "getWSocketClientByUri - uriString: " + uriString + " not found!");
        return null;
    }

    public static void unregisterWSocketClientByUri(String uriString)
    {
        for(WebSocketClient client : WSocketClientList)
        {
            if (client != null && client.getURI().toString().equals(uriString))
            {
                // Returning right after the removal keeps the for-each loop from advancing over
                // the list it just changed; only the first matching client is removed.
                WSocketClientList.remove(client);
                Log.d(TAG, "unregisterWSocketClientByUri - uriString: " + uriString + " removed.");
                return;
            }
        }

        Log.d(TAG, "unregisterWSocketClientByUri - uriString: " + uriString + " not found.");
    }
}
