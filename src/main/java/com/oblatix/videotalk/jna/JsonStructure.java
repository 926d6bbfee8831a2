/*
 * Base for JNA structures that render themselves as JSON object text. toJson walks getFieldOrder
 * in layout order, reads each field by reflection and picks the JSON value type from the field's
 * runtime class.
 */
package com.oblatix.videotalk.jna;

import com.google.gson.JsonObject;
import com.oblatix.videotalk.utils.StringUtils;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/**
 * Base of the structures that the SDK logs with toJson(): the fields in layout order, fixed text
 * buffers decoded up to their terminating 0.
 */
public abstract class JsonStructure extends Structure {

    protected JsonStructure() {
    }

    protected JsonStructure(Pointer p) {
        super(p);
    }

    public String toJson() {
        JsonObject json = new JsonObject();
        for (String name : getFieldOrder()) {
            Object value;
            try {
                // getField finds only public fields, so a listed name without one is skipped
                // instead of failing the whole call.
                value = getClass().getField(name).get(this);
            } catch (ReflectiveOperationException e) {
                continue;
            }
            // Byte buffers go through bytes2String; any value that is neither bytes nor a number,
            // a Pointer or null included, becomes its String.valueOf text.
            if (value instanceof byte[]) {
                json.addProperty(name, StringUtils.bytes2String((byte[]) value));
            } else if (value instanceof Number) {
                json.addProperty(name, (Number) value);
            } else {
                json.addProperty(name, String.valueOf(value));
            }
        }
        return json.toString();
    }
}
