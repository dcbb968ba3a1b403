/*
 * Listens for system broadcasts (boot, connectivity, screen, power, two custom actions) and for
 * package and media events through a single KLReceiver, and removes it in stop. The receiver field
 * is the state that start and stop share. start creates it when it is null and registers it under
 * two filters. stop unregisters it and clears the field, so the next start builds a fresh one. A
 * single shared instance comes lazily from Companion.getInstance through InstanceFactory.
 */
package app.keepalive.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.zentezo.component.push.keepalive.alive.impl.receiver.receiver.KLReceiver;
import com.zentezo.component.push.keepalive.alive.interfaces.IKeepALive;

import app.util.Logger;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class ReceiverKeepAlive implements IKeepALive {
    private static final String TAG = "KLReceiverImpl";

    // One receiver holds every registration, so stop unregisters them all at once.
    private KLReceiver receiver;

    @Override
    public void start(Context context) {
        Logger.logDebug(TAG, "start->{\u76d1\u542c\u7cfb\u7edf\u5e7f\u64ad}");

        // A null context is only logged. No receiver is created or registered.
        if (context == null) {
            Logger.logError(TAG, "content is NULL init error");
            return;
        }

        // Each call registers the receiver again, so after repeated starts every matching
        // broadcast is delivered once per registration until stop.
        if (receiver == null) {
            // The object is created only when the field is empty, so both filters below register
            // the same receiver.
            receiver = new KLReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // These two custom actions match only broadcasts that carry exactly these strings.
        filter.addAction("alive.impl.receiver.off");
        filter.addAction("alive.impl.receiver.on");
        // The first registration covers the data-free actions. An intent with data would not match
        // this filter, because it declares no scheme.
        context.registerReceiver(receiver, filter);
        // Package and media broadcasts carry package: and file: data, which only a filter with
        // those schemes matches.
        IntentFilter dataFilter = new IntentFilter();
        dataFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        dataFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        dataFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        dataFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        dataFilter.addDataScheme("package");
        // With two schemes, an intent matches if its data uses either one, and an intent with no
        // data does not match at all.
        dataFilter.addDataScheme("file");
        context.registerReceiver(receiver, dataFilter);
    }

    @Override
    public void stop(Context context) {
        // Calling stop before start, or a second time, finds the field null and does nothing.
        // unregisterReceiver throws IllegalArgumentException if the receiver was not registered
        // with this context.
        if (context != null && receiver != null) {
            context.unregisterReceiver(receiver);
            // Clearing the field keeps a repeated stop from unregistering twice and makes the next
            // start create a new receiver.
            receiver = null;
        }
    }

    /**
     * SYNCHRONIZED lazy: the first getValue builds the instance under a lock, and later calls
     * reuse it.
     */
    public static final Lazy instance$delegate = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, InstanceFactory.INSTANCE);


    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public static final KProperty[] delegatedProperties = {
                Reflection.property1(
                        new PropertyReference1Impl(
                                Reflection.getOrCreateKotlinClass(Companion.class),
                                "instance",
                                "getInstance()Lcom/zentezo/component/push/keepalive/alive/impl/receiver/KLReceiverImpl;")
                )
        };

        public Companion(DefaultConstructorMarker marker) {
        }

        public Companion() {
        }

        public final ReceiverKeepAlive getInstance() {
            // The cast holds because InstanceFactory only returns ReceiverKeepAlive objects.
            return (ReceiverKeepAlive) instance$delegate.getValue();
        }


    }
}
