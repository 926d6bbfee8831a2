/*
 * Checks that SDK-wide calls reach the engine by watching its log. Each test instance creates one
 * meeting handle whose message callback answers 0 and whose log callback queues every line.
 * FarSide.await then waits for a line with the expected text. The cases cover ECDH key generation,
 * the network and bav switches with log gating, and the audio manager's mode and speaker handling.
 * tearDown destroys the handle and turns log printing back on, since that setting is global.
 */
package com.oblatix.videotalk;

import static com.oblatix.videotalk.FarSide.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import com.oblatix.videotalk.bean.EZEcdhKeyInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class EZGlobalSDKTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BlockingQueue<String> logs = new LinkedBlockingQueue<>();
    /**
     * Answers 0 to every engine message.
     */
    private final JNAApi.MsgCallback msg = (t, m, d, l, u, c) -> 0;
    /**
     * Queues the first string of each log call so tests can wait for a given line.
     */
    private final JNAApi.LogCallback log = (b, l, u) -> logs.add(b.getString(0));
    /**
     * JUnit builds a new instance for each test, so every test gets its own handle, destroyed in
     * tearDown.
     */
    private final long handle = JNAApi.sJNAApi.ez_meeting_create(msg, log);

    @After
    public void tearDown() {
        JNAApi.sJNAApi.ez_talk_destroy(handle);
        EZGlobalSDK.setLogPrintEnable(true);
    }

    @Test
    public void ecdhKeyPairsAreFreshAndHandedBack() throws Exception {
        EZEcdhKeyInfo a = new EZEcdhKeyInfo(), b = new EZEcdhKeyInfo();
        // Each call must fill a 65-byte public key starting with byte 4 and a 32-byte private key.
        // Two calls must give different private keys.
        assertEquals(0, EZGlobalSDK.genEcdhInfo(a));
        assertEquals(0, EZGlobalSDK.genEcdhInfo(b));
        assertEquals(65, a.iPBKeyLen);
        assertEquals(4, a.szPBKey[0]);
        assertEquals(32, a.iPRKeyLen);
        assertFalse(Arrays.equals(a.szPRKey, b.szPRKey));

        EZGlobalSDK.setEcdhInfo(a);
        // Setting the pair is confirmed only by the engine logging both key lengths.
        await(logs, "client ECDH key set: public 65 bytes, private 32 bytes");
    }

    @Test
    public void switchesReachTheEngine() throws Exception {
        EZGlobalSDK.setLogPrintEnable(true);
        EZGlobalSDK.setNetworkChange(2);
        await(logs, "network changed to 2");
        assertEquals(0, EZGlobalSDK.setBavConfig(7, 1));
        await(logs, "bav config 7 = 1");

        // With printing off, the change to 3 is never logged. So the next network line await finds
        // is the one for 4.
        EZGlobalSDK.setLogPrintEnable(false);
        EZGlobalSDK.setNetworkChange(3);
        EZGlobalSDK.setLogPrintEnable(true);
        EZGlobalSDK.setNetworkChange(4);
        assertEquals("network changed to 4", await(logs, "network"));
    }

    @Test
    public void audioManagerSetsAndRestoresModeAndSpeaker() {
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        EZAudioManager m = EZAudioManager.getInstance();
        // The mode starts at normal so the check after uninit can see it restored.
        am.setMode(AudioManager.MODE_NORMAL);
        EZGlobalSDK.enableAudioRoute(true);
        m.init(app);
        // With routing enabled, init turns the speakerphone on by itself.
        assertTrue(am.isSpeakerphoneOn());
        m.setAudioMode(true);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());
        m.setSpeakerPhoneOn(false);
        assertFalse(am.isSpeakerphoneOn());
        // uninit puts the mode back to what it was before init, here normal.
        m.uninit();
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());

        EZGlobalSDK.enableAudioRoute(false);
        // With routing disabled, init leaves the speaker as it was.
        m.init(app);
        assertFalse("routing left to the app", am.isSpeakerphoneOn());
        // The first init's device callback went with its uninit: a new device routes nothing.
        AudioDeviceInfo earpiece = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE).build();
        shadowOf(am).addOutputDevice(earpiece, true);
        assertFalse("routing still left to the app", am.isSpeakerphoneOn());
        m.uninit();
        // Routing is global, so it is turned back on for the tests that follow.
        EZGlobalSDK.enableAudioRoute(true);
    }
}
