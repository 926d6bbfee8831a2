/*
 * Tests EZVideoTalk, a one-to-one talk, under Robolectric against a FarSide in the same process.
 * startTalk grants the permissions and starts an audio talk that creates a room. It then has the
 * far side join that room and records both client ids from the events. The talk's status and log
 * callbacks write strings onto events, and the far side's events are read from far.events.
 * tearDown releases whichever of the two a test left set.
 */
package com.oblatix.videotalk;

import static com.oblatix.videotalk.FarSide.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import com.oblatix.mediarecoder.camera.CameraHolder;
import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.mediacodec.VideoMediaCodecTest;
import com.oblatix.mediarecoder.ui.CameraLivingView;
import com.oblatix.mediarecoder.utils.LogUtil;
import com.oblatix.mediarecoder.video.MyRenderer;
import com.oblatix.videotalk.talk.TalkParam;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class EZVideoTalkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written by Events and by the log callbacks, and read by await.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private EZVideoTalk talk;
    private FarSide far;
    /**
     * The talk's client id as the far side sees it, taken from its "0/4" event.
     */
    private int talkId;
    /**
     * The far side's client id, taken from the talk's join event.
     */
    private int farId;

    /** An audio talk that created a room, with the far side joined. */
    private void startTalk() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        talk = new EZVideoTalk(app);
        talk.setOnTalkStatusChangeListener(new Events());
        talk.setLogCallBack((type, log) -> events.add("log" + type + " " + log));
        assertTrue(talk.start(new TalkParam()));
        // The room id is field 1 of "created <id>", and the far side is opened on that room.
        int room = Integer.parseInt(await(events, "created").split(" ")[1]);
        far = new FarSide(room);
        farId = Integer.parseInt(await(events, "join").split(" ")[1]);
        talkId = Integer.parseInt(await(far.events, "0/4").split(" ")[1]);
    }

    @After
    public void tearDown() {
        // Either field may be null when a test fails early or has already released and cleared it.
        if (talk != null) {
            talk.release();
        }
        if (far != null) {
            far.release();
        }
    }

    @Test
    public void audioTalkPushesAudioAndExchangesMessages() throws Exception {
        startTalk();
        // Waits up to 5 s for the far side to collect PCM from the talk.
        for (int i = 0; i < 50 && far.pcm.size() == 0; i++) {
            Thread.sleep(100);
        }
        assertTrue("far side got the audio frames", far.pcm.size() > 0);

        talk.sendCustomMsg("hello");
        await(far.events, "0/6 " + talkId + " hello");
        talk.sendTransferData("data");
        await(far.events, "0/6 " + talkId + " data");
        // A message the far side sends arrives through onRcvLucidMsg as "lucid hi".
        NativeAPI.sendCustomMsg(far.handle, "hi".getBytes(), 2);
        await(events, "lucid hi");

        talk.mute(true);
        await(events, "log1 mute client " + farId + ": 1");
        talk.refreshWindow();
        await(events, "log1 refresh window of client " + farId);
        talk.setDisplay(new Surface(new SurfaceTexture(0)));
        await(events, "log1 display of client " + farId + ": set");
        // The first frame of the far side (an H.264 SPS of 640x480) is shown, and its audio unmuted.
        byte[] sps = {0, 0, 0, 1, 0x67, 66, 0, 30, (byte) 218, 2, (byte) 128, (byte) 246, 64};
        NativeAPI.inputVideoData(far.handle, sps, 0, sps.length, 1, 0, 0, 4);
        await(events, "frame 640x480 " + farId);
        await(events, "log1 mute client " + farId + ": 0");
        talk.setSpeakerOn(false);
        assertFalse(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());

        // After stop the far side gets "1/50010", and sending returns -1.
        talk.stop();
        await(far.events, "1/50010");
        assertEquals(-1, talk.sendCustomMsg("late"));
    }

    @Test
    public void videoTalkRunsItsCameraRecorder() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The only camera is a front camera with id 0.
        ShadowCamera.addCameraInfo(0, info);
        VideoMediaCodecTest.addEncoder("test.avc.encoder", MediaFormat.MIMETYPE_VIDEO_AVC, "64x64-1920x1920", "1-8160");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraLivingView view = new CameraLivingView(activity);
        talk = new EZVideoTalk(view, app);
        talk.setOnTalkStatusChangeListener(new Events());
        assertTrue(talk.start(new TalkParam()));
        far = new FarSide(Integer.parseInt(await(events, "created").split(" ")[1]));
        await(events, "join");
        assertTrue(talk.isStarted());
        // Robolectric's camera signals no frame: the test hands the renderer some, and the encoder
        // reports its format.
        for (int i = 0; i < 5; i++) {
            // Five frames, 100 ms apart, give the encoder time to report its format.
            MyRenderer.create(app).onFrameAvailable(null);
            Thread.sleep(100);
        }
        // A screen shared meanwhile is encoded at the screen's size (Robolectric's 320x470, rounded
        // up to 16), not in the camera preview's shape.
        talk.setLogCallBack((type, log) -> events.add(log.substring(log.indexOf(": ") + 2)));
        talk.startShareScreen(activity, 7, "screen");
        talk.onActivityResult(7, Activity.RESULT_OK, EZVideoMeetingTest.consentResult());
        await(events, "size width = 320 size height = 480");
        assertEquals(0, talk.stopShareScreen());
        // A path that cannot be opened as a file starts no recording.
        assertFalse(talk.startLocalVideoRecord(app.getCacheDir().getPath()));
        File mp4 = new File(app.getCacheDir(), "local/talk.mp4");
        assertTrue(talk.startLocalVideoRecord(mp4.getPath()));
        assertTrue(talk.stopLocalVideoRecord());
        assertTrue(mp4.exists());
        // The view's texture is there (Robolectric's shows a blank picture): the screenshot is a JPEG of it.
        TextureView texture = (TextureView) view.getChildAt(0);
        texture.setSurfaceTexture(new SurfaceTexture(0));
        // Lays out the texture at 64x48, so the screenshot has a size to capture.
        texture.layout(0, 0, 64, 48);
        File shot = new File(app.getCacheDir(), "shots/shot.jpg");
        assertTrue(talk.localScreenshot(shot.getPath()));
        assertTrue(shot.length() > 0);
        // talk is cleared so tearDown does not release it again. The renderer and camera
        // singletons are freed here because this test created them.
        talk.release();
        talk = null;
        MyRenderer.destroy();
        CameraHolder.instance().unInit();
    }

    @Test
    public void farSideHangingUpStopsTheTalk() throws Exception {
        startTalk();
        // The far side stops with ez_talk_stop, and the talk must report quit and then hangedUp.
        JNAApi.sJNAApi.ez_talk_stop(far.handle, 21);
        await(events, "quit");
        await(events, "hangedUp");
    }

    @Test
    public void startWithoutMicrophonePermissionReportsIt() throws Exception {
        talk = new EZVideoTalk(app);
        talk.setOnTalkStatusChangeListener(new Events());
        // start's return value is not checked: without the permissions, the talk reports two
        // results of type 1, in this order.
        talk.start(new TalkParam());
        await(events, "result 1 20153");
        await(events, "result 1 10152");
    }

    @Test
    public void remoteRecordingKeepsWhatTheFarSideSent() throws Exception {
        startTalk();
        File file = new File(app.getCacheDir(), "rec/remote.bin");
        assertTrue(talk.startRemoteVideoRecord(file.getPath()));
        byte[] frame = {1, 2, 3, 4, 5, 6, 7, 8};
        // The file must hold exactly the frame's bytes. A second stop returns false because the
        // recording has already ended.
        NativeAPI.inputData(far.handle, frame, 0, frame.length, 2, 0);
        assertTrue(talk.stopRemoteVideoRecord());
        assertFalse(talk.stopRemoteVideoRecord());
        assertArrayEquals(frame, Files.readAllBytes(file.toPath()));
        // An audio talk has no local picture nor video recorder.
        assertFalse(talk.localScreenshot(new File(app.getCacheDir(), "shot.jpg").getPath()));
        assertFalse(talk.startLocalVideoRecord(new File(app.getCacheDir(), "local.mp4").getPath()));
    }

    @Test
    public void screenShareStateReachesTheFarSide() throws Exception {
        VideoMediaCodecTest.addEncoder("test.avc.encoder", MediaFormat.MIMETYPE_VIDEO_AVC, "64x64-1920x1920", "1-8160");
        startTalk();
        // With no share there is no screen to record, and recording it does nothing.
        talk.startScreenRecord(new File(app.getCacheDir(), "screen/none.mp4").getPath());
        talk.stopScreenRecord();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        talk.startShareScreen(activity, 7, "screen");
        // The request code reaches the activity started for the consent screen.
        assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        talk.onActivityResult(7, Activity.RESULT_OK, EZVideoMeetingTest.consentResult());
        await(far.events, "0/13 " + talkId + " 1");
        assertEquals(0, talk.stopShareScreen());
        await(far.events, "0/13 " + talkId + " 0");

        // A talk stopped while it shares ends the share: the far side is told, and the screen
        // recorder lets go of its projection and rotation receiver.
        talk.startShareScreen(activity, 7, "screen");
        talk.onActivityResult(7, Activity.RESULT_OK, EZVideoMeetingTest.consentResult());
        await(far.events, "0/13 " + talkId + " 1");
        talk.stop();
        await(far.events, "0/13 " + talkId + " 0");
        // After stop, no receiver for configuration changes is left registered.
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_CONFIGURATION_CHANGED)));
    }

    @Test
    public void screenRecorderTakesCallsOutsideItsCapture() throws Exception {
        BlockingQueue<String> logs = new LinkedBlockingQueue<>();
        LogUtil.setLogCallback(log -> logs.add(log.substring(log.indexOf(": ") + 2)));
        // Built directly on the main looper, with no talk around it.
        EZScreenRecorder recorder = new EZScreenRecorder(0, new Handler(Looper.getMainLooper()));
        // Before the projection there is no capture: no bitrate to set, nothing to record.
        assertFalse(recorder.setScreenBps(512 * 1024));
        assertFalse(recorder.startLocalVideoRecord(new File(app.getCacheDir(), "screen.mp4").getPath()));
        // A configuration set that early keeps its rates (the projection sizes it to the screen).
        VideoConfiguration config = VideoConfiguration.createDefault();
        // The returned configuration keeps the same bps.
        assertEquals(config.bps, recorder.setVideoConfiguration(config).bps);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        recorder.requestPermission(activity, 7);
        recorder.createMediaProjection(EZVideoMeetingTest.consentResult(), app);
        // A rotation before start rebuilds the recorder and starts nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        // Runs the main looper so that the rotation broadcast is delivered before the log is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        await(logs, "getVideoRotation");
        // contains compares whole strings, so only a log line of exactly that text would fail.
        assertFalse("started by the rotation", logs.contains("ScreenRecorder start"));
        recorder.stop();
        // The log callback is static, so it is cleared so that later tests do not write to this
        // queue.
        LogUtil.setLogCallback(null);
    }

    /**
     * Only the callbacks the tests wait on write a string, and the others do nothing.
     */
    private class Events implements EZMessageCallBack {
        public void onJoinRoom(JNAApi.BavJoinInfo info) { events.add("join " + info.m_uClientId); }
        public void onClientUpdated(JNAApi.BavJoinInfo info) { }
        public void onClientStat(int clientId, int volume) { }
        public void onFirstFrameDisplayed(int width, int height, int clientId) {
            events.add("frame " + width + "x" + height + " " + clientId);
        }
        public void onBadNet(int delay) { }
        public void onRoomCreated(int roomId) { events.add("created " + roomId); }
        public void onQuitRoom(int roomId, int clientId) { events.add("quit " + roomId + " " + clientId); }
        public void onOtherNoneAnswered() { }
        public void onOtherRefused() { }
        public void onOtherHangedUp() { events.add("hangedUp"); }
        public void onRcvLucidMsg(String msg) { events.add("lucid " + msg); }
        public void onResult(int type, int code) { events.add("result " + type + " " + code); }
        public void onBadNetStatistics(double quality) { }
    }
}
