/*
 * Re-creates the offline download alarms whenever its broadcast arrives, but only if the stored
 * wifi download time setting flag is on. Otherwise it does nothing.
 */
package com.peldevo.pad.activity.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peldevo.pad.activity.OfflineDownloadTimeSettingActivity;
import com.peldevo.pad.util.ConfigPrefs;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConfigPrefs.getConfigFlag(
                "wifi_network_download_time_setting", context)) {
            OfflineDownloadTimeSettingActivity.rescheduleAlarms(context);
        }
    }

}
