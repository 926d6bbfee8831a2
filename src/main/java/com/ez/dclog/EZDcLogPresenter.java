package com.ez.dclog;

import android.content.Context;

import com.ez.baselib.utils.AppSpUtils;
import com.ez.baselib.utils.GsonUtils;
import com.ez.baselib.utils.LogUtil;
import com.ez.dclog.params.ERTCBaseParams;
import com.ez.dclog.params.ERTCDetailStatistics;
import com.ez.dclog.params.ERTCMainStat;
import com.ez.network.BaseRTC;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton that stamps log entries with client identity, batches them and uploads each batch on
 * one background thread.
 */
public class EZDcLogPresenter implements RtcStatisticSubmitListener {

    private static final String TAG = "EZDcLog";

    private static final int UPLOAD_TIME_INTERVAL = 20 * 1000;

    private static EZDcLogPresenter dcLogPresenter;

    private EZDcLogHttpHelper mHttpHelper;
    private Context mContext;

    private boolean isNeedUpLoadLog = false;
    /**
     * Entries as JSON, made when they are submitted, so a later change to the same object is not
     * uploaded in their place.
     */
    private final List<String> mLogCaches = new ArrayList<>();
    private final List<String> mUploadingLogCaches = new ArrayList<>();

    private long lastUpLoadTime = -1;
    private boolean isOnUploading = false;
    /**
     * Single-thread executor, so queued uploads run one after another.
     */
    private ExecutorService uploadExecutor = Executors.newSingleThreadExecutor();

    private EZDcLogPresenter() {

    }

    public static EZDcLogPresenter getInstance() {
        if (dcLogPresenter == null) {
            dcLogPresenter = new EZDcLogPresenter();
        }
        return dcLogPresenter;
    }

    /**
     * Before this runs with enable true, submit drops every entry. Calling it clears anything
     * already cached, and makes this presenter the sink of EZDcLogManager's statistics.
     */
    public void init(Context context, boolean enable, String url) {
        if (enable) {
            LogUtil.i(TAG, "初始化成功，服务地址：" + url);
            if (mHttpHelper == null) {
                mHttpHelper = new EZDcLogHttpHelper();
                mHttpHelper.init(context, url);
            }
            mLogCaches.clear();
            mUploadingLogCaches.clear();
            isNeedUpLoadLog = true;
            mContext = context;
            EZDcLogManager.getInstance().setStatisticListener(this);
        }
    }

    @Override
    public void onMainStatistics(ERTCMainStat report) {
        submit(mContext, report);
    }

    @Override
    public void onDetailStatistics(ERTCDetailStatistics report) {
        submit(mContext, report);
    }

    /**
     * Uses the application context and swallows any exception, so logging cannot throw into the
     * caller.
     */
    public void submit(Context context, ERTCBaseParams params) {
        try {
            baseSubmit(context.getApplicationContext(), params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void baseSubmit(Context context, ERTCBaseParams params) {
        LogUtil.d(TAG, "submit = " + GsonUtils.toJson(params));
        if (mHttpHelper == null) {
            return;
        }

        if (params == null) {
            LogUtil.d(TAG, "submit ertc_params = null");
            return;
        }

        String appId = BaseRTC.getInstance().getAppId();
        String hc = BaseRTC.getInstance().getHardwareCode(context);
        String clnVer = BaseRTC.getInstance().getVersion();

        params.appId = appId;
        params.hc = hc;
        params.clnVer = clnVer;
        params.clnType = AppSpUtils.CLN_TYPE;
        String paramsStr = GsonUtils.toJson(params);
        if (paramsStr == null) {
            return;
        }
        String json = paramsStr;
        // The blanked string is used only for the log line below. The cached JSON still carries
        // the real values.
        paramsStr = paramsStr.replace(appId, "");
        paramsStr = paramsStr.replace(hc, "");
        paramsStr = paramsStr.replace(clnVer, "");
        paramsStr = paramsStr.replace(EZDcLogManager.roomUuid, "");
        paramsStr = paramsStr.replace(EZDcLogManager.userId, "");
        paramsStr = paramsStr.replace(EZDcLogManager.sessionId, "");
        if (!isNeedUpLoadLog) return;

        LogUtil.i(TAG, "submit=" + paramsStr);

        // The caches are shared with the upload thread; mLogCaches is their lock, which doUpload
        // does not hold while it posts, so a submit never waits for the network.
        synchronized (mLogCaches) {
            // While an upload runs, entries go to a side list capped at 31 by dropping the oldest.
            // They move to the main cache once the upload ends.
            if (isOnUploading) {
                if (mUploadingLogCaches.size() > 30) {
                    mUploadingLogCaches.remove(0);
                }
                mUploadingLogCaches.add(json);
                return;
            }
            boolean upLoad = false;
            long curTime = System.currentTimeMillis();
            // The first submit sets the clock to curTime - 20 s + 10 s, so the interval check
            // passes 10 s later. That first entry is still cached.
            if (lastUpLoadTime < 0) {
                //首次提交：让首次上报在10秒后即可触发
                lastUpLoadTime = curTime - UPLOAD_TIME_INTERVAL + (10 * 1000);
            } else if ((curTime - lastUpLoadTime) > UPLOAD_TIME_INTERVAL) {
                //条件一 时间间隔 > 20S 则触发上报
                upLoad = true;
            }
            //条件二 缓存日志达到50条则上传
            if (mLogCaches.size() >= 50 || upLoad) {
                //超过150条数据，直接抛弃
                if (mLogCaches.size() > 150) {
                    // Above 150 entries the whole cache is discarded and no upload starts. The
                    // current entry is dropped too.
                    mLogCaches.clear();
                    return;
                }
                // The entry that triggers an upload goes with it.
                mLogCaches.add(json);
                lastUpLoadTime = curTime;
                uploadExecutor.submit(this::doUpload);
            } else {
                mLogCaches.add(json);
            }
        }
    }

    /**
     * The entries held back during an upload join the cache on the upload thread, after any
     * upload already queued.
     */
    public void upLoadLastAndClose() {
        uploadExecutor.submit(() -> {
            synchronized (mLogCaches) {
                mLogCaches.addAll(mUploadingLogCaches);
                mUploadingLogCaches.clear();
            }
            doUpload();
        });
    }

    /**
     * On success the cache is cleared, and on an exception its entries stay. Either way, entries
     * queued during the upload are appended afterwards.
     */
    private synchronized void doUpload() {
        // Once this is set, submits leave mLogCaches to this thread until the upload ends.
        synchronized (mLogCaches) {
            isOnUploading = true;
        }
        if (!mLogCaches.isEmpty()) {
            // Lowest priority keeps serialization and network work from competing with other
            // threads.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
            try {
                int len = mLogCaches.size();
                LogUtil.i(TAG, "开始上传日志 size:" + len);
                List<String> list = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    list.add(mLogCaches.get(i));
                }
                mHttpHelper.submit(list);
                mLogCaches.clear();
            } catch (Exception e) {
                LogUtil.printErrStackTrace(TAG, e.fillInStackTrace());
            } finally {
                synchronized (mLogCaches) {
                    mLogCaches.addAll(mUploadingLogCaches);
                    mUploadingLogCaches.clear();
                }
            }
        }
        synchronized (mLogCaches) {
            isOnUploading = false;
        }
    }
}
