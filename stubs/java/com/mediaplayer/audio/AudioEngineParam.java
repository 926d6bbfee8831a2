/* Stand-in for the audio engine's echo-canceller band parameters (com.mediaplayer.audio), which cannot be had here. */
package com.mediaplayer.audio;

public class AudioEngineParam {
    public int D_LFREQ;
    public int D_HFREQ;
    public int P_LFREQ;
    public int P_HFREQ;
    public int S_LFREQ;
    public int S_HFREQ;
}
