package app.keepalive;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.zentezo.component.push.keepalive.alive.impl.activity.receiver.KLReceiver;
import com.zentezo.component.push.keepalive.alive.impl.common.service.KLService;
import com.zentezo.component.push.keepalive.alive.impl.filelock.receiver.KLReceiver1;
import com.zentezo.component.push.keepalive.utils.KLUtils;

import app.keepalive.api.KeepAliveSingleton;
import app.keepalive.jobscheduler.JobSchedulerKeepAlive;
import app.keepalive.receiver.ReceiverKeepAlive;
import app.util.Logger;
import push.keepalive.limit.KeepLiveLimiter;

/**
 * Starts the keep-alive mechanisms. startKeepLive(context, flags, stopFlags, wakeUpMinutes,
 * wakeUpType):
 * flags has one bit a mechanism: 1 the one-pixel activity (activity KLReceiver on screen off, on
 * and user present), 2 the common KLService, 4 the job scheduler, 8 the system-broadcast receiver,
 * 16 the file-lock service pair (through KLReceiver1), 32 the timed wake-up;
 * stopFlags holds the bits of mechanisms that are to stop: KeepLiveLimiter refuses them wherever
 * they would go on;
 * wakeUpMinutes is the delay of the timed wake-up, and wakeUpType its KLUtils.scheduleWakeUp type.
 * The single instance lives in KeepAliveSingleton's holder.
 */
public final class KeepAliveManager implements KeepAliveSingleton {
    private static final String TAG = "KeepAliveManager";

    public static final Companion companion = new Companion();

    public static final class Companion {
        public KeepAliveManager getInstance() {
            synchronized (Holder.INSTANCE) {
                if (Holder.instance == null) {
                    Holder.instance = new KeepAliveManager();
                }
                return (KeepAliveManager) Holder.instance;
            }
        }
    }

    public void startKeepLive(Context context, int flags, int stopFlags, int wakeUpMinutes, int wakeUpType) {
        KeepLiveLimiter.instance.setLimits(flags, stopFlags);
        start(context, 1, () -> {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            context.registerReceiver(new KLReceiver(), filter);
        });
        start(context, 2, () -> context.startService(new Intent(context, KLService.class)));
        start(context, 4, () -> JobSchedulerKeepAlive.Companion.getInstance().start(context));
        start(context, 8, () -> ReceiverKeepAlive.Companion.getInstance().start(context));
        start(context, 16, () -> context.sendBroadcast(new Intent(context, KLReceiver1.class).putExtra("from", TAG)));
        // Posted, since the application context that WorkManager needs exists only once the
        // application is attached.
        start(context, 32, () -> new Handler(Looper.getMainLooper()).post(() ->
                KLUtils.INSTANCE.scheduleWakeUp(context, wakeUpMinutes * 60000L, wakeUpType)));
    }

    // One mechanism's failure is logged and does not keep the others from starting.
    private void start(Context context, int flag, Runnable mechanism) {
        if (!KeepLiveLimiter.instance.canKeepLive(context, flag)) {
            return;
        }
        try {
            mechanism.run();
        } catch (Exception e) {
            Logger.logWarning(TAG, e);
        }
    }
}
