/*
 * Handles connectivity broadcasts. It reports the network type to a single listener and keeps the
 * fetch alarm scheduled only while a network is connected and push mode is on. A disconnect, or
 * push mode being off, cancels the alarm.
 */
package com.peldevo.pad.activity.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.peldevo.pad.push.FetchAlarmScheduler;
import com.peldevo.pad.util.ConfigPrefs;

public class NetworkMonitor extends BroadcastReceiver {

    private static NetworkMonitor instance;

    /**
     * Passed to the listener when no network is up. This class only reads it, so -1 is what gets
     * reported unless something else assigns it.
     */
    public static int lastNetworkType = -1;

    private static boolean registered = false;
    
    /**
     * Static, so calling setListener on any instance replaces the one listener used by every
     * instance, including instances the system creates itself.
     */
    private static NetworkChangeListener listener;
    
    public final void setListener(NetworkChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNet = connManager.getActiveNetworkInfo();
        if (listener != null) {
            // The listener gets a type while the network is still connecting, but the alarm below
            // is scheduled only once isConnected is true. A connecting network therefore reports
            // its type and still cancels the fetch.
            if (activeNet != null && activeNet.isConnectedOrConnecting()) {
                int type = activeNet.getType();
                listener.onNetworkTypeChanged(type);
            } else {
                listener.onNetworkTypeChanged(lastNetworkType);
            }
        }

        if (activeNet != null && activeNet.isConnected()) {
            // network connected
            if (ConfigPrefs.getConfigFlag(
                    "push_mode", context)) {
                FetchAlarmScheduler.scheduleFetch(context);
            } else {
                FetchAlarmScheduler.cancelFetch(context);
            }
        } else {
            // network disconnected
            FetchAlarmScheduler.cancelFetch(context);
        }
    }

    /**
     * Lazily creates one shared instance; there is no synchronization.
     */
    public static NetworkMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkMonitor();
        }
        return instance;
    }

}
