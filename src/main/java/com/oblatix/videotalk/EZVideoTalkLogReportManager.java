/*
 * Collects timing and quality events from a video meeting session and hands each one, merged with
 * session-wide fields, to the meeting callback as a map. Public methods read their timestamps on
 * the caller's thread. They then post the work to one HandlerThread, so the common-field map and
 * the cache of open start events change in call order on that single thread. A start call caches
 * an event under a key built from the event type, client id and media type. The matching end call
 * removes it, computes elapsed time on SystemClock.elapsedRealtime and reports. initInner must run
 * first to create the thread, enableLogReport fills the common fields and turns delivery on, and
 * native transfer calls through JNA supply the per-stream quality numbers used in unsubscribe
 * reports.
 */
package com.oblatix.videotalk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import com.oblatix.mediarecoder.utils.LogUtil;
import com.oblatix.videotalk.jna.BavClientJoinInfo;
import com.oblatix.videotalk.utils.StringUtils;
import com.oblatix.videotalk.videomeeting.ConstVideoMeeting;
import com.oblatix.videotalk.videomeeting.VideoMeetingParam;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of one reporting session; getInstance exposes the object that last ran initInner
 * until release is called.
 */
public class EZVideoTalkLogReportManager {

  private static final String TAG = "EZVideoTalkLogReportMan";

  /**
   * Handler bound to the report thread. initInner replaces it and the release task sets it to
   * null, after which post drops every task.
   */
  private Handler handler = null;
  /**
   * Application context, used only to open the preferences that hold the persisted device id.
   */
  private Context applicationContext;
  /**
   * Meeting object whose mCallBack receives every report and whose mNative handle is passed to the
   * native transfer calls.
   */
  private EZVideoMeetingImpl ezVideoMeeting;
  /**
   * Cached device id, filled on first use by getSerialNumber from preferences or a new random
   * UUID.
   */
  private String serialNumber;
  /**
   * Copied into each JoinRoomEvent; set on the caller's thread by enableLogReport and read on the
   * report thread by startJoinRoom's task.
   */
  private String businessType;
  /**
   * Last meeting parameters from startJoinRoom. quitRoom reports nothing while it is null, and the
   * voice-time start uses its userRoomId as peer id.
   */
  private VideoMeetingParam videoMeetingParam;

  private static final String KEY_SDK_VERSION = "sdkVersion";

  /**
   * Session-wide fields, written only by tasks on the report thread. Each report copies this map
   * before adding its event keys, so those keys never leak into later reports. elapseTime and
   * errorCode keep their enableLogReport default of 0 unless a report overrides them in its copy.
   */
  private final Map<String, Object> commonParams = new HashMap<>();
  /**
   * The keys are event type strings, sometimes with a clientId and media type appended. Entries
   * stay until their matching end event or release. endPublish also reads it on the caller's
   * thread, so it is a concurrent map.
   */
  private final Map<String, Object> eventCache = new ConcurrentHashMap<>(64);
  /**
   * Maps a remote clientId to its custom user id. Reads and writes go through synchronized methods
   * because the report thread reads it. An id that onJoinRoom has not seen gives a null peerId.
   */
  private Map<Integer, String> clientIdUserIdMap = new HashMap<>();

  /**
   * True until the first voice-time end is handled. After that, voice start and end calls return
   * early until enableLogReport sets it again, so each enable reports at most one voice timing.
   */
  private volatile boolean flagAudioLogFirstReport = true;
  /**
   * Gate checked by reportLog at delivery. Events built while it is false are still computed, but
   * they are dropped instead of sent.
   */
  private volatile boolean isEnableLogReport = false;
  /**
   * Pending join event. startJoinRoom's task stores it, and endJoinRoom's task takes it and clears
   * it.
   */
  private volatile JoinRoomEvent joinRoomEvent = null;

  // common param key
  private static final String KEY_COMMON_APP_ID = "appID"; //应用ID
  private static final String KEY_COMMON_CLIENT_VERSION = "clientVersion"; //应用版本
  private static final String KEY_COMMON_USER_ID = "userId"; //用户ID
  private static final String KEY_COMMON_ROOM_UUID = "roomUuid"; //房间ID
  private static final String KEY_COMMON_SERIAL_NUMBER = "serialNumbers"; //设备ID
  private static final String KEY_COMMON_MACHINE_MODEL = "machineModel"; //机型型号
  private static final String KEY_COMMON_SYSTEM_NAME = "systemName"; //系统名称
  private static final String KEY_COMMON_BUSINESS_TYPE = "businessType";//业务类型
  private static final String KEY_COMMON_ELAPSE_TIME = "elapseTime"; //耗时
  private static final String KEY_COMMON_PLATFORM = "platform"; //主机操作系统
  private static final String KEY_COMMON_SESSION_ID = "sessionId"; //会话ID
  private static final String KEY_COMMON_EVENT_TYPE = "eventType"; //事件类型
  private static final String KEY_COMMON_DATE_TIME = "dataTime"; //事件发生时间
  private static final String KEY_COMMON_ERROR_CODE = "errorCode"; //错误码
  private static final String KEY_COMMON_RTC_STATUS = "rtcStats"; //rtc状态
  private static final String KEY_COMMON_SEND_USER_ID = "sendUserId";//发送数据的用户id

  /**
   * Set by initInner and cleared at once by release; volatile so getInstance on any thread sees
   * the latest value.
   */
  private static volatile EZVideoTalkLogReportManager sInstance = null;

  /**
   * Package-private constructor; getInstance returns an object only after initInner has run on it.
   */
  EZVideoTalkLogReportManager() {
  }

  /**
   * Final delivery point for every report. It drops the map when reporting is off; otherwise it
   * passes the map to the meeting callback. The callback is read once into a local, so the null
   * check and the call use the same object.
   */
  private void reportLog(Map<String, Object> log) {
    if (!isEnableLogReport) {
      return;
    }

    final EZVideoMeetingCallBack callBack = ezVideoMeeting.mCallBack;
    if (callBack != null) {
      callBack.onLogReport(log);
    }
  }

  /**
   * Must run before any other call, because post drops tasks while handler is null. A second call
   * quits the earlier looper with quitSafely, which still runs tasks already due, and then starts
   * a fresh thread and handler.
   */
  synchronized void initInner(Context context, EZVideoMeetingImpl ezVideoMeeting) {
    applicationContext = context.getApplicationContext();
    this.ezVideoMeeting = ezVideoMeeting;
    sInstance = this;
    if (handler != null) {
      if (handler.getLooper().getThread().isAlive()) {
        handler.getLooper().quitSafely();
      }
    }
    HandlerThread thread = new HandlerThread("VideoTalk_LogReportThread");
    thread.start();
    // HandlerThread.getLooper blocks until the started thread has prepared its looper, so the
    // Handler is always bound to a live loop.
    handler = new Handler(thread.getLooper());
  }

