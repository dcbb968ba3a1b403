package com.ralvodex.volumepower.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralvodex.volumepower.MainActivity;

import app.log.Logger;

public final class MainMsgReceiver extends BroadcastReceiver  {
    public static final String TAG = "MainMsgReceiver";
    public static final Companion Companion = new Companion();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Failures are logged rather than thrown, so a bad start does not crash the receiver.
        try {
            Log.e("VolumePower:MainMsgReceiver", "sendBroadcast " + "点击了通知栏发送广播-收到");
            // Every received broadcast opens MainActivity; the incoming intent's contents are
            // never read.
            Intent startMainIntent = new Intent(context, MainActivity.class);
            // FLAG_ACTIVITY_NEW_TASK, required when starting an activity from a receiver
            startMainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startMainIntent);
        } catch (Exception e) {
            Logger.instance.logException("MainMsgReceiver", e);
        }
    }

    public static final class Companion {
        public Companion() {
        }
    }
}
