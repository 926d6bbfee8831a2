/*
 * Views eight native ints of a speed-test result at a given pointer, laid out in getFieldOrder
 * order; it builds on JsonStructure rather than directly on Structure.
 */
package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;

import java.util.Arrays;
import java.util.List;

/**
 * The result of the pre-call speed test (event 28).
 */
public class BavClientSpeedTestResult extends JsonStructure {
    public int success;
    public int quality;
    public int upLostRate;
    public int downLostRate;
    public int rtt;
    public int availableUpBandwidth;
    public int availableDownBandwidth;
    public int stsConnect;

    public BavClientSpeedTestResult(Pointer p) {
        super(p);
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("success", "quality", "upLostRate", "downLostRate", "rtt", "availableUpBandwidth", "availableDownBandwidth", "stsConnect");
    }
}
