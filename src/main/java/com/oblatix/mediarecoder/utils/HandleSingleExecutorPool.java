/*
 * Names the HandlerThread and adds nothing else; getLooper() gives null until start() has been
 * called.
 */
package com.oblatix.mediarecoder.utils;

import android.os.HandlerThread;

/**
 * A single worker thread with a Looper: tasks posted to a Handler on getLooper() run one by one.
 */
public class HandleSingleExecutorPool extends HandlerThread {

    public HandleSingleExecutorPool(String name) {
        super(name);
    }
}
