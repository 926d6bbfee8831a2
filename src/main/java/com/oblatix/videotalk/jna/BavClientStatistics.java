/*
 * Views four consecutive native ints at a given pointer; getFieldOrder fixes which int is which,
 * so it must follow the native struct exactly.
 */
package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * The network statistics of the session (event 20): bitrates in bps, loss in percent, round trip
 * in ms.
 */
public class BavClientStatistics extends Structure {
    public int m_uSendBitrate;
    public int m_uRecvBitrate;
    public int m_uLossRate;
    public int m_uRtt;

    public BavClientStatistics(Pointer p) {
        super(p);
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("m_uSendBitrate", "m_uRecvBitrate", "m_uLossRate", "m_uRtt");
    }
}
