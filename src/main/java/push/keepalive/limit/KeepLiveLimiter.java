package push.keepalive.limit;

import android.content.Context;

/**
 * Gates each keep-alive mechanism by its flag bit, from what KeepAliveManager.startKeepLive was
 * given in this process: a mechanism may go on while its bit is set in the flags and not in the
 * stop flags. Before startKeepLive runs, every mechanism is refused.
 */
public final class KeepLiveLimiter {
    public static final KeepLiveLimiter instance = new KeepLiveLimiter();

    private volatile int flags;
    private volatile int stopFlags;

    public void setLimits(int flags, int stopFlags) {
        this.flags = flags;
        this.stopFlags = stopFlags;
    }

    public boolean canKeepLive(Context context, int flag) {
        return (flags & flag) != 0 && (stopFlags & flag) == 0;
    }
}
