package com.zentezo.component.push.keepalive.alive.impl.filelock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zentezo.component.push.keepalive.alive.impl.common.service.KLService;
import com.zentezo.component.push.keepalive.alive.impl.filelock.service.DaemonService;
import com.zentezo.component.push.keepalive.alive.impl.filelock.service.PersistentService;

import push.keepalive.limit.KeepLiveLimiter;
import app.util.Logger;

/**
 * 常驻任务，双进程唤醒
 */
public final class KLReceiver1 extends BroadcastReceiver {

    /**
     * Companion
     */
    public static final class Companion {
    }

    public static final String TAG = "lock->KLReceiver1";

    public static final Companion Companion = new Companion();

    /**
     * Starts KLService, PersistentService and DaemonService in that order. Each start has its own
     * try, so one failing start does not stop the others.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        Logger.logDebug(TAG,
                "onReceive:from=" + (intent != null ? intent.getStringExtra("from") : null));
        // Flag 16 is the same value both filelock services pass to the limiter, so one limiter
        // decision covers the whole group. When refused, no service is started.
        if (!KeepLiveLimiter.instance.canKeepLive(context, 16)) {
            Logger.logWarning(TAG, "Is Stop");
            return;
        }
        // A null context skips all three starts.
        if (context != null) {
            try {
                context.startService(
                        new Intent(context, KLService.class));
            } catch (final Exception e) {
                Logger.logWarning(TAG, e);
            }
        }
        if (context != null) {
            try {
                context.startService(
                        new Intent(context, PersistentService.class));
            } catch (final Exception e) {
                Logger.logWarning(TAG, e);
            }
        }
        if (context != null) {
            try {
                context.startService(
                        new Intent(context, DaemonService.class));
            } catch (final Exception e) {
                Logger.logWarning(TAG, e);
            }
        }
    }
}
