/*
 * Static helper for fixed C-style byte buffers.
 */
package com.oblatix.videotalk.utils;

public class StringUtils {

    /**
     * The text of a fixed C buffer: the bytes before the first 0, or all of them when it has none.
     */
    public static String bytes2String(byte[] bytes) {
        // For a 5-byte buffer whose first 0 sits at index 2, the loop stops at 2, and those 2
        // bytes are decoded with the platform default charset.
        int length = 0;
        while (length < bytes.length && bytes[length] != 0) {
            length++;
        }
        return new String(bytes, 0, length);
    }
}
