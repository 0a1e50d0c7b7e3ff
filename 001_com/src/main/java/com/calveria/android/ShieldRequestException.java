/*
 * Represents a failed request as an unchecked exception that carries an error type, an error code,
 * a message and details. Instances come only from three factories: create, for an error the API
 * reports; fromIOException, for I/O failures; and fromThrowable, for anything else. The last two
 * share one error code from the key table, leave details null and keep the original exception as
 * the cause. ErrorCode supplies the three error type values.
 */
package com.calveria.android;

import java.io.IOException;

public final class ShieldRequestException extends RuntimeException {
    private static long[] keys = new long[6];

    static {
        ShieldRequestException.keys[0] = 142389265L;
        ShieldRequestException.keys[1] = 794917415L;
        ShieldRequestException.keys[2] = 391379208L;
        ShieldRequestException.keys[3] = 1384761886L;
        ShieldRequestException.keys[4] = 2005310820L;
        ShieldRequestException.keys[5] = 1445421979L;
    }

    /**
     * The constructor is private, so the factories are the only way to build an instance, and each
     * tags it with an ErrorCode type. The message goes both to the superclass and to the public
     * message field.
     */
    private ShieldRequestException(final String failureType, final int errorCode, final String message, final String details, final int errorType, final Throwable t) {
        super(message, t);
        this.errorType = errorType;
        this.message = message;
        this.details = details;
        this.errorCode = errorCode;
    }

    public static ShieldRequestException create(final String failureType, final int errorCode, final String message, final String details) {
        return new ShieldRequestException(failureType, errorCode, message, details, ErrorCode.API_ERROR, null);
    }

    public static ShieldRequestException fromIOException(final IOException ex) {
        // ex.getMessage() may be null, and then the message field is null too.
        return new ShieldRequestException(null, (int)ShieldRequestException.keys[0] ^ 0x87CB011, ex.getMessage(), null, ErrorCode.IO_ERROR, ex);
    }

    public static ShieldRequestException fromThrowable(final Throwable t) {
        return new ShieldRequestException(null, (int)ShieldRequestException.keys[0] ^ 0x87CB011, t.getMessage(), null, ErrorCode.UNKNOWN_ERROR, t);
    }

    public final int errorType;
    public final String message;
    public final String details;
    public final int errorCode;

    /**
     * Error types are plain int constants, not enum values, assigned once in the static block from
     * the key table.
     */
    public static final class ErrorCode {
        private static final int[] $VALUES;
        private static long[] keys = new long[6];

        static {
            ErrorCode.keys[0] = 544775355L;
            ErrorCode.keys[1] = 2061144650L;
            ErrorCode.keys[2] = 779583754L;
            ErrorCode.keys[3] = 567198809L;
            ErrorCode.keys[4] = 163945998L;
            ErrorCode.keys[5] = 737441796L;
            IO_ERROR = (int)ErrorCode.keys[0] ^ 0x20789CBA;
            API_ERROR = (int)ErrorCode.keys[1] ^ 0x7ADA9248;
            UNKNOWN_ERROR = (int)ErrorCode.keys[2] ^ 0x2E778109;
            ($VALUES = new int[(int)ErrorCode.keys[2] ^ 0x2E778109])[(int)ErrorCode.keys[3] ^ 0x21CEC459] = ErrorCode.IO_ERROR;
            ErrorCode.$VALUES[(int)ErrorCode.keys[0] ^ 0x20789CBA] = ErrorCode.API_ERROR;
            ErrorCode.$VALUES[(int)ErrorCode.keys[1] ^ 0x7ADA9248] = ErrorCode.UNKNOWN_ERROR;
        }

        public static final int IO_ERROR;
        public static final int API_ERROR;
        public static final int UNKNOWN_ERROR;

        public static int[] values() {
            // Returns a clone, so callers cannot change the shared $VALUES array.
            return ErrorCode.$VALUES.clone();
        }

        /**
         * There are no instance members, so an instance carries nothing; the class only groups the
         * constants.
         */
        protected ErrorCode() {
        }
    }
}
