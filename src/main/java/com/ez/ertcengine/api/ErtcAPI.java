/*
 * Requests an interactive live-streaming token from the REST server. getRtcToken builds an
 * anonymous BaseInfo whose HttpParam fields carry the user, room, supplier, existing token and
 * network line id. It posts this to the token endpoint and parses the reply's data member into a
 * TokenInfo with Gson.
 */
package com.ez.ertcengine.api;

import android.content.Context;

import com.ez.baselib.utils.GsonUtils;
import com.ez.baselib.utils.NetLineConfigUtils;
import com.ez.ertcengine.model.TokenInfo;
import com.ez.network.APIResponse;
import com.ez.network.BaseException;
import com.ez.network.BaseInfo;
import com.ez.network.HeaderInfo;
import com.ez.network.RestfulUtils;
import com.ez.network.anotation.HttpParam;

import org.json.JSONException;
import org.json.JSONObject;

public class ErtcAPI {
    private static ErtcAPI mEzAPI = null;

    /**
     * Lazily creates the shared instance on the first call and returns the same one afterwards.
     */
    public static ErtcAPI getInstance() {
        if (mEzAPI == null) {
            mEzAPI = new ErtcAPI();
        }
        return mEzAPI;
    }

    /**
     * 获取互动直播token
     *
     * @param context
     * @param userId
     * @param roomId 自定义房间号
     * @param rtctoken
     * @param supplier
     * @return
     * @throws BaseException
     */
    public TokenInfo getRtcToken(final Context context, final String userId, final String roomId, final String rtctoken, int supplier) throws BaseException {
        try {
            String restAPI = "/api/v3/rtc/token";
            // The anonymous BaseInfo fields capture the method arguments when it is built; the
            // line id is read from NetLineConfigUtils while the request is being built.
            Object object = RestfulUtils.getInstance().post(new HeaderInfo(), new BaseInfo(context) {
                @HttpParam(name = "userId")
                private final String mUserId = userId;
                @HttpParam(name = "roomId")
                private final String mRoomId = roomId;
                @HttpParam(name = "supplier")
                private final int mSupplier = supplier;
                @HttpParam(name = "rtctoken")
                private final String token = rtctoken;
                @HttpParam(name = "lineId")
                private final int line = NetLineConfigUtils.getNetLineId(context);
            }, restAPI, new APIResponse() {
                public Object parse(String result) throws BaseException, JSONException {
                    // parseCode runs on the raw response before the data member is read.
                    parseCode(result);
                    JSONObject resultObject = new JSONObject(result);
                    // optString yields an empty string rather than throwing when data is absent.
                    String valueStr = resultObject.optString("data");
                    return GsonUtils.fromJson(valueStr, TokenInfo.class);
                }
            }, false);
            return (TokenInfo) object;
        } catch (BaseException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
