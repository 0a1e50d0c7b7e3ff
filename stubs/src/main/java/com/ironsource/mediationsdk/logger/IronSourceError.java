// Stand-in for ironSource's mediation SDK (an ad network; not served): the error its callbacks carry.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    private final int code;
    private final String message;

    public IronSourceError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
