/*
 * Each event becomes one of these: eventType names it, rtcStats carries its parameter object such
 * as ERTCEventJoinRoom as JSON text, and elapseTime how long it took.
 */
package com.ez.dclog.params.event;

import com.ez.dclog.params.ERTCBaseParams;

/**
 * One event entry: its type, how long it took, its error code ("0" or null when none) and its
 * parameters as a JSON string, in the session of EZDcLogManager.
 */
public class ERTCEventDetail extends ERTCBaseParams {
    public String eventType;
    public long elapseTime;
    public String errorCode;
    public String rtcStats;
    public String sessionId;
    public String userId;
    public String roomUuid;
}
