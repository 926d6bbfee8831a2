/*
 * Data holder for the speed test target parsed from the server reply.
 */
package com.ez.ezrtc.model;

/**
 * The "speedTestInfo" of GET /api/v3/conference/speedTest/info: the server to test against and
 * the ticket that admits this test.
 */
public class EZRtcSpeedTestInfo {
    public String ticket;
    /**
     * vtmIp and vtmPort together give the address the test connects to.
     */
    public String vtmIp;
    public int vtmPort;
}
