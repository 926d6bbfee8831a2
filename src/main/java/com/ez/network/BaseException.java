/*
 * Exception carrying a numeric error code for failed server calls.
 */
package com.ez.network;

/**
 * A failed request: 200000 + the server's meta code, or 200001 when no readable answer came back.
 */
public class BaseException extends Exception {
    /**
     * Set by RestfulUtils to the cause's message when it wraps a failure; otherwise null.
     */
    public String msg;
    private final int errorCode;

    public BaseException(int errorCode) {
        // The message only repeats the code, e.g. "error code 200001".
        super("error code " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
