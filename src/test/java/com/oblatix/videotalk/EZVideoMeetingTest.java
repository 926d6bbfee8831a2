/*
 * Tests EZVideoMeeting under Robolectric with several clients in the same process, all pointed at
 * loopback servers. Each Member owns one meeting, writes its callbacks as strings onto a queue,
 * and registers itself so that tearDown releases it. Tests wait on those strings, or on reports,
 * which holds only the log-report maps that have an event type. Sound feeds the shadow microphone
 * and collects what shadow audio tracks write. The static helpers hold a handler's thread, build a
 * projection consent Intent, poll the camera holder, read the native handle, and check that an
 * event does not arrive.
 */
package com.oblatix.videotalk;

import static com.oblatix.videotalk.FarSide.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Surface;

import com.oblatix.mediarecoder.configuration.AECParam;
import com.oblatix.mediarecoder.configuration.AGCParam;
import com.oblatix.mediarecoder.configuration.AudioConfiguration;
import com.oblatix.mediarecoder.camera.CameraData;
import com.oblatix.mediarecoder.camera.CameraHolder;
import com.oblatix.mediarecoder.mediacodec.VideoMediaCodecTest;
import com.oblatix.mediarecoder.video.MyRenderer;
import com.oblatix.mediarecoder.video.effect.BeautyParams;
import com.oblatix.mediarecoder.video.effect.FilterType;
import com.oblatix.videotalk.jna.BavClientAudioAvailable;
import com.oblatix.videotalk.jna.BavClientVideoAvailable;

