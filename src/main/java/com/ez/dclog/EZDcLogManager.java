/*
 * Collects call statistics for a session: one main record built from the static session
 * identifiers and device details, plus per-stream quality snapshots. startMainStat runs a timer
 * whose main task stamps the end time and hands the record to the submit listener every interval
 * seconds, while a second task folds a pending remote-video mark into the record every 2 s.
 * stopMainStat cancels that timer and sends the record once more. Separately, startQualityStats
 * runs its own timer that passes each stored local and remote snapshot to the stats listener and
 * then clears it. Detail statistics are routed through the quality filter helper.
 */
package com.ez.dclog;

import com.ez.baselib.utils.LogUtil;
import com.ez.dclog.params.ERTCDetailStatistics;
import com.ez.dclog.params.ERTCMainStat;
import com.ez.dclog.statistics.ERTCLocalAudioStats;
import com.ez.dclog.statistics.ERTCLocalVideoStats;
import com.ez.dclog.statistics.ERTCRemoteAudioStats;
import com.ez.dclog.statistics.ERTCRemoteVideoStats;
import com.ez.dclog.utils.SystemUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class EZDcLogManager {

    private final EZDcLogQualityFilterHelper qualityFilterHelper = new EZDcLogQualityFilterHelper();

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static EZDcLogManager dcLogManager;
    /**
     * Copied into each new main record by newMainStat, so these must be set before it runs.
     */
    public static String sessionId;
    public static String userId;
    public static String roomUuid;

    public ERTCMainStat mainStat;
    /**
     * Latest remote snapshot per user id, waiting for the quality task. That task sends and
     * removes every entry, so a user is reported again only after a new snapshot is put.
     */
    public Map<String,ERTCRemoteVideoStats> ertcRemoteVideoStats = Collections.synchronizedMap(new HashMap<>());
    public Map<String,ERTCRemoteAudioStats> ertcRemoteAudioStats = Collections.synchronizedMap(new HashMap<>());

    private RTCStatsListener rtcStatsListener;
    /**
     * Pending local snapshots for the big, small and share video streams and for audio. The
     * quality task sends each non-null one and sets it back to null.
     */
    public ERTCLocalVideoStats ertcLocalVideoStatsBig;
    public ERTCLocalVideoStats ertcLocalVideoStatsSmall;
    public ERTCLocalVideoStats ertcLocalVideoStatsShare;
    public ERTCLocalAudioStats ertcLocalAudioStats;

    /**
     * startMainStat schedules nothing unless this is true.
     */
    public boolean enable = false;
    /**
     * Main report period in seconds; 0 or below becomes 60 when the timer starts.
     */
    public int interval;
    /**
     * Copied into each new main record; empty until set.
     */
    public String ip = "";
    public String isp = "";
    public String province = "";
    private RtcStatisticSubmitListener statisticSubmitListener;

    private Timer timer;
    private Timer statsTimer;
    private TimerTask timerTaskMain;
    private TimerTask timerTaskVideo;
    /**
     * Set by accuRemoteVideoTime and cleared by the 2-second task, so any number of calls within
     * one period count once.
     */
    private boolean videoFlag;
    private TimerTask timerTaskQualityStats;
    /**
     * Quality report period in milliseconds.
     */
    protected int qualityInterval = 2 * 1000;

    public static EZDcLogManager getInstance() {
        if (dcLogManager == null) {
            dcLogManager = new EZDcLogManager();
        }
        return dcLogManager;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public final void setStatisticListener(RtcStatisticSubmitListener rtcStatisticListener) {
        statisticSubmitListener = rtcStatisticListener;
    }

    /**
     * Replaces any earlier record, so counts gathered before this call are not carried over.
     */
    public void newMainStat(int supplier) {
        mainStat = new ERTCMainStat();
        mainStat.ip = ip;
        mainStat.isp = isp;
        mainStat.province = province;
        mainStat.sid = sessionId;
        mainStat.userId = userId;
        mainStat.roomId = roomUuid;
        mainStat.devModel = SystemUtils.getDevModel();
        mainStat.osVersion = SystemUtils.getOSversion();
        mainStat.enter(supplier);
    }

    public void mainStatExit() {
        if (mainStat != null) {
            mainStat.exit();
        }
    }

    /**
     * Like the two setters below, this does nothing until newMainStat has made a record.
     */
    public void setMainStatAccuVideoByte(int videoBitrate) {
        if (mainStat != null) {
            mainStat.accuVideoByte(videoBitrate);
        }
    }

    public void setMainStatAccuAudioByte(int audioBitrate) {
        if (mainStat != null) {
            mainStat.accuAudioByte(audioBitrate);
        }
    }

    public void setMainStatAccuRemoteVideoTime(int width, int height, int terminalTime) {
        if (mainStat != null) {
            mainStat.accuRemoteVideoTime(width, height, terminalTime);
        }
    }

    /**
     * Example: with interval 0 it becomes 60, so the main task first runs after 60000 ms and then
     * every 60000 ms, and the video task runs every 2000 ms from 2 s on.
     */
    public void startMainStat() {
        if (enable) {
            if (interval <= 0) {
                interval = 60;
            }
            initTimerAndTask();
            timer.schedule(timerTaskMain, interval * 1000L, interval * 1000L);
            timer.schedule(timerTaskVideo, 2 * 1000L, 2 * 1000L);
        }
    }

    /**
     * Sends the record a final time whenever a listener and a record exist, even if no timer was
     * running. Clearing videoFlag drops a mark that has not been folded in yet.
     */
    public void stopMainStat() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        videoFlag = false;
        LogUtil.i("EZRTC", "stopMainStat");
        if (statisticSubmitListener != null && mainStat != null) {
            statisticSubmitListener.onMainStatistics(mainStat);
        }
    }

    /**
     * Dropped when no submit listener is set; otherwise the helper decides what reaches the
     * listener.
     */
    public void onDetailStatistics(ERTCDetailStatistics report, boolean isLocal, boolean isAudio, String userId) {
        if (statisticSubmitListener != null) {
            qualityFilterHelper.onDetailStatistics( statisticSubmitListener, report, isLocal, isAudio,  userId);
        }
    }

    public void onMainStatistics(ERTCMainStat report) {
        if (statisticSubmitListener != null) {
            statisticSubmitListener.onMainStatistics(report);
        }
    }


    public void setQualityInterval(int qualityInterval) {
        this.qualityInterval = qualityInterval;
    }

    public void setRtcStatsListener(RTCStatsListener rtcStatsListener) {
        this.rtcStatsListener = rtcStatsListener;
    }

    /**
     * These forward a snapshot immediately, outside the timed batches of the quality task.
     */
    public void onLocalVideoStats(ERTCLocalVideoStats stats){
        if (rtcStatsListener != null) {
            rtcStatsListener.onLocalVideoStats(stats);
        }
    }
    public void onLocalAudioStats(ERTCLocalAudioStats stats){
        if (rtcStatsListener != null) {
            rtcStatsListener.onLocalAudioStats(stats);
        }
    }

    public void onRemoteVideoStats(ERTCRemoteVideoStats stats){
        if (rtcStatsListener != null) {
            rtcStatsListener.onRemoteVideoStats(stats);
        }
    }
    public void onRemoteAudioStats(ERTCRemoteAudioStats stats){
        if (rtcStatsListener != null) {
            rtcStatsListener.onRemoteAudioStats(stats);
        }
    }

    /**
     * The mark is applied to the record by the next run of the 2-second task.
     */
    public void accuRemoteVideoTime() {
        videoFlag = true;
    }

    /**
     * A TimerTask cannot be scheduled twice and a cancelled Timer accepts no tasks, so each start
     * builds a new timer and new tasks. Cancelling the old timer first keeps repeated starts from
     * doubling the reports.
     */
    private void initTimerAndTask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timerTaskMain = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread. The end time is stamped first so that each report
                // covers the call up to now.
                if (mainStat != null) {
                    mainStat.updateEndTime();
                }
                if (statisticSubmitListener != null && mainStat != null) {
                    statisticSubmitListener.onMainStatistics(mainStat);
                }
            }
        };
        timerTaskVideo = new TimerTask() {
            @Override
            public void run() {
                if (videoFlag) {
                    mainStat.accuRemoteVideoTime();
                    videoFlag = false;
                }
            }
        };
    }

    /**
     * Example: after setQualityInterval(-5), the timer runs every 2000 ms.
     */
    public void startQualityStats() {
        if (qualityInterval <= 0){
            qualityInterval = 2 * 1000;
        }
        // A timer left by an earlier start is cancelled, so only one reports.
        stopQualityStats();
        initStatsTimerAndTask();
        statsTimer.schedule(timerTaskQualityStats, qualityInterval, qualityInterval);
    }

    public void stopQualityStats() {
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
    }

    /**
     * Hands over to the presenter, which queues a last upload of all held entries on its upload
     * thread.
     */
    public void stopUpLoad(){
        EZDcLogPresenter.getInstance().upLoadLastAndClose();
    }

    /**
     * Cancels no earlier timer itself; startQualityStats calls stopQualityStats first.
     */
    private void initStatsTimerAndTask(){
        statsTimer = new Timer();
        timerTaskQualityStats = new TimerTask() {
            @Override
            public void run() {
                // With no stats listener set, nothing is sent and the snapshots stay for a later
                // run.
                if (rtcStatsListener != null) {
                    if (ertcLocalVideoStatsBig != null) {
                        rtcStatsListener.onLocalVideoStats(ertcLocalVideoStatsBig);
                        ertcLocalVideoStatsBig = null;
                    }
                    if (ertcLocalVideoStatsSmall != null) {
                        rtcStatsListener.onLocalVideoStats(ertcLocalVideoStatsSmall);
                        ertcLocalVideoStatsSmall = null;
                    }
                    if (ertcLocalVideoStatsShare != null) {
                        rtcStatsListener.onLocalVideoStats(ertcLocalVideoStatsShare);
                        ertcLocalVideoStatsShare = null;
                    }
                    if (ertcLocalAudioStats != null) {
                        rtcStatsListener.onLocalAudioStats(ertcLocalAudioStats);
                        ertcLocalAudioStats = null;
                    }

                    // Holding the map's own lock keeps puts from other threads out while the
                    // entries are sent and removed. Removing through the iterator avoids a
                    // ConcurrentModificationException.
                    synchronized (ertcRemoteVideoStats){
                        if (ertcRemoteVideoStats != null) {
                            Iterator<String> iter = ertcRemoteVideoStats.keySet().iterator();
                            while (iter.hasNext()) {
                                String userId = iter.next();
                                ERTCRemoteVideoStats stats = ertcRemoteVideoStats.get(userId);
                                if (stats != null) {
                                    rtcStatsListener.onRemoteVideoStats(stats);
                                }
                                // Removed even when its value is null, so each run leaves the map
                                // empty.
                                iter.remove();
                            }
                        }
                    }

                    synchronized (ertcRemoteAudioStats){
                        if (ertcRemoteAudioStats != null) {
                            Iterator<String> iter = ertcRemoteAudioStats.keySet().iterator();
                            while (iter.hasNext()) {
                                String userId = iter.next();
                                ERTCRemoteAudioStats stats = ertcRemoteAudioStats.get(userId);
                                if (stats != null) {
                                    rtcStatsListener.onRemoteAudioStats(stats);
                                }
                                iter.remove();
                            }
                        }
                    }
                }
            }
        };
    }
}
