/*
 * Lazy initializer for ReceiverKeepAlive's shared instance: each invoke makes a new
 * ReceiverKeepAlive, and the lazy wrapper caches the first one.
 */
package app.keepalive.receiver;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class InstanceFactory extends Lambda implements Function0 {
    public static final InstanceFactory INSTANCE = new InstanceFactory();


    @Override
    public Object invoke() {
        return new ReceiverKeepAlive();
    }

    public InstanceFactory() {
        super(0);
    }
}