import com.oblatix.videotalk.jna.BavClientJoinInfo;
import com.oblatix.videotalk.jna.BavClientShareAvailable;
import com.oblatix.videotalk.jna.BavClientSpeedTestResult;
import com.oblatix.videotalk.utils.StringUtils;
import com.oblatix.videotalk.videomeeting.ConstVideoMeeting;
import com.oblatix.videotalk.videomeeting.SpeedTestParam;
import com.oblatix.videotalk.videomeeting.VideoMeetingParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EZVideoMeetingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The Member constructor fills this list, and tearDown releases every meeting in it. A test
     * that releases a meeting itself must remove that Member, or the meeting is released twice.
     */
    private final List<Member> members = new ArrayList<>();

    /** A client of a meeting, with what its callback hears as strings. */
    private class Member extends EZVideoMeetingCallBack {
        /**
         * Callback strings in arrival order; await reads from here.
         */
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        /**
         * Only log reports that carry an eventType end up here, so polling it returns the report
         * events in order.
         */
        final BlockingQueue<Map<String, Object>> reports = new LinkedBlockingQueue<>();
        final EZVideoMeeting meeting = new EZVideoMeeting(app);

        Member() {
            members.add(this);
            meeting.setMsgCallBack(this);
            // The log type is put before the text, so "log1 ..." in the tests means a type 1 log
            // line.
            meeting.setLogCallback((type, log) -> events.add("log" + type + " " + log));
        }

        /** Enters room roomId (created when nobody is in it) as client id. */
        Member enter(int roomId, int id) throws Exception {
            VideoMeetingParam p = new VideoMeetingParam();
            p.roomId = roomId;
            p.clientId = id;
            // The customer id contains the client id, so client 12 shows up in the other members'
            // join events as "join 12 用户12".
            p.customerId = "用户" + id;
            p.appId = "app";
            p.userRoomId = "room" + roomId;
            p.stsServer = "127.0.0.1";
            p.stsPort = 6000;
            p.vcServer = "127.0.0.1";
            meeting.enterMeeting(p);
            // enter returns only after onJoinSucceed has queued "joined", so callers can act in
            // the room at once. Returning this lets a Member be built and entered in one
            // expression.
            await(events, "joined");
            return this;
        }

        @Override
        public void onJoinSucceed() { events.add("joined"); }
        @Override
        public void onJoinRoom(BavClientJoinInfo info) {
            events.add("join " + info.m_uClientId + " " + StringUtils.bytes2String(info.m_sCustomId));
        }
        @Override
        public void onQuitRoom(int roomId, int clientId) { events.add("quit " + roomId + " " + clientId); }
        @Override
        public void onMoveOut(ConstVideoMeeting.MoveRoomReason reason) { events.add("moveOut " + reason); }
        @Override
        public void onFirstFrameDisplayed(int w, int h, int clientId) { events.add("first " + clientId + " " + w + "x" + h); }
        @Override
        public void onRecvCustomMsg(int clientId, byte[] msg, int len) {
            events.add("msg " + clientId + " " + new String(msg, 0, len));
        }
        @Override
        public void onShareStateChange(BavClientShareAvailable a) {
            events.add("share " + a.m_uClientId + " " + a.m_sAvailable);
        }
        @Override
        public void onForceStopShareScreen() { events.add("forceStop"); }
        @Override
        public void onClientVolumeList(int[] ids, byte[] volumes, int count, int total) {
            // Only the first id and the first volume of each list are written. The tuning test
            // reads the volume as field 3 of "volumes count id volume".
            events.add("volumes " + count + " " + ids[0] + " " + volumes[0]);
        }
        @Override
        public void onLogReport(Map<String, Object> map) {
            // Maps without an eventType are dropped, so that reports holds only join, publish,
            // subscribe, unsubscribe and quit events.
            if (map.get("eventType") != null) {
                reports.add(map);
            }
        }
        @Override
        public void onClientVideoAvailable(BavClientVideoAvailable a) {
            events.add("video " + a.m_uClientId + " " + a.m_sAvailable);
        }
        @Override
        public void onClientAudioAvailable(BavClientAudioAvailable a) {
            events.add("audio " + a.m_uClientId + " " + a.m_sAvailable);
        }
    }

    @Before
    public void setUp() {
        // Registers an AVC encoder with VideoMediaCodecTest before each test, so that starting
        // video or a screen share finds a codec.
        VideoMediaCodecTest.addEncoder("test.avc.encoder", MediaFormat.MIMETYPE_VIDEO_AVC, "64x64-1920x1920", "1-8160");
    }

    @After
    public void tearDown() {
        for (Member m : members) {
            m.meeting.release();
        }
        // The camera holder is a singleton, so it is reset here so that the next test does not
        // find the camera open.
        CameraHolder.instance().unInit();
    }

    @Test
    public void joinLeaveAndDissolve() throws Exception {
        // a enters room 501 first and creates it, so b's entry makes a see "join 12".
        Member a = new Member().enter(501, 11), b = new Member().enter(501, 12);
        await(a.events, "join 12 用户12");
        await(b.events, "join 11 用户11");
        b.meeting.exitMeeting();
        await(a.events, "quit 501 12");

        Member c = new Member().enter(501, 13);
        // Only the prefix "join 13" is matched, so the customer id after it is not checked.
        await(a.events, "join 13");
        a.meeting.dissolveMeeting();
        await(c.events, "moveOut BAV_MOVE_OUT_ROOM_DISSOLVED");
        // The room is gone: the next to enter creates it anew and finds nobody.
        Member d = new Member().enter(501, 14);
        // d enters an empty room and must see no join event within the time assertNone allows.
        assertNone(d.events, "join");
    }

    /** The microphone hears bytes of 5, and what is played is kept, until close. */
    static final class Sound implements ShadowAudioTrack.OnAudioDataWrittenListener {
        private final ByteArrayOutputStream played = new ByteArrayOutputStream();

        Sound() {
            ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                    // Each read fills the requested range with 5 and reports the full size as
                    // read. That makes 5 the value assertPlayed expects at the start of what was
                    // played.
                    Arrays.fill(data, offset, offset + size, (byte) 5);
                    return size;
                }
            });
            ShadowAudioTrack.addAudioDataListener(this);
        }

        @Override
        public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
            // The lock guards played, which assertPlayed reads from the test thread.
            synchronized (played) {
                played.write(data, 0, data.length);
            }
        }

        /** Waits up to 5 s for the microphone's bytes to be played. */
        void assertPlayed(String message) throws InterruptedException {
            // Polls up to 50 times, 100 ms apart (5 s). This unlocked size check only decides when
            // to stop waiting, and the assertions below read again under the lock.
            for (int i = 0; i < 50 && played.size() == 0; i++) {
                Thread.sleep(100);
            }
            synchronized (played) {
                assertTrue(message, played.size() > 0);
                // The first played byte must equal the microphone's 5, which shows that the
                // captured audio reached playback.
                assertEquals(5, played.toByteArray()[0]);
            }
        }

        void close() {
            // Undoes both static registrations the constructor made, so later tests get the
            // default source and no listener.
            ShadowAudioRecord.clearSource();
            ShadowAudioTrack.removeAudioDataListener(this);
        }
    }

    @Test
    public void publishedVideoAndAudioReachTheOthers() throws Exception {
        Sound sound = new Sound();
        Member a = new Member().enter(502, 21), b = new Member();
        // b plays what it receives through its own audio engine (the Java echo cancelling path).
        b.meeting.setAudioConfiguration(AudioConfiguration.createDefault());
        b.enter(502, 22);

        // The local view is set before startVideo, so the video recorder has a surface to draw the
        // preview on.
        a.meeting.setLocalView(new Surface(new SurfaceTexture(0)));
        a.meeting.enableDualVideoStreamMode(true);
        a.meeting.startVideo();
        await(b.events, "video 21 1");
        // With dual stream mode on, a logs a bitrate for stream 4 as well as for stream 1.
        await(a.events, "log1 transport bitrate of stream 1: ");
        await(a.events, "log1 transport bitrate of stream 4: 204800");
        // The encoder's first buffers may come with no codec config buffer before them: a picture
        // that refers to none, then a key frame that holds its own SPS. Both are sent as they are.
        b.meeting.setRemoteWindow(new Surface(new SurfaceTexture(0)), 21, BIG);
        b.meeting.subScribe(21, BIG, true);
        // Follows the private fields impl, mVideoRecorder and mediaProcessor by reflection, so the
        // test can pass encoded buffers to a's processor directly.
        MediaProcessor processor = ReflectionHelpers.getField(
                ReflectionHelpers.getField(ReflectionHelpers.getField(a.meeting, "impl"), "mVideoRecorder"), "mediaProcessor");
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        byte[] picture = {0, 0, 0, 1, 0x41, (byte) 0x9a, 0x02};
        // Offset 0, the whole array, time 0 and no flags: a picture that is not a key frame and
        // has no codec config before it.
        info.set(0, picture.length, 0, 0);
        processor.onVideoEncode(ByteBuffer.wrap(picture), info, 0);
        // The SPS goes in with the key frame flag, and b's first frame of 320x240 comes from it.
        info.set(0, SPS.length, 0, MediaCodec.BUFFER_FLAG_KEY_FRAME);
        processor.onVideoEncode(ByteBuffer.wrap(SPS), info, 0);
        await(b.events, "first 21 320x240");

        // The audio configuration and the echo and gain parameters are set before startAudio.
        a.meeting.setAudioConfiguration(AudioConfiguration.createDefault());
        a.meeting.setAECParam(new AECParam());
        a.meeting.setAGCParam(new AGCParam());
        a.meeting.startAudio();
        await(b.events, "audio 21 1");
        await(a.events, "log1 transport bitrate of stream 2: 32000");
        // One who enters now learns what a publishes.
        Member c = new Member().enter(502, 23);
        await(c.events, "audio 21 1");
        await(c.events, "video 21 1");
        sound.assertPlayed("b plays the audio frames of a");

        a.meeting.stopVideo();
        await(b.events, "video 21 0");
        a.meeting.stopAudio();
        await(b.events, "audio 21 0");
        sound.close();
    }

    @Test
    public void subscribedStreamsAreShownAndHeard() throws Exception {
        Member a = new Member().enter(503, 31), b = new Member().enter(503, 32);
        // a's native handle, so that the NativeAPI calls below put data in as if a had sent it.
        long ah = handle(a.meeting);
        BlockingQueue<String> displays = new LinkedBlockingQueue<>();
        // Each displayed frame adds "clientId length", so the test can match one display for each
        // frame it feeds.
        b.meeting.setOnDisplayListener((clientId, len) -> displays.add(clientId + " " + len));
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        b.meeting.setOnPCMListener(new EZVideoMeeting.OnPCMListener() {
            public void onPCMCallback(byte[] data, int len) { pcm.write(data, 0, len); }
            public void onAudioFormat(int sampleRate, int channel) { b.events.add("format " + sampleRate + " " + channel); }
        });
        // b reports its PCM format once it has joined, and the test waits for 16000 Hz, 1 channel
        // before it sets windows.
        await(b.events, "format 16000 1");
        Surface surface = new Surface(new SurfaceTexture(0));
        assertEquals(0, b.meeting.setRemoteWindow(surface, 31, BIG));
        await(b.events, "log1 display of client 31: set");
        assertEquals(0, b.meeting.setRemoteView(surface, 31, 1));
        await(b.events, "log1 display of client 31 in window 1: set");
        assertEquals(0, b.meeting.subScribe(31, BIG, true));
        await(b.events, "log1 subscribe video of client 31 (1): 1");

        // Feeds the SPS as one video frame from a, which b shows because of the window and
        // subscription set above.
        NativeAPI.inputVideoData(ah, SPS, 0, SPS.length, 1, 0, 0, 4);
        await(b.events, "first 31 320x240");
        await(displays, "31 " + SPS.length);
        // A second identical frame is displayed again but gives no new first-frame event. Only
        // after refreshWindow does the next frame give one again.
        NativeAPI.inputVideoData(ah, SPS, 0, SPS.length, 1, 0, 0, 4);
        await(displays, "31 " + SPS.length);
        assertNone(b.events, "first");
        b.meeting.refreshWindow(31);
        NativeAPI.inputVideoData(ah, SPS, 0, SPS.length, 1, 0, 0, 4);
        await(b.events, "first 31 320x240");

        // a's mute state is synced off before audio goes in; the tuning test does the same before
        // its volume data.
        NativeAPI.syncMuteStat(ah, false);
        NativeAPI.inputAudioData(ah, new byte[]{1, 2, 3, 4}, 0, 4, 2, 0, 0);
        // The 9s are sent while b is unsubscribed from a's audio, so they must be missing from the
        // PCM bytes. The expected bytes are 1 to 8, and recvAudioBytes counts those 8 only.
        b.meeting.subScribeAudio(31, false);
        NativeAPI.inputAudioData(ah, new byte[]{9, 9, 9, 9}, 0, 4, 2, 0, 0);
        b.meeting.subScribeAudio(31, true);
        NativeAPI.inputAudioData(ah, new byte[]{5, 6, 7, 8}, 0, 4, 2, 0, 0);
        // Waits up to 5 s for both delivered 4-byte frames.
        for (int i = 0; i < 50 && pcm.size() < 8; i++) {
            Thread.sleep(100);
        }
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, Arrays.copyOf(pcm.toByteArray(), 8));
        assertTrue(b.meeting.getStatistics(), b.meeting.getStatistics().contains("\"recvAudioBytes\":8,"));

        // A switch to the minimum video stream is logged as stream type 4.
        assertEquals(0, b.meeting.reSubscribeStream(31, ConstVideoMeeting.StreamState.BAV_SUB_STREAM_MIN_VIDEO));
        await(b.events, "log1 stream type of client 31: 4");
        b.meeting.setRemoteScaleType(31, ConstVideoMeeting.ScaleType.PLAYM4_ENUM_SCALE_FIT);
        await(b.events, "log1 scale type of client 31: " + 1);
        assertEquals(0, b.meeting.setDisplayRegion(31, 1, 10, 20, 160, 120));
        await(b.events, "log1 display region of client 31 in window 1: 10,20,160,120");
        assertEquals(0, b.meeting.zoomScale(31, 0, 2.5f, 10, 10, 320, 240));
        assertEquals(0, b.meeting.zoomMove(31, 0, 5, 5, 320, 240));
        // getLastScale still returns 2.5 from zoomScale after zoomMove, so a move does not change
        // the scale.
        assertEquals(2.5f, b.meeting.getLastScale(31, 0), 0);
    }

    @Test
    public void customMessagesReachTheOthersUntilRelease() throws Exception {
        Member a = new Member().enter(504, 41), b = new Member().enter(504, 42);
        // sendCustomMsg returns 0 while a is in the room. After release it returns -1, and a is
        // taken off members so that tearDown does not release it again.
        assertEquals(0, a.meeting.sendCustomMsg("hello"));
        await(b.events, "msg 41 hello");
        a.meeting.release();
        members.remove(a);
        assertEquals(-1, a.meeting.sendCustomMsg("late"));
    }

    @Test
    public void speedTestResultFollowsTheRequest() throws Exception {
        // The member never enters a room: a speed test runs with no meeting joined.
        EZVideoMeeting m = new Member().meeting;
        BlockingQueue<BavClientSpeedTestResult> results = new LinkedBlockingQueue<>();
        m.setSpeedTestCallBack(results::add);
        SpeedTestParam p = new SpeedTestParam();
        p.stsServer = "127.0.0.1";
        p.ticket = "ticket";
        p.upBandwidth = 800;
        p.downBandwidth = 1600;
        assertEquals(0, m.startSpeedTest(p));
        // poll returns null after 5 s with no result, so a missing result fails at the next line.
        // The bandwidths must match the ones requested.
        BavClientSpeedTestResult r = results.poll(5, TimeUnit.SECONDS);
        assertEquals(800, r.availableUpBandwidth);
        assertEquals(1600, r.availableDownBandwidth);
        assertEquals(1, r.success);
        assertEquals(0, m.stopSpeedTest());
    }

    @Test
    public void screenShareStateReachesTheOthersAndAForcedStopTheSharer() throws Exception {
        Member a = new Member().enter(505, 51), b = new Member().enter(505, 52);
        BlockingQueue<Integer> results = new LinkedBlockingQueue<>();
        // The consumer gets the share's start result, and 1 is expected once the consent is
        // accepted.
        a.meeting.initShareScreen("screen", results::add);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        a.meeting.requestShareScreenPermission(activity, 9);
        // The request code passed in is the one on the activity started for the consent screen.
        assertEquals(9, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        a.meeting.onActivityResult(9, Activity.RESULT_OK, consentResult(), Robolectric.setupService(ShareService.class));
        assertEquals(Integer.valueOf(1), results.poll(5, TimeUnit.SECONDS));
        await(b.events, "share 51 1");
        await(a.events, "log1 transport bitrate of stream 8: ");

        // A forced close from b makes a get forceStop and makes b see a's share turn 0. a's own
        // stopShareScreen afterwards brings b a second "share 51 0".
        b.meeting.forceCloseOtherScreenShare();
        await(a.events, "forceStop");
        await(b.events, "share 51 0");
        a.meeting.stopShareScreen();
        await(b.events, "share 51 0");

        // A refused consent starts nothing: a new share needs initShareScreen again.
        a.meeting.initShareScreen("screen", results::add);
        a.meeting.requestShareScreenPermission(activity, 9);
        a.meeting.onActivityResult(9, Activity.RESULT_CANCELED, null, null);
        // No share event may reach b within the time assertNone allows.
        assertNone(b.events, "share");

        // A start result that comes once the share is stopped finds no recorder to start, and the
        // task thread goes on: a message sent after it still reaches a.
        Handler tasks = ReflectionHelpers.getField(ReflectionHelpers.getField(a.meeting, "impl"), "mHandler");
        // The latch keeps a's task thread busy, so tasks posted by the calls below wait until
        // countDown.
        CountDownLatch hold = hold(tasks);
        a.meeting.initShareScreen("screen", results::add);
        a.meeting.requestShareScreenPermission(activity, 9);
        a.meeting.onActivityResult(9, Activity.RESULT_OK, consentResult(), Robolectric.setupService(ShareService.class));
        a.meeting.stopShareScreen();
        hold.countDown();
        // b's message reaching a shows that a's task thread kept running after the late start
        // result.
        assertEquals(0, b.meeting.sendCustomMsg("after"));
        await(a.events, "msg 52 after");
    }

    @Test
    public void muteAndLocalRecordingWithoutMicrophoneOrVideoDoNothing() throws Exception {
        Member a = new Member();
        // Before entering there is no microphone to mute.
        a.meeting.muteLocal(true);
        a.enter(508, 81);
        // Video was never started: there is no recorder to record from.
        EZVideoMeetingImpl impl = ReflectionHelpers.getField(a.meeting, "impl");
        // This file is never created: both calls must return false before any recorder exists.
        File mp4 = new File(app.getCacheDir(), "meeting/local.mp4");
        assertFalse(impl.startLocalVideoRecord(mp4.getPath()));
        assertFalse(impl.stopLocalVideoRecord());
    }

    @Test
    public void logReportFollowsJoinPublishSubscribeAndQuit() throws Exception {
        // b enters first, so a has someone to subscribe to. Log reporting is enabled before a
        // enters, so a's join is reported.
        Member b = new Member().enter(506, 62), a = new Member();
        a.meeting.enableLogReport("uuid-1", "meeting", "1.0");
        a.enter(506, 61);
        // Reports come in the order join, publish, subscribe, then unsubscribes and quit. poll
        // returns null after 5 s, which would fail at the next line.
        Map<String, Object> join = a.reports.poll(5, TimeUnit.SECONDS);
        assertEquals("join_room", join.get("eventType"));
        assertEquals(0, join.get("errorCode"));
        assertEquals("uuid-1", join.get("roomUuid"));
        assertEquals("用户61", join.get("userId"));
        assertEquals("1.0", join.get("clientVersion"));
        EZVideoTalkLogReportManager.JoinRoomEvent joined = (EZVideoTalkLogReportManager.JoinRoomEvent) join.get("rtcStats");
        assertEquals("127.0.0.1:6000", joined.serverIp);
        assertEquals("room506", joined.roomId);
        assertEquals("meeting", joined.businessType);

        a.meeting.startAudio();
        Map<String, Object> publish = a.reports.poll(5, TimeUnit.SECONDS);
        assertEquals("publish", publish.get("eventType"));
        // startAudio alone publishes with mediaType 3.
        assertEquals(3, ((EZVideoTalkLogReportManager.PublishEvent) publish.get("rtcStats")).mediaType);
        await(a.events, "join 62 用户62");
        a.meeting.subScribe(62, BIG, true);
        Map<String, Object> subscribe = a.reports.poll(5, TimeUnit.SECONDS);
        assertEquals("subscribe", subscribe.get("eventType"));
        assertEquals("用户62", ((EZVideoTalkLogReportManager.SubscribeEvent) subscribe.get("rtcStats")).peerId);
        a.meeting.exitMeeting();
        Map<String, Object> quit;
        // Reads unsubscribe reports until quit_room arrives. If no report comes within 5 s, poll
        // returns null and the loop fails.
        while (!"quit_room".equals((quit = a.reports.poll(5, TimeUnit.SECONDS)).get("eventType"))) {
            assertEquals("unsubscribe", quit.get("eventType"));
            // The video and its audio twin both give the reason quit room.
            assertEquals(1, ((EZVideoTalkLogReportManager.Unsubscribe) quit.get("rtcStats")).reason);
        }
        assertEquals(0, quit.get("errorCode"));
    }

    @Test
    public void logReportGoesOnWhenAnInitOvertakesARelease() throws Exception {
        Member a = new Member();
        // The manager and its handler are private, so reflection reaches the handler thread that
        // release posts to.
        EZVideoTalkLogReportManager manager = ReflectionHelpers.getField(a.meeting, "logReportManager");
        Handler old = ReflectionHelpers.getField(manager, "handler");
        // release's task is queued behind this block on the old thread, while initInner starts a
        // new thread.
        CountDownLatch hold = hold(old);
        // The release's task waits on the old thread while a new init starts another.
        manager.release();
        manager.initInner(app, ReflectionHelpers.getField(a.meeting, "impl"));
        hold.countDown();
        // Once unblocked, the old looper thread ends, and join waits up to 5 s for it, so the
        // report below cannot come from it.
        old.getLooper().getThread().join(5000);
        a.meeting.enableLogReport("uuid-2", "meeting", "1.0");
        a.enter(509, 91);
        Map<String, Object> join = a.reports.poll(5, TimeUnit.SECONDS);
        // A missing report fails as an assertion, not as a NullPointerException.
        assertEquals("join_room", join == null ? null : join.get("eventType"));
    }

    @Test
    public void tuningCallsReachTheEngine() throws Exception {
        // Camera 0 is the back camera and camera 1 the front one.
        Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        Member a = new Member().enter(507, 71), b = new Member().enter(507, 72);
        // The static priority applies to clients already in the room: getDecodeEngine for 71 gives
        // 0 with it on and 1 with it off.
        EZVideoMeeting.setHardDecodePriority(true);
        assertEquals(0, b.meeting.getDecodeEngine(71));
        EZVideoMeeting.setHardDecodePriority(false);
        assertEquals(1, b.meeting.getDecodeEngine(71));
        b.meeting.setHardDecodePriority(71, true);
        await(b.events, "log1 hard decode for client 71: 1");
        b.meeting.setBavLogLevel(ConstVideoMeeting.BavLogLevel.BAV_LOG_LEVEL_INFO);
        await(b.events, "log1 bav log level 3");
        EZVideoMeeting.setQualityIntervalByMs(500);
        await(b.events, "log1 quality interval 500 ms");

        long ah = handle(a.meeting);
        // 640 bytes, where every odd index (1, 3, ...) is 0x10, so half of the bytes are nonzero
        // and the volume read below must exceed 50.
        byte[] loud = new byte[640];
        for (int i = 1; i < loud.length; i += 2) {
            loud[i] = 0x10;
        }
        NativeAPI.syncMuteStat(ah, false);
        b.meeting.enableAudioVolumeEvaluation(1);
        // With room sound off, the frame is not received, and recvAudioBytes stays 0.
        b.meeting.enableRoomSound(false);
        NativeAPI.inputAudioData(ah, loud, 0, loud.length, 2, 0, 0);
        assertTrue(b.meeting.getStatistics().contains("\"recvAudioBytes\":0,"));
        b.meeting.enableRoomSound(true);
        NativeAPI.inputAudioData(ah, loud, 0, loud.length, 2, 0, 0);
        // await returns the whole event string, and field 3 of "volumes 1 71 v" is the volume v.
        String volumes = await(b.events, "volumes 1 71 ");
        assertTrue(volumes, Integer.parseInt(volumes.split(" ")[3]) > 50);

        a.meeting.setSpeakerPhoneOn(false);
        // Both states are read back from the system AudioManager.
        assertFalse(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        a.meeting.setSpeakerPhoneOn(true);
        assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());

        // The renderer is taken before any setting, so the test can check that the beauty
        // parameters and filter are still there after switchCamera.
        MyRenderer renderer = ReflectionHelpers.getField(ReflectionHelpers.getField(a.meeting, "impl"), "myRenderer");
        a.meeting.setLocalView(new Surface(new SurfaceTexture(0)));
        BeautyParams beauty = new BeautyParams();
        beauty.enable = true;
        a.meeting.setBeautyParam(beauty);
        a.meeting.setFilter(FilterType.FILTER_WARM, 0.6f);
        // The front camera (1) opens first.
        assertEquals("1", awaitCamera("1").cameraID);
        a.meeting.switchCamera();
        assertEquals("0", awaitCamera("0").cameraID);
        // The renderer keeps the same BeautyParams that were passed in.
        assertEquals(beauty, ReflectionHelpers.getField(renderer, "mBeautyParams"));
        assertEquals(FilterType.FILTER_WARM, ReflectionHelpers.getField(renderer, "mFilterType"));
    }

    /**
     * The big video stream that the tests display and subscribe to.
     */
    private static final ConstVideoMeeting.StreamState BIG = ConstVideoMeeting.StreamState.BAV_SUB_STREAM_BIG_VIDEO;
    /** An H.264 key frame header: the SPS of a 320x240 picture. */
    private static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xc0, 0x0d, 0x56, (byte) 0x81, 0x41, (byte) 0xf9};

    /** Where the projection of a meeting share lives. */
    public static class ShareService extends Service {
        /**
         * Returns no binder: the share only needs a started service instance.
         */
        @Override
        public IBinder onBind(Intent intent) { return null; }
    }

    /** What the consent screen returns: a projection, played by a proxy since Robolectric has none (shared by the share tests). */
    /** Holds the handler's thread until the returned latch is counted down. */
    public static CountDownLatch hold(Handler handler) {
        // Count 1, so a single countDown releases the handler.
        CountDownLatch hold = new CountDownLatch(1);
        // The posted task blocks the handler's thread, and anything posted later waits behind it.
        // An interrupt becomes an AssertionError on that thread.
        handler.post(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        return hold;
    }

    /**
     * Builds the consent result a share reads. The extras hold a Binder under the media projection
     * key, and the Binder's local interface is a dynamic proxy of IMediaProjection.
     */
    public static Intent consentResult() {
        Binder binder = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> r = method.getReturnType();
                    // The proxy answers each method by its return type: true for boolean, 0 for
                    // int, the Binder for IBinder, and null for anything else.
                    return r == boolean.class ? Boolean.TRUE : r == int.class ? Integer.valueOf(0)
                            : r == IBinder.class ? binder : null;
                });
        // With the interface attached, queryLocalInterface on the Binder returns the proxy in the
        // same process.
        binder.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return new Intent().putExtras(extras);
    }

    /** The open camera once it is cameraId, or the last one seen after 5 s. */
    private static CameraData awaitCamera(String cameraId) throws InterruptedException {
        CameraData camera = null;
        // Polls up to 50 times, 100 ms apart. If the id never matches, it returns the last camera
        // seen, so the caller's assertEquals shows which camera was open.
        for (int i = 0; i < 50 && (camera == null || !cameraId.equals(camera.cameraID)); i++) {
            Thread.sleep(100);
            camera = CameraHolder.instance().getCameraData();
        }
        return camera;
    }

    private static long handle(EZVideoMeeting m) {
        // Reads mNative from the private impl by reflection.
        return ((EZVideoMeetingImpl) ReflectionHelpers.getField(m, "impl")).mNative;
    }

    /** Fails if an event that starts with prefix comes within half a second. */
    private static void assertNone(BlockingQueue<String> q, String prefix) throws InterruptedException {
        // Each poll waits up to 500 ms. The loop drains every event that arrives and ends at the
        // first 500 ms with nothing new, failing on any event that starts with the prefix.
        for (String e; (e = q.poll(500, TimeUnit.MILLISECONDS)) != null; ) {
            assertFalse(e, e.startsWith(prefix));
        }
    }
}
