/*
 * Wraps one shared Gson instance so that JSON conversion in both directions returns null on any
 * exception, leaving callers to check for null instead of catching.
 */
package com.ez.baselib.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * One shared Gson. Field names are the JSON keys; every method gives null instead of throwing.
 */
public final class GsonUtils {
    private static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    public static String toJson(Object object) {
        try {
            return GSON.toJson(object);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        // Casting to Type sends the call to the overload below, so both share one error path.
        return fromJson(json, (Type) clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }
}
