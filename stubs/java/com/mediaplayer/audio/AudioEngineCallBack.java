/* Stand-in for the audio engine's callbacks (com.mediaplayer.audio), which cannot be had here. */
package com.mediaplayer.audio;

public class AudioEngineCallBack {
    /** Raw capture frames (used for the audio level). */
    public interface CaptureDataCallBack {
        void onCaptureDataCallBack(byte[] data, int len);
    }

    /** Processed capture frames, ready to send. */
    public interface RecordDataCallBack {
        void onRecordDataCallBack(byte[] data, int len);
    }
}
