/*
 * Wraps an IVideoController, passing configuration, listener, control and bitrate calls through to
 * it, and keeps a started flag that follows start and stop. Unlike the audio recorder, start and
 * stop are not guarded by the flag, so every call reaches the controller.
 */
package com.oblatix.mediarecoder.controller;

import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.controller.video.IVideoController;
import com.oblatix.mediarecoder.video.OnVideoEncodeListener;

/**
 * Video codec manager
 */
public class EZVideoRecorder {

    private volatile boolean isStart;
    // 视频录制及编码集合
    private IVideoController mVideoController;

    public EZVideoRecorder(IVideoController vc) {
        this.mVideoController = vc;
    }

    public IVideoController getVideoController() {
        return this.mVideoController;
    }

    /**
     * 设置视频采集配置
     *
     * @param videoConfiguration
     */
    public void setVideoConfiguration(VideoConfiguration videoConfiguration) {
        mVideoController.setVideoConfiguration(videoConfiguration);
    }

    /**
     * 设置VideoRecorder的监听器
     *
     * @param videoEncodeListener
     */
    public void setOnCodecListener(OnVideoEncodeListener videoEncodeListener) {
        mVideoController.setVideoEncoderListener(videoEncodeListener);
    }

    /**
     * 获取当前编码器状态
     *
     * @return
     */
    public synchronized boolean isStarted() {
        return isStart;
    }

    /**
     * 启动编码器
     */
    public synchronized void start() {
        mVideoController.start();
        // The flag is set only after the controller call returns, so a start that throws leaves it
        // unchanged.
        isStart = true;
    }

    /**
     * 停止编码器
     */
    public synchronized void stop() {
        mVideoController.stop();
        isStart = false;
    }

    /**
     * Pause and resume leave the started flag unchanged.
     */
    public synchronized void pause() {
        mVideoController.pause();
    }

    public synchronized void resume() {
        mVideoController.resume();
    }

    /**
     * 设置编码码率
     * @param bitrate
     * @return
     */
    public synchronized boolean setVideoBps(int bitrate) {
        return mVideoController.setVideoBps(bitrate);
    }

    /**
     * 设置立即产生I帧
     * @return
     */
    public synchronized boolean requestSyncFrame() {
        // The result comes from the controller; this class does not check the started flag first.
        return mVideoController.requestSyncFrame();
    }
}