  /**
   * 设置日志上传参数
   */
  public synchronized void enableLogReport(final String roomUUID, String businessType,
      final String clientVersion) {
    // Set on the calling thread at once, while the common fields below are filled later on the
    // report thread. Tasks queued before this call therefore run with the previous fields.
    isEnableLogReport = true;
    this.businessType = businessType;
    ezVideoMeeting.setBavMsgLogReport(new LogReportVideoMeetingCallBack(this));

    post(new Runnable() {
      @Override
      public void run() {
        // Re-arms the one-shot voice timing for the new session.
        flagAudioLogFirstReport = true;
        commonParams.put(KEY_COMMON_PLATFORM, 3);
        // getSerialNumber may read SharedPreferences, and here it does so on the report thread
        // instead of the caller's thread.
        commonParams.put(KEY_COMMON_SERIAL_NUMBER, getSerialNumber());
        commonParams.put(KEY_COMMON_MACHINE_MODEL, Build.MODEL);
        commonParams.put(KEY_COMMON_CLIENT_VERSION, clientVersion);
        commonParams.put(KEY_SDK_VERSION, EZVideoTalk.getSdkVersionInfo());
        commonParams.put(KEY_COMMON_ROOM_UUID, roomUUID);
        // New random session id for each enableLogReport call. reportSendDetail and
        // reportReceiveDetail copy it too, so every report of one session shares it.
        commonParams.put(KEY_COMMON_SESSION_ID, UUID.randomUUID().toString());
        // Defaults that copied reports keep unless they put their own value; for instance,
        // subscribe and quit reports carry elapseTime 0.
        commonParams.put(KEY_COMMON_ELAPSE_TIME, 0L);
        commonParams.put(KEY_COMMON_ERROR_CODE, 0);
      }
    });
  }

  public synchronized void release() {
    // getInstance returns null immediately. The maps are cleared and the looper stopped only after
    // the tasks queued ahead of this one have run. Setting handler to null makes later posts
    // no-ops. An initInner that comes first stops this thread itself and starts another, whose
    // state and handler stay.
    sInstance = null;
    final Handler released = handler;
    post(new Runnable() {
      @Override public void run() {
        // Takes the same monitor as initInner and enableLogReport, so the handler check and the
        // null assignment cannot interleave with a replacement.
        synchronized (EZVideoTalkLogReportManager.this) {
          if (handler != released) {
            return;
          }
          commonParams.clear();
          eventCache.clear();

          handler.getLooper().quitSafely();
          handler = null;
        }
      }
    });
  }

