/*
 * Native buffer of a caller-chosen byte count, passed by pointer for native code to fill; the JNA
 * ByReference base allocates and owns the memory.
 */
package com.oblatix.videotalk.p2ptalk;

import com.sun.jna.ptr.ByReference;

/**
 * A buffer of the given size that native code fills (the punch info of ez_p2p_getPunchInfo).
 */
public class ByteArrayByReference extends ByReference {
    /** JNA makes one through this to convert the argument type. */
    public ByteArrayByReference() {
        this(1);
    }

    public ByteArrayByReference(int size) {
        super(size);
    }
}
