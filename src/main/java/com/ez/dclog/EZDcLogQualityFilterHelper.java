/*
 * Rate-limits detail reports per stream key, then stamps the current session, user and room from
 * EZDcLogManager's static fields before handing the report on. The last report times live in one
 * map shared by all callers and guarded by its own lock.
 */
package com.ez.dclog;

import com.ez.dclog.params.ERTCDetailStatistics;

import java.util.HashMap;
import java.util.Map;

/**
 * Lets through one detail report per stream (local or remote, audio or video, user) per report
 * interval of EZDcLogManager (seconds, 60 when unset), stamped with the session, user and room.
 */
class EZDcLogQualityFilterHelper {
    private final Map<String, Long> lastReportTimes = new HashMap<>();

    public void onDetailStatistics(RtcStatisticSubmitListener listener, ERTCDetailStatistics report,
                                   boolean isLocal, boolean isAudio, String userId) {
        String key = (isLocal ? "local/" : "remote/") + (isAudio ? "audio/" : "video/") + userId;
        int interval = EZDcLogManager.getInstance().interval;
        // An interval of 5 gives 5000 ms; 0 or a negative value falls back to 60000 ms.
        long periodMs = (interval > 0 ? interval : 60) * 1000L;
        long now = System.currentTimeMillis();
        synchronized (lastReportTimes) {
            Long last = lastReportTimes.get(key);
            // With a 60 s period, a report at 70 s after one at 10 s passes; one at 50 s is
            // dropped and does not reset the clock.
            if (last != null && now - last < periodMs) {
                return;
            }
            lastReportTimes.put(key, now);
        }
        report.sessionId = EZDcLogManager.sessionId;
        report.userId = EZDcLogManager.userId;
        report.roomUuid = EZDcLogManager.roomUuid;
        listener.onDetailStatistics(report);
    }
}
