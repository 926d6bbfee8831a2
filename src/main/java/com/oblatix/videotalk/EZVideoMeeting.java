package com.oblatix.videotalk;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.Surface;

import com.oblatix.mediarecoder.camera.CameraListener;
import com.oblatix.mediarecoder.configuration.AECParam;
import com.oblatix.mediarecoder.configuration.AGCParam;
import com.oblatix.mediarecoder.configuration.AudioConfiguration;
import com.oblatix.mediarecoder.configuration.CameraConfiguration;
import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.video.effect.BeautyParams;
import com.oblatix.mediarecoder.video.effect.FilterType;
import com.oblatix.videotalk.videomeeting.ConstVideoMeeting;
import com.oblatix.videotalk.videomeeting.SpeedTestParam;
import com.oblatix.videotalk.videomeeting.VideoMeetingParam;

/**
 * Public facade that forwards each call to EZVideoMeetingImpl. Joining, publishing, unpublishing
 * and subscribing are also recorded through the log report manager. In those events this class
 * uses 1 for main video, 2 for audio, 7 for screen share and 11 for the dual stream.
 */
public class EZVideoMeeting {

    private EZVideoMeetingImpl impl;
    private final EZVideoTalkLogReportManager logReportManager = new EZVideoTalkLogReportManager();

    /**
     * Every method has a default, so subclasses override only what they need. The default returns
     * null.
     */
    public abstract static class OnCameraDataCallback {
        /**
         * camera回调原始数据
         * @param cameraData NV21
         * @return
         */
        public Rect onPreviewData(byte[] cameraData) { return null; }
    }

    /**
     * By default the texture ID is passed through unchanged.
     */
    public abstract static class OnCameraTextureCallback {
        /**
         * openGL绘制回调
         * @param textureId 纹理ID
         * @return
         */
        public int onPreviewTexture(int textureId) { return textureId; }
    }

    public interface OnDisplayListener {
        /**
         * local显示尺寸回调
         * @param width 显示宽度
         * @param height 显示高度
         */
        void onDisplay(int width, int height);
    }

    public interface OnPCMListener {
        /**
         * 获取PCM数据回调
         * @param data PCM数据
         * @param len 数据长度
         */
        void onPCMCallback(byte[] data, int len);

        /**
         * 音频配置回调
         * @param samplerate 采样率
         * @param channel 声道数
         */
        void onAudioFormat(int samplerate, int channel);
    }

    public interface OnScreenStartListener {
        /**
         * 录屏状态回调
         * @param code 录屏是否启动，0，录屏正常启动
         */
        void onScreenShareResult(int code);
    }
    /**
     * 构造方法中需要传递一个context参数
     * @param context
     */
    public EZVideoMeeting(Context context) {
        impl = new EZVideoMeetingImpl(context);
        // The report manager is bound to impl, so impl must be built first.
        logReportManager.initInner(context, impl);
    }

    /**
     * 设置本地视频预览窗口 默认RegionID=0
     * @param surface 本地预览渲染显示的surface
     */
    public void setLocalView(Surface surface) { setLocalView(surface, null); }

    /**
     * 设置本地视频预览窗口 默认RegionID=0，内部通过当前是否有权限调用面进行判断,可通过该接口更新context
     * @param surface 本地预览渲染显示的surface
     * @param activity 使用进行预览的Context
     */
    public void setLocalView(Surface surface, Activity activity) {
        // Region 0 is used. The surface-only overload passes a null activity.
        setLocalView(surface, 0, activity);
    }

    /**
     * 设置远端窗口
     * @param window 显示窗口
     * @param windowID 显示窗口id
     * @param streamType 窗口显示的流类型
     * @return int，0 成功，-1 失败
     */
    public int setRemoteWindow(Surface window, int windowID, ConstVideoMeeting.StreamState streamType) {
        return impl.setRemoteWindow(window, windowID, streamType);
    }

