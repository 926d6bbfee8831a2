/*
 * Exercises EZAudioRouterUtil under Robolectric by faking headset-plug, A2DP and becoming-noisy
 * broadcasts, recording each EZRouterEvent callback as a string. The helpers first change the
 * shadowed system state the router can query, then broadcast and drain the main looper so
 * callbacks happen before the assertions. The tests cover the order of device events and silence
 * after release, the Bluetooth permission gate, and the timed re-application of a chosen route.
 */
package com.ez.ezrtc.utils.audiorouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.ez.basertc.utils.audiorouter.EZRouterEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EZAudioRouterUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    /**
     * Filled by the recorder. JUnit builds a new test object per method, so every test starts with
     * an empty list.
     */
    private final List<String> events = new ArrayList<>();

    private final EZRouterEvent recorder = new EZRouterEvent() {
        public void onBluetoothDevice() { events.add("bluetooth"); }
        public void onBluetoothChangeError() { events.add("error"); }
        public void onHeadSetPlug() { events.add("headset"); }
        public void onBothHeadSetAndBluetooth() { events.add("both"); }
        public void onDevicesNone() { events.add("none"); }
        public void onAudioBecomingNoisy() { events.add("noisy"); }
    };

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void plug(boolean plugged) {
        // The wired state is set before the broadcast so a query of AudioManager during handling
        // agrees with the intent's state extra.
        audioManager.setWiredHeadsetOn(plugged);
        send(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", plugged ? 1 : 0));
    }

    private void a2dp(int state) {
        // The adapter's A2DP state is set as well as the intent extra, so both the broadcast
        // handling and isBlueToothHeadsetConnected see the same state.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.A2DP, state);
        send(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE, state));
    }

    @Test
    public void headsetAndBluetoothBroadcastsBecomeDeviceEventsUntilRelease() {
        // Without this grant a connected A2DP device is not counted, as the permission test shows.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        EZAudioRouterUtil router = new EZAudioRouterUtil();
        router.init(app);
        router.registerRouterEvent(recorder);

        plug(true);
        assertTrue(router.isHeadphonesPlugged());
        a2dp(BluetoothProfile.STATE_CONNECTED);
        assertTrue(router.isBlueToothHeadsetConnected(app));
        a2dp(BluetoothProfile.STATE_DISCONNECTED);
        plug(false);
        // The same state twice gives one event.
        plug(false);
        send(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        router.updateRouterDevice();
        // Trace: plugging in gives headset, A2DP connecting gives both, disconnecting returns to
        // headset, and unplugging gives none. The repeated unplug gives nothing, the noisy
        // broadcast gives noisy, and updateRouterDevice reports the current state again as none.
        assertEquals(List.of("headset", "both", "headset", "none", "noisy", "none"), events);

        // After release the plug broadcast produces no callback, so the recorder is no longer
        // reached.
        router.release(true);
        events.clear();
        plug(true);
        assertEquals(List.of(), events);
    }

    @Test
    public void bluetoothNeedsItsPermissionOnNewAndroid() {
        EZAudioRouterUtil router = new EZAudioRouterUtil();
        router.init(app);
        router.registerRouterEvent(recorder);
        a2dp(BluetoothProfile.STATE_CONNECTED);
        // With no BLUETOOTH_CONNECT grant, the connected profile is ignored and the broadcast
        // resolves to no device at all.
        assertFalse(router.isBlueToothHeadsetConnected(app));
        assertEquals(List.of("none"), events);
        router.release(false);
    }

    @Test
    public void aSwitchedRouteIsAppliedAgainUntilTheChecksRunOut() {
        EZAudioRouterUtil router = new EZAudioRouterUtil();
        router.init(app);
        // Two checks 100 ms apart. No recorder is registered here because only the AudioManager
        // state is asserted.
        router.setCheckTimesAndGap(2, 100);

        router.changeToHeadset();
        // The headset route means communication mode with the speaker off, and the speaker route
        // means normal mode with the speaker on.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.getMode());
        assertFalse(audioManager.isSpeakerphoneOn());

        router.changeToSpeaker();
        assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
        assertTrue(audioManager.isSpeakerphoneOn());
        // Something else turns the speaker off: the next check puts it back.
        audioManager.setSpeakerphoneOn(false);
        // Each 100 ms step lets one scheduled check run and turn the speaker back on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(audioManager.isSpeakerphoneOn());
        audioManager.setSpeakerphoneOn(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(audioManager.isSpeakerphoneOn());
        // Two checks done: no more.
        audioManager.setSpeakerphoneOn(false);
        // 500 ms spans several gaps, yet nothing restores the speaker once both checks are used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(audioManager.isSpeakerphoneOn());
        router.release(false);
    }
}
