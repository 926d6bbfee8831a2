/*
 * Camera recorder that hands its codec output to a MediaProcessor bound to a talk handle.
 * setHandler must be called before start: until it creates the processor, start does nothing, and
 * the local-record and push calls return false or do nothing. start registers the processor as
 * codec listener and wraps the base start between onStartBefore and onStartOver; stop detaches the
 * listener before the base stop, then notifies the processor.
 */
package com.oblatix.videotalk;

import android.os.Handler;

import com.oblatix.mediarecoder.controller.EZVideoRecorder;
import com.oblatix.mediarecoder.controller.video.CameraVideoController;
import com.oblatix.mediarecoder.video.MyRenderer;

public class EZCameraRecorder extends EZVideoRecorder {

    private MediaProcessor mediaProcessor;

    /**
     * Same as the two-argument constructor with isSmall set to false.
     */
    public EZCameraRecorder(MyRenderer render) {
        super(new CameraVideoController(render, false));
    }

    public EZCameraRecorder(MyRenderer render, boolean isSmall) {
        super(new CameraVideoController(render, isSmall));
    }


    /**
     * 与JNA层交互的句柄
     */
    public void setHandler(long talkhandle, Handler handler, int type) {
        // Each call builds a new processor and drops the previous one; during a running session
        // the old processor stays the codec listener until the next stop and start.
        mediaProcessor = new MediaProcessor(type,handler);
        mediaProcessor.setTalkHandle(talkhandle);
    }


    @Override
    public synchronized void start() {
        if (mediaProcessor != null) {
            setOnCodecListener(mediaProcessor);
            mediaProcessor.onStartBefore();
            super.start();
            mediaProcessor.onStartOver();
        }
    }

    @Override
    public synchronized void stop() {
        setOnCodecListener(null);
        super.stop();
        if (mediaProcessor != null) {
            mediaProcessor.onStop();
        }

    }

    /**
     * 开始本地对讲录制
     */
    public boolean startLocalVideoRecord(String fileNameWithPath) {
        if (mediaProcessor != null) {
            return mediaProcessor.startLocalVideoRecord(this, fileNameWithPath);
        }
        return false;
    }

    /**
     * 停止本地对讲录制
     */
    public void stopLocalVideoRecord() {
        if (mediaProcessor != null) {
            mediaProcessor.stopLocalVideoRecord();
        }
    }

    /**
     * 设置是否可以推流
     */
    public void setCanPushData(boolean canPushData){
        if (mediaProcessor != null) {
            mediaProcessor.setCanPushData(canPushData);
        }
    }

    public boolean isMediaProcessorInited() {
        return this.mediaProcessor != null;
    }
}