    /**
     * 重新订阅流
     * @param windowID 显示窗口id
     * @param streamType 要订的流类型
     * @return int，0 成功，-1 失败
     */
    public int reSubscribeStream(int windowID, ConstVideoMeeting.StreamState streamType) {
        return impl.reSubscribeStream(windowID, streamType);
    }

    /**
     * 设置某窗口的显示方式
     * @param windowID 窗口id
     * @param scaleType 显示方式
     */
    public void setRemoteScaleType(int windowID, ConstVideoMeeting.ScaleType scaleType) {
        impl.setScaleType(windowID, scaleType);
    }

    /**
     * 设置本地视频的显示方式
     * @param scaleType 显示方式
     */
    public void setLocalScaleType(ConstVideoMeeting.ScaleType scaleType) {
        impl.setLocalScaleType(scaleType);
    }

    /**
     * 创建并启动会议实例
     * @param videoMeetingParam 会议创建参数
     */
    public void enterMeeting(VideoMeetingParam videoMeetingParam) {
        // Timed with elapsedRealtime, which wall-clock changes do not affect. Here, only a nonzero
        // error code closes the join event.
        logReportManager.startJoinRoom(SystemClock.elapsedRealtime(), videoMeetingParam);
        int errCode = impl.enterMeeting(videoMeetingParam);
        if (errCode != 0) {
            logReportManager.endJoinRoom(videoMeetingParam.stsServer, errCode);
        }
    }

    /**
     * 结束预览音视频推送，发布者退出会议
     */
    public void exitMeeting() {
        // The quit is logged with code 0 before the meeting is left.
        logReportManager.quitRoom(0);
        impl.exitMeeting();
    }

    /**
     * 结束预览音视频推送，发布者结束会议
     */
    public void dissolveMeeting() { impl.dissolveMeeting(); }

    /**
     * 启动网络测速
     * @param speedTestParam 测速参数
     * @return 0 启动成功，-1 启动失败
     */
    public int startSpeedTest(SpeedTestParam speedTestParam) {
        return impl.startSpeedTest(speedTestParam);
    }

    /**
     * 停止测速
     * @return 0 停止成功，-1 停止失败
     */
    public int stopSpeedTest() { return impl.stopSpeedTest(); }

    /**
     * 设置测速的回调
     * @param cb 传入自己的回调，获取测速结果
     */
    public void setSpeedTestCallBack(EZSpeedTestCallBack cb) {
        impl.setSpeedTestCallBack(cb);
    }

    /**
     * 获取网络回拨数据
     */
    public String getStatistics() { return impl.getStatistics(); }

    /**
     * 启动预览视频推送(开启单路视频推流)
     */
    public void startVideo() { impl.startVideo(true); }

    /**
     * 停止预览视频推送(关闭视频推流)
     */
    public void stopVideo() {
        logReportManager.startUnpublish(1);
        // Unpublish events are logged on both sides of the stop, so the stop itself falls between
        // them.
        impl.stopVideo(true);
        logReportManager.endUnpublish(1);
    }

    /**
     * 启动多路视频功能，目前仅支持两路视频推流
     * @param enable true 开启双路视频分辨率，false 关闭双路视频分辨率
     */
    public void enableDualVideoStreamMode(boolean enable) {
        impl.enableDualVideoStreamMode(enable);
    }

    /**
     * 启动预览音频推送
     */
    public void startAudio() {
        long curTime = SystemClock.elapsedRealtime();
        // The publish start is logged before impl starts audio, whatever the outcome.
        logReportManager.startPublish(2, curTime);
        impl.startAudio();
    }

    /**
     * 停止预览音频推送
     */
    public void stopAudio() {
        logReportManager.startUnpublish(2);
        impl.stopAudio();
        logReportManager.endUnpublish(2);
    }

    /**
     * 设置采集相机的position、width、height、frontMirror
     * @param config 采集相机的参数配置
     */
    public void setPreviewConfig(CameraConfiguration config) {
        impl.setPreviewConfig(config);
    }

    /**
     * 优先开启H265编码
     */
    public void setHEVCFirst() {
        impl.setHEVCFirst();
    }

