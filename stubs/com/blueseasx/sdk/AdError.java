/*
 * Stand-in for the Blueseasx ad SDK, an ad service that no registry serves. It fills every request
 * at once with a local ad and shows nothing; it is not the real SDK.
 */
package com.blueseasx.sdk;

public class AdError {

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
