package com.zentezo.component.push.keepalive.alive.impl.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import push.keepalive.limit.KeepLiveLimiter;
import app.util.Logger;

/**
 * The common keep-alive service that KLReceiver and KLReceiver1 start; a started, sticky service
 * keeps the process alive.
 */
public final class KLService extends Service {

    public static final String TAG = "common->KLService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!KeepLiveLimiter.instance.canKeepLive(this, 2)) {
            Logger.logWarning(TAG, "Is Stop");
            return super.onStartCommand(intent, flags, startId);
        }
        Logger.logDebug(TAG, "onStartCommand");
        return START_STICKY;
    }
}