    /**
     * 设置视频的编码配置
     * @param config 编码的参数配置
     */
    public void setVideoConfig(VideoConfiguration config){
        impl.setVideoConfig(config);
    }

    /**
     * 设置辅路视频编码配置
     * @param config 编码的参数配置
     */
    public void setSmallVideoConfig(VideoConfiguration config) {
        impl.setSmallVideoConfig(config);
    }

    /**
     * 设置采集编码配置
     * @param config 采集编码的参数配置
     */
    public void setAudioConfiguration(AudioConfiguration config) {
        impl.setAudioConfiguration(config);
    }

    /**
     * 设置AGC模式
     * @param gainMode AGC模式：0：新AGC流程，需要支持AEC（推荐）；1：老AGC流程
     */
    public void setAgcType(int gainMode) {
        impl.setAgcType(gainMode);
    }

    /**
     * 是否开启下行降噪
     * @param enablePlayback true 开启下行降噪；false 关闭下行降噪
     */
    public void setPlayANREnable(boolean enablePlayback) { impl.setPlayANREnable(enablePlayback); }

    /**
     * 设置ANR算法库，上行降噪
     * @param algorithm 上行降噪算法
     * @param path 模型路径
     */
    public void setCaptureANRAlgorithm(AudioConfiguration.ANRAlgorithm algorithm, String path) {
        impl.setCaptureANRAlgorithm(algorithm, path);
    }

    /**
     * 设置AEC参数
     * @param aecParam AEC配置
     */
    public void setAECParam(AECParam aecParam) {
        impl.setAECParam(aecParam);
    }

    /**
     * 设置AGC参数
     * @param agcParam AGC配置
     */
    public void setAGCParam(AGCParam agcParam) {
        impl.setAGCParam(agcParam);
    }

    /**
     * 获取回声消除处理数据
     * @param inputListener 回调接口
     */
    public void setOnPCMListener(final OnPCMListener inputListener){
        impl.setOnPCMListener(inputListener);
    }

    /**
     * 注入音频数据
     * @param data 外部采集PCM数据
     * @param len PCM数据长度
     */
    public void inputAudioCaptureData(byte[] data, int len) { impl.inputAudioCaptureData(data, len); }

    /**
     * 分享屏幕时，设置屏幕分享视频编码参数
     * @param config 编码配置
     */
    public void setShareScreenConfig(VideoConfiguration config) {
        impl.setShareScreenConfig(config);
    }

    /**
     * 初始化屏幕分享
     * @param screenName 分享名字
     * @param listener 录屏回调
     */
    public void initShareScreen(String screenName, OnScreenStartListener listener) {
        impl.initShareScreen(screenName, listener);
    }

    /**
     * 获取分享屏幕权限
     * @param activity 上层activity
     * @param requestCode 请求码
     */
    public void requestShareScreenPermission(Activity activity, int requestCode) {
        impl.requestShareScreenPermission(activity, requestCode);
    }

    /**
     * 处理分享屏幕开启
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 上层返回数据
     * @param service 前台service
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Service service) {
        // The publish start is logged on every call, before impl handles resultCode.
        logReportManager.startPublish(7, SystemClock.elapsedRealtime());
        impl.onActivityResult(requestCode, resultCode, data, service);
    }

    /**
     * 关闭分享屏幕
     */
    public void stopShareScreen() {
        logReportManager.startUnpublish(7);
        // Both share-stopping methods go through stopShareScreenWithType, but only this one logs
        // the unpublish.
        impl.stopShareScreenWithType(0);
        logReportManager.endUnpublish(7);
    }

    /**
     * 抢发布权限时，上层强制停止其他终端分享
     */
    public void forceCloseOtherScreenShare() { impl.stopShareScreenWithType(3); }

    /**
     * 设置消息回调
     * @param cb 回调接口
     */
    public void setMsgCallBack(EZVideoMeetingCallBack cb) {
        impl.setMsgCallBack(cb);
    }

    /**
     * 设置日志回调
     * @param cb 回调接口
     */
    public void setLogCallback(EZLogCallback cb) {
        impl.setLogCallback(cb);
    }

