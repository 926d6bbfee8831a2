/*
 * Finds an encoder for a MIME type by walking the device's regular codec list in its given order
 * and returning the first encoder whose supported types match, ignoring case.
 */
package com.oblatix.mediarecoder.mediacodec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

public class MediaCodecHelper {

    /**
     * The first encoder that supports mime, or null.
     */
    public static MediaCodecInfo selectCodec(String mime) {
        for (MediaCodecInfo codecInfo : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            // Decoders are skipped, so a device that only has a decoder for the type yields null.
            if (!codecInfo.isEncoder()) {
                continue;
            }
            for (String type : codecInfo.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mime)) {
                    return codecInfo;
                }
            }
        }
        return null;
    }
}
