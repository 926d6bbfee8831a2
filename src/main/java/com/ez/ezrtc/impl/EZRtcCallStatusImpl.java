/*
 * Keeps the room's sound and microphone state consistent across phone calls. The constructor
 * registers a CallStateListener with the TelephonyManager. That listener and the two
 * onRoom...Changed methods share the public flags, and callSound carries each on/off decision to
 * the room. release must be called when the room closes; it also covers a registration still
 * waiting on the main thread.
 */
package com.ez.ezrtc.impl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ez.baselib.utils.LogUtil;

/**
 * Phone-call manager of the room: while a call rings and lasts, room sound and microphone are
 * off (through RtcCallSoundListener); when it ends they return to what they were, including
 * changes the app made meanwhile. CallStateListener reads and writes the fields below.
 */
public class EZRtcCallStatusImpl {

    private static final String TAG = "EZRtcCallStatusImpl";

    /**
     * True between ring and hang-up; it decides whether an app change lands in the before-call
     * fields or the current ones.
     */
    public boolean onCalling;
    /**
     * Defaults to true like curRoomSound, so sound is on after a call if nothing changed it; the
     * microphone flags default to false.
     */
    public boolean beforeCallRoomRound = true;
    public boolean beforeCallMicroState;
    public boolean curRoomSound = true;
    public boolean curMicroState;
    /**
     * Null until setCallSound is called.
     */
    public RtcCallSoundListener callSound;

    private TelephonyManager telephonyManager;
    /**
     * Volatile because listen may run on the main thread while release runs on another.
     */
    private volatile CallStateListener callStateListener;
    /**
     * Lets a listen that was posted to the main thread and runs after release register nothing.
     */
    private volatile boolean released;

    public interface RtcCallSoundListener {
        void onCallSoundEnable(boolean enable);

        void onCallSoundMicroState(boolean enable);
    }

    /**
     * Any failure here leaves telephonyManager or callStateListener null, and release then has
     * nothing to undo.
     */
    public EZRtcCallStatusImpl(Context context) {
        // Call state is readable only with READ_PHONE_STATE; without it nothing is registered.
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            LogUtil.w(TAG, "no READ_PHONE_STATE, call state not followed");
            return;
        }
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return;
        }
        // A PhoneStateListener needs a Looper thread.
        if (Looper.myLooper() != null) {
            listen();
        } else {
            // Posting delays registration; release may run first, which released handles.
            new Handler(Looper.getMainLooper()).post(this::listen);
        }
    }

    /**
     * Synchronized with release, so registration and unregistration never interleave.
     */
    private synchronized void listen() {
        if (released) {
            return;
        }
        callStateListener = new CallStateListener(this);
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void setCallSound(RtcCallSoundListener callSound) {
        this.callSound = callSound;
    }

    /**
     * The app's microphone choice; during a call it is what the end of the call restores.
     */
    public void onRoomMicroStateChanged(boolean enable) {
        if (onCalling) {
            // Stored as the value to restore, leaving the microphone off for the rest of the call.
            beforeCallMicroState = enable;
        } else {
            curMicroState = enable;
        }
    }

    /**
     * The app's room sound choice; during a call it is what the end of the call restores.
     */
    public void onRoomSoundChanged(boolean enable) {
        if (onCalling) {
            beforeCallRoomRound = enable;
        } else {
            curRoomSound = enable;
        }
    }

    public boolean isOnCalling() {
        return onCalling;
    }

    /**
     * Safe to call more than once: the second call finds callStateListener null.
     */
    public synchronized void release() {
        released = true;
        if (telephonyManager != null && callStateListener != null) {
            // LISTEN_NONE detaches the listener from the telephony service.
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
            callStateListener = null;
        }
    }
}
