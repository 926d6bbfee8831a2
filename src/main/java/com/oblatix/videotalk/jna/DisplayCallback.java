/*
 * JNA callback type: JNA exposes an instance to native code as a function pointer with onData's
 * signature.
 */
package com.oblatix.videotalk.jna;

import com.sun.jna.Callback;

/**
 * Native code reports each remote frame that it displays: the client, the frame's length.
 */
public interface DisplayCallback extends Callback {
    void onData(int clientId, int len, long lpUserData);
}
