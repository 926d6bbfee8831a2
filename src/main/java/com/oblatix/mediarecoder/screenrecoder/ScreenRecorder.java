/*
 * Runs screen recording on a private worker thread. start() builds a fresh worker and
 * CallbackHandler and posts MSG_START, and stop() posts MSG_STOP to the current handler. The
 * handler runs startInner(), which calls the base start and then points the VirtualDisplay at the
 * controller's input surface. On MSG_STOP it runs stopInner(), which calls the base stop, drops
 * the codec listener and ends that worker's looper. mHandler and mWorker are written by start() on
 * the caller's thread and cleared by stopInner() on the worker.
 */
package com.oblatix.mediarecoder.screenrecoder;

import android.hardware.display.VirtualDisplay;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;

import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.controller.EZMediaRecorder;
import com.oblatix.mediarecoder.controller.EZVideoRecorder;
import com.oblatix.mediarecoder.controller.video.ScreenRecordController;
import com.oblatix.mediarecoder.utils.HandleSingleExecutorPool;
import com.oblatix.mediarecoder.utils.LogUtil;

public class ScreenRecorder extends EZVideoRecorder {

    private final static String TAG = "ScreenRecorder";
    /**
     * Bound to the newest worker's looper. It is null until the first start(), which is how stop()
     * knows there is nothing to post to.
     */
    private CallbackHandler mHandler;
    private HandleSingleExecutorPool mWorker;
    private DisplayMetrics displayMetrics;
    private VideoConfiguration mVideoConfiguration;
    private final static int MSG_START = 0x00;
    private final static int MSG_STOP = 0x01;
    private VirtualDisplay mVirtualDisplay;
    private ScreenRecordController mScreenRecordController;

    public ScreenRecorder(DisplayMetrics displayMetrics, VirtualDisplay virtualDisplay) {
        super(new ScreenRecordController());
        this.displayMetrics = displayMetrics;
        // The cast relies on getVideoController() returning the ScreenRecordController passed to
        // super above.
        mScreenRecordController = (ScreenRecordController) getVideoController();
        this.mVirtualDisplay = virtualDisplay;
    }

    @Override
    public void setVideoConfiguration(VideoConfiguration configuration) {
        super.setVideoConfiguration(configuration);
        mVideoConfiguration = configuration;
    }

    @Override
    public void start() {
        LogUtil.i(TAG, "ScreenRecorder start");
        // A new worker is made on every start(). stopInner() quits the worker it runs on and clears
        // mHandler if it is still that worker's, so stop() before start() or after a finished stop
        // does nothing.
        mWorker = new HandleSingleExecutorPool(TAG);
        mWorker.start();
        mHandler = new CallbackHandler(mWorker.getLooper());
        // Recording starts asynchronously: start() returns before startInner() has run on the
        // worker.
        mHandler.sendEmptyMessage(MSG_START);
    }

    @Override
    public void stop() {
        if (mHandler != null) {
            // MSG_STOP joins the same looper queue as a pending MSG_START, so it runs only after
            // startInner() has finished.
            mHandler.sendEmptyMessage(MSG_STOP);
        }
    }


    private class CallbackHandler extends Handler {

        CallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_START:
                    startInner();
                    break;
                case MSG_STOP:
                    stopInner();
                    break;
            }
        }
    }


    private void startInner() {
        LogUtil.i(TAG, "ScreenRecorder startInner");
        super.start();
        if (mVirtualDisplay != null) {
            try {
                // The surface is sized from the physical display, for example 1080 by 1920 pixels,
                // not from the video configuration.
                mVirtualDisplay.setSurface(mScreenRecordController.getInputSurface(displayMetrics.widthPixels, displayMetrics.heightPixels));
            } catch (Exception e) {
                LogUtil.e(TAG, "mVirtualDisplay.setSurface failed " + e.getMessage());
                // The base start is not undone here; the failure is only logged and reported with
                // this code.
                EZMediaRecorder.collectCaptureAndEncodeError(20304);
            }
        }
    }

    private void stopInner() {
        LogUtil.i(TAG, "ScreenRecorder stopInner");
        super.stop();
        setOnCodecListener(null);
        // The worker this stop runs on quits. The fields are cleared only while they are still
        // its own: a start() made while this stop was queued has its own worker and handler.
        Looper.myLooper().quitSafely();
        if (mHandler != null && mHandler.getLooper() == Looper.myLooper()) {
            mWorker = null;
            mHandler = null;
        }
    }


}
