/*
 * Adds the sending user's id to the inherited detail statistics.
 */
package com.ez.dclog.statistics;

import com.ez.dclog.params.ERTCDetailStatistics;

/**
 * Detail statistics of a stream this client receives from remoteUserId.
 */
public class RTCRecvDetailStat extends ERTCDetailStatistics {
    public String remoteUserId;
}
