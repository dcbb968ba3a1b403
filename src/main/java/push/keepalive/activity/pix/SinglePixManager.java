package push.keepalive.activity.pix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * Opens the one-pixel activity that keeps the process in the foreground while the screen is off,
 * and closes it again.
 */
public final class SinglePixManager {
    private static final SinglePixManager instance = new SinglePixManager();

    /**
     * Held weakly, so a closed activity can still be collected.
     */
    private WeakReference<Activity> activityRef;

    public static SinglePixManager getInstance() {
        return instance;
    }

    public void startPixActivity(Context context) {
        Intent intent = new Intent(context, SinglePixActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void finishActivity() {
        Activity activity = activityRef != null ? activityRef.get() : null;
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        activityRef = null;
    }
}
