package com.zentezo.component.push.keepalive.alive.impl.activity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import push.keepalive.activity.pix.SinglePixManager;
import push.keepalive.limit.KeepLiveLimiter;
import app.util.Logger;

/**
 * Activity 保活方案接收器
 */
public final class KLReceiver extends BroadcastReceiver {

    public static final class Companion {
    }

    public static final String TAG = "Acitivity->KLReceiver";

    public static final Companion Companion = new Companion();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception, including from starting or finishing the pixel activity, is only logged,
        // so onReceive never throws.
        try {
            String action = intent != null ? intent.getAction() : null;
            // The limiter is asked with flag 1 before any action is handled; when it refuses, the
            // pixel activity is neither started nor finished.
            if (!KeepLiveLimiter.instance.canKeepLive(context, 1)) {
                Logger.logWarning(TAG, "Is Stop");
                return;
            }
            Logger.logDebug(TAG, "action = " + action);
            // A null intent or null action is logged and otherwise ignored.
            if (action != null) {
                switch (action) {
                    case Intent.ACTION_SCREEN_OFF:
                        Logger.logDebug(TAG, "open pixActivity");
                        SinglePixManager.getInstance().startPixActivity(context);
                        break;
                    case Intent.ACTION_SCREEN_ON:
                        // 亮屏时不做处理，解锁后才关闭
                        break;
                    // Only unlock closes the pixel activity, so it stays open from screen off
                    // through screen on until the user unlocks.
                    case Intent.ACTION_USER_PRESENT:
                        Logger.logDebug(TAG, "close pixActivity");
                        SinglePixManager.getInstance().finishActivity();
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            Logger.logDebug(TAG, e);
        }
    }
}
