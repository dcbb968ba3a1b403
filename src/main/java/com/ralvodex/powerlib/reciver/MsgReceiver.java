package com.ralvodex.powerlib.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvodex.powerlib.service.PlayerServer;

import app.log.Logger;
import power.control.VolumePowerManager;

/**
 * Receives what VolumePlayer sends:
 * "action_time", every 10th restart of playback: the player service is started and bound again
 * when power is on (VolumePowerManager.initialize);
 * "action_check_screen_off_key" with action_service_key 19, the 5 s screen check: handed on to
 * PlayerServer, which keeps playback going while the screen is off and schedules the next check;
 * "action_service_key" with 19, a tap on the admin notification: the app's launcher activity
 * opens, which asks for device admin.
 */
public final class MsgReceiver extends BroadcastReceiver {
    private static final String TAG = "MsgReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent != null ? intent.getAction() : null;
            if ("action_time".equals(action)) {
                VolumePowerManager.instance.initialize(context);
            } else if ("action_check_screen_off_key".equals(action)) {
                Intent check = new Intent(context, PlayerServer.class);
                check.putExtra("action_service_key", intent.getIntExtra("action_service_key", 19));
                context.startService(check);
            } else if ("action_service_key".equals(action)) {
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launch);
            }
        } catch (Exception e) {
            Logger.instance.logException(TAG, e);
        }
    }
}