    /**
     * 开始RMS音量计算值回调
     * @param interval 回调间隔（单位毫秒）
     */
    public void enableAudioVolumeEvaluation(int interval) {
        impl.enableAudioVolumeEvaluation(interval);
    }

    /**
     * 打开或关闭扬声器
     * @param enableSpeaker true 使用扬声器，false 关闭扬声器
     */
    public void setSpeakerPhoneOn(boolean enableSpeaker){ impl.setSpeakerPhoneOn(enableSpeaker); }

    /**
     * 发送自定义信令
     * @param message 自定义信令
     * @return 0 发送成功，-1 发送失败
     */
    public int sendCustomMsg(String message) { return impl.sendCustomMsg(message); }

    /**
     * 设置滤镜模式，精度和速度模式
     * @param mode 滤镜模式
     */
    public void setSensorMode(int mode) { impl.setSensorMode(mode); }

    public int setDisplayRegion(int id, int regionId, int left, int top, int right, int bottom) {
        return impl.setDisplayRegion(id, regionId, left, top, right, bottom);
    }

    public float getLastScale(int id, int regionId) {
        return impl.getLastScale(id, regionId);
    }

    public int zoomMove(int id, int regionId, float fx, float fy, int width, int height) {
        return impl.zoomMove(id, regionId, fx, fy, width, height);
    }

    public int zoomScale(int id, int regionId, float scale, float fx, float fy, int width, int height) {
        return impl.zoomScale(id, regionId, scale, fx, fy, width, height);
    }

    public void refreshWindow(int viewID) {
        impl.refreshWindow(viewID);
    }

    /**
     * 订阅/取消订阅<远端>视频流
     * @param viewId 默认使用窗口ID当用户ID(注意: 由于非空指针防护, 必须要注意传递真实值)
     * @param streamType 流类型
     * @param subscribe true 订阅远端视频流, false 取消订阅
     * @return 返回订阅成功或取消订阅成功
     */
    public int subScribe(int viewId, ConstVideoMeeting.StreamState streamType, boolean subscribe) {
        // The log event is written before impl runs, whatever impl returns. Subscribing also
        // starts the plot timer for viewId.
        if (subscribe) {
            logReportManager.subscribeEvent(viewId, streamType);
            logReportManager.startSubscriptionPlotTimeEvent(viewId);
        } else {
            logReportManager.unsubscribeVideo(viewId, streamType);
        }
        return impl.subScribe(viewId, streamType, subscribe);
    }

    public void subScribeAudio(final int userId, final boolean subscribe) { impl.subScribeAudio(userId, subscribe); }

    /**
     * 设置远端视频窗口
     * @param window 渲染视频的window
     * @param windowID 要渲染的窗口ID
     * @param regionID 要渲染的视频流， 参见 VideoRegionID
     * @return int, 0 成功， -1 失败
     */
    public int setRemoteView(Surface window, int windowID, int regionID) {
        // Same impl call as setRemoteWindow, but it takes a region ID instead of a stream type.
        return impl.setRemoteWindow(window, windowID, regionID);
    }

    /**
     * 设置本地视频预览窗口 默认windowID=0
     * @param surface 本地预览渲染显示的surface
     * @param regionID 本地预览视频数据流
     */
    public void setLocalView(Surface surface, int regionID) {
        setLocalView(surface, regionID, null);
    }

    /**
     * 设置本地视频预览窗口 默认windowID=0，内部通过当前是否有权限调用面进行判断,可通过该接口更新context
     * @param surface 本地预览渲染显示的surface
     * @param regionID 本地预览视频数据流
     * @param activity 使用进行预览的Context
     */
    public void setLocalView(Surface surface, int regionID, Activity activity) {
        // Publish is logged only for a non-null surface. The dual stream event is logged only if
        // dual mode is already on, so enableDualVideoStreamMode must come first for it to appear.
        if (surface != null) {
            logReportManager.startPublish(1, SystemClock.elapsedRealtime());
            if (impl.isEnableDualVideoStreamMode()) {
                logReportManager.startPublish(11, SystemClock.elapsedRealtime());
            }
        }
        impl.setLocalView(surface, regionID, activity);
    }

