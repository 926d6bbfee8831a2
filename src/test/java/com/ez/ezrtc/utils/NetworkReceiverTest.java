/*
 * Drives NetworkReceiver and the EZRtcImpl engine with simulated connectivity broadcasts under
 * Robolectric. Each step installs an active NetworkInfo, broadcasts CONNECTIVITY_ACTION and drains
 * the main looper so that handlers run before the assertions. One test checks the raw types a
 * listener gets and that repeated register and unregister calls are harmless. The other checks the
 * engine's own log line for each change.
 */
package com.ez.ezrtc.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ez.basertc.RTCConstant;
import com.ez.ezrtc.impl.EZRtcImpl;
import com.ez.ezrtc.impl.EZRtcImplTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class NetworkReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The active network is set before the broadcast so the handler already sees the new state,
     * and idling the main looper delivers the broadcast at once.
     */
    private void network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Subtype 0 and available true are fixed. Only the type and the connected flag vary, and the
     * flag maps to matching detailed and coarse states.
     */
    private static NetworkInfo info(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void connectivityBroadcastsGiveTheNetworkTypeWhileRegistered() {
        List<Integer> types = new ArrayList<>();
        NetworkReceiver receiver = new NetworkReceiver(app);
        receiver.setNetworkListener(types::add);
        receiver.registerReceiver();
        // A second registration must not add a second handler, or each broadcast would be recorded
        // twice and the list would hold eight entries.
        receiver.registerReceiver();

        network(info(ConnectivityManager.TYPE_WIFI, true));
        network(info(ConnectivityManager.TYPE_MOBILE, true));
        network(info(ConnectivityManager.TYPE_MOBILE, false));
        network(null);
        // Wifi gives 1 and mobile gives 0, while a disconnected network and no network at all both
        // give -1.
        assertEquals(List.of(1, 0, -1, -1), types);

        receiver.unregisterReceiver();
        // Unregistering twice must not throw, and afterwards no listener is reached, so the size
        // stays 4.
        receiver.unregisterReceiver();
        network(info(ConnectivityManager.TYPE_WIFI, true));
        assertEquals(4, types.size());
    }

    @Test
    public void theEngineTellsTheNativeLayerOfEachChange() throws Exception {
        LinkedBlockingQueue<String> logs = new LinkedBlockingQueue<>();
        EZRtcImpl engine = new EZRtcImpl() {
            @Override public void onRecvLog(String log) { logs.add(log); }
        };
        RTCConstant.RTCEngineConfig config = new RTCConstant.RTCEngineConfig();
        config.context = app;
        engine.init(config, "app-1");
        try {
            network(info(ConnectivityManager.TYPE_WIFI, true));
            // The engine logs its own codes, not the receiver's raw types: wifi becomes 2, mobile
            // 3 and no network 1.
            EZRtcImplTest.awaitIn(logs, "network changed to 2");
            network(info(ConnectivityManager.TYPE_MOBILE, true));
            EZRtcImplTest.awaitIn(logs, "network changed to 3");
            network(null);
            EZRtcImplTest.awaitIn(logs, "network changed to 1");
        } finally {
            // The engine is destroyed in finally so it is torn down even when a wait fails.
            engine.destroy();
        }
    }
}
