/*
 * Common contract for video sources: callers set a listener and configuration, drive start, stop,
 * pause and resume, and the boolean methods report whether the request was applied.
 */
package com.oblatix.mediarecoder.controller.video;

import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.video.OnVideoEncodeListener;

public interface IVideoController {

    void setVideoEncoderListener(final OnVideoEncodeListener listener);

    void setVideoConfiguration(VideoConfiguration videoConfiguration);

    void start();

    void stop();

    void pause();

    void resume();

    boolean setVideoBps(int bps);

    boolean requestSyncFrame();
}
