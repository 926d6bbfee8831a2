/*
 * Picks the call audio route among speakerphone, wired-style outputs and Bluetooth, and keeps it
 * current while a talk runs. init caches the application context and AudioManager, routes once,
 * then subscribes to device changes: an AudioDeviceCallback above API 30, a broadcast receiver
 * otherwise, each re-running updateModeInner(false, true). setSpeakerPhoneOn lets callers force or
 * release the speaker through the same path. setAudioMode saves the current mode before changing
 * it, and uninit unregisters the listeners, restores that saved mode and drops the cached
 * references so init can run again. When audioControlEnable is false, init skips both the first
 * routing and the listeners.
 */
package com.oblatix.videotalk;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import com.oblatix.mediarecoder.utils.LogUtil;

/**
 * @Description : video talk audio toggle class
 */
public class EZAudioManager {

    private static final String TAG = "EZAudioManager";

    /**
     * Created lazily by getInstance; every caller shares this one instance, its flags and its
     * cached AudioManager.
     */
    private static EZAudioManager manager = null;

    private AudioManager mAudioManager;
    private Context mContext;
    private BroadcastReceiver mAudioReceiver;
    private AudioDeviceCallback mAudioDeviceCallback;
    /**
     * Set by init and cleared by uninit; a second init before uninit returns at once, so listeners
     * are not registered twice.
     */
    private boolean init;
    /**
     * MODE_INVALID means no mode has been saved yet. setAudioMode stores the previous mode here,
     * and uninit restores it only when the value is not MODE_INVALID.
     */
    private int mAudioMode = AudioManager.MODE_INVALID;

    // 是否支持音频切换
    public boolean audioControlEnable = true;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static EZAudioManager getInstance() {
        if (manager == null) {
            manager = new EZAudioManager();
        }
        return manager;
    }

    /**
     * Route codes consumed by setSpeakerMode; any other value falls to its default branch and
     * changes nothing.
     */
    private static final int SPEAKER_MODE_HEADSET = 0;
    private static final int SPEAKER_MODE_SPEAKER = 1;
    private static final int SPEAKER_MODE_BLUETOOTH = 2;



    /**
     * Synchronized like uninit and updateModeInner, so registration, teardown and routing do not
     * interleave on this object. The application context is kept rather than the caller's, and the
     * receiver is later unregistered from that same stored context.
     */
    public synchronized void init(Context context) {
        if (init) {
            return;
        }
        LogUtil.i(TAG, "Init");
        init = true;
        this.mContext = context.getApplicationContext();
        this.mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);


        if (!audioControlEnable) {
            LogUtil.i(TAG, "Init finish audioControlDisable");
            return;
        }
        // With inner=true, when no wired or Bluetooth output is found, this first routing turns
        // the speakerphone on.
        updateModeInner(false, true);


        // Android12以下：注册耳机插入事件的广播接收者
        // Android12及以上：注册音频设备的回调类
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            // Above API 30, any device being added or removed re-runs routing. A null handler
            // means the callbacks arrive on the main looper. uninit unregisters the callback.
            mAudioDeviceCallback = new AudioDeviceCallback() {
                @Override
                public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                    super.onAudioDevicesAdded(addedDevices);
                    updateModeInner(false, true);
                }

