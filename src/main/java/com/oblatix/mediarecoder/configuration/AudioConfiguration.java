/*
 * Immutable audio settings made through Builder, whose build() copies every value into final
 * fields. Only aec, audioType and anrParam can be set on the builder. Frequency, channel count,
 * MIME type and captureInner are final in the builder and always keep their defaults, so
 * createDefault() gives the same result as a bare Builder. AudioMediaCodec reads mime, frequency,
 * channelCount and audioType to set up its AAC encoder.
 */
package com.oblatix.mediarecoder.configuration;

/**
 * Audio capture and encode settings. audioType 1 selects 48 kHz (OPUS), any other value 16 kHz.
 * captureInner true means the SDK records the microphone itself; false means the app pushes PCM.
 */
public class AudioConfiguration {
    /**
     * audio/mp4a-latm is the MediaFormat MIME type for AAC, which AudioMediaCodec passes to
     * createEncoderByType.
     */
    public static final int DEFAULT_FREQUENCY = 16000;
    public static final int DEFAULT_CHANNEL_COUNT = 1;
    public static final String DEFAULT_MIME = "audio/mp4a-latm";

    public enum ANRAlgorithm {
        ANR_ALGORITHM_HIK, ANR_ALGORITHM_EZ
    }

    /** Noise reduction parameters handed to the audio engine. */
    public static class ANRParam {
        public int inout;
        public int level;
    }

    public final int frequency;
    public final int channelCount;
    public final String mime;
    public final boolean aec;
    public final boolean captureInner;
    public final int audioType;
    public final ANRParam anrParam;

    private AudioConfiguration(Builder builder) {
        frequency = builder.frequency;
        channelCount = builder.channelCount;
        mime = builder.mime;
        aec = builder.aec;
        captureInner = builder.captureInner;
        audioType = builder.audioType;
        anrParam = builder.anrParam;
    }

    public static AudioConfiguration createDefault() {
        return new Builder().build();
    }

    public static class Builder {
        private final int frequency = DEFAULT_FREQUENCY;
        private final int channelCount = DEFAULT_CHANNEL_COUNT;
        private final String mime = DEFAULT_MIME;
        private boolean aec = false;
        private final boolean captureInner = true;
        private int audioType = 0;
        /**
         * Stays null unless setAnrParam is called; build() passes on the same reference.
         */
        private ANRParam anrParam;

        public Builder setAec(boolean aec) {
            this.aec = aec;
            return this;
        }

        public Builder setAudioType(int audioType) {
            this.audioType = audioType;
            return this;
        }

        public Builder setAnrParam(ANRParam anrParam) {
            this.anrParam = anrParam;
            return this;
        }

        public AudioConfiguration build() {
            return new AudioConfiguration(this);
        }
    }
}
