package com.soltebex.sdk;

/**
 * An ad request that gave no ad: network or server error, bad reply or no fill.
 */
public class RequestException extends Exception {

    public RequestException(String message) {
        super(message);
    }

    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
