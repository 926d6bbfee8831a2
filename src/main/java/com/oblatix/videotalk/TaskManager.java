/*
 * Starts one named handler thread on construction, exposes its Looper, and on quit delegates to
 * quitSafely.
 */
package com.oblatix.videotalk;

import android.os.Looper;

import com.oblatix.mediarecoder.utils.HandleSingleExecutorPool;

public class TaskManager {
	HandleSingleExecutorPool mHandlerThread;
	TaskManager() {
		mHandlerThread = new HandleSingleExecutorPool("EZVideoTalkHandler");
		mHandlerThread.start();
	}
	
	public Looper getLooper() {
		return mHandlerThread.getLooper();
	}	
		
	public synchronized void quit() {
		if (mHandlerThread != null) {
			mHandlerThread.quitSafely();
		}
	}
}
