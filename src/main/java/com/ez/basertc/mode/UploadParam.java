/*
 * Gson model of dclogConfig in the info reply; a missing enable reads false and a missing interval
 * 0.
 */
package com.ez.basertc.mode;

/**
 * The dc-log settings of a room: whether to report, the main statistics interval in seconds, the
 * client's network descriptors and the collector's address.
 */
public class UploadParam {
    public boolean enable;
    public int interval;
    public String ip;
    public String isp;
    public String province;
    public String address;
}
