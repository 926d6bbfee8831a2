/*
 * Gson model of the server's audio adaptation strategy: a top object holds AudioAptStrategy, which
 * holds optional AEC, AGC and ANR sections. The section keys are capitalised through
 * @SerializedName, and fields without the annotation map to JSON keys spelled exactly as the field
 * names. Any section or SoftPram missing from the JSON stays null, so callers check each getter's
 * result before reading deeper.
 */
package com.ez.basertc.mode;

import com.google.gson.annotations.SerializedName;

/**
 * The adaptation strategy that the media server sends (JSON): how to set up AEC, AGC and ANR.
 */
public class EZRtcAdapterStrategy {

    @SerializedName("AudioAptStrategy")
    private AudioAptStrategy audioAptStrategy;

    public AudioAptStrategy getAudioAptStrategy() {
        return audioAptStrategy;
    }

    public static class AudioAptStrategy {
        @SerializedName("AudioAec")
        private AudioAec audioAec;
        @SerializedName("AudioAgc")
        private AudioAgc audioAgc;
        @SerializedName("AudioAnr")
        private AudioAnr audioAnr;

        public AudioAec getAudioAec() {
            return audioAec;
        }

        public AudioAgc getAudioAgc() {
            return audioAgc;
        }

        public AudioAnr getAudioAnr() {
            return audioAnr;
        }

        public static class AudioAec {
            /**
             * 0 means software AEC on.
             */
            private int isSoft = -1;
            @SerializedName("SoftPram")
            private SoftPram softPram;

            public int getIsSoft() {
                return isSoft;
            }

            public SoftPram getSoftPram() {
                return softPram;
            }

            public static class SoftPram {
                /**
                 * The field names, underscores and capitals included, are the JSON keys; absent
                 * keys read as 0.
                 */
                private int D_LFREQ;
                private int D_HFREQ;
                private int P_LFREQ;
                private int P_HFREQ;
                private int S_HFREQ;
                private int S_LFREQ;
                private int AECLEVEL;
                /**
                 * Spelled ANRLEVE, so the JSON key is ANRLEVE as well.
                 */
                private int ANRLEVE;
                private int REFLEN;

                public int getD_LFREQ() {
                    return D_LFREQ;
                }

                public int getD_HFREQ() {
                    return D_HFREQ;
                }

                public int getP_LFREQ() {
                    return P_LFREQ;
                }

                public int getP_HFREQ() {
                    return P_HFREQ;
                }

                public int getS_HFREQ() {
                    return S_HFREQ;
                }

                public int getS_LFREQ() {
                    return S_LFREQ;
                }

                public int getAECLEVEL() {
                    return AECLEVEL;
                }

                public int getANRLEVE() {
                    return ANRLEVE;
                }

                public int getREFLEN() {
                    return REFLEN;
                }
            }
        }

        public static class AudioAgc {
            @SerializedName("SoftPram")
            private SoftPram softPram;

            public SoftPram getSoftPram() {
                return softPram;
            }

            public static class SoftPram {
                /**
                 * Public fields named as the lowercase JSON keys; a key missing from the JSON
                 * reads as 0.
                 */
                public int agc_gain_level;
                public int agc_mode;
                public int agc_noise_level;
                public int agc_limit_flag;
                public int agc_max_gain;
                public int agc_begin_first_flag;
                public int agc_silence_level;
                public int agc_speed_level;
            }
        }

        public static class AudioAnr {
            /**
             * -1 means not given.
             */
            public int model = -1;
            /**
             * Like model, -1 marks a level absent from the JSON; Gson overwrites the default only
             * when the key is present.
             */
            public int level = -1;
        }
    }
}
