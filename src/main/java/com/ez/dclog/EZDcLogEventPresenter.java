package com.ez.dclog;

import android.content.Context;

import com.ez.baselib.utils.GsonUtils;
import com.ez.baselib.utils.LogUtil;
import com.ez.dclog.params.event.ERTCEventDetail;

/**
 * 事件类日志业务类
 */
public class EZDcLogEventPresenter {
    private static EZDcLogEventPresenter dcLogEventPresenter = null;
    private static final String TAG = EZDcLogEventPresenter.class.getSimpleName();

    public static EZDcLogEventPresenter getInstance() {
        if (dcLogEventPresenter == null) {
            dcLogEventPresenter = new EZDcLogEventPresenter();
        }
        return dcLogEventPresenter;
    }

    public void submitEvent(Context context, String eventType, long elapseTime, String errorCode, Object eventParams) {
        ERTCEventDetail erTCEventDetail = new ERTCEventDetail();
        erTCEventDetail.eventType = eventType;
        erTCEventDetail.elapseTime = elapseTime;
        erTCEventDetail.errorCode = errorCode;
        // Serialization and submit failures are logged and swallowed, so reporting an event never
        // throws to the caller.
        try {
            erTCEventDetail.rtcStats = GsonUtils.toJson(eventParams);
            submitEventDetail(context.getApplicationContext(), erTCEventDetail);
        } catch (Exception e) {
            LogUtil.printErrStackTrace(TAG, e.fillInStackTrace());
        }
    }

    private void submitEventDetail(Context context, ERTCEventDetail erTCEventDetail) {
        if (erTCEventDetail == null) {
            LogUtil.d(TAG, "submit ertc_params = null");
            return;
        }

        // Session and user ids are taken from EZDcLogManager at submit time and always overwrite
        // the detail's values.
        erTCEventDetail.sessionId = EZDcLogManager.sessionId;
        erTCEventDetail.userId = EZDcLogManager.userId;
        // roomUuid is copied only when set, so a null manager value leaves the detail's field
        // untouched.
        if (null != EZDcLogManager.roomUuid) {
            erTCEventDetail.roomUuid = EZDcLogManager.roomUuid;
        }

        try {
            EZDcLogPresenter.getInstance().baseSubmit(context, erTCEventDetail);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