  /**
   * Queues a task on the report thread, or drops it silently when there is no handler. Exceptions
   * thrown by the task are printed rather than propagated out of the looper. A failing report,
   * such as a ClassCastException or NullPointerException, therefore does not end the thread.
   */
  private void post(final Runnable runnable) {
    if (handler != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          try {
            runnable.run();
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      });
    }
  }

  /**
   * Returns a device id that stays stable across launches. It uses the in-memory copy first, then
   * the value stored under serialNumbers_LogReport in the private VideoTalk preferences. Failing
   * both, it creates a random UUID and saves it with apply, which writes asynchronously. Only
   * enableLogReport's task calls it.
   */
  private String getSerialNumber() {
    if (!TextUtils.isEmpty(serialNumber)) {
      return serialNumber;
    }
    SharedPreferences sharedPreferences =
        applicationContext.getSharedPreferences("VideoTalk", Context.MODE_PRIVATE);
    String s = sharedPreferences.getString("serialNumbers_LogReport", null);
    if (TextUtils.isEmpty(s)) {
      s = UUID.randomUUID().toString();
      sharedPreferences.edit().putString("serialNumbers_LogReport", s).apply();
    }
    serialNumber = s;
    return serialNumber;
  }

  /**
   * startTime must come from SystemClock.elapsedRealtime, because endJoinRoom subtracts it from
   * that clock; a start of 10000 and an end of 10850 report elapseTime 850. The parameter object
   * is stored at once on the caller's thread. A second call before endJoinRoom replaces the
   * pending join event.
   */
  public void startJoinRoom(final long startTime, final VideoMeetingParam videoMeetingParam) {
    this.videoMeetingParam = videoMeetingParam;
    post(new Runnable() {
      @Override
      public void run() {
        commonParams.put(KEY_COMMON_APP_ID, videoMeetingParam.appId);
        commonParams.put(KEY_COMMON_USER_ID, videoMeetingParam.customerId);

        JoinRoomEvent joinRoomEvent = new JoinRoomEvent();
        joinRoomEvent.businessType = businessType;
        joinRoomEvent.startTime = startTime;
        joinRoomEvent.roomId = videoMeetingParam.userRoomId;
        // Numeric API level as text; level 30 becomes "30".
        joinRoomEvent.osVersion = Build.VERSION.SDK_INT + "";
        // Initial server address; endJoinRoom overwrites it when it is given a non-empty one.
        joinRoomEvent.serverIp = videoMeetingParam.stsServer;
        EZVideoTalkLogReportManager.this.joinRoomEvent = joinRoomEvent;
      }
    });
  }

  /**
   * Both clocks are read here on the caller's thread, so time spent waiting in the report queue
   * does not enter elapseTime.
   */
  public void endJoinRoom(final String serverIp, final int errorCode) {
    final long endTime = SystemClock.elapsedRealtime();
    final long endTimeUtc = System.currentTimeMillis();

    post(new Runnable() {
      @Override public void run() {
        // The join event is read on the report thread, after the task that startJoinRoom posted
        // has stored it. Nothing is reported without it.
        final JoinRoomEvent joinRoomEvent = EZVideoTalkLogReportManager.this.joinRoomEvent;
        if (joinRoomEvent == null) {
          return;
        }
        // Cleared before reporting, so a repeated endJoinRoom with no new startJoinRoom reports
        // nothing.
        EZVideoTalkLogReportManager.this.joinRoomEvent = null;

        if (!TextUtils.isEmpty(serverIp)) {
          joinRoomEvent.serverIp = serverIp;
        }

        // Copy of the common fields; the puts below go only into this report.
        Map<String, Object> commonParams = new HashMap<>(EZVideoTalkLogReportManager.this.commonParams);

        commonParams.put(KEY_COMMON_DATE_TIME, endTimeUtc);
        commonParams.put(KEY_COMMON_EVENT_TYPE, joinRoomEvent.getEventType());
        commonParams.put(KEY_COMMON_ERROR_CODE, errorCode);
        // The whole event object travels under rtcStats; turning it into output is left to the
        // callback.
        commonParams.put(KEY_COMMON_RTC_STATUS, joinRoomEvent);
        commonParams.put(KEY_COMMON_SYSTEM_NAME, joinRoomEvent.systemName);
        commonParams.put(KEY_COMMON_ELAPSE_TIME, endTime - joinRoomEvent.startTime);

        EZVideoTalkLogReportManager.this.reportLog(commonParams);
      }
    });
  }

  /**
   * 推流开始事件
   */
  public void startPublish(final int streamType, final long startTime) {
    // Caches the start under publish_<mediaType>; streamType 1 gives the key publish_1. startTime
    // must use elapsedRealtime for endPublish's subtraction, and a second start for the same type
    // replaces the first.
    post(new Runnable() {
      @Override
      public void run() {
        PublishEvent publishEvent = new PublishEvent();
        publishEvent.mediaType = streamTypeMapping(streamType);
        publishEvent.startTime = startTime;
        eventCache.put(publishEvent.getEventType() + "_" + streamTypeMapping(streamType), publishEvent);
      }
    });
  }

  /**
   * 推流结束事件
   */
  public void endPublish(final int streamType) {
    // This caller-thread lookup only skips posting when no start is cached at that moment. The
    // task looks again and does nothing if the entry has gone.
    final int streamTypeMapping = streamTypeMapping(streamType);
    Object o = eventCache.get(PublishEvent.EVENT_TYPE + "_" + streamTypeMapping);
    if (o == null) { //不存在推流开始事件，则不上报结束事件
      return;
    }
    final long endTime = SystemClock.elapsedRealtime();
    final long endTimeUtc = System.currentTimeMillis();
    post(new Runnable() {
      @Override
      public void run() {
        PublishEvent publishEvent = (PublishEvent)eventCache.get(PublishEvent.EVENT_TYPE + "_" + streamTypeMapping);
        if(publishEvent != null){
          eventCache.remove(PublishEvent.EVENT_TYPE + "_" + streamTypeMapping);
          Map<String, Object> commonParams = new HashMap<>(EZVideoTalkLogReportManager.this.commonParams);
          commonParams.put(KEY_COMMON_DATE_TIME, endTimeUtc);
          commonParams.put(KEY_COMMON_EVENT_TYPE, publishEvent.getEventType());
          commonParams.put(KEY_COMMON_RTC_STATUS, publishEvent);
          commonParams.put(KEY_COMMON_SYSTEM_NAME, publishEvent.systemName);
          commonParams.put(KEY_COMMON_ERROR_CODE, 0);
          commonParams.put(KEY_COMMON_ELAPSE_TIME, endTime - publishEvent.startTime);
          EZVideoTalkLogReportManager.this.reportLog(commonParams);

          // After the publish report, records when publishing became active under
          // publish_time_<type>; startUnpublish needs this entry to measure the total publish
          // span.
          PublishStartTimeEvent publishStartTimeEvent = new PublishStartTimeEvent();
          publishStartTimeEvent.startTime = endTime;
          eventCache.put(PublishStartTimeEvent.EVENT_TYPE + "_" + streamTypeMapping, publishStartTimeEvent);
        }

      }
    });
  }

  /**
   * The native subscription list is fetched on the caller's thread, before the task runs. On
   * native failure it is "{}", which is non-empty, so reportUnsubscribeList still runs but returns
   * at once because code defaults to -1.
   */
  public void quitRoom(final int reason) {
    final long endTimeUtc = System.currentTimeMillis();
    final String dataJson = getTransApiInfoWhenExitRoom();
    post(new Runnable() {
      @Override public void run() {
        // Without a prior startJoinRoom there is no room id, so neither unsubscribe nor quit
        // reports are sent.
        if (videoMeetingParam == null) {
          return;
        }
        if (!TextUtils.isEmpty(dataJson)) {
          reportUnsubscribeList(dataJson);
        }
        QuitRoomEvent quitRoomEvent = new QuitRoomEvent();
        quitRoomEvent.roomId = videoMeetingParam.userRoomId;
        Map<String, Object> commonParams = new HashMap<>(EZVideoTalkLogReportManager.this.commonParams);
        commonParams.put(KEY_COMMON_DATE_TIME, endTimeUtc);
        commonParams.put(KEY_COMMON_EVENT_TYPE, quitRoomEvent.getEventType());
        // The quit reason is sent under errorCode.
        commonParams.put(KEY_COMMON_ERROR_CODE, reason);
        commonParams.put(KEY_COMMON_RTC_STATUS, quitRoomEvent);
        commonParams.put(KEY_COMMON_SYSTEM_NAME, quitRoomEvent.systemName);

        EZVideoTalkLogReportManager.this.reportLog(commonParams);
      }
    });
  }

  // 解析退房时获取的订阅列表，逐项上报退订事件；非音频项再额外上报一次音频退订事件。
  public void reportUnsubscribeList(String dataJson) {
    // When quitRoom's task calls this, it runs on the report thread and reads eventCache and the
    // common fields directly. Any failure stops the remaining items and is printed.
    try{
      JSONObject jsonObject = new JSONObject(dataJson);
      // Only whether code is present is checked; any value other than -1 continues.
      int code = jsonObject.optInt("code", -1);
      if (code == -1){
        return;
      }

      JSONArray list = jsonObject.optJSONArray("list");
      if (list == null){
        return;
      }

      for (int i = 0; i < list.length(); i++) {
        JSONObject item = list.optJSONObject(i);
        if(item == null){
          continue;
        }

        // A missing clientId reads as 0 through optInt.
        int clientId = item.optInt("clientId");
        int mediaType;
        // Client id 0 is always reported with media type 4, which is share in the reported
        // numbering, whatever its streamType.
        if(clientId == 0){
          mediaType = 4;
        } else {
          // Translated with streamTypeMappingBav; a missing streamType is passed in as 0.
          mediaType =  streamTypeMappingBav(item.optInt("streamType", 0));
        }
        Unsubscribe unsubscribe = new Unsubscribe();

        unsubscribe.peerId = getUserIdByClientId(clientId);
        unsubscribe.mediaType = mediaType;
        // Audio items fill only the audio metrics, and other items only the video metrics; the
        // unfilled boxed fields stay null.
        if(mediaType == 3){
          unsubscribe.audioAverageDelay = item.optInt("audioAverageDelay",0);
          unsubscribe.audioAverageMos = item.optInt("audioAverageMos", 0);
          unsubscribe.audioFrozenRate = item.optInt("audioFrozenRate", 0);
          unsubscribe.audioRenderFrozenRate = item.optInt("audioRenderFrozenRate", 0);
        } else {
          unsubscribe.videoFrozenRate = item.optInt("videoFrozenRate", 0);
          unsubscribe.videoAverageDelay = item.optInt("videoAverageDelay", 0);
          unsubscribe.videoRenderFrozenRate = item.optInt("videoRenderFrozenRate", 0);
        }
        unsubscribe.reason = ERTCUnsubscribeReason.ERTCUnsubscribeReasonQuitRoom.ordinal();

        // Same key shape that subscribeEvent writes; clientId 12 with media 1 gives
        // subscribe_time_12_1. A found entry yields totalTime and is removed; otherwise totalTime
        // stays 0.
        String key = SubscribeStartTimeEvent.EVENT_TYPE + "_" + clientId + "_" + mediaType;
        Object object = eventCache.get(key);
        if (object instanceof SubscribeStartTimeEvent) {
          SubscribeStartTimeEvent subscribeStartTimeEvent = (SubscribeStartTimeEvent)object;
          unsubscribe.totalTime = SystemClock.elapsedRealtime() - subscribeStartTimeEvent.startTime;
          eventCache.remove(key);
        }

        Map<String, Object> commonParams = new HashMap<>(EZVideoTalkLogReportManager.this.commonParams);

        // Uses the time this item is processed, not the moment quitRoom was called.
        commonParams.put(KEY_COMMON_DATE_TIME, System.currentTimeMillis());
        commonParams.put(KEY_COMMON_EVENT_TYPE, unsubscribe.getEventType());
        commonParams.put(KEY_COMMON_RTC_STATUS, unsubscribe);
        commonParams.put(KEY_COMMON_SYSTEM_NAME, unsubscribe.systemName);
        commonParams.put(KEY_COMMON_ELAPSE_TIME, 0);

        // The extra audio report copies this item's map, including its dataTime, and swaps in an
        // audio Unsubscribe built from the same item. Its totalTime is 0 because no subscribe_time
        // entry is looked up for it, and it is sent before the item's own report.
        if (mediaType != 3) { //列表中没有音频，要多报一次。
          Unsubscribe unsubscribeAudio = new Unsubscribe();
          unsubscribeAudio.peerId = getUserIdByClientId(clientId);
          unsubscribeAudio.mediaType = 3;
          unsubscribeAudio.audioAverageDelay = item.optInt("audioAverageDelay",0);
          unsubscribeAudio.audioAverageMos = item.optInt("audioAverageMos", 0);
          unsubscribeAudio.audioRenderFrozenRate = item.optInt("audioRenderFrozenRate", 0);
          unsubscribeAudio.audioFrozenRate = item.optInt("audioFrozenRate", 0);
          unsubscribeAudio.reason = unsubscribe.reason;

          Map<String, Object> commonParamsAudio = new HashMap<>(commonParams);
          commonParamsAudio.put(KEY_COMMON_RTC_STATUS, unsubscribeAudio);

          reportLog(commonParamsAudio);
        }
        reportLog(commonParams);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

  }

  /**
   * Builds a slimmer report than the others: only userId, sessionId and roomUuid from the common
   * fields, plus time, event and elapseTime 0. It has no eventType key. An empty video list is
   * left as null, and the list is read later on the report thread by reference.
   */
  public void reportSendDetail(final List<VideoSendDetail> video, final AudioSendDetail audio) {
    final long currentTimeMillis = System.currentTimeMillis();

    post(new Runnable() {
      @Override public void run() {
        SendDetailEvent sendDetailEvent = new SendDetailEvent();

        if (video != null && !video.isEmpty()) {
          sendDetailEvent.video = video;
        }
        if (audio != null) {
          sendDetailEvent.audio = audio;
        }
        Map<String, Object> commonParams = new HashMap<>();
        // Before enableLogReport has run, these lookups put null values.
        commonParams.put(KEY_COMMON_USER_ID, EZVideoTalkLogReportManager.this.commonParams.get(KEY_COMMON_USER_ID));
        commonParams.put(KEY_COMMON_SESSION_ID, EZVideoTalkLogReportManager.this.commonParams.get(KEY_COMMON_SESSION_ID));
        commonParams.put(KEY_COMMON_ROOM_UUID, EZVideoTalkLogReportManager.this.commonParams.get(KEY_COMMON_ROOM_UUID));
        commonParams.put(KEY_COMMON_DATE_TIME, currentTimeMillis);
        commonParams.put(KEY_COMMON_RTC_STATUS, sendDetailEvent);
        commonParams.put(KEY_COMMON_SYSTEM_NAME, sendDetailEvent.systemName);
        commonParams.put(KEY_COMMON_ELAPSE_TIME, 0L);
        EZVideoTalkLogReportManager.this.reportLog(commonParams);
      }
    });
  }

  /**
   * Same shape as reportSendDetail, plus sendUserId: the user id mapped from clientId, or null for
   * a client that onJoinRoom has not seen.
   */
  public void reportReceiveDetail(final int clientId, final List<VideoReceiveDetail> video, final AudioReceiveDetail audio) {
    final long currentTimeMillis = System.currentTimeMillis();

    post(new Runnable() {
      @Override public void run() {
        ReceiveDetailEvent receiveDetailEvent = new ReceiveDetailEvent();

        if (video != null && !video.isEmpty()) {
          receiveDetailEvent.video = video;
        }
        if (audio != null) {
          receiveDetailEvent.audio = audio;
        }

        final String sendUserId = getUserIdByClientId(clientId);

        Map<String, Object> commonParams = new HashMap<>();
        commonParams.put(KEY_COMMON_USER_ID, EZVideoTalkLogReportManager.this.commonParams.get(KEY_COMMON_USER_ID));
        commonParams.put(KEY_COMMON_SESSION_ID, EZVideoTalkLogReportManager.this.commonParams.get(KEY_COMMON_SESSION_ID));
        commonParams.put(KEY_COMMON_ROOM_UUID, EZVideoTalkLogReportManager.this.commonParams.get(KEY_COMMON_ROOM_UUID));
        commonParams.put(KEY_COMMON_DATE_TIME, currentTimeMillis);
        commonParams.put(KEY_COMMON_SEND_USER_ID, sendUserId);
        commonParams.put(KEY_COMMON_RTC_STATUS, receiveDetailEvent);
        commonParams.put(KEY_COMMON_SYSTEM_NAME, receiveDetailEvent.systemName);
        commonParams.put(KEY_COMMON_ELAPSE_TIME, 0L);

        EZVideoTalkLogReportManager.this.reportLog(commonParams);
      }
    });
  }

  /**
   * 停止推流事件开始
   */
  public void startUnpublish(final int streamType) {
    // Proceeds only when endPublish has written publish_time_<type>. totalTime is the active
    // publish span: publish ended at 5000 and the task runs at 65000, giving 60000. The unpublish
    // startTime is read on the caller's thread, but totalTime uses the time the task runs.
    final long startTime = SystemClock.elapsedRealtime();

    post(new Runnable() {
      @Override
      public void run() {
        PublishStartTimeEvent publishStartTimeEvent = (PublishStartTimeEvent)eventCache.get(PublishStartTimeEvent.EVENT_TYPE + "_" + streamTypeMapping(streamType));
        if(publishStartTimeEvent == null){
          return;
        }
        UnpublishEvent unpublishEvent = new UnpublishEvent();
        unpublishEvent.mediaType = streamTypeMapping(streamType);
        unpublishEvent.startTime = startTime;
        eventCache.remove(PublishStartTimeEvent.EVENT_TYPE + "_" + streamTypeMapping(streamType));
        unpublishEvent.totalTime = SystemClock.elapsedRealtime() - publishStartTimeEvent.startTime;

        // Stores the pending unpublish under unpublish_<type> for endUnpublish.
        eventCache.put(unpublishEvent.getEventType() + "_" + streamTypeMapping(streamType), unpublishEvent);
      }
    });
  }

  /**
   * 停止推流事件结束
   */
  public void endUnpublish(final int streamType) {
    // elapseTime is endTime minus the unpublish start, and errorCode keeps the common default.
    // With no cached start, nothing is reported.
    final long endTime = SystemClock.elapsedRealtime();
    final long endTimeUtc = System.currentTimeMillis();
    post(new Runnable() {
      @Override
      public void run() {
        UnpublishEvent unpublishEvent = (UnpublishEvent)eventCache.get(UnpublishEvent.EVENT_TYPE + "_" + streamTypeMapping(streamType));
        if(unpublishEvent != null){
          eventCache.remove(UnpublishEvent.EVENT_TYPE + "_" + streamTypeMapping(streamType));
          Map<String, Object> commonParams = new HashMap<>(EZVideoTalkLogReportManager.this.commonParams);
          commonParams.put(KEY_COMMON_DATE_TIME, endTimeUtc);
          commonParams.put(KEY_COMMON_EVENT_TYPE, unpublishEvent.getEventType());
          commonParams.put(KEY_COMMON_RTC_STATUS, unpublishEvent);
          commonParams.put(KEY_COMMON_SYSTEM_NAME, unpublishEvent.systemName);
          commonParams.put(KEY_COMMON_ELAPSE_TIME, endTime - unpublishEvent.startTime);
          EZVideoTalkLogReportManager.this.reportLog(commonParams);
        }
      }
    });
  }

  /**
   *订阅事件开始
   */
  public void subscribeEvent(final int clientId, final ConstVideoMeeting.StreamState streamState) {
    // Reports the subscribe at once and caches its start under
    // subscribe_time_<clientId>_<mediaType>. The three unsubscribe paths read and remove that
    // entry to compute totalTime; client 12 with BAV_SUB_STREAM_AUDIO gives subscribe_time_12_3.
    final long startTime = SystemClock.elapsedRealtime();
    final long startTimeUtc = System.currentTimeMillis();

    post(new Runnable() {
      @Override
      public void run() {
        SubscribeEvent subscribeEvent = new SubscribeEvent();
        subscribeEvent.peerId = getUserIdByClientId(clientId);
        int mediaType = streamStateMapping(streamState);
        subscribeEvent.mediaType = mediaType;
        Map<String, Object> commonParams = new HashMap<>(EZVideoTalkLogReportManager.this.commonParams);
        commonParams.put(KEY_COMMON_DATE_TIME, startTimeUtc);
        commonParams.put(KEY_COMMON_EVENT_TYPE, subscribeEvent.getEventType());
        commonParams.put(KEY_COMMON_RTC_STATUS, subscribeEvent);
        commonParams.put(KEY_COMMON_SYSTEM_NAME, subscribeEvent.systemName);
        commonParams.put(KEY_COMMON_ERROR_CODE, 0);
        EZVideoTalkLogReportManager.this.reportLog(commonParams);

        SubscribeStartTimeEvent subscribeStartTimeEvent = new SubscribeStartTimeEvent();
        subscribeStartTimeEvent.startTime = startTime;
        eventCache.put(SubscribeStartTimeEvent.EVENT_TYPE + "_" + clientId + "_" + mediaType, subscribeStartTimeEvent);
      }
    });
  }

  /**
   * 订阅图片耗时事件开始
   */
  public void startSubscriptionPlotTimeEvent(final int clientId) {
    // Keyed by client only, so a second start for the same client before its end replaces the
    // first start time.
    final long startTime = SystemClock.elapsedRealtime();
    post(new Runnable() {
      @Override
      public void run() {
        SubscriptionPlotTimeEvent subscriptionPlotTimeEvent = new SubscriptionPlotTimeEvent();
        subscriptionPlotTimeEvent.peerId = getUserIdByClientId(clientId);
        subscriptionPlotTimeEvent.startTime = startTime;
        eventCache.put(subscriptionPlotTimeEvent.getEventType() + "_" + clientId, subscriptionPlotTimeEvent);
      }
    });
  }

  /**
   * 订阅图片耗时事件结束
   */
  public void endSubscriptionPlotTimeEvent(final int clientId) {
    // Reports the time from start to end for that client; with no cached start, nothing is sent.
    final long endTime = SystemClock.elapsedRealtime();
    final long endTimeUtc = System.currentTimeMillis();
    post(new Runnable() {
      @Override
      public void run() {
        SubscriptionPlotTimeEvent subscriptionPlotTimeEvent = (SubscriptionPlotTimeEvent)eventCache.get(SubscriptionPlotTimeEvent.EVENT_TYPE + "_" + clientId);
        if(subscriptionPlotTimeEvent != null){
          eventCache.remove(SubscriptionPlotTimeEvent.EVENT_TYPE + "_" + clientId);
          Map<String, Object> commonParams = new HashMap<>(EZVideoTalkLogReportManager.this.commonParams);
          commonParams.put(KEY_COMMON_DATE_TIME, endTimeUtc);
          commonParams.put(KEY_COMMON_EVENT_TYPE, subscriptionPlotTimeEvent.getEventType());
          commonParams.put(KEY_COMMON_RTC_STATUS, subscriptionPlotTimeEvent);
          commonParams.put(KEY_COMMON_SYSTEM_NAME, subscriptionPlotTimeEvent.systemName);
          commonParams.put(KEY_COMMON_ERROR_CODE, 0);
          commonParams.put(KEY_COMMON_ELAPSE_TIME, endTime -  subscriptionPlotTimeEvent.startTime);
          EZVideoTalkLogReportManager.this.reportLog(commonParams);
        }
      }
    });
  }

  /**
   * 订阅语音耗时事件开始
   */
  public void startSubscriptionVoiceTimeEvent() {
    // Checked on the caller's thread so no task is queued once the session's voice timing has been
    // reported.
    if (!flagAudioLogFirstReport) {
      return;
    }
    final long startTime = SystemClock.elapsedRealtime();
    post(new Runnable() {
      @Override public void run() {
        SubscriptionVoiceTimeEvent subscriptionVoiceTimeEvent = new SubscriptionVoiceTimeEvent();
        // Uses the room id from startJoinRoom's parameters as peer id. If none was stored, the
        // dereference throws, and post prints the exception instead of caching.
        subscriptionVoiceTimeEvent.peerId = videoMeetingParam.userRoomId;
        subscriptionVoiceTimeEvent.startTime = startTime;

        // The key is the bare event type, so only one voice timing can be open at a time.
        eventCache.put(subscriptionVoiceTimeEvent.getEventType(), subscriptionVoiceTimeEvent);
      }
    });
  }

  /**
   * 订阅语音耗时事件结束
   */
  public void endSubscriptionVoiceTimeEvent() {
    if (!flagAudioLogFirstReport) {
      return;
    }
    final long endTimeUtc = System.currentTimeMillis();
    final long endTime = SystemClock.elapsedRealtime();
    post(new Runnable() {
      @Override
      public void run() {
        // Checked again here because several end calls can pass the caller-thread check before any
        // task clears the flag; the first task to run is the only one that reports.
        if (!flagAudioLogFirstReport) {
          return;
        }
        // Cleared even when no start is cached, so a later start and end in the same session
        // report nothing.
        flagAudioLogFirstReport = false;

        SubscriptionVoiceTimeEvent subscriptionVoiceTimeEvent =
            (SubscriptionVoiceTimeEvent)eventCache.get(SubscriptionVoiceTimeEvent.EVENT_TYPE);
        if (subscriptionVoiceTimeEvent != null) {
          eventCache.remove(SubscriptionVoiceTimeEvent.EVENT_TYPE);
          Map<String, Object> commonParams = new HashMap<>(EZVideoTalkLogReportManager.this.commonParams);
          commonParams.put(KEY_COMMON_DATE_TIME, endTimeUtc);
          commonParams.put(KEY_COMMON_ELAPSE_TIME, endTime - subscriptionVoiceTimeEvent.startTime);
          commonParams.put(KEY_COMMON_EVENT_TYPE, subscriptionVoiceTimeEvent.getEventType());
          commonParams.put(KEY_COMMON_RTC_STATUS, subscriptionVoiceTimeEvent);
          commonParams.put(KEY_COMMON_SYSTEM_NAME, subscriptionVoiceTimeEvent.systemName);
          commonParams.put(KEY_COMMON_ERROR_CODE, 0);

          EZVideoTalkLogReportManager.this.reportLog(commonParams);
        }
      }
    });
  }

  /**
   * 退订语音事件
   * {"audioAverageDelay":46,"audioAverageMos":379,"audioFrozenRate":0,"audioRenderFrozenRate":0}
   */
  public void unsubscribeAudio(final int clientId, final String dataJson) {
    // The metrics JSON is parsed on the caller's thread. An empty string is logged; a malformed
    // one throws JSONException, which is printed. In both cases nothing is posted, and metrics
    // missing from valid JSON read as 0.
    try{
      if(TextUtils.isEmpty(dataJson)){
        LogUtil.d(TAG, "unsubscribeAudio dataJson is empty");
        return;
      }
      JSONObject data = new JSONObject(dataJson);

      final int audioAverageDelay = data.optInt("audioAverageDelay",0);
      final int audioAverageMos = data.optInt("audioAverageMos",0);
      final int audioFrozenRate = data.optInt("audioFrozenRate",0);
      final int audioRenderFrozenRate = data.optInt("audioRenderFrozenRate",0);
      post(new Runnable() {
        @Override
        public void run() {
          Unsubscribe unsubscribe = new Unsubscribe();
          unsubscribe.peerId = getUserIdByClientId(clientId);
          unsubscribe.mediaType = streamStateMapping(ConstVideoMeeting.StreamState.BAV_SUB_STREAM_AUDIO);
          unsubscribe.audioAverageDelay = audioAverageDelay;
          unsubscribe.audioAverageMos = audioAverageMos;
          unsubscribe.audioFrozenRate = audioFrozenRate;
          unsubscribe.audioRenderFrozenRate = audioRenderFrozenRate;
          unsubscribe.reason = ERTCUnsubscribeReason.ERTCUnsubscribeReasonUser.ordinal();
          // The literal _3 matches streamStateMapping for BAV_SUB_STREAM_AUDIO, the media type
          // subscribeEvent used when it built its key.
          String key = SubscribeStartTimeEvent.EVENT_TYPE + "_" + clientId + "_3";
          Object object = eventCache.get(key);
          if (object instanceof SubscribeStartTimeEvent) {
            SubscribeStartTimeEvent subscribeStartTimeEvent = (SubscribeStartTimeEvent)object;
            unsubscribe.totalTime = SystemClock.elapsedRealtime() - subscribeStartTimeEvent.startTime;
            eventCache.remove(key);
          }
          Map<String, Object> commonParams = new HashMap<>(EZVideoTalkLogReportManager.this.commonParams);
          commonParams.put(KEY_COMMON_DATE_TIME, System.currentTimeMillis());
          commonParams.put(KEY_COMMON_EVENT_TYPE, unsubscribe.getEventType());
          commonParams.put(KEY_COMMON_RTC_STATUS, unsubscribe);
          commonParams.put(KEY_COMMON_SYSTEM_NAME, unsubscribe.systemName);
          commonParams.put(KEY_COMMON_ERROR_CODE, 0);
          EZVideoTalkLogReportManager.this.reportLog(commonParams);
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * 退订图片事件
   */
  public void unsubscribeVideo(final int clientId, final ConstVideoMeeting.StreamState streamState) {
    // Fetches the per-client summary from native code on the caller's thread. On native failure
    // this is "{}" rather than empty, so a report is still sent with every video metric 0.
    final String dataJson = getTransApiInfo(clientId);
    if(TextUtils.isEmpty(dataJson)){
      LogUtil.d(TAG, "unsubscribeVideo dataJson is empty");
      return;
    }
    post(new Runnable() {
      @Override
      public void run() {
        try {
          JSONObject data = new JSONObject(dataJson);
          final int videoRenderFrozenRate = data.optInt("videoRenderFrozenRate",0);
          final int videoFrozenRate = data.optInt("videoFrozenRate",0);
          final int videoAverageDelay = data.optInt("videoAverageDelay",0);

          Unsubscribe unsubscribe = new Unsubscribe();
          unsubscribe.peerId = getUserIdByClientId(clientId);
          unsubscribe.mediaType = streamStateMapping(streamState);
          unsubscribe.videoRenderFrozenRate = videoRenderFrozenRate;
          unsubscribe.videoFrozenRate = videoFrozenRate;
          unsubscribe.videoAverageDelay = videoAverageDelay;
          // The reason is sent as the enum ordinal, 0 for a user unsubscribe.
          unsubscribe.reason = ERTCUnsubscribeReason.ERTCUnsubscribeReasonUser.ordinal();
          String key = SubscribeStartTimeEvent.EVENT_TYPE + "_" + clientId + "_" + streamStateMapping(streamState);
          Object object = eventCache.get(key);
          if (object instanceof SubscribeStartTimeEvent) {
            SubscribeStartTimeEvent subscribeStartTimeEvent = (SubscribeStartTimeEvent)object;
            unsubscribe.totalTime = SystemClock.elapsedRealtime() - subscribeStartTimeEvent.startTime;
            eventCache.remove(key);
          } else {
            unsubscribe.totalTime = 0;
          }
          Map<String, Object> commonParams = new HashMap<>(EZVideoTalkLogReportManager.this.commonParams);
          commonParams.put(KEY_COMMON_DATE_TIME, System.currentTimeMillis());
          commonParams.put(KEY_COMMON_EVENT_TYPE, unsubscribe.getEventType());
          commonParams.put(KEY_COMMON_RTC_STATUS, unsubscribe);
          // errorCode is not put here, so it keeps the common default.
          commonParams.put(KEY_COMMON_SYSTEM_NAME, unsubscribe.systemName);

          EZVideoTalkLogReportManager.this.reportLog(commonParams);
        }catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Records or overwrites the user id for a remote client from the native join info.
   */
  public synchronized void onJoinRoom(BavClientJoinInfo info){
    clientIdUserIdMap.put(info.m_uClientId, StringUtils.bytes2String(info.m_sCustomId));
  }

  public synchronized String getUserIdByClientId(int clientId){
    return clientIdUserIdMap.get(clientId);
  }

  /**
   * Null before initInner and from the moment release is called.
   */
  public static EZVideoTalkLogReportManager getInstance() {
    return sInstance;
  }

  // 上报的媒体类型：1 大流，2 小流，3 音频，4 共享，0 未知
  public static int streamStateMapping(ConstVideoMeeting.StreamState type){
    // A null type throws NullPointerException from the enum switch; states with no case give 0.
    switch (type) {
      case BAV_SUB_STREAM_SHARE_VEDIO:
        return 4;
      case BAV_SUB_STREAM_BIG_VIDEO:
        return 1;
      case BAV_SUB_STREAM_MIN_VIDEO:
        return 2;
      case BAV_SUB_STREAM_AUDIO:
        return 3;
      default:
        return 0;
    }
  }

  /**
   * Maps the integer stream type of the publish calls onto the reported numbering: 7 gives 4, 1
   * gives 1, 11 gives 2, 2 gives 3 and anything else gives 0. The publish and unpublish cache keys
   * use the result, so start and end calls must pass matching inputs.
   */
  public static int streamTypeMapping(int streamType) {
    switch (streamType) {
      case 7:
        return 4;
      case 1:
        return 1;
      case 11:
        return 2;
      case 2:
        return 3;
      default:
        return 0;
    }
  }

  /**
   * Maps a native streamType by comparing it with each StreamState's getValue, giving the same 1
   * to 4 numbering, or 0 on no match. An if-chain is needed because the compared values are method
   * results, not case constants.
   */
  public static int streamTypeMappingBav(int streamType) {
    if(streamType == ConstVideoMeeting.StreamState.BAV_SUB_STREAM_BIG_VIDEO.getValue()) {
      return 1;
    }else if(streamType == ConstVideoMeeting.StreamState.BAV_SUB_STREAM_MIN_VIDEO.getValue()){
      return 2;
    }else if(streamType == ConstVideoMeeting.StreamState.BAV_SUB_STREAM_AUDIO.getValue()){
      return 3;
    }else if(streamType == ConstVideoMeeting.StreamState.BAV_SUB_STREAM_SHARE_VEDIO.getValue()){
      return 4;
    }else{
      return 0;
    }
  }

  /**
   * Base for every cached or reported event. systemName and startTime are transient, so Java
   * serialization skips them; reports carry them as the systemName and elapseTime map keys
   * instead.
   */
  public abstract static class ReportEvent implements Serializable {
    transient String systemName = "app_ezrtc_events_detail";
    transient long startTime;

    public abstract String getEventType();
  }

  /**
   * Declares its own startTime, which hides the inherited transient one. Both endPublish, which
   * writes it, and startUnpublish, which reads it, go through this subclass type.
   */
  public static class PublishStartTimeEvent extends ReportEvent implements Serializable {
    public static final String EVENT_TYPE = "publish_time";
    long startTime;

    @Override
    public String getEventType() {
      return EVENT_TYPE;
    }
  }

  /**
   * Cached between startUnpublish and endUnpublish; totalTime is the publish span measured when
   * unpublishing started.
   */
  public static class UnpublishEvent extends ReportEvent implements Serializable {
    public static final String EVENT_TYPE = "unpublish";
    int mediaType;
    long totalTime;

    @Override
    public String getEventType() {
      return EVENT_TYPE;
    }
  }

  /**
   * Reported by quitRoom; carries only the room id.
   */
  public static class QuitRoomEvent extends ReportEvent implements Serializable {
    private String roomId;

    @Override
    public String getEventType() {
      return "quit_room";
    }
  }

  /**
   * Cached between startPublish and endPublish under publish_<mediaType>.
   */
  public static class PublishEvent extends ReportEvent implements Serializable {
    public static final String EVENT_TYPE = "publish";
    int mediaType;

    @Override
    public String getEventType() {
      return EVENT_TYPE;
    }
  }

  public static class SubscribeEvent extends ReportEvent implements Serializable {
    String peerId;
    int mediaType;

    @Override
    public String getEventType() {
      return "subscribe";
    }
  }

  /**
   * Shared by every unsubscribe path. The metric fields are boxed, so those a path does not fill
   * stay null instead of 0. reason holds an ERTCUnsubscribeReason ordinal, and totalTime the
   * subscribed span, or 0 when no subscribe_time entry was found.
   */
  public static class Unsubscribe extends ReportEvent implements Serializable {
    public static final String EVENT_TYPE = "unsubscribe";
    String peerId;
    int mediaType;
    Integer videoFrozenRate;
    Integer videoRenderFrozenRate;
    Integer videoAverageDelay;
    Integer audioAverageDelay;
    Integer audioAverageMos;
    Integer audioFrozenRate;
    Integer audioRenderFrozenRate;
    int reason;
    long totalTime;

    @Override
    public String getEventType() {
      return EVENT_TYPE;
    }
  }

  /**
   * Cache-only entry holding the subscribe time; it is never itself reported. It declares its own
   * startTime, as PublishStartTimeEvent does.
   */
  public static class SubscribeStartTimeEvent extends ReportEvent implements Serializable {
    public static final String EVENT_TYPE = "subscribe_time";
    long startTime;

    @Override
    public String getEventType() {
      return EVENT_TYPE;
    }
  }

  /**
   * Redeclares startTime as transient; the plot-time methods write and read it through this type.
   */
  public static class SubscriptionPlotTimeEvent extends ReportEvent implements Serializable {
    public static final String EVENT_TYPE = "subscription_plot_time";
    String peerId;
    transient long startTime;

    @Override
    public String getEventType() {
      return EVENT_TYPE;
    }
  }

  public static class SubscriptionVoiceTimeEvent extends ReportEvent implements Serializable {
    public static final String EVENT_TYPE = "subscription_voice_time";
    String peerId;
    transient long startTime;

    @Override
    public String getEventType() {
      return EVENT_TYPE;
    }
  }

  /**
   * getEventType returns null, and reportSendDetail puts no eventType key; the constructor
   * switches systemName to the send-detail value.
   */
  private static class SendDetailEvent extends ReportEvent implements Serializable {
    List<VideoSendDetail> video;
    AudioSendDetail audio;

    SendDetailEvent() {
      systemName = "app_ezrtc_send_detail";
    }

    @Override public String getEventType() {
      return null;
    }
  }

  /**
   * Send metrics for one video stream, carried in a SendDetailEvent list.
   */
  public static class VideoSendDetail implements Serializable {
    int mediaType;
    int packetLossRate;
    long encodeBitRate;
    int frameRate;
    long sendBitRate;
  }

  public static class AudioSendDetail implements Serializable {
    int inputLevel;
    int packetLossRate;
    long sendBitRate;
    long encodeBitRate;
  }

  /**
   * 接收到的视频流数据信息
   */
  private static class ReceiveDetailEvent extends ReportEvent implements Serializable {
    List<VideoReceiveDetail> video;
    AudioReceiveDetail audio;

    ReceiveDetailEvent(){
      systemName = "app_ezrtc_recv_detail";
    }

    @Override public String getEventType() {
      return null;
    }
  }

  /**
   * Receive metrics for one video stream, carried in a ReceiveDetailEvent list.
   */
  public static class VideoReceiveDetail implements Serializable {
    int mediaType;
    long frozenTime;   //卡顿时间
    int frameRate;     //帧率
    int delay;     //延迟
    int jitter;        //抖动
    long bitRate;      //比特率
    int packetLossRate; //丢包率
  }

  public static class AudioReceiveDetail implements Serializable {
    int outputLevel;            //输出音量
    long packetLossRate;        //丢包率
    long bitRate;               //比特率
    int delay;                  //延迟
    int jitter;                 //抖动
    int frozenTime;             //音频卡顿时间
  }

  /**
   * 加入房间的事件
   */
  public static class JoinRoomEvent extends ReportEvent implements Serializable {
    public static final String EVENT_TYPE = "join_room";

    /**
     * Filled by startJoinRoom's task; endJoinRoom may replace serverIp before the event is
     * reported.
     */
    String businessType;
    String roomId;
    String osVersion;
    String serverIp;

    @Override
    public String getEventType() {
      return EVENT_TYPE;
    }

  }

  /**
   * Reports send ordinal(), so the order matters: User is 0, QuitRoom 1 and Error 2. Reordering
   * changes the reported values.
   */
  public enum ERTCUnsubscribeReason {
    ERTCUnsubscribeReasonUser, //用户调用取消订阅接口
    ERTCUnsubscribeReasonQuitRoom, //退出房间后自动取消订阅
    ERTCUnsubscribeReasonError //服务器异常取消订阅
  }

  // ez_get_bav_TransApi 的请求类型
  public enum BAVTransType {
    /**
     * ordinal() is passed to ez_get_bav_TransApi as the request type: SUBSCRIBE is 0, GETSUMMARY 1
     * and GETALLSUBREMOTE 2. Reordering changes what native code is asked for.
     */
    BAV_TRANS_SUBSCRIBE,
    BAV_TRANS_GETSUMMARY,
    BAV_TRANS_GETALLSUBREMOTE,
  }

  /**
   * Asks native code for one client's summary and returns it as a string, or "{}" on a nonzero
   * result, a zero length or an exception. The request JSON is copied into native memory, and
   * length plus one leaves room for the terminating zero that setString writes.
   */
  public String getTransApiInfo(int clientId) {
    JSONObject transApiInfoJson = new JSONObject();
    try {
      transApiInfoJson.put("clientId", clientId);
      transApiInfoJson.put("type", 1);

      Pointer pSubStreamInfoStr = new Memory(transApiInfoJson.toString().length() + 1);
      pSubStreamInfoStr.setString(0, transApiInfoJson.toString());

      // One pointer-wide out slot; native code writes the address of its result buffer into it.
      Pointer pOutSubStreamInfoStr = new Memory(Native.getNativeSize(Pointer.class));
      IntByReference outLen = new IntByReference(0);
      int ret = JNAApi.sJNAApi.ez_get_bav_TransApi(ezVideoMeeting.mNative,
          BAVTransType.BAV_TRANS_GETSUMMARY.ordinal(), pSubStreamInfoStr, pOutSubStreamInfoStr,
          outLen);
      if (ret == 0 && outLen.getValue() > 0) {
        // Reads the string at the address stored in the slot, then returns that buffer to
        // ez_free_bav_TransBuf.
        String pInfoStr = pOutSubStreamInfoStr.getPointer(0).getString(0);
        JNAApi.sJNAApi.ez_free_bav_TransBuf(ezVideoMeeting.mNative,
            pOutSubStreamInfoStr.getPointer(0));
        return pInfoStr;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "{}";
  }

  /**
   * Same native protocol as getTransApiInfo, but it asks for the list of all subscribed remote
   * streams. The request pointer is null, so no input JSON is sent.
   */
  public String getTransApiInfoWhenExitRoom() {

    try {

      Pointer pSubStreamInfoStr = null;

      Pointer pOutSubStreamInfoStr = new Memory(Native.getNativeSize(Pointer.class));
      IntByReference outLen = new IntByReference(0);
      int ret = JNAApi.sJNAApi.ez_get_bav_TransApi(ezVideoMeeting.mNative,
          BAVTransType.BAV_TRANS_GETALLSUBREMOTE.ordinal(), pSubStreamInfoStr, pOutSubStreamInfoStr,
          outLen);
      if (ret == 0 && outLen.getValue() > 0) {
        String pInfoStr = pOutSubStreamInfoStr.getPointer(0).getString(0);
        JNAApi.sJNAApi.ez_free_bav_TransBuf(ezVideoMeeting.mNative,
            pOutSubStreamInfoStr.getPointer(0));
        return pInfoStr;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "{}";
  }


  /**
   * Receiver signature for a finished report map; reportLog delivers its maps through
   * EZVideoMeetingCallBack's onLogReport, which takes the same map type.
   */
  public interface LogReportCallBack {
    /**
     * 日志回调
     */
    void onLogReport(Map<String, Object> param);

  }
}
