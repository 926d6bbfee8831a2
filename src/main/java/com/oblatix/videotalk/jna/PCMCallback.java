/*
 * JNA callback type; Pointer.getByteArray(0, nDataLen) is how the Java side can copy the data out.
 */
package com.oblatix.videotalk.jna;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

/**
 * Native code hands the decoded PCM that is to be played to Java: nDataLen bytes at pData.
 */
public interface PCMCallback extends Callback {
    void onAudioData(Pointer pData, int nDataLen);
}