                @Override
                public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                    super.onAudioDevicesRemoved(removedDevices);
                    updateModeInner(false, true);
                }
            };
            mAudioManager.registerAudioDeviceCallback(mAudioDeviceCallback, null);
        } else {
            // 注册广播接收者
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            intentFilter.addAction("android.intent.action.HDMI_PLUGGED");
            intentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
            // uninit sets the receiver back to null, so a later init builds a fresh one here.
            if (mAudioReceiver == null) {
                initReceiver();
            }
            this.mContext.registerReceiver(mAudioReceiver, intentFilter);
            LogUtil.i(TAG, "registerReceiver mAudioReceiver");
        }

    }


    /**
     * Each teardown step checks its own field first, so calling uninit without a prior init, or
     * twice in a row, only resets the flag and references.
     */
    public synchronized void uninit() {
        if (mAudioReceiver != null) {
            LogUtil.i(TAG, "unregisterReceiver mAudioReceiver");
            this.mContext.unregisterReceiver(mAudioReceiver);
            mAudioReceiver = null;
        }
        if (mAudioDeviceCallback != null) {
            this.mAudioManager.unregisterAudioDeviceCallback(mAudioDeviceCallback);
            mAudioDeviceCallback = null;
        }
        // Restores the mode that setAudioMode recorded; if setAudioMode never ran, mAudioMode is
        // still MODE_INVALID and the mode is left alone. A failing setMode is printed and teardown
        // continues.
        if (this.mAudioManager != null && mAudioMode != AudioManager.MODE_INVALID) {
            try {
                this.mAudioManager.setMode(mAudioMode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With the manager and context cleared, later setSpeakerPhoneOn and setAudioMode calls
        // return without touching audio until init runs again.
        init = false;
        this.mAudioManager = null;
        this.mContext = null;
    }

    /**
     * 设置 AudioManager 的模式
     * @param hardAEC 是否开启硬件AEC
     */
    public void setAudioMode(boolean hardAEC) {
        if (null == mAudioManager) {
            return;
        }
        // Every call overwrites the saved mode, so after two calls uninit restores the mode the
        // first call set, not the one from before it.
        mAudioMode = mAudioManager.getMode();  // 记录当前音频模式
        try {
            if (hardAEC) {
                // 如果使用硬件 AEC，设置模式为 MODE_IN_COMMUNICATION
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                // 否则，设置模式为 MODE_NORMAL
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
            }
        } catch (Exception e) {
            // A failing setMode is only printed; the mode saved above is still kept for uninit.
            e.printStackTrace();
        }
    }

    private void initReceiver() {
        // Each matching broadcast triggers a full re-evaluation of the connected outputs; the
        // intent's action and extras are not read.
        this.mAudioReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateModeInner(false, true);
            }
        };
    }

    /**
     * @desc 开关扬声器
     */
    public void setSpeakerPhoneOn(boolean isOn) {
        // true forces the speaker. false re-evaluates with inner=false, so with no wired or
        // Bluetooth output the route becomes HEADSET mode (speakerphone and SCO off) rather than
        // the speaker that device events would choose.
        updateModeInner(isOn, false);
    }


    /**
     * @desc 根据耳机的接入切换通路
     */
    private synchronized void updateModeInner(boolean speaker, boolean inner) {
        // Priority is: explicit speaker, then wired output, then Bluetooth, then the inner flag.
        // Example: a wired headset and a Bluetooth headset both connected with speaker=false, the
        // wired check wins and SCO is stopped.
        if (speaker) {
            // 若当前立即打开扬声器模式
            setSpeakerMode(SPEAKER_MODE_SPEAKER);
        } else {
            if (isWiredHeadsetOn()) {
                // 当前有线耳机已连接
                setSpeakerMode(SPEAKER_MODE_HEADSET);
            } else if (isBluetoothHeadsetOn()) {
                // 当前蓝牙已连接，直接切到蓝牙模式
                setSpeakerMode(SPEAKER_MODE_BLUETOOTH);
            } else {

                // 根据内置调用和外部调用，内置调用默认开启扬声器
                setSpeakerMode(inner ? SPEAKER_MODE_SPEAKER : SPEAKER_MODE_HEADSET);
            }
        }
    }

    /**
     * Before API 23 the AudioManager flag decides; from API 23 the current outputs are scanned.
     * USB headsets, USB devices and HDMI count as wired here, so an HDMI output also selects
     * HEADSET mode and keeps the speakerphone off.
     */
    private boolean isWiredHeadsetOn() {
        if (this.mAudioManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return this.mAudioManager.isWiredHeadsetOn();
        }
        AudioDeviceInfo[] devices = mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for (AudioDeviceInfo info : devices) {
            if (info.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                    info.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                    info.getType() == AudioDeviceInfo.TYPE_USB_HEADSET ||
                    info.getType() == AudioDeviceInfo.TYPE_USB_DEVICE ||
                    info.getType() == AudioDeviceInfo.TYPE_HDMI) {
                return true;
            }
        }
        return false;
    }
    private boolean isBluetoothHeadsetOn() {
        if (this.mAudioManager == null) {
            return false;
        }
        // mContext is set and cleared together with mAudioManager in init and uninit, so it is
        // non-null once the check above has passed.
        PackageManager pm = this.mContext.getPackageManager();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return this.mAudioManager.isBluetoothScoOn() ||
                    this.mAudioManager.isBluetoothA2dpOn();
        }
        // Above API 30 only an A2DP output counts, and only when the device declares the
        // audio-output feature; an output of any other Bluetooth type does not match here.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            if (!pm.hasSystemFeature(PackageManager.FEATURE_AUDIO_OUTPUT)) {
                return false;
            }
            AudioDeviceInfo[] devices = mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo info : devices) {
                if (info.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                    return true;
                }
            }
        } else {
            // API 23 to 30: the app needs the BLUETOOTH permission and the device a Bluetooth
            // adapter; the headset profile then counts when connected or still connecting. Without
            // the permission the method returns false.
            boolean hasBluetoothPermission = pm
                    .checkPermission(Manifest.permission.BLUETOOTH,
                            this.mContext.getPackageName())
                    == PackageManager.PERMISSION_GRANTED;
            if (hasBluetoothPermission) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // 设备不支持蓝牙时没有适配器
                if (adapter == null) {
                    return false;
                }
                int profileConnectionState = adapter.getProfileConnectionState(
                        BluetoothProfile.HEADSET);
                return profileConnectionState == BluetoothProfile.STATE_CONNECTED ||
                        profileConnectionState == BluetoothProfile.STATE_CONNECTING;
            }
        }
        return false;
    }


    /**
     * @desc 根据耳机接入状态，切换不同的路由状态
     */
    private void setSpeakerMode(int mode) {
        // Logged before the null check, so a log line appears even when no route is changed.
        LogUtil.i(TAG, "setSpeakerMode " + mode);
        if (this.mAudioManager == null) {
            return;
        }
        switch (mode) {
            // Speaker and headset modes both stop SCO and turn its flag off before setting the
            // speakerphone, so audio leaves the Bluetooth link in either case.
            case SPEAKER_MODE_SPEAKER:
                // 扬声器
                this.mAudioManager.stopBluetoothSco();
                this.mAudioManager.setBluetoothScoOn(false);
                this.mAudioManager.setSpeakerphoneOn(true);
                break;
            case SPEAKER_MODE_HEADSET:
                // 有线耳机
                // 有线耳机模式暂时等于非蓝牙模式
                this.mAudioManager.stopBluetoothSco();
                this.mAudioManager.setBluetoothScoOn(false);
                this.mAudioManager.setSpeakerphoneOn(false);
                break;
            // SCO is started only when it is not already on, so repeated device events while
            // Bluetooth stays connected do not restart it.
            case SPEAKER_MODE_BLUETOOTH:
                // 蓝牙
                if (!this.mAudioManager.isBluetoothScoOn()) {
                    this.mAudioManager.setBluetoothScoOn(true);
                    this.mAudioManager.setSpeakerphoneOn(false);
                    this.mAudioManager.startBluetoothSco();
                }
                break;
            default:
                break;
        }
    }

}
