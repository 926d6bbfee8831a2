/*
 * Wraps two backend requests made through RestfulUtils: a form-encoded POST that fetches
 * conference details for a room, and a GET that fetches speed-test node details. Each request
 * sends the group line id read from NetLineConfigUtils. Each response parser saves a line id back
 * through NetLineConfigUtils. Callers reach both methods through the lazily built shared instance.
 */
package com.ez.ezrtc.api;

import android.content.Context;

import com.ez.baselib.utils.GsonUtils;
import com.ez.baselib.utils.LogUtil;
import com.ez.baselib.utils.NetLineConfigUtils;
import com.ez.basertc.mode.EZRtcInfo;
import com.ez.ezrtc.model.EZRtcSpeedTestInfo;
import com.ez.network.APIResponse;
import com.ez.network.BaseException;
import com.ez.network.BaseInfo;
import com.ez.network.HeaderInfo;
import com.ez.network.RestfulUtils;
import com.ez.network.anotation.HttpParam;

import org.json.JSONException;
import org.json.JSONObject;

public class EzRtcAPI {
    public static final String TAG = "EzAPI";
    private static EzRtcAPI mEzAPI = null;

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static EzRtcAPI getInstance() {
        if (mEzAPI == null) {
            mEzAPI = new EzRtcAPI();
        }
        return mEzAPI;
    }

    /**
     * 查询会议信息
     */
    public EZRtcInfo.EZRtcInfoData queryConferenceInfo(final Context context, final String appId, final String roomId, final String customId, final String bizType) throws BaseException {
        LogUtil.d(TAG, "Enter queryConferenceInfo" + appId + "," + roomId + "," + customId);
        String url = "/api/v3/ertc/info";
        // Headers and parameters are declared as @HttpParam fields of anonymous HeaderInfo and
        // BaseInfo subclasses, initialised from the method arguments when the request is built.
        Object object = RestfulUtils.getInstance().post(new HeaderInfo() {

            @HttpParam(name = "Content-Type")
            private final String contentType = "application/x-www-form-urlencoded";
        }, new BaseInfo(context) {

            @HttpParam(name = "appId")
            private final String app = appId;

            @HttpParam(name = "customId")
            private final String custom = customId;

            @HttpParam(name = "strRoomId")
            private final String room = roomId;


            @HttpParam(name = "groupLineId")
            private final int groupLineId = NetLineConfigUtils.getNetGroupLineId(context);

            @HttpParam(name = "bizType")
            private final String type = bizType;

        }, url, new APIResponse() {

            @Override
            public Object parse(String response) throws BaseException, JSONException {

                // parseCode runs before the body is mapped, so the response code is checked before
                // any data field is read.
                parseCode(response);
                EZRtcInfo object = GsonUtils.fromJson(response, EZRtcInfo.class);
                EZRtcInfo.EZRtcInfoData data = object.data;
                // The client id sits at the data level; copying it into the conference info object
                // lets holders of that object reach it without the outer data.
                data.getConferenceInfos().clientId = data.getClientId();
                // When the response carries no line id, 1 is saved instead, so a line id is stored
                // after every successful parse.
                if (data.getLineId() != null) {
                    NetLineConfigUtils.saveNetLineId(context, data.getLineId());
                } else {
                    NetLineConfigUtils.saveNetLineId(context, 1);
                }
                return data;
            }
        }, false);
        // Only the cast is inside try: if the parser's result is not an EZRtcInfoData, the
        // exception is caught and null is returned, while anything thrown by post is not caught
        // here.
        try {
            return (EZRtcInfo.EZRtcInfoData) object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 查询节点信息
     */
    public EZRtcSpeedTestInfo querySpeedTestInfo(final Context context) throws BaseException {
        LogUtil.i(TAG, "Enter querySpeedTestInfo");
        String url = "/api/v3/conference/speedTest/info";

        Object object = RestfulUtils.getInstance().get(url, new HeaderInfo(), new BaseInfo(context) {


            @HttpParam(name = "groupLineId")
            private final int groupLineId = NetLineConfigUtils.getNetGroupLineId(context);
        }, new APIResponse() {

            @Override
            public Object parse(String response) throws BaseException, JSONException {

                parseCode(response);
                JSONObject rootObject = new JSONObject(response);
                // Only the speedTestInfo field is mapped to EZRtcSpeedTestInfo; lineId is read
                // separately from the same root object.
                String resultObject = rootObject.optString("speedTestInfo");
                EZRtcSpeedTestInfo conferenceInfo = GsonUtils.fromJson(resultObject, EZRtcSpeedTestInfo.class);
                // optInt yields 0 when lineId is absent or not a number, so 0 is saved in that
                // case, unlike queryConferenceInfo, which falls back to 1.
                NetLineConfigUtils.saveNetLineId(context, rootObject.optInt("lineId"));
                return conferenceInfo;
            }
        });
        try {
            return (EZRtcSpeedTestInfo) object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