    public Surface getLocalView(int regionID) { return impl.getLocalView(regionID); }

    /**
     * 设置是否打开房间声音
     * @param enable true 设置音轨正常，false 设置音轨静音
     */
    public void enableRoomSound(boolean enable) { impl.enableRoomSound(enable); }

    /**
     * 本地麦克风静音
     * @param mute true 静音，false 取消静音
     */
    public void muteLocal(boolean mute) { impl.muteLocal(mute); }

    /**
     * 设置硬解码优先
     * @param enableHardDecode 1 硬解码， 0 软解码
     */
    public static void setHardDecodePriority(boolean enableHardDecode) {
        // Static, so it needs no instance; true is sent as 1 and false as 0.
        JNAApi.sJNAApi.ez_talk_setHardDecode(enableHardDecode ? 1 : 0);
    }

    /**
     * 设置指定窗口是否硬解码优先
     * @param windowID 窗口ID
     * @param enableHardDecode 1 硬解码， 0 软解码
     */
    public void setHardDecodePriority(int windowID, boolean enableHardDecode) {
        impl.setHardDecodePriority(windowID, enableHardDecode);
    }

    /**
     * 获取解码方式
     * @param windowID 窗口ID
     * @return 0 软解码，1 硬解码
     */
    public int getDecodeEngine(int windowID) {
        return impl.getDecodeEngine(windowID);
    }

    /**
     * 检测硬解码条件
     * @param enable true 检测硬解码条件，false 不检测硬解码条件，不影响硬解码
     */
    public static void checkHardCondition(boolean enable) {
        // Static, so it can be set before any instance exists.
        EZVideoMeetingImpl.checkHardCondition(enable);
    }


    /**
     * 销毁Native层对象和内存
     */
    public void release() {
        // impl is released before the report manager.
        impl.release();
        logReportManager.release();
    }

    /**
     * 初始化本地预览开启时的分辨率变化
     * @param displayListener 分辨率回调接口
     */
    public void setOnDisplayListener(OnDisplayListener displayListener) {
        impl.setOnDisplayListener(displayListener);
    }

    /**
     * 设置log日志级别
     * @param level 日志级别
     */
    public void setBavLogLevel(ConstVideoMeeting.BavLogLevel level) { impl.setBavLogLevel(level); }

    /**
     * 设置网络连接状态回调间隔
     * @param interval 回调间隔
     */
    public static void setQualityIntervalByMs(int interval) { JNAApi.sJNAApi.ez_set_qualityInterval(interval); }

    public void setBeautyParam(BeautyParams params) { impl.setBeautyParam(params); }

    public void setFilter(FilterType filterType, float intensity) { impl.setFilter(filterType, intensity); }

    public void switchCamera() { impl.switchCamera(); }

    public void setCameraDataCallback(OnCameraDataCallback cb) {
        impl.setCameraDataCallback(cb);
    }

    public void setCameraOpenListener(CameraListener listener) { impl.setCameraOpenListener(listener); }

    public int setRecordSource(int source) { return impl.setRecordSource(source); }

    /**
     * 播放组是否订阅所有流（订阅主流和辅路流）
     * @param playStreamType 1 订阅主流，2 订阅所有流
     * @return 0 设置成功，其他 设置失败
     */
    public int setPlayStreamType(int playStreamType) { return impl.setPlayStreamType(playStreamType); }

    /**
     * 启用日志上报
     * @param roomUUID 房间UUID
     * @param businessType 业务类型
     * @param clientVersion 客户端版本
     */
    public void enableLogReport(String roomUUID, String businessType, String clientVersion) {
        logReportManager.enableLogReport(roomUUID, businessType, clientVersion);
    }

    public void setCameraTextureCallback(OnCameraTextureCallback cb) { impl.setCameraTextureCallback(cb); }

}
