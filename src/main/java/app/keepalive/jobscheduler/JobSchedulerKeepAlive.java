/*
 * Starts a scheduling service and then sends an explicit broadcast to its receiver, logging any
 * failure instead of throwing it. stop does nothing. One shared instance is created lazily under a
 * lock by InstanceFactory the first time Companion.getInstance is called, and later calls return
 * that same object.
 */
package app.keepalive.jobscheduler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zentezo.component.push.keepalive.alive.impl.jobscheduler.service.ScheduleService;
import com.zentezo.component.push.keepalive.alive.interfaces.IKeepALive;

import app.util.Logger;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class JobSchedulerKeepAlive implements IKeepALive {
    private static final String TAG = "KLJobschedulerImpl";


    @Override
    public void start(Context context) {
        Logger.logDebug(TAG, "start->{JobService\u4fdd\u6d3b}");
        // A null context is logged and the method returns before any intent is built, so nothing
        // is started.
        if (context == null) {
            Logger.logError(TAG, "content is NULL init error");
            return;
        }
        try {
            Intent serviceIntent = new Intent(context, ScheduleService.class);
            context.startService(serviceIntent);
        } catch (Exception e) {
            // This Throwable overload of logDebug writes the exception message at error level.
            Logger.logDebug(TAG, e);
        } finally {
            try {
                Intent intent = new Intent(context, ScheduleService.ScheduleReceiver.class);
                intent.setAction("alive.impl.jobscheduler.service.ScheduleReceiver");
                // setComponent replaces the component set by the constructor with this class name
                // inside the app's own package. This makes the broadcast explicit, so only that
                // receiver gets it.
                intent.setComponent(new ComponentName(context.getPackageName(), "com.zentezo.component.push.keepalive.alive.impl.jobscheduler.service.ScheduleService$ScheduleReceiver"));
                context.sendBroadcast(intent);
            } catch (Exception e) {
                Logger.logDebug(TAG, e);
            }
        }
    }

    @Override
    public void stop(Context context) {

    }

    /**
     * With SYNCHRONIZED mode, the first getValue runs InstanceFactory.invoke while holding a lock,
     * and every later call returns the stored object.
     */
    public static final Lazy instance$delegate = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, InstanceFactory.INSTANCE);

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        /**
         * Kotlin reflection metadata describing the delegated instance property.
         */
        public static final KProperty[] delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Companion.class), "instance", "getInstance()Lcom/zentezo/component/push/keepalive/alive/impl/jobscheduler/KLJobschedulerImpl;"))};

        public Companion(DefaultConstructorMarker marker) {
        }

        public Companion() {
        }

        /**
         * The cast holds because the lazy initializer only ever returns a JobSchedulerKeepAlive.
         */
        public final JobSchedulerKeepAlive getInstance() {
            return (JobSchedulerKeepAlive) instance$delegate.getValue();
        }

    }
}
