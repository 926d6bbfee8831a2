/*
 * Builds an AAC-LC encoder from an AudioConfiguration. It describes the format with the
 * configuration's MIME type, sample rate and channel count, picks the bitrate from audioType, then
 * creates and configures the codec. Any failure is logged and returns null, never a half-made
 * codec, so callers must check for null and start the codec themselves.
 */
package com.oblatix.mediarecoder.mediacodec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.oblatix.mediarecoder.configuration.AudioConfiguration;
import com.oblatix.mediarecoder.utils.LogUtil;

public class AudioMediaCodec {
    private static final String TAG = "AudioMediaCodec";

    /**
     * A configured, not yet started AAC encoder for the configuration, or null. audioType 1 encodes
     * at 64 kbps, any other at 32 kbps.
     */
    public static MediaCodec getAudioMediaCodec(AudioConfiguration audioConfiguration) {
        MediaFormat format = MediaFormat.createAudioFormat(audioConfiguration.mime, audioConfiguration.frequency,
                audioConfiguration.channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // Example: the default configuration has audioType 0, which gives 32000 bit/s at 16000 Hz
        // mono.
        format.setInteger(MediaFormat.KEY_BIT_RATE, audioConfiguration.audioType == 1 ? 64000 : 32000);
        MediaCodec mediaCodec = null;
        try {
            mediaCodec = MediaCodec.createEncoderByType(audioConfiguration.mime);
            mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            LogUtil.e(TAG, "getAudioMediaCodec " + e);
            // Creation can succeed and configure then throw; releasing here frees that codec
            // before null is returned.
            if (mediaCodec != null) {
                mediaCodec.release();
                mediaCodec = null;
            }
        }
        return mediaCodec;
    }
}
