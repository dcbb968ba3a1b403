package com.zentezo.component.push.keepalive.alive.impl.receiver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zentezo.component.push.keepalive.alive.impl.common.service.KLService;
import com.zentezo.component.push.keepalive.utils.KLUtils;

import push.keepalive.limit.KeepLiveLimiter;
import app.util.Logger;

/**
 * 订阅者：接收广播后拉起 KLService
 */
public final class KLReceiver extends BroadcastReceiver {

    /**
     * Companion
     */
    public static final class Companion {
    }

    public static final String TAG = "Receiver->KLReceiver";

    public static final Companion Companion = new Companion();

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Exceptions, including from startService, are logged and swallowed.
        try {
            final String action = intent != null ? intent.getAction() : null;
            // This receiver checks the limiter with flag 8; when refused, KLService is not
            // started.
            if (!KeepLiveLimiter.instance.canKeepLive(context, 8)) {
                Logger.logWarning(TAG, "Is Stop");
                return;
            }
            // The process tag is used only in the log line.
            final String pro = KLUtils.INSTANCE.getProcessTag(context);
            Logger.logDebug(TAG, "action=" + action + ",pro=" + pro);
            if (context != null) {
                context.startService(new Intent(context, KLService.class));
            }
        } catch (Exception e) {
            Logger.logWarning(TAG, e);
        }
    }
}
