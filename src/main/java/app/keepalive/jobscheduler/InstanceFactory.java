/*
 * Supplies the lazy initializer for JobSchedulerKeepAlive's shared instance: each invoke builds a
 * new JobSchedulerKeepAlive, but the lazy wrapper calls it only once.
 */
package app.keepalive.jobscheduler;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class InstanceFactory extends Lambda implements Function0 {
    public static final InstanceFactory INSTANCE = new InstanceFactory();


    @Override
    public Object invoke() {
        return new JobSchedulerKeepAlive();
    }

    public InstanceFactory() {
        super(0);
    }
}
