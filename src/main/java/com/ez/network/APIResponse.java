/*
 * Checks the status code of a JSON response, reading it from a nested meta object or, failing
 * that, from the top level; any code other than 200 becomes a BaseException numbered 200000 plus
 * that code, and unparseable JSON becomes 200001.
 */
package com.ez.network;

import org.json.JSONException;
import org.json.JSONObject;

public class APIResponse extends BaseResponse {
    public static final int SUSCCEED = 200;

    private static final String META = "meta";
    private static final String CODE = "code";

    @Override
    public Object parse(String response) throws BaseException, JSONException {
        return null;
    }

    @Override
    public int parseCode(String response) throws BaseException {
        try {
            JSONObject jobj = new JSONObject(response);
            JSONObject obj = jobj.optJSONObject(META);
            if (obj != null) {
                // optInt yields 0 when code is absent, so a meta object without one fails with
                // 200000.
                int code = obj.optInt(CODE);
                if (code != SUSCCEED) {
                    BaseException ex = new BaseException(200000 + code);
                    if (obj.has("message")) {
                        ex.msg = obj.getString("message");
                    }
                    throw ex;
                }
                return code;
            } else {
                // no meta object: fall back to a top-level code
                throw new JSONException("meta not exist");
            }
        } catch (JSONException e) {
            // Reached both for invalid JSON and for a missing meta object; if this second parse
            // also fails, the result is 200001.
            try {
                return parseSecondCode(response);
            } catch (JSONException e1) {
                throw new BaseException(200001);
            }
        }
    }

    private int parseSecondCode(String response) throws BaseException, JSONException {
        JSONObject obj = new JSONObject(response);
        // A response like {"code":404} throws 200404.
        int result = obj.optInt(CODE);
        if (result != SUSCCEED) {
            throw new BaseException(200000 + result);
        }
        return result;
    }
}
