package com.ralvodex.powerlib.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.power2.VolumePlayer;
import power.control.MiscIds;

/**
 * The player service: a foreground service that plays VolumePlayer's looping silent sound and
 * hands the VolumePlayer out as its binder. The extra "action_service_key" carries a command:
 * 18, a tap on the notification, turns the screen off when lock-screen is on; 19, the screen
 * check, restarts playback that stopped while the screen is off and schedules the next check.
 */
public final class PlayerServer extends Service {
    private static final int NOTIFICATION_ID = 1;

    private VolumePlayer player;

    @Override
    public void onCreate() {
        super.onCreate();
        player = new VolumePlayer(this, MiscIds.empty2);
        // Started with startForegroundService, so the service goes to the foreground at once.
        Notification notification = player.getBuilder();
        if (notification != null) {
            startForeground(NOTIFICATION_ID, notification);
        }
        player.start();
        player.startCheckScreenOff();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int action = intent != null ? intent.getIntExtra("action_service_key", 0) : 0;
        if (action == 18) {
            if (player.isLockScreenEnabled()) {
                player.lockScreen();
            }
        } else if (action == 19) {
            if (!player.isRunning() && !player.isPlaying()) {
                player.start();
            }
            player.startCheckScreenOff();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return player;
    }

    @Override
    public void onDestroy() {
        player.stopPlayback();
        player.cancelScreenCheck();
        stopForeground(true);
        super.onDestroy();
    }
}
