/*
 * Tracks which audio outputs are present (wired headset, Bluetooth) and steers call audio to the
 * speaker, to a Bluetooth headset over SCO, or to the wired headset or earpiece. Presence changes
 * come from a broadcast receiver and, on API 23+, an AudioDeviceCallback; both go through
 * routeEvent into routerEvent, which tells registered EZRouterEvent listeners only when the
 * combined device state changes. The changeTo methods record the chosen route in the static
 * currentAudioRouter and, in check mode, start a loop on a main-thread handler that re-applies the
 * route at fixed gaps and then falls back if SCO never connected. init must come first, since the
 * route and mode methods do nothing while mAudioManager is null, and release undoes what init set
 * up.
 */
package com.ez.ezrtc.utils.audiorouter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.ez.baselib.utils.LogUtil;
import com.ez.basertc.utils.audiorouter.EZAudioDevicesState;
import com.ez.basertc.utils.audiorouter.EZAudioRouterMenu;
import com.ez.basertc.utils.audiorouter.EZRouterEvent;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * currentAudioRouter is static, so the chosen route is shared by every instance in the process,
 * while the other state is per instance.
 */
public class EZAudioRouterUtil {
    private static final String TAG = "EZAudioRouterUtil";
    /**
     * Default for checkTimes: how many re-apply passes a check loop makes before its timeout step.
     */
    final int MAX_TRY_TIMES = 3;

    /**
     * 各种音频切换时检测的间隔时间
     */
    final int CHECK_INTERVAL = 2000;

    /**
     * 传递的事件
     */
    private final List<EZRouterEvent> routerEventList = new CopyOnWriteArrayList<>();

    /**
     * 当前的设备线路状态
     */
    EZAudioDevicesState currentAudioDevicesState = EZAudioDevicesState.UN_KNOW;

    /**
     * 当前的播放路由状态
     */
    private static volatile EZAudioRouterMenu currentAudioRouter = EZAudioRouterMenu.UN_KNOW;
    /**
     * Set by init and cleared first in release; the Bluetooth permission and profile checks made
     * from the receiver, device callback and check timeout read it.
     */
    Context context;
    /**
     * Kept on API 26+ so releaseAudioFocus can abandon the same request object that was granted.
     */
    AudioFocusRequest audioFocusRequest;
    /**
     * Replaced on each requestAudioFocus call; below API 26 it is also the key abandonAudioFocus
     * uses.
     */
    AudioManager.OnAudioFocusChangeListener focusChangeListener;
    AudioDeviceCallback audioDeviceCallback;
    private AudioManager mAudioManager;

    /**
     * Bound to the main looper, so every check pass and timeout runs on the main thread;
     * startCheck and release clear all of its pending posts.
     */
    Handler mHandle = new Handler(Looper.getMainLooper());
    /**
     * Pass limit and delay in milliseconds for the check loop, changeable through
     * setCheckTimesAndGap; volatile because the loop reads them on the main thread.
     */
    private volatile int checkTimes = MAX_TRY_TIMES;
    private volatile int checkGap = CHECK_INTERVAL;
    /**
     * Counts passes of the check loop; reaching checkTimes ends it, and the counter then passes
     * checkTimes. The SCO-disconnect branch reads it to tell whether a loop is still running.
     */
    private final AtomicInteger currentCheckTimes = new AtomicInteger(0);

    /**
     * Last SCO state known here, written by the SCO broadcast and forced to DISCONNECTED by
     * stopBluetoothScoWithScoOff, so it can differ from the real link until the next broadcast.
     */
    private volatile int currentAudioScoState = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;

    /**
     * Storing UN_KNOW makes the next routerEvent call differ from the stored state, so listeners
     * are told again even about a state they already heard.
     */
    public void resetCurrentAudioDevicesState() {
        currentAudioDevicesState = EZAudioDevicesState.UN_KNOW;
    }

