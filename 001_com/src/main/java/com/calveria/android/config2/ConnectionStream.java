package com.calveria.android.config2;

import com.calveria.android.internal.ShieldLogger;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Internal class which represents an IO stream over an HTTP connection. Also utilizes a connection
 * instance and disconnects the connection after the stream is closed.
 */
abstract class ConnectionStream implements Closeable {
    /**
     * The connection
     */
    final HttpURLConnection connection;
    final OutputStream output;
    final InputStream input;

    /**
     * Creates a new instance and logs the connection URL.
     *
     * @param connection The connection.
     * @param input      The input stream.
     * @param output     The output stream.
     */
    ConnectionStream(HttpURLConnection connection, InputStream input, OutputStream output) {
        ShieldLogger.getDefault().logDebug(connection.getURL().toString());
        this.connection = connection;
        this.input = input;
        this.output = output;
    }

    /**
     * Disconnects the connection.
     */
    @Override
    public void close() throws IOException {
        connection.disconnect();
    }
}
