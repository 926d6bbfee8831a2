/*
 * Packages an event into an ERTCEventDetail, serialises its parameters to JSON, stamps it with the
 * session, user and room from EZDcLogManager's static fields, and passes it to EZDcLogPresenter
 * for submission. A lazily created shared instance serves all callers.
 */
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
        ERTCEventDetail eventDetail = new ERTCEventDetail();
        eventDetail.eventType = eventType;
        eventDetail.elapseTime = elapseTime;
        eventDetail.errorCode = errorCode;
        try {
            // Serialisation and the hand-off share one try, so a failure in either, including a
            // null context, is logged and the event is dropped.
            eventDetail.rtcStats = GsonUtils.toJson(eventParams);
            submitEventDetail(context.getApplicationContext(), eventDetail);
        } catch (Exception e) {
            LogUtil.printErrStackTrace(TAG, e.fillInStackTrace());
        }
    }

    private void submitEventDetail(Context context, ERTCEventDetail eventDetail) {
        if (eventDetail == null) {
            LogUtil.d(TAG, "submit ertc_params = null");
            return;
        }

        eventDetail.sessionId = EZDcLogManager.sessionId;
        eventDetail.userId = EZDcLogManager.userId;
        // The room id is copied only when set; otherwise the detail keeps its own default.
        if (null != EZDcLogManager.roomUuid) {
            eventDetail.roomUuid = EZDcLogManager.roomUuid;
        }

        try {
            EZDcLogPresenter.getInstance().baseSubmit(context, eventDetail);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
