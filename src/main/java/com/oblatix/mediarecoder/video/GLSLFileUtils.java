/*
 * Loads a text asset whole: it reads 4 KB chunks into a memory buffer, decodes them as UTF-8 and
 * closes the stream through try-with-resources. Read errors print a stack trace and give null. A
 * null source passed to GlUtil.createProgram makes it return 0.
 */
package com.oblatix.mediarecoder.video;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads shader sources from the assets.
 */
public class GLSLFileUtils {

    /**
     * Returns the whole asset as UTF-8 text, or null when it cannot be read.
     */
    public static String getFileContextFromAssets(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // read returns -1 only at end of stream; a short read writes just its len bytes.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
