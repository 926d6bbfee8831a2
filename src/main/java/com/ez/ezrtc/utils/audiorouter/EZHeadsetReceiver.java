/*
 * Base for audio-route watchers: a subclass implements onPackageChanged, and register and
 * unregister attach and detach one shared BroadcastReceiver. All five broadcast actions reach the
 * same method, so the subclass tells them apart by intent.getAction().
 */
package com.ez.ezrtc.utils.audiorouter;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Receives the headset, SCO and Bluetooth broadcasts and hands them to onPackageChanged.
 */
public abstract class EZHeadsetReceiver {

    /**
     * Non-null only while registered; unregister uses it as that flag.
     */
    private Context context;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread, as broadcast delivery does by default.
            onPackageChanged(intent);
        }
    };

    protected abstract void onPackageChanged(Intent intent);

    public synchronized void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        // The application context is used so the registration does not hold an Activity.
        this.context = context.getApplicationContext();
        this.context.registerReceiver(receiver, filter);
    }

    /**
     * Clearing context makes a second call a no-op; unregistering a receiver twice would throw
     * IllegalArgumentException.
     */
    public synchronized void unregister() {
        if (context != null) {
            context.unregisterReceiver(receiver);
            context = null;
        }
    }
}
