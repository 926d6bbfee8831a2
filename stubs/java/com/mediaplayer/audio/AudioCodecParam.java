/* Stand-in for the audio engine's codec parameters (com.mediaplayer.audio), which cannot be had here. */
package com.mediaplayer.audio;

public class AudioCodecParam {
    public int nCodecType;
    public int nSampleRate;
    public int nBitRate;
    public int nBitWidth;
    public int nChannel;
    public int nVolume;

    public static class AnrParam {
        public int anr_inout;
        public int anr_level;
    }

    public static class AgcParam {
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
