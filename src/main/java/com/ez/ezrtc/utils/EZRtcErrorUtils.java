/*
 * Passes engine error codes through to the app unchanged.
 */
package com.ez.ezrtc.utils;

/**
 * Error codes for the app. The engine's codes are public as they are: native errors (50000 and
 * up, EZErrorCodeConstants), capture and encode notices (10000 to 30000) and server errors
 * (200000 plus the server's code, 200001 for an unreadable reply). 0 means no error.
 */
public class EZRtcErrorUtils {

    /**
     * Identity: for example, 200001 stays 200001 and 0 stays 0.
     */
    public static int getError(int engineCode) {
        return engineCode;
    }
}
