/*
 * Wraps an IAudioController and forwards capture, playback, mute and audio-processing settings to
 * it. It adds a started flag so that start and stop reach the controller at most once per cycle.
 * Most forwarding methods do nothing when no controller is present. start, stop and the
 * processing-parameter setters are synchronized on the instance, so they do not interleave with
 * each other.
 */
package com.oblatix.mediarecoder.controller;

import com.oblatix.mediarecoder.audio.OnAudioEncodeListener;
import com.oblatix.mediarecoder.configuration.AECParam;
import com.oblatix.mediarecoder.configuration.AGCParam;
import com.oblatix.mediarecoder.configuration.AudioConfiguration;
import com.oblatix.mediarecoder.controller.audio.IAudioController;

public class EZAudioRecorder {
    /**
     * Changed only inside the synchronized start and stop; pause and resume leave it as it is.
     */
    private volatile boolean isStart;
    // 音频录制及编码集合
    protected IAudioController mAudioController;

    public EZAudioRecorder(IAudioController ac) {
        this.mAudioController = ac;
    }

    /**
     * 音频采集配置
     * @param audioConfig
     */
    public void setAudioConfig(AudioConfiguration audioConfig) {
        mAudioController.setAudioConfiguration(audioConfig);
    }

    public void mute(boolean isMute) {
        if (mAudioController != null) {
            mAudioController.mute(isMute);
        }
    }

    public int getSessionId() {
        return mAudioController == null ? -1 : mAudioController.getSessionId();
    }

    public void pause() {
        // Pause and resume pass straight through and do not touch the started flag, so a paused
        // recorder still reports started.
        if (mAudioController != null) {
            mAudioController.pause();
        }
    }

    public void resume() {
        if (mAudioController != null) {
            mAudioController.resume();
        }
    }

    // 获取音频采集状态
    public synchronized boolean isStarted() {
        return isStart;
    }

    public synchronized int start() {
        // A second start without a stop returns -1 and leaves the running controller untouched; 0
        // means this call started capture.
        if (isStart) {
            return -1;
        }
        // 启动音频采集和编码线程
        mAudioController.start();
        // The flag is set only after the controller's start returns, so if that call throws, the
        // recorder still reports not started.
        isStart = true;
        return 0;
    }

    public synchronized void stop() {
        // Stop does nothing unless started, and it clears the flag before stopping the controller,
        // so a later start can run again.
        if (isStart) {
            isStart = false;
            if (mAudioController != null) {
                mAudioController.stop();
            }
        }
    }

    public synchronized void startPlay() {
        if (mAudioController != null) {
            mAudioController.startPlay();
        }
    }

    public synchronized void stopPlay() {
        if (mAudioController != null) {
            mAudioController.stopPlay();
        }
    }

    /**
     * 设置回声消除参数
     * @param aecParam
     */
    public synchronized void setAECParam(AECParam aecParam) {
        if (mAudioController != null) {
            mAudioController.setAECParam(aecParam);
        }
    }

    /**
     * 设置自动音频增益参数
     * @param agcParam
     */
    public synchronized void setAGCParam(AGCParam agcParam) {
        if (mAudioController != null) {
            mAudioController.setAGCParam(agcParam);
        }
    }

    /**
     * 设置录音端类型
     * @param recordSource
     */
    public synchronized void setRecordSource(int recordSource) {
        if (mAudioController != null) {
            mAudioController.setRecordSource(recordSource);
        }
    }

    /**
     * 设置播放端类型
     * @param streamType
     */
    public synchronized void setPlayStreamType(int streamType) {
        if (mAudioController != null) {
            mAudioController.setPlayStreamType(streamType);
        }
    }

    /**
     * 开启噪声抑制
     * @param anrAlgorithm {@link AudioConfiguration.ANRAlgorithm}
     * @param modelPath
     */
    public synchronized void setANRAlgorithm(AudioConfiguration.ANRAlgorithm anrAlgorithm, String modelPath) {
        if (mAudioController != null) {
            mAudioController.setANRAlgorithm(anrAlgorithm, modelPath);
        }
    }

    // 设置AudioRecorder的监听器
    public void setOnCodecListener(OnAudioEncodeListener audioEncodeListener) {
        if (mAudioController != null) {
            mAudioController.setAudioEncodeListener(audioEncodeListener);
        }
    }

    public synchronized void setAudioBps(int bps) {
        if (mAudioController != null) {
            mAudioController.setAudioBps(bps);
        }
    }

    public void setDebugPath(String path) {
        if (mAudioController != null)
            mAudioController.setDebugPath(path);
    }

    public void release() {
        if (mAudioController != null)
            mAudioController.release();
    }
}
