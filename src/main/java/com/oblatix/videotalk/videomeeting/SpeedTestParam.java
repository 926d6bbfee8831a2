/*
 * Plain holder of the speed-test settings, with no logic; ints left unset stay 0 and texts left
 * unset stay null.
 */
package com.oblatix.videotalk.videomeeting;

/**
 * The parameters of the pre-call speed test (see BavClientSpeedTestParams). ticket and stsServer
 * are needed.
 */
public class SpeedTestParam {
    public int upBandwidth;
    public int downBandwidth;
    public int testInterval;
    public String ticket;
    public String stsServer;
    public int stsPort;
    public int publicKeyVersion;
    public String szPublicKey;
    public String extensions;
}
