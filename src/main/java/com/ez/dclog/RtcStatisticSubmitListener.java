/*
 * The dc-log filter calls onDetailStatistics only for reports it lets through, already stamped
 * with session, user and room.
 */
package com.ez.dclog;

import com.ez.dclog.params.ERTCDetailStatistics;
import com.ez.dclog.params.ERTCMainStat;

/**
 * Receives the statistics entries that EZDcLogManager produces, for upload.
 */
public interface RtcStatisticSubmitListener {
    void onMainStatistics(ERTCMainStat report);

    void onDetailStatistics(ERTCDetailStatistics report);
}