    /**
     * New values take effect on the next check pass; a loop already running compares its counter
     * with the new times.
     */
    public void setCheckTimesAndGap(int times, int gap) {
        this.checkTimes = times;
        this.checkGap = gap;
    }

    public void registerRouterEvent(EZRouterEvent event) {
        routerEventList.add(event);
    }

    public void unregisterRouterEvent(EZRouterEvent event) {
        routerEventList.remove(event);
    }

    /**
     * 广播的接收器
     */
     EZHeadsetReceiver headsetReceiver = new EZHeadsetReceiver() {
        @SuppressLint("MissingPermission")
        @Override
        protected void onPackageChanged(Intent intent) {
            // Null intents and intents without an action are dropped before anything is logged or
            // routed.
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null || action.isEmpty()) {
                return;
            }
            logger(TAG, "action:" + intent.getAction() + ",state:" +
                    intent.getIntExtra("state", 0) + ",EXTRA_SCO_AUDIO_STATE:" +
                    intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1) + ",EXTRA_CONNECTION_STATE:" +
                    intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1) + ",extraState:" +
                    intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) +
                    ",BluetoothProfile_extraState:" +
                    intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1) +
                    ",EXTRA_PREVIOUS_STATE:" +
                    intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1));
            switch (action) {
                case AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED: {
                    int scoAudioState = intent.getIntExtra(
                            AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                    // Stored before branching so the check loop and changeToBluetooth see the
                    // newest link state.
                    currentAudioScoState = scoAudioState;
                    logger(TAG, "ACTION_SCO_AUDIO_STATE_UPDATED:scoAudioState = " + scoAudioState);
                    switch (scoAudioState) {
                        case AudioManager.SCO_AUDIO_STATE_CONNECTING:
                        case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                            // A SCO link coming up while the chosen route is not Bluetooth is torn
                            // down; for the speaker route the speaker is then re-applied without
                            // starting a new check loop.
                            if (currentAudioRouter != EZAudioRouterMenu.BLUETOOTH) {
                                stopBluetoothScoWithScoOff();
                                if (currentAudioRouter == EZAudioRouterMenu.SPEAKER) {
                                    changeToSpeaker(false);
                                }
                            }
                            break;
                        case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                            // 使用过程中 sco 模式中突然中断,蓝牙耳机还在连接,重新切换
                            if (currentCheckTimes.get() > checkTimes &&
                                    currentAudioRouter == EZAudioRouterMenu.BLUETOOTH && isBlueToothHeadsetConnected(context)) {
                                logger(TAG, "使用过程中 sco 模式中突然中断,蓝牙耳机还在连接,重新尝试切换");
                                // changeToBluetooth() restarts the loop, and setting the counter
                                // to checkTimes - 1 shortens it. With the defaults the route is
                                // applied again at 2 s and 4 s, and the timeout runs at 6 s. The
                                // counter stays at or below checkTimes until that loop's last pass,
                                // so a second SCO drop does not retry again meanwhile.
                                changeToBluetooth();
                                currentCheckTimes.set(checkTimes - 1);
                            }
                            break;
                    }
                    break;
                }
                case AudioManager.ACTION_AUDIO_BECOMING_NOISY: {
                    // Sent straight to listeners instead of through routerEvent, so the stored
                    // device state is untouched and every such broadcast notifies again.
                    for (EZRouterEvent audioRouterEvent : routerEventList) {
                        audioRouterEvent.onAudioBecomingNoisy();
                    }
                    break;
                }
                case BluetoothAdapter.ACTION_STATE_CHANGED: {
                    int extraState = intent.getIntExtra(
                            BluetoothAdapter.EXTRA_STATE, -1);
                    // Only STATE_OFF changes anything: Bluetooth is reported absent together with
                    // the current wired state.
                    switch (extraState) {
                        case BluetoothAdapter.STATE_ON:
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            routeEvent(false, isHeadphonesPlugged());
                            break;
                    }
                    break;
                }
                case AudioManager.ACTION_HEADSET_PLUG: {
                    // The plug broadcast's state extra is 0 for unplugged and 1 for plugged; other
                    // values are ignored. Bluetooth here uses isBluetoothConnect, which also needs
                    // SCO support, unlike the A2DP branch below.
                    if (intent.getIntExtra("state", 0) == 0) {
                        routeEvent(isBluetoothConnect(), false);
                    } else if (intent.getIntExtra("state", 0) == 1) {
                        routeEvent(isBluetoothConnect(), true);
                    }
                    break;
                }
                case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:
                    int a2dpAudioState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                    // Only the connected and disconnected A2DP states matter; on connect the
                    // Bluetooth flag is re-read from both profiles rather than assumed true.
                    switch (a2dpAudioState) {
                        case BluetoothProfile.STATE_CONNECTED:
                            routeEvent(isBlueToothHeadsetConnected(context), isHeadphonesPlugged());
                            break;
                        case BluetoothProfile.STATE_DISCONNECTED:
                            routeEvent(false, isHeadphonesPlugged());
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Folds the two presence flags into one device state; for example true,false gives BLUETOOTH,
     * true,true gives BOTH_BLUETOOTH_HEADSET_PLUG and false,false gives NONE.
     */
    private void routeEvent(boolean hasBluetooth, boolean hasHeadsetPlug) {
        logger( TAG, "hasBluetooth = " + hasBluetooth + ",hasHeadsetPlug = " + hasHeadsetPlug);
        if (hasBluetooth && hasHeadsetPlug) {
            routerEvent(EZAudioDevicesState.BOTH_BLUETOOTH_HEADSET_PLUG);
        } else if (hasBluetooth) {
            routerEvent(EZAudioDevicesState.BLUETOOTH);
        } else if (hasHeadsetPlug) {
            routerEvent(EZAudioDevicesState.HEADSET_PLUG);
        } else {
            routerEvent(EZAudioDevicesState.NONE);
        }
    }

    /**
     * Synchronized because the receiver, the device callback and public callers can all reach it.
     * Listeners are called only when the new state differs from the stored one, so identical
     * reports in a row are dropped; UN_KNOW is stored but notifies nobody.
     */
    public synchronized void routerEvent(EZAudioDevicesState newAudioDevicesState) {
        if (currentAudioDevicesState != newAudioDevicesState) {
            currentAudioDevicesState = newAudioDevicesState;
            switch (newAudioDevicesState) {
                case NONE:
                    for (EZRouterEvent audioRouterEvent : routerEventList) {
                        audioRouterEvent.onDevicesNone();
                    }
                    break;
                case HEADSET_PLUG:
                    for (EZRouterEvent audioRouterEvent : routerEventList) {
                        audioRouterEvent.onHeadSetPlug();
                    }
                    break;
                case BLUETOOTH:
                    for (EZRouterEvent audioRouterEvent : routerEventList) {
                        audioRouterEvent.onBluetoothDevice();
                    }
                    break;
                case BOTH_BLUETOOTH_HEADSET_PLUG:
                    for (EZRouterEvent audioRouterEvent : routerEventList) {
                        audioRouterEvent.onBothHeadSetAndBluetooth();
                    }
                    break;
                case AUDIO_BECOMING_NOISY:
                    for (EZRouterEvent audioRouterEvent : routerEventList) {
                        audioRouterEvent.onAudioBecomingNoisy();
                    }
                    break;
            }
        }
    }

    /**
     * The wired check comes first, and BOTH needs isBluetoothConnect, which also requires an
     * adapter-level connection and SCO support, while the BLUETOOTH branch uses the looser profile
     * check. Example: wired plugged and A2DP connected without SCO support gives HEADSET_PLUG.
     */
    public void updateRouterDevice(){
        // 手动更新路由设备状态
        resetCurrentAudioDevicesState();
        logger( TAG, "updateRouterDevice:isHeadphonesPlugged = " +
                isHeadphonesPlugged()+",isBluetoothConnect = " +isBluetoothConnect());
        if (isHeadphonesPlugged() && isBluetoothConnect()) {
            routerEvent(EZAudioDevicesState.BOTH_BLUETOOTH_HEADSET_PLUG);
        } else if (isHeadphonesPlugged()) {
            routerEvent(EZAudioDevicesState.HEADSET_PLUG);
        } else if (isBlueToothHeadsetConnected(context)) {
            routerEvent(EZAudioDevicesState.BLUETOOTH);
        } else {
            routerEvent(EZAudioDevicesState.NONE);
        }
    }

    /**
     * 初始化路由
     */
    public void init(Context context) {
        logger(TAG, "init");
        // Kept for the Bluetooth permission and profile checks made later from callbacks and the
        // check loop.
        this.context = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        headsetReceiver.register(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Reacts only when an added or removed output is Bluetooth A2DP or SCO; it then resets
            // the stored state so listeners hear the result even if the combined state did not
            // change.
            audioDeviceCallback = new AudioDeviceCallback() {
                @Override
                public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                    super.onAudioDevicesAdded(addedDevices);
                    boolean hasBluetooth = false;
                    for (AudioDeviceInfo addedDevice : addedDevices) {
                        logger(TAG, "onAudioDevicesAdded:" + addedDevice.getProductName() +
                                "   " + addedDevice.getType());
                        if (addedDevice.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || addedDevice.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                            hasBluetooth = true;
                            break;
                        }
                    }
                    if (hasBluetooth) {
                        resetCurrentAudioDevicesState();
                        routeEvent(isBlueToothHeadsetConnected(EZAudioRouterUtil.this.context), isHeadphonesPlugged());
                    }
                }

                @Override
                public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                    super.onAudioDevicesRemoved(removedDevices);
                    boolean hasBluetooth = false;
                    for (AudioDeviceInfo removedDevice : removedDevices) {
                        logger(TAG, "onAudioDevicesRemoved:" + removedDevice.getProductName() +
                                "   " + removedDevice.getType());
                        if (removedDevice.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || removedDevice.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                            hasBluetooth = true;
                            break;
                        }
                    }
                    if (hasBluetooth) {
                        resetCurrentAudioDevicesState();
                        routeEvent(isBlueToothHeadsetConnected(EZAudioRouterUtil.this.context), isHeadphonesPlugged());
                    }
                }
            };
            if (mAudioManager != null) {
                // A null handler makes the platform deliver these callbacks on the main looper.
                mAudioManager.registerAudioDeviceCallback(audioDeviceCallback, null);
            }
        }
    }

    /**
     * 耳机是否在插入状态
     */
    public boolean isHeadphonesPlugged() {
        // Before init or after release there is no audio manager, so no headset is reported.
        if (mAudioManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return mAudioManager.isWiredHeadsetOn();
        }

        // From API 23 the output list is scanned for wired headphones or a wired headset;
        // isWiredHeadsetOn is still asked if none is listed.
        final AudioDeviceInfo[] devices = mAudioManager.getDevices(
                AudioManager.GET_DEVICES_OUTPUTS);
        for (AudioDeviceInfo device : devices) {
            final int type = device.getType();
            if (type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || type == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                return true;
            }
        }
        return mAudioManager.isWiredHeadsetOn();
    }

    /**
     * 获取 audioManager
     */
    public AudioManager getAudioManager() {
        return mAudioManager;
    }

    /**
     * 设置播放模式
     */
    public void setMode(int mode) {
        AudioManager audioManager = mAudioManager;
        // The call is skipped when the mode is already the requested one.
        if (audioManager != null && audioManager.getMode() != mode) {
            audioManager.setMode(mode);
        }
    }

    /**
     * 是否存在蓝牙耳机
     */
    @SuppressLint({"MissingPermission"})
    public boolean isBlueToothHeadsetConnected(Context context) {
        boolean isa2dp = false;
        boolean isheadSet = false;
        try {
            // From API 31 the BLUETOOTH_CONNECT runtime permission is needed; without it no
            // headset is reported instead of querying the adapter.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R && ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            // Any state other than DISCONNECTED counts, so a profile that is still connecting
            // already reports a headset. An exception from the lookup is printed and leaves both
            // flags false.
            isa2dp = BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.A2DP) != BluetoothProfile.STATE_DISCONNECTED;
            isheadSet = BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothHeadset.HEADSET) != BluetoothProfile.STATE_DISCONNECTED;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return isa2dp || isheadSet;
    }

    /**
     * 蓝牙耳机是否存在且可使用
     */
    @SuppressLint("MissingPermission")
    public boolean isBluetoothConnect() {
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                return false;
            }
            // The adapter's overall connection state is read by reflection on its non-public
            // getConnectionState; any failure, such as the method not existing, ends in false.
            Method method = bluetoothAdapter.getClass().getDeclaredMethod("getConnectionState");
            method.setAccessible(true);
            int state = (int) method.invoke(bluetoothAdapter);
            // A connected adapter counts only when SCO is also available off call.
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                return isSupportBluetoothSCO();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 蓝牙耳机是否支持 SCO 模式
     */
    public boolean isSupportBluetoothSCO() {
        AudioManager audioManager = mAudioManager;
        return audioManager != null && audioManager.isBluetoothScoAvailableOffCall();
    }

    /**
     * 切换到免提播放响铃
     */
    public void setSpeakerOn(boolean on) {
        AudioManager audioManager = mAudioManager;
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(on);
            logger( TAG, "setSpeakerphoneOn:" + on);
        }
    }

    /**
     * 切换到蓝牙耳机播放响铃
     */
    public void startBluetoothScoWithScoOn() {
        AudioManager audioManager = mAudioManager;
        // Does nothing without SCO support or while SCO is already connected.
        if (audioManager != null && isSupportBluetoothSCO() && currentAudioScoState != AudioManager.SCO_AUDIO_STATE_CONNECTED) {
            logger( TAG, "startBluetoothScoWithScoOn done " + "  " +
                    "currentAudioRouter:" + currentAudioRouter + "   thread:" + Thread.currentThread().getName());
            // An existing link is stopped first so the start below begins fresh, except while a
            // connection is in progress, which a stop would interrupt.
            if (currentAudioScoState != AudioManager.SCO_AUDIO_STATE_CONNECTING) {
                audioManager.stopBluetoothSco();
            }
            // Communication mode and the SCO flag are set before startBluetoothSco is called.
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setBluetoothScoOn(true);
            audioManager.startBluetoothSco();
        }
    }

    /**
     * 关闭蓝牙 sco
     */
    public void stopBluetoothScoWithScoOff() {
        AudioManager audioManager = mAudioManager;
        if (audioManager != null && isSupportBluetoothSCO()) {
            logger( TAG, "stopBluetoothScoWithScoOff done " + "  currentAudioRouter:" + currentAudioRouter);
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
            // Marked disconnected at once rather than waiting for the broadcast, so a following
            // startBluetoothScoWithScoOn or changeToBluetooth is not skipped as already connected.
            currentAudioScoState = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;
        }
    }

    /**
     * 释放
     */
    public void release(boolean setNormal) {
        // The context is dropped even when the audio manager is already null; everything else runs
        // only on the first release after init.
        context = null;
        AudioManager audioManager = mAudioManager;
        if (audioManager != null) {
            currentCheckTimes.set(0);
            currentAudioDevicesState = EZAudioDevicesState.NONE;
            currentAudioRouter = EZAudioRouterMenu.UN_KNOW;
            routerEventList.clear();
            if (setNormal) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                // changeToSpeaker runs after the route reset, so with setNormal true the shared
                // route ends as SPEAKER; the check loop it starts is cancelled by
                // removeCallbacksAndMessages below.
                changeToSpeaker();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                audioManager.unregisterAudioDeviceCallback(audioDeviceCallback);
            }
            stopBluetoothScoWithScoOff();
            // With the manager gone, later route calls and a second release do nothing.
            mAudioManager = null;
            headsetReceiver.unregister();
            mHandle.removeCallbacksAndMessages(null);
            logger( TAG, "release");
        }
    }

    /**
     * Each call increments the counter and posts one delayed step. With the defaults, startCheck
     * at 0 s leads to the route being re-applied at 2, 4 and 6 s; the call made at 6 s finds the
     * counter at 3, moves it to 4 and posts the timeout for 8 s.
     */
    private void check() {
        if (currentCheckTimes.getAndIncrement() < checkTimes) {
            // 循环检测
            mHandle.postDelayed(() -> {
                // The route is read when the step runs, not when it was posted; UN_KNOW re-applies
                // nothing but the loop still counts the pass.
                switch (currentAudioRouter) {
                    case BLUETOOTH:
                        changeToBluetooth(false);
                        break;
                    case SPEAKER:
                        changeToSpeaker(false);
                        break;
                    case HEADSET:
                        // The headset route re-reads the wired state each pass, using NORMAL mode
                        // when plugged and communication mode otherwise.
                        changeToHeadset(false,  isHeadphonesPlugged() ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION,false);
                        break;
                }
                logger( TAG, "try to change audio router = " + currentAudioRouter + ",times = " +
                        currentCheckTimes.get()+ ",currentAudioScoState = " + currentAudioScoState);
                check();
            }, checkGap);
        } else {
            /**
             * 循环结束
             * - 如果切换到了蓝牙但是 sco 模式无法链接的话
             * - 切换回正常模式，当做普通耳机使用
             */
            mHandle.postDelayed(() -> {
                logger( TAG, "check times out, currentAudioRouter = " + currentAudioRouter + ",currentAudioScoState = " + currentAudioScoState);
                // Fallback when Bluetooth was chosen but SCO never reached CONNECTED: if a
                // Bluetooth headset is still present, the mode goes to NORMAL with the speaker
                // off, and changeSco true keeps the route at BLUETOOTH and leaves SCO untouched.
                if (currentAudioRouter == EZAudioRouterMenu.BLUETOOTH && currentAudioScoState != AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    logger( TAG, "切换 sco 模式失败，如果是蓝牙耳机，放弃切换 SCO 模式，当成普通耳机使用");
                    if (isBlueToothHeadsetConnected(context)) {
                        logger( TAG, "切换蓝牙耳机为普通耳机模式");
                        changeToHeadset(false, AudioManager.MODE_NORMAL, true);
                    }
                }
            }, checkGap);
        }
    }

    /**
     * Resets the counter and drops every pending post on the handler, so a new loop replaces any
     * earlier loop or pending timeout.
     */
    private void startCheck() {
        AudioManager audioManager = mAudioManager;
        if (audioManager != null && mHandle != null) {
            currentCheckTimes.set(0);
            mHandle.removeCallbacksAndMessages(null);
            check();
        }
    }

    /**
     * 切换到扬声器
     */
    public void changeToSpeaker() {
        changeToSpeaker(true);
    }

    /**
     * 切换到扬声器
     */
    public void changeToSpeaker(boolean checkMode) {
        AudioManager audioManager = mAudioManager;
        if (audioManager != null) {
            logger( TAG, "切到扬声器" + "  checkMode:" + checkMode);
            // The route is recorded before the hardware calls, so SCO broadcasts that follow the
            // stop below see SPEAKER and do not trigger the Bluetooth retry.
            currentAudioRouter = EZAudioRouterMenu.SPEAKER;
            audioManager.setMode(AudioManager.MODE_NORMAL);
            stopBluetoothScoWithScoOff();
            setSpeakerOn(true);
            if (checkMode) {
                startCheck();
            }
        }
    }

    /**
     * 切换至蓝牙耳机
     */
    public void changeToBluetooth() {
        changeToBluetooth(true);
    }

    /**
     * 切换至蓝牙耳机
     */
    public void changeToBluetooth(boolean checkMode) {
        AudioManager audioManager = mAudioManager;
        if (audioManager != null) {
            logger( TAG, "切到蓝牙" + "  checkMode:" + checkMode);
            // SCO is started only if not already connected, and the speaker is turned off either
            // way.
            currentAudioRouter = EZAudioRouterMenu.BLUETOOTH;
            if (currentAudioScoState != AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                startBluetoothScoWithScoOn();
            }
            setSpeakerOn(false);
            if (checkMode) {
                startCheck();
            }
        }
    }

    /**
     * 切换至有线耳机或者听筒
     * - 如果有线耳机在插入状态均切换有线耳机，若都没插入均切换听筒
     */
    public void changeToHeadset() {
        // The mode follows the current wired state, SCO is stopped and a check loop starts.
        changeToHeadset(true, isHeadphonesPlugged() ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION, false);
    }

    /**
     * 切换至有线耳机或者听筒
     * - 如果有线耳机在插入状态均切换有线耳机，若都没插入均切换听筒
     */
    public void changeToHeadset(boolean checkMode, int audioMode, boolean changeSco) {
        AudioManager audioManager = mAudioManager;
        if (audioManager != null) {
            logger( TAG, "切到有线耳机或听筒" + "  checkMode:" + checkMode);
            audioManager.setMode(audioMode);
            // With changeSco true, as the check timeout passes, the route and any SCO link stay as
            // they are; only mode and speaker change.
            if (!changeSco) {
                currentAudioRouter = EZAudioRouterMenu.HEADSET;
                stopBluetoothScoWithScoOff();
            }
            setSpeakerOn(false);
            if (checkMode) {
                startCheck();
            }
        }
    }

    public  int requestAudioFocus(){
        AudioManager audioManager = mAudioManager;
        if(audioManager!=null){
            // It only logs focus changes.
            focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    logger( TAG, "focusChange:" + focusChange);
                }
            };
            if (Build.VERSION.SDK_INT <
                    Build.VERSION_CODES.O) {
                // Below API 26 the legacy call asks for permanent focus on the voice-call stream;
                // from API 26 a transient request with voice-communication speech attributes is
                // built and stored so release can abandon it.
                return audioManager.requestAudioFocus(focusChangeListener,
                        // Use the voice call stream.
                        AudioManager.STREAM_VOICE_CALL,
                        // Request permanent focus.
                        AudioManager.AUDIOFOCUS_GAIN);
            } else {
                audioFocusRequest =
                        new AudioFocusRequest.Builder(
                                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                                .setAudioAttributes(new AudioAttributes.Builder()
                                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                        .build())
                                .setAcceptsDelayedFocusGain(true)
                                .setOnAudioFocusChangeListener(focusChangeListener)
                                .build();
                        try {
                           // Any exception from the request is rethrown unchecked; the -1 below
                           // means there was no audio manager.
                           return audioManager.requestAudioFocus(audioFocusRequest);
                        }catch (Exception e){
                          throw new RuntimeException(e);
                        }
            }
        }
        return -1;
    }

    public  int releaseAudioFocus(){
        AudioManager audioManager = mAudioManager;
        if(audioManager!=null){
            // Abandons through whichever object the matching request path stored and returns the
            // platform result; -1 comes back when there is no audio manager or nothing was stored.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O &&focusChangeListener!=null) {
                return  audioManager.abandonAudioFocus(focusChangeListener);
            }else if(audioFocusRequest!=null){
                return audioManager.abandonAudioFocusRequest(audioFocusRequest);
            }
            focusChangeListener = null;
            audioFocusRequest = null;
        }
        return -1;
    }

    /**
     * All logging in this class goes through LogUtil.d with the tag passed in.
     */
    private void logger(String tag,String msg){
        LogUtil.d(tag,msg);
    }
}
