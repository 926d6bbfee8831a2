/*
 * Parser contract used by RestfulUtils for reply bodies.
 */
package com.ez.network;

import org.json.JSONException;

/**
 * Turns the body of a reply into the caller's result.
 */
public abstract class BaseResponse {
    /**
     * Gets the whole reply body, which is "" when the server sent none. A BaseException thrown
     * here reaches the caller unchanged; a JSONException becomes 200001.
     */
    public abstract Object parse(String response) throws BaseException, JSONException;

    public abstract int parseCode(String response) throws BaseException;
}
