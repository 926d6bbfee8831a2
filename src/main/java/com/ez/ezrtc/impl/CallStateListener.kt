/*
 * Mutes the owner's room sound and microphone while the phone rings and restores them when the
 * line returns to idle, working only through fields of the shared EZRtcCallStatusImpl owner.
 * Ringing snapshots the current states and sets onCalling; idle replays the snapshot only if that
 * flag was set. Other call states are ignored.
 */
package com.ez.ezrtc.impl

import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

import com.ez.baselib.utils.LogUtil

private const val TAG = "EZRtcCallStatusImpl"

class CallStateListener(private val owner: EZRtcCallStatusImpl):PhoneStateListener() {

    override fun onCallStateChanged(state: Int, phoneNumber: String?) {
        when (state) {
            TelephonyManager.CALL_STATE_IDLE -> {
                //电话空闲
                LogUtil.i(TAG, "call idle")
                // Read the flag before clearing it, so an idle with no ringing before it restores
                // nothing.
                val wasCalling = owner.onCalling
                owner.onCalling = false

                if (wasCalling){
                    LogUtil.i(TAG, "call idle 不是从通话来的")
                    // 恢复语音
                    owner.callSound?.onCallSoundEnable(owner.beforeCallRoomRound)
                    owner.callSound?.onCallSoundMicroState(owner.beforeCallMicroState)

                    // 恢复之前的变量
                    owner.curRoomSound = owner.beforeCallRoomRound
                    owner.curMicroState = owner.beforeCallMicroState
                }
            }
            TelephonyManager.CALL_STATE_RINGING -> //电话响铃
            {
                LogUtil.i(TAG, "call ringing")
                // Snapshot first: the calls below mute audio without changing curRoomSound or
                // curMicroState.
                owner.beforeCallRoomRound = owner.curRoomSound
                owner.beforeCallMicroState = owner.curMicroState

                // 关闭麦克风和扬声器
                owner.callSound?.onCallSoundEnable(false)
                owner.callSound?.onCallSoundMicroState(false)
                owner.onCalling = true
            }
        }
    }
}
