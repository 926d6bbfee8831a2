/*
 * Adds app and system CPU load to the inherited detail statistics.
 */
package com.ez.dclog.statistics;

import com.ez.dclog.params.ERTCDetailStatistics;

/**
 * Detail statistics of a stream this client sends.
 */
public class RTCSendDetailStat extends ERTCDetailStatistics {
    public float appCpu;
    public float systemCpu;
}
