/*
 * Contract of an audio engine. Callers configure it through the setters: the configuration, echo
 * and gain parameters, the noise algorithm with its model path, the record source, the play stream
 * type, the bitrate and a debug path. They then drive capture with start, stop, pause, resume and
 * mute, and playback with startPlay and stopPlay. Encoded output is delivered to the
 * OnAudioEncodeListener, and inputCaptureData takes caller-supplied bytes with their length.
 */
package com.oblatix.mediarecoder.controller.audio;

import com.oblatix.mediarecoder.audio.OnAudioEncodeListener;
import com.oblatix.mediarecoder.configuration.AECParam;
import com.oblatix.mediarecoder.configuration.AGCParam;
import com.oblatix.mediarecoder.configuration.AudioConfiguration;

/**
 * Audio capture and playback behind EZAudioRecorder.
 */
public interface IAudioController {
    void setAudioConfiguration(AudioConfiguration audioConfiguration);

    void start();

    void stop();

    void pause();

    void resume();

    void mute(boolean mute);

    void release();

    int getSessionId();

    void startPlay();

    void stopPlay();

    void setAECParam(AECParam param);

    void setAGCParam(AGCParam param);

    void setRecordSource(int type);

    void setPlayStreamType(int type);

    void setANRAlgorithm(AudioConfiguration.ANRAlgorithm type, String modelPath);

    void setAudioEncodeListener(OnAudioEncodeListener listener);

    void setAudioBps(int bps);

    void inputCaptureData(byte[] data, int len);

    void setDebugPath(String debugPath);
}
