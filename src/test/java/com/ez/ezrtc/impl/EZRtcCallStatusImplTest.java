/*
 * Robolectric tests of EZRtcCallStatusImpl's reaction to phone calls. The shadow TelephonyManager
 * sets the call state, the main looper is idled so the phone-state listener runs, and every sound
 * and microphone change the listener receives is recorded as text in calls.
 */
package com.ez.ezrtc.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EZRtcCallStatusImplTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();

    /**
     * Each test builds its own instance, so the listener wired here is the only one recording.
     */
    private EZRtcCallStatusImpl newCallStatus() {
        EZRtcCallStatusImpl callStatus = new EZRtcCallStatusImpl(app);
        callStatus.setCallSound(new EZRtcCallStatusImpl.RtcCallSoundListener() {
            public void onCallSoundEnable(boolean enable) { calls.add("sound " + enable); }
            public void onCallSoundMicroState(boolean enable) { calls.add("mic " + enable); }
        });
        return callStatus;
    }

    private void callState(int state) {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(state, "");
        // Idling delivers the state change before the assertions look.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCallMutesTheRoomAndItsEndRestoresTheAppsChoice() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        EZRtcCallStatusImpl callStatus = newCallStatus();
        // Sound and microphone start on: this is the app's choice that a call overrides.
        callStatus.onRoomSoundChanged(true);
        callStatus.onRoomMicroStateChanged(true);

        callState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(callStatus.isOnCalling());
        // The app turns the microphone off during the call: that is what comes back.
        callStatus.onRoomMicroStateChanged(false);
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        callState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(callStatus.isOnCalling());
        // Ringing turns sound and mic off; the end of the call restores sound and sets the mic to
        // the app's latest choice, off, while OFFHOOK adds nothing.
        assertEquals(List.of("sound false", "mic false", "sound true", "mic false"), calls);

        // After release, a new ring still leaves four entries, so the listener no longer follows
        // calls.
        callStatus.release();
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(4, calls.size());
    }

    @Test
    public void withoutThePhonePermissionCallsAreNotFollowed() {
        // READ_PHONE_STATE is not granted here, so no call state is followed.
        EZRtcCallStatusImpl callStatus = newCallStatus();
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(callStatus.isOnCalling());
        assertEquals(List.of(), calls);
        callStatus.release();
    }
}
