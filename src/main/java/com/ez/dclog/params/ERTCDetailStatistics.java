/*
 * rtcStats is a string, so the statistics JSON nests inside this entry's JSON as an escaped
 * string, not as an object.
 */
package com.ez.dclog.params;

/**
 * A detail statistics entry of one stream: its media type (1 video, 2 audio) and its statistics
 * as a JSON string, stamped with the session by EZDcLogQualityFilterHelper.
 */
public class ERTCDetailStatistics extends ERTCBaseParams {
    public int mediaType;
    public String rtcStats;
    public String sessionId;
    public String userId;
    public String roomUuid;
}
