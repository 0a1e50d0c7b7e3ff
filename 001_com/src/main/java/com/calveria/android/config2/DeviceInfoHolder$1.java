/*
 * Finishes one HTTP exchange for a single request when the stream is closed. First it records the
 * issuer of a server certificate in the static DeviceInfoHolder.certIssuer. Then it checks the
 * status code and either passes the body to the request's handleResponse or throws a
 * ShieldRequestException. A SiteConfig request stores the issuer without notifying anyone, and
 * this seeds the value that later CertPinRequest exchanges compare against. A CertPinRequest
 * notifies outer.certificateListener when the issuer differs from the stored one.
 */
package com.calveria.android.config2;

import com.calveria.android.ShieldRequestException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;

final class DeviceInfoHolder$1 extends ConnectionStream {

    /**
     * Supplies readPipeAsString, getFailure and the certificate listener used while closing.
     */
    private DeviceInfoHolder outer;

    /**
     * The request whose type chooses the certificate branch and which receives the response body.
     */
    private BaseConfig request;
    private static long[] longs = new long[4];

    static {
        longs[0] = 710573330L;
        longs[1] = 1972256954L;
        longs[2] = 632929083L;
        longs[3] = 1135790456L;
    }


    DeviceInfoHolder$1(DeviceInfoHolder outer,
                       HttpURLConnection connection,
                       InputStream input,
                       OutputStream output, BaseConfig request) {
        super(connection, input, output);
        this.outer = outer;
        this.request = request;
    }

    /**
     * Tracks the issuer of the server certificate, validates the response code, hands the
     * response body to the request and closes the streams.
     *
     * @throws IOException When closing any of the streams results in an error.
     */
    @Override
    public final void close() throws IOException {
        if (null == connection) {
            return;
        }
        // Every exception in this branch is ignored, including a failed cast or a bad certificate
        // index. Issuer tracking for pinning therefore never stops the response from being read.
        if (request instanceof CertPinRequest) {
            try {
                // A comparison happens only when an issuer is already stored. With none stored, a
                // CertPinRequest records nothing.
                if (DeviceInfoHolder.certIssuer != null && DeviceInfoHolder.certIssuer.length() > 0) {
                    Certificate[] certificates =
                            ((HttpsURLConnection) connection).getServerCertificates();
                    if (certificates != null && certificates.length > 0) {
                        X509Certificate certificate =
                                (X509Certificate) certificates[
                                        0x2a5a7d12
                                                ^ (int) longs[0]];
                        if (certificate.getIssuerX500Principal() != null) {
                            String issuer = certificate.getIssuerX500Principal().toString();
                            // The listener fires only for a non-empty issuer that differs from the
                            // stored one. The stored value is updated before the callback, so the
                            // listener can already read the new issuer.
                            if (issuer.length() > 0 &&
                                    !Objects.equals(DeviceInfoHolder.certIssuer, issuer)) {
                                DeviceInfoHolder.certIssuer = issuer;
                                outer.certificateListener.onIssuerChanged();
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        } else if (request instanceof SiteConfig) {
            // This branch has no try block and overwrites the stored issuer with any non-empty
            // value, without notifying the listener.
            Certificate[] certificates = ((HttpsURLConnection) connection)
                    .getServerCertificates();
            if (certificates != null && certificates.length > 0) {
                X509Certificate certificate =
                        (X509Certificate) certificates[
                                0x2a5a7d12
                                        ^ (int) longs[0]];
                if (certificate.getIssuerX500Principal() != null) {
                    String issuer = certificate.getIssuerX500Principal().toString();
                    if (issuer.length() > 0)
                        DeviceInfoHolder.certIssuer = issuer;
                }
            }
        }
        try {
            final int responseCode = connection.getResponseCode();
            // Every status of 300 or higher counts as failure, redirects included. For example, a
            // 404 produces a message that starts with "404", followed by a decoded text and the
            // server's response message.
            if (responseCode >= 300) {
                String error = null;
                try {
                    // HttpURLConnection throws from getInputStream for error statuses, so the body
                    // is then read from the error stream instead.
                    error = outer.readPipeAsString(connection.getInputStream());
                } catch (IOException ex) {
                    error = outer.readPipeAsString(connection.getErrorStream());
                }
                // This is thrown inside the outer try, so the finally block still disconnects and
                // closes the output stream. It is outside the inner try, so it is not wrapped a
                // second time.
                throw ShieldRequestException.create(outer.getFailure(this.request), responseCode, responseCode + decode("")
                        + connection.getResponseMessage(), error);
            }
            try {
                String responseString = outer.readPipeAsString(connection.getInputStream());
                if (request instanceof CertPinRequest) {
                }
                // Any exception from handleResponse is converted below: IOExceptions keep their
                // own factory and everything else goes through fromThrowable.
                request.handleResponse(responseString);
            } catch (final IOException exception) {
                throw ShieldRequestException.fromIOException(exception);
            } catch (final Exception exception) {
                throw ShieldRequestException.fromThrowable(exception);
            }
        } finally {
            // The connection is disconnected before the output stream is closed. An exception
            // thrown by either call replaces any exception already in flight from the try block.
            super.close();
            output.close();
        }
    }

    /**
     * Decodes an obfuscated string by XOR-ing each character with a fixed key and its index.
     */
    public static String decode(String s) {
        // Uses the same index-and-constant XOR scheme as ConfigRequest.decode but with its own
        // constant, so strings are not interchangeable between the two classes.
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            stringBuilder.append((char) (i % 65535 ^ 0x1d4b ^ s.charAt(i)));
        }
        return stringBuilder.toString();
    }
}
