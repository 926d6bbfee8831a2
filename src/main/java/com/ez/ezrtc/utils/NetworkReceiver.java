/*
 * Listens for the legacy connectivity broadcast and reduces each change to an int network type
 * passed to an optional listener. A single receiver and filter are built in the constructor.
 * registerReceiver and unregisterReceiver add and remove that receiver through the application
 * context. The isRegistered flag makes repeated calls to either method do nothing. The listener is
 * read on each broadcast, so it can be set or replaced before or after registration.
 */
package com.ez.ezrtc.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ez.baselib.utils.LogUtil;

public class NetworkReceiver {
    private static final String TAG = "EZRTC";
    private final IntentFilter mFilter;
    private final BroadcastReceiver mReceiver;
    private Context context;
    /**
     * Set only after registration succeeds, so a failed register leaves it false and a later
     * unregister is skipped.
     */
    private boolean isRegistered;
    private NetworkListener networkListener;

    public void setNetworkListener(NetworkListener networkListener) {
        this.networkListener = networkListener;
    }

    public NetworkReceiver(Context context) {
        this.context = context;

        mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Created once so the same receiver instance is passed to both register and unregister.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onConnectivityChanged(context, intent);
            }
        };
    }



    private void onConnectivityChanged(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            //获得ConnectivityManager对象
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            LogUtil.i(TAG, "CONNECTIVITY_ACTION");
            //获取当前活动网络的NetworkInfo对象
            NetworkInfo info = connMgr.getActiveNetworkInfo();
            // Stays -1 when there is no active network, when it is not connected, or when it is
            // connected over a type other than Wi-Fi or mobile, such as Ethernet.
            int type = -1;
            if (info != null) {
                if (info.isConnected()) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        type = ConnectivityManager.TYPE_WIFI;
                        LogUtil.i(TAG, "当前WiFi连接可用 ");
                    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        type = ConnectivityManager.TYPE_MOBILE;
                        LogUtil.i(TAG, "当前移动网络连接可用 ");
                    }
                } else {
                    LogUtil.e(TAG, "当前没有网络连接，请确保你已经打开网络 ");
                }
                LogUtil.d(TAG, "info.getTypeName()" + info.getTypeName());
                LogUtil.d(TAG, "getState()" + info.getState());
                LogUtil.d(TAG, "getDetailedState()"
                        + info.getDetailedState().name());
                LogUtil.d(TAG, "getDetailedState()" + info.getExtraInfo());
            } else {
                LogUtil.e(TAG, "当前没有网络连接，请确保你已经打开网络 ");
            }
            // Fires on every connectivity broadcast, even when the type matches the previous one,
            // so listeners may receive repeated values.
            if (networkListener != null) {
                networkListener.onNetworkType(type);
            }
        }
    }

    public interface NetworkListener {
        void onNetworkType(int type);
    }

    public void registerReceiver() {
        try {
            if (!isRegistered) {
                // Registered on the application context, which must also be used to unregister;
                // failures are only printed and the flag stays false.
                context.getApplicationContext().registerReceiver(mReceiver, mFilter);
                isRegistered = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void unregisterReceiver() {
        try {
            if (isRegistered) {
                context.getApplicationContext().unregisterReceiver(mReceiver);
                isRegistered=false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
