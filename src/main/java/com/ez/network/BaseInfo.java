/*
 * Base of the request parameter objects that RestfulUtils reads by reflection.
 */
package com.ez.network;

import android.content.Context;

/**
 * The request parameters: each field marked with HttpParam in a subclass is sent under that name
 * (fields holding null are left out). The context gives RestfulUtils the server address.
 */
public class BaseInfo {
    /**
     * Not marked with HttpParam, so it is never sent.
     */
    private final Context context;

    public BaseInfo(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
