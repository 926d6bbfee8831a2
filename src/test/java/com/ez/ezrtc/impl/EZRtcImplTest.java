/*
 * Robolectric tests that run two EZRtcImpl engines in one process through shared rooms. They check
 * entering and leaving, custom messages, dc-log reports, audio routing, media publishing, screen
 * share, touch zoom and audio subscription. Listener events become text in a queue, and awaitIn
 * polls it while idling the main looper so that callbacks posted there can run. Every engine made
 * by newEngine is destroyed after each test and the ShadowAudioRecord source is cleared; tests
 * that check uploads or lookups first register app-1 and point the stored host at the shared
 * PlatformServer.
 */
package com.ez.ezrtc.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.TextureView;
import android.os.Looper;

import com.ez.basertc.RTCConstant;
import com.ez.baselib.utils.AppSpUtils;
import com.ez.basertc.RTCListener;
import com.ez.basertc.RTCSpeedTestListener;
import com.ez.basertc.view.VideoCanvasView;
import com.ez.basertc.mode.EZRtcConferenceInfo;
import com.ez.basertc.utils.audiorouter.EZAudioRouterMenu;
import com.ez.basertc.utils.audiorouter.EZRouterEvent;
import com.ez.dclog.EZDcLogManager;
import com.google.gson.JsonObject;
import com.oblatix.mediarecoder.mediacodec.VideoMediaCodecTest;
import com.oblatix.videotalk.EZVideoMeetingTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.server.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class EZRtcImplTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<EZRtcImpl> engines = new ArrayList<>();
    /**
     * The tests poll it from their own thread while the router writes to it, hence a thread-safe
     * list.
     */
    private final List<String> devices = new java.util.concurrent.CopyOnWriteArrayList<>();
    /**
     * Collects the engines' log lines, which the native-layer assertions search with awaitIn.
     */
    private final LinkedBlockingQueue<String> logs = new LinkedBlockingQueue<>();
    /** Records the custom audio router's device events in devices. */
    private final EZRouterEvent routerEvents = new EZRouterEvent() {
        public void onBluetoothDevice() { devices.add("bluetooth"); }
        public void onBluetoothChangeError() { }
        public void onHeadSetPlug() { devices.add("headset"); }
        public void onBothHeadSetAndBluetooth() { devices.add("both"); }
        public void onDevicesNone() { devices.add("none"); }
        public void onAudioBecomingNoisy() { }
    };

    /** Records the listener's events as text. */
    static class Events extends RTCListener {
        /**
         * A blocking queue, so that await can poll it with a timeout.
         */
        final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>();

        @Override public void onEnterRoomSuccess() { queue.add("entered"); }
        @Override public void onExitRoom(int reason) { queue.add("exit " + reason); }
        @Override public void onRemoteUserEnterRoom(String userId) { queue.add("enter " + userId); }
        @Override public void onRemoteUserLeaveRoom(String userId, int reason) { queue.add("leave " + userId); }
        @Override public void onRecvCustomMsg(String userId, byte[] message, int size) { queue.add("msg " + userId + " " + new String(message, 0, size)); }
        @Override public void onError(int errorCode) { queue.add("error " + errorCode); }
        @Override public void onUserVideoAvailable(String userId, boolean available, int streamType) { queue.add("video " + userId + " " + available + " " + streamType); }
        @Override public void onUserAudioAvailable(String userId, boolean available) { queue.add("audio " + userId + " " + available); }
        @Override public void onPCMData(byte[] data, int length, int sampleRate, int channels) { queue.add("pcm " + sampleRate + " " + channels); }
        @Override public void onVolumeEvaluation(List<RTCConstant.AudioVolumeInfo> list, int total) { queue.add("volume " + list.get(0).userId + " " + list.get(0).volume); }
        @Override public void onShareStateChanged(String userId, boolean enable) { queue.add("share " + userId + " " + enable); }
        @Override public void onForceStopShareScreen() { queue.add("forceStop"); }

        /** Waits for the event that starts with prefix, skipping others; the main looper runs meanwhile. */
        String await(String prefix) throws InterruptedException {
            return awaitIn(queue, prefix);
        }

        /** After a message from sender has passed everything queued before it, no PCM or volume comes for 300 ms. */
        void assertNoAudio(EZRtcImpl sender, String senderId) throws InterruptedException {
            // await drops every event queued before the mark, so only pcm or volume events after
            // it can fail the check.
            sender.sendCustomMsg("mark");
            await("msg " + senderId + " mark");
            // Polls in 20 ms steps until 300 ms have passed; an empty poll is fine.
            for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end; ) {
                String e = queue.poll(20, TimeUnit.MILLISECONDS);
                assertFalse(e, e != null && (e.startsWith("pcm") || e.startsWith("volume")));
            }
        }
    }

    /** Waits for the entry of queue that starts with prefix, skipping others; the main looper runs meanwhile. */
    public static String awaitIn(LinkedBlockingQueue<String> queue, String prefix) throws InterruptedException {
        // A 15-second limit; up to 50 skipped entries are kept for the failure message.
        long end = System.currentTimeMillis() + 15000;
        List<String> seen = new ArrayList<>();
        while (System.currentTimeMillis() < end) {
            // The looper is idled before each poll, so callbacks posted to it run while the test
            // thread waits.
            shadowOf(Looper.getMainLooper()).idle();
            String e = queue.poll(20, TimeUnit.MILLISECONDS);
            if (e != null && e.startsWith(prefix)) return e;
            if (e != null && seen.size() < 50) seen.add(e);
        }
        fail("no " + prefix + ", saw " + seen);
        // Never reached, as fail throws; it only satisfies the return type.
        return null;
    }

    /** Hands a touch with one or two pointers (x, y pairs) to the view's touch listener. */
    private static boolean touch(VideoCanvasView view, int action, float... xy) {
        // Two values mean one pointer with id 0; four values mean two pointers with ids 0 and 1.
        return touch(view, action, xy.length == 2 ? new int[] {0} : new int[] {0, 1}, xy);
    }

    /** The same, with the pointers' ids. */
    private static boolean touch(VideoCanvasView view, int action, int[] ids, float... xy) {
        // xy holds x, y pairs, so four values give two pointers.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = ids[i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event time are 0, meta and button state are empty, precision is 1, and device,
        // edge flags, source and flags are 0; only the action, ids and coordinates vary.
        MotionEvent event = MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        // Calls the listener that the view registered, as a dispatch would, and returns whether it
        // consumed the event.
        return shadowOf(view).getOnTouchListener().onTouch(view, event);
    }

    /** A new engine whose log (the engine's and the native layer's) goes to logs. */
    private EZRtcImpl newEngine(boolean customRoute) {
        EZRtcImpl engine = new EZRtcImpl() {
            // Overriding onRecvLog sends the engine's log into logs for the tests to search.
            @Override public void onRecvLog(String log) { logs.add(log); }
        };
        // customRoute picks the custom audio router, whose device events routerEvents records once
        // it is registered.
        engine.useCustomAudioRoute(customRoute);
        RTCConstant.RTCEngineConfig config = new RTCConstant.RTCEngineConfig();
        config.context = app;
        engine.init(config, "app-1");
        // Kept so that tearDown can destroy it.
        engines.add(engine);
        return engine;
    }

    /**
     * Meeting parameters with local server addresses; the user room id and room uuid derive from
     * roomId, so 4711 gives room-4711 and uuid-4711.
     */
    private static RTCConstant.EnterMeetingParam meeting(int roomId, String userId) {
        RTCConstant.EnterMeetingParam p = new RTCConstant.EnterMeetingParam();
        p.appId = "app-1";
        p.userRoomId = "room-" + roomId;
        p.roomId = roomId;
        p.customerId = userId;
        p.password = "pw";
        p.stsServer = "127.0.0.1";
        p.stsPort = 6000;
        p.vcServer = "127.0.0.1";
        p.vcPort = 6001;
        p.roomUuid = "uuid-" + roomId;
        return p;
    }

    /** The engine enters the meeting with a new listener, which is returned once it is in. */
    private static Events enter(EZRtcImpl engine, RTCConstant.EnterMeetingParam room) throws InterruptedException {
        Events events = new Events();
        // The listener is set before entering so that the entered event cannot be missed.
        engine.setRtcListener(events);
        engine.enterRoom(room);
        events.await("entered");
        return events;
    }

    @After
    public void tearDown() {
        for (EZRtcImpl engine : engines) engine.destroy();
        // Resets the ShadowAudioRecord source that a test may have set.
        ShadowAudioRecord.clearSource();
    }

    /**
     * Parameters for entry through the platform lookup: app, room and user, with a fixed token.
     */
    private static RTCConstant.EnterParam room(String appId, String roomId, String userId) {
        RTCConstant.EnterParam p = new RTCConstant.EnterParam();
        p.appId = appId;
        p.roomId = roomId;
        p.userId = userId;
        p.token = "pw";
        return p;
    }

    @Test
    public void usersFoundThroughTheServerJoinTalkAndLeaveARoom() throws Exception {
        // Registers app-1 and points the stored host at the server, so lookups and dc-log uploads
        // go there.
        PlatformServer server = PlatformServer.shared().addApp("app-1");
        AppSpUtils.saveHost(app, server.url());
        EZRtcImpl a = newEngine(false);
        EZRtcImpl b = newEngine(false);
        Events ea = new Events();
        Events eb = new Events();
        a.setRtcListener(ea);
        b.setRtcListener(eb);

        List<EZRtcConferenceInfo> infos = new ArrayList<>();
        // The callback has run by the time getERtcInfo returns, since infos is read right after.
        a.getERtcInfo("app-1", "talk", "alice", infos::add);
        assertEquals("talk", infos.get(0).strRoomId);
        // A query the server refuses (an app it does not know) still answers: with null.
        a.getERtcInfo("app-unknown", "talk", "alice", infos::add);
        assertEquals(2, infos.size());
        assertEquals(null, infos.get(1));

        a.enterRoom(room("app-1", "talk", "alice"), RTCConstant.Scene.MEETING);
        ea.await("entered");
        b.enterRoom(room("", "talk", "bob"), RTCConstant.Scene.MEETING);
        // Read after the second engine's enter; the later quit and main reports are matched
        // against this session.
        String session = EZDcLogManager.sessionId;
        eb.await("entered");
        ea.await("enter bob");

        // sendCustomMsg returns 0 once the message is accepted.
        assertEquals(0, b.sendCustomMsg("hello"));
        ea.await("msg bob hello");

        b.exitRoom();
        ea.await("leave bob");
        // Filter type 1 at 0.5 switches beauty on and type 0 at 0 switches it off; each is one
        // dc-log event.
        a.setBeautyFilter(1, 0.5f);
        a.setBeautyFilter(0, 0f);
        a.exitRoom();
        // The join reaches the dc-log collector, in the session of the room entered.
        List<JsonObject> joins = server.awaitLogEntries(e -> "\"join_room\"".equals(String.valueOf(e.get("eventType"))), 1, 15000);
        assertFalse(joins.isEmpty());
        // A filter switched on is reported as open_beauty with its values, switched off as close_beauty.
        List<JsonObject> beauty = server.awaitLogEntries(e -> String.valueOf(e.get("eventType")).contains("_beauty"), 2, 15000);
        assertEquals("open_beauty", beauty.get(0).get("eventType").getAsString());
        assertTrue(beauty.get(0).get("rtcStats").getAsString().contains("\"filterType\":1"));
        assertEquals("close_beauty", beauty.get(1).get("eventType").getAsString());
        assertFalse(beauty.get(1).get("rtcStats").getAsString().contains("\"filterType\":1"));
        assertFalse(joins.get(0).get("sessionId").getAsString().isEmpty());
        // Both quit_room events, the last leaver's too, and the closed main report reach the
        // collector (the two engines of this process share bob's dc-log session).
        assertEquals(2, server.awaitLogEntries(e -> "\"quit_room\"".equals(String.valueOf(e.get("eventType")))
                && session.equals(e.get("sessionId").getAsString()), 2, 15000).size());
        JsonObject main = server.awaitLogEntries(e -> e.has("sid") && session.equals(e.get("sid").getAsString()), 1, 15000).get(0);
        assertEquals(1, main.get("exitReason").getAsInt());
        assertEquals("bob", main.get("userId").getAsString());

        // An app the server does not know.
        a.setRtcListener(ea);
        a.enterRoom(room("app-unknown", "talk", "alice"), RTCConstant.Scene.MEETING);
        ea.await("error 200404");
    }

    @Test
    public void aDissolvedRoomMovesTheOthersOut() throws Exception {
        // Only this engine uses the custom router, so only its device events fill devices.
        EZRtcImpl a = newEngine(true);
        EZRtcImpl b = newEngine(false);
        a.registerAudioDevicesStateEvent(routerEvents);
        Events ea = enter(a, meeting(4711, "alice"));
        Events eb = enter(b, meeting(4711, "bob"));
        ea.await("enter bob");
        // The room's audio routing is set up (it looks for devices) before the room is dissolved.
        for (int i = 0; i < 750 && devices.isEmpty(); i++) Thread.sleep(20);
        a.dissolveRoom();
        // The other user is moved out with exit reason 2.
        eb.await("exit 2");
        // Dissolving leaves the room: the audio router is released.
        assertEquals(null, a.getAudioManager());
    }

    @Test
    public void theCustomAudioRouterFollowsTheHeadsetDuringARoom() throws Exception {
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        EZRtcImpl a = newEngine(true);
        a.registerAudioDevicesStateEvent(routerEvents);
        enter(a, meeting(4712, "alice"));
        // Entering the room looks for devices: none, so the speaker.
        for (int i = 0; i < 750 && devices.isEmpty(); i++) Thread.sleep(20);
        // idleFor runs the main looper 300 ms ahead, so the routing that it schedules has taken
        // effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
        assertTrue(audioManager.isSpeakerphoneOn());

        // The shadow audio manager is marked as having a wired headset before the plug broadcast,
        // so the router finds one when it checks.
        audioManager.setWiredHeadsetOn(true);
        app.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(a.isHeadphonesPlugged());
        assertFalse(audioManager.isSpeakerphoneOn());
        assertEquals(List.of("none", "headset"), devices);

        // A manual switch to the speaker overrides the headset route.
        a.switchRouter(EZAudioRouterMenu.SPEAKER);
        assertTrue(audioManager.isSpeakerphoneOn());
        a.exitRoom();
        // Leaving restores normal mode and releases the router.
        assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
        assertEquals(null, a.getAudioManager());

        // The next room routes again.
        enter(a, meeting(4713, "alice"));
        // The router is set up after the enter returns, so the test waits for getAudioManager to
        // be non-null; the headset plugged in earlier is found again.
        for (int i = 0; i < 750 && a.getAudioManager() == null; i++) Thread.sleep(20);
        assertTrue(a.isHeadphonesPlugged());
    }

    @Test
    public void publishedMediaReachesTheOtherUser() throws Exception {
        // Registers a test AVC encoder through VideoMediaCodecTest so that local video has a codec
        // to use.
        VideoMediaCodecTest.addEncoder("test.avc.encoder", MediaFormat.MIMETYPE_VIDEO_AVC, "64x64-1920x1920", "1-8160");
        PlatformServer server = PlatformServer.shared().addApp("app-1");
        AppSpUtils.saveHost(app, server.url());
        EZRtcImpl a = newEngine(false);
        EZRtcImpl b = newEngine(false);
        Events ea = enter(a, meeting(4714, "alice"));
        Events eb = enter(b, meeting(4714, "bob"));

        RTCConstant.ERTCVideoEncParam enc = new RTCConstant.ERTCVideoEncParam();
        enc.videoResolution = RTCConstant.ERTCVideoResolution.ERTCVideoResolution_640_480;
        enc.videoFps = 15;
        a.setVideoEncoderParam(enc, true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoCanvasView preview = new VideoCanvasView(activity);
        a.setLocalPreview(preview);
        ((TextureView) preview.getChildAt(0)).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(5), 64, 48);
        assertEquals("alice", preview.userId);
        a.enableLocalVideo(true);
        // The receiver learns of the video with stream type 0.
        eb.await("video alice true 0");

        VideoCanvasView canvas = new VideoCanvasView(app);
        b.setRemoteView("alice", 0, canvas);
        // setRemoteView attaches its texture view through the main looper, so the looper is idled
        // before getChildAt.
        shadowOf(Looper.getMainLooper()).idle();
        TextureView texture = (TextureView) canvas.getChildAt(0);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(1), 64, 48);
        assertEquals("alice", canvas.userId);
        assertTrue(canvas.videoOpen);

        List<RTCConstant.SpeedTestResult> results = new java.util.concurrent.CopyOnWriteArrayList<>();
        a.setSpeedTestListener(new RTCSpeedTestListener() {
            public void onSpeedTestResult(RTCConstant.SpeedTestResult result) { results.add(result); }
            public void onError(int errorCode) { }
        });
        // The first result reports the second argument, 800, as the available down bandwidth.
        a.startSpeedTest(500, 800, 1000);
        for (int i = 0; i < 750 && results.isEmpty(); i++) Thread.sleep(20);
        assertEquals(800, results.get(0).availableDownBandwidth);

        a.enableLocalVideo(false);
        // Turning the video off is reported with stream type -1.
        eb.await("video alice false -1");
        // A destroyed surface unbinds alice, and the view is left to release its texture.
        assertTrue(texture.getSurfaceTextureListener().onSurfaceTextureDestroyed(new SurfaceTexture(1)));

        // The region-1 view: bob's local camera waits for its surface while alice takes the slot;
        // when the local surface comes, alice leaves the slot.
        VideoCanvasView local = new VideoCanvasView(app);
        VideoCanvasView changed = new VideoCanvasView(app);
        b.setLocalViewChanged(local);
        b.setRemoteViewChanged(changed, "alice");
        ((TextureView) changed.getChildAt(0)).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(2), 64, 48);
        assertTrue(changed.videoOpen);
        ((TextureView) local.getChildAt(0)).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(3), 64, 48);
        assertFalse(changed.videoOpen);
        // alice takes the slot again, and leaves it as soon as a local view is set, before its
        // surface comes.
        b.setRemoteViewChanged(changed, "alice");
        ((TextureView) changed.getChildAt(0)).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(6), 64, 48);
        assertTrue(changed.videoOpen);
        b.setLocalViewChanged(new VideoCanvasView(app));
        assertFalse(changed.videoOpen);

        // Screen share: the capture permission is asked of the app's activity; with the consent the
        // share starts, and the others see it until it is forced closed or stopped.
        RTCConstant.ERTCVideoEncParam share = new RTCConstant.ERTCVideoEncParam();
        share.videoResolution = RTCConstant.ERTCVideoResolution.ERTCVideoResolution_1280_720;
        share.videoFps = 10;
        a.setScreenShareEncoderParam(share);
        LinkedBlockingQueue<String> granted = new LinkedBlockingQueue<>();
        // The callback reports whether capture was granted; the result below must say true.
        a.initShareScreen("screen", ok -> granted.add("granted " + ok));
        a.requestShareScreenPermission(activity, 7);
        // The permission request goes out with the caller's request code 7, which the result must
        // carry back.
        assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // The result is handed back with consent data and a share service that Robolectric sets
        // up.
        a.onScreenShareActivityResult(7, Activity.RESULT_OK, EZVideoMeetingTest.consentResult(),
                Robolectric.setupService(EZVideoMeetingTest.ShareService.class));
        awaitIn(granted, "granted true");
        eb.await("share alice true");
        b.forceCloseOtherScreenShare();
        // The sharer is told forceStop and the receiver sees the share end.
        ea.await("forceStop");
        eb.await("share alice false");
        // Calling stopScreenShare after the forced close reports the end once more.
        a.stopScreenShare();
        eb.await("share alice false");

        // The receiver's share view: tagged "0"; a pinch zooms it, and then a drag moves it.
        VideoCanvasView shareView = new VideoCanvasView(app);
        b.setShareViewScaleEnable(true);
        b.setScreenShareWindow(shareView);
        ((TextureView) shareView.getChildAt(0)).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(4), 640, 360);
        assertEquals("0", shareView.userId);
        // A move with no finger down is not consumed.
        assertFalse(touch(shareView, MotionEvent.ACTION_MOVE, 300, 100));
        touch(shareView, MotionEvent.ACTION_DOWN, 100, 100);
        // Pointer index 1 goes into the action's index bits, marking the second finger as the one
        // going down.
        touch(shareView, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
        touch(shareView, MotionEvent.ACTION_MOVE, 100, 100, 200, 100);
        // Fingers 100 apart spread to 200 apart, a pinch that doubles the span and is consumed.
        assertTrue(touch(shareView, MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
        touch(shareView, MotionEvent.ACTION_UP, 50, 100);
        touch(shareView, MotionEvent.ACTION_DOWN, 100, 100);
        // Once the view is zoomed, one finger moved 200 to the right drags it, and the move is
        // consumed.
        assertTrue(touch(shareView, MotionEvent.ACTION_MOVE, 300, 100));
        touch(shareView, MotionEvent.ACTION_UP, 300, 100);
        // A finger (id 0) lifts beside another and touches down again, so that it comes first;
        // when it lifts once more, the other finger drags on.
        touch(shareView, MotionEvent.ACTION_DOWN, 100, 100);
        touch(shareView, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 400, 100);
        // POINTER_UP without index bits lifts the pointer at index 0, the finger with id 0.
        touch(shareView, MotionEvent.ACTION_POINTER_UP, 100, 100, 400, 100);
        touch(shareView, MotionEvent.ACTION_POINTER_DOWN, 100, 300, 400, 100);
        touch(shareView, MotionEvent.ACTION_POINTER_UP, 100, 300, 400, 100);
        // Only id 1 remains; its move must still drag the view.
        assertTrue(touch(shareView, MotionEvent.ACTION_MOVE, new int[] {1}, 200, 100));

        // Leaving from another thread detaches the share view once the main looper runs.
        Thread leave = new Thread(b::exitRoom);
        leave.start();
        leave.join();
        shadowOf(Looper.getMainLooper()).idle();
        // A detached share view has no surface texture listener left.
        assertEquals(null, ((TextureView) shareView.getChildAt(0)).getSurfaceTextureListener());
    }

    @Test
    public void aFurtherZoomKeepsThePointUnderTheFingers() {
        List<String> regions = new ArrayList<>();
        // The callback records each visible region as left, top, right, bottom in video pixels.
        PlayTouchScale scale = new PlayTouchScale((l, t, r, b) -> regions.add(l + "," + t + "," + r + "," + b));
        scale.setClientInfo(1920, 1080);
        scale.setPlayViewWH(1920, 1080);
        // resetZoom reports the full frame first, which is why the zoomed regions start at index
        // 1.
        scale.resetZoom();
        // Zoom 2 about view x 1440 shows a 960 x 540 window that keeps video x 1440 under the
        // fingers: left is 1440 - 1440 / 2 = 720 and top is 540 - 540 / 2 = 270.
        scale.zoomScale(2, 1440, 540);
        assertEquals("720,270,1680,810", regions.get(1));
        // The fingers at a quarter of the view's width are over video x 960 (720 + 960 / 4), and
        // stay over it: 840 + 480 / 4.
        scale.zoomScale(4, 480, 540);
        // Vertically the centre stays at video y 540: 270 + 540 / 2 before, and 405 + 270 / 2
        // after.
        assertEquals("840,405,1320,675", regions.get(2));
    }

    @Test
    public void remoteAudioIsHeardAsSubscribedAndTuned() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Every captured byte is 5, so the sent audio is never silent.
                java.util.Arrays.fill(data, offset, offset + size, (byte) 5);
                return size;
            }
        });
        EZRtcImpl a = newEngine(false);
        EZRtcImpl b = newEngine(false);
        Events ea = enter(a, meeting(4715, "alice"));
        // bob enters taking no audio of his own accord.
        b.autoSubscribeAudio(false);
        Events eb = enter(b, meeting(4715, "bob"));
        // Switching auto subscription back on after entering does not subscribe: the audio that
        // follows is not heard until subScribeAudio.
        b.autoSubscribeAudio(true);
        // Enables the volume reports that the volume events below come from.
        b.enableAudioVolumeEvaluation(100);

        a.enableLocalAudio(true);
        eb.await("audio alice true");
        eb.assertNoAudio(a, "alice");
        b.subScribeAudio("alice", true);
        String volume = eb.await("volume alice ");
        // The third word of the volume event is the level, which the constant source keeps above
        // 50.
        assertTrue(volume, Integer.parseInt(volume.split(" ")[2]) > 50);
        // Room sound off on the receiver, and later the sender's mute, each silence the stream
        // until switched back.
        b.enableRoomSound(false);
        eb.assertNoAudio(a, "alice");
        b.enableRoomSound(true);
        eb.await("volume alice ");
        a.muteLocalAudio(true);
        eb.assertNoAudio(a, "alice");
        a.muteLocalAudio(false);
        eb.await("volume alice ");
        b.enableAudioDataCallback(true);
        // With the data callback on, PCM arrives at 16000 Hz in one channel.
        eb.await("pcm 16000 1");
        a.enableLocalAudio(false);
        eb.await("audio alice false");

        // The stream type and the quality interval reach the native layer.
        b.setRemoteVideoStreamType("alice", 1);
        // A requested type 1 shows in the native log as 4.
        assertTrue(awaitIn(logs, "stream type of client ").endsWith(": 4"));
        b.setQualityInterval(500);
        awaitIn(logs, "quality interval 500 ms");
    }

    @Test
    public void aPhoneCallMutesTheMicrophoneUntilItEnds() throws Exception {
        PlatformServer server = PlatformServer.shared().addApp("app-1");
        AppSpUtils.saveHost(app, server.url());
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        EZRtcImpl a = newEngine(false);
        Events ea = new Events();
        a.setRtcListener(ea);
        a.enterRoom(room("app-1", "call", "carol"), RTCConstant.Scene.CALL);
        ea.await("entered");
        a.enableLocalAudio(true);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing turns the microphone off; idling the looper delivers the state.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "");
        shadowOf(Looper.getMainLooper()).idle();
        // The app's choice during the call is kept for its end.
        a.enableLocalAudio(true);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        shadowOf(Looper.getMainLooper()).idle();
        a.exitRoom();
        // The microphone's open and close events for this user, in order: opened, closed by the
        // ring, reopened at the call's end, and closed on exit.
        List<JsonObject> mic = server.awaitLogEntries(e -> String.valueOf(e.get("rtcStats")).contains("microphone")
                && "\"carol\"".equals(String.valueOf(e.get("userId"))), 4, 15000);
        List<String> kinds = new ArrayList<>();
        for (JsonObject e : mic) kinds.add(e.get("eventType").getAsString());
        assertEquals(List.of("open_device", "close_device", "open_device", "close_device"), kinds);
    }
}
