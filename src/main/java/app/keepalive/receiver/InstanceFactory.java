package app.keepalive.receiver;

import g.s.b.Function0;
import g.s.c.Lambda;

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
