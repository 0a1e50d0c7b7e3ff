/*
 * Carries every failure the Shield client reports. Three static factories set errorType: only
 * create gives an HTTP status and the error body, while the I/O and other-failure factories keep
 * the cause and use code 0 with null details.
 */
package com.calveria.android;

import java.io.IOException;

/**
 * A failed request to the Shield service: an API error (the service refused it, with its
 * message), an I/O error, or any other failure.
 */
public final class ShieldException extends RuntimeException {

    private ShieldException(final int errorCode, final String errorMessage, final String details, final int errorType, final Throwable t) {
        super(errorMessage, t);
        this.errorType = errorType;
        this.errorMessage = errorMessage;
        this.details = details;
        this.errorCode = errorCode;
    }

    /**
     * errorCode is the HTTP status and details is the raw error body; no cause is attached.
     */
    public static ShieldException create(final int errorCode, final String errorMessage, final String details) {
        return new ShieldException(errorCode, errorMessage, details, ErrorCode.API_ERROR, null);
    }

    public static ShieldException fromIOException(final IOException ex) {
        return new ShieldException(0, messageOf(ex), null, ErrorCode.IO_ERROR, ex);
    }

    public static ShieldException fromThrowable(final Throwable t) {
        return new ShieldException(0, messageOf(t), null, ErrorCode.UNKNOWN_ERROR, t);
    }

    /**
     * Falls back to toString when the throwable has no message, so the two cause-taking factories
     * always get a non-null message.
     */
    private static String messageOf(final Throwable t) {
        return t.getMessage() != null ? t.getMessage() : t.toString();
    }

    public final int errorType;
    public final String errorMessage;
    public final String details;
    public final int errorCode;

    /**
     * The values errorType takes; they are separate from the HTTP status kept in errorCode.
     */
    public static final class ErrorCode {
        public static final int IO_ERROR = 0;
        public static final int API_ERROR = 1;
        public static final int UNKNOWN_ERROR = 2;

        private ErrorCode() {
        }
    }
}
