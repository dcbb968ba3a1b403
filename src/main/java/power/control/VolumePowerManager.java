/*
 * Starts, stops and configures a background service through the PowerControl interface, and keeps
 * power, lock-screen, start-up and battery-optimisation switches in PowerStorage. powerOn saves
 * the switch, then either uses the live interface or starts the PlayerServer service and binds to
 * it. When the connection arrives, onServiceConnected passes the binder to bindPowerControl, which
 * starts the service's work if it is idle and pushes the three stored flags. All connection state
 * lives in static fields shared by every caller, and powerOff or a disconnect clears it so the
 * next powerOn begins again.
 */
package power.control;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.ralvodex.powerlib.reciver.DeviceReceiver;
import com.ralvodex.powerlib.service.PlayerServer;

import app.power.PowerStorage;
import app.log.Logger;

import java.lang.ref.WeakReference;

public final class VolumePowerManager {
    /**
     * Null until onServiceConnected has run. powerOff and onServiceDisconnected reset it to null.
     * While it is non-null, powerOn talks to the service directly and does not bind again.
     */
    public static PowerControl powerControl = null;
    // True once the player service has been started and a bind is pending or active
    public static boolean serviceBound = false;
    /**
     * A weak reference, so holding it does not stop the Activity from being garbage-collected.
     */
    public static WeakReference<Activity> activityRef;
    public static final VolumePowerManager instance = new VolumePowerManager();
    /**
     * A single static connection object, so the unbindService in powerOff passes the same object
     * that powerOn gave to bindService.
     */
    public static final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.i("VolumePower:" + "VPM", "onServiceConnected");
            VolumePowerManager.instance.bindPowerControl(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing both fields makes the next powerOn skip its early return and start and bind
            // the service again.
            VolumePowerManager.serviceBound = false;
            Log.i("VolumePower:" + "VPM", "onServiceDisconnected");
            VolumePowerManager.powerControl = null;
        }
    };

    public final void initialize(Context context) {
        // With no stored value, the default is true, so the service is powered on by default.
        if (PowerStorage.holder.getInstance().get("power_on", true)) {
            powerOn(context);
        }
    }

    /**
     * The shared fields and the stored switch are cleared before anything else, so the state reads
     * as off even if stopService or unbindService throws. unbindService throws
     * IllegalArgumentException for a connection that was never bound, and that is caught and
     * logged below.
     */
    public final void powerOff(Context context) {
        try {
            serviceBound = false;
            powerControl = null;
            PowerStorage.holder.getInstance().put("power_on", false);
            Intent intent = new Intent(context, PlayerServer.class);
            // Restricts the intent to this app's own package.
            intent.setPackage(context.getPackageName());
            context.getApplicationContext().stopService(intent);
            context.getApplicationContext().unbindService(serviceConnection);
        } catch (Exception e) {
            Logger.instance.logException("VPM", e);
        }
    }

    public final void powerOn(Context context) {
        // It is assigned only while activityRef is null, so the first Activity passed in is kept.
        // Later calls do not replace it, even after its referent has been cleared.
        if ((context instanceof Activity) && activityRef == null) {
            activityRef = new WeakReference<>((Activity) context);
        }
        PowerStorage.holder.getInstance().put("power_on", true);
        // With a live interface, the service is told power is on, and the else-if below then
        // starts it if it is not running. For example, a bound but idle service receives
        // setPowerOn(true) and then start().
        if (powerControl != null) {
            powerControl.setPowerOn(true);
        }
        if (powerControl == null) {
            // serviceBound set while powerControl is null means a bind is still pending. Returning
            // here keeps repeated calls from starting and binding the service twice.
            if (serviceBound) {
                return;
            }
            try {
                serviceBound = true;
                Intent intent = new Intent(context, PlayerServer.class);
                intent.setPackage(context.getPackageName());
                // From Android 8.0 on, a background start has to go through
                // startForegroundService, and the platform expects the service to call
                // startForeground shortly afterwards.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
                // Binding through the application context keeps the connection alive beyond the
                // calling Activity. A refused bind leaves nothing pending, so the next powerOn
                // tries again.
                serviceBound = context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                serviceBound = false;
                Log.e("VolumePower:" + "VPM", String.valueOf(e.getMessage()));
            }
        } else if (!powerControl.isRunning()) {
            powerControl.start();
        }
    }

    public final void requestAdminPermission(Activity activity, int requestCode) {
        if (activity != null) {
            try {
                DevicePolicyManager devicePolicyManager = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
                ComponentName componentName = new ComponentName(activity, DeviceReceiver.class);
                // The system prompt opens only when admin is not yet active, and the result
                // arrives in onActivityResult with requestCode. A null activity does nothing.
                if (devicePolicyManager != null && !devicePolicyManager.isAdminActive(componentName)) {
                    Intent intent = new Intent("android.app.action.ADD_DEVICE_ADMIN");
                    intent.putExtra("android.app.extra.DEVICE_ADMIN", componentName);
                    intent.putExtra("android.app.extra.ADD_EXPLANATION", "This app needs your permission to turn off your screen");
                    // The user's choice comes back to this Activity's onActivityResult with the
                    // given requestCode.
                    activity.startActivityForResult(intent, requestCode);
                }
            } catch (Exception e) {
                Logger.instance.logException("VPM", e);
            }
        }
    }

    public final void bindPowerControl(IBinder binder) {
        try {
            // A null binder leaves powerControl null, so powerOn will treat the service as
            // unbound.
            PowerControl asInterface = PowerControl.PowerControlStub.asInterface(binder);
            powerControl = asInterface;
            if (asInterface != null) {
                // The service's work is started before the flags are sent. The flags come from
                // storage, so the service matches any values saved while it was unbound. If one
                // call throws, the flags after it are not sent; the exception is logged, and
                // powerControl keeps the binder.
                if (!asInterface.isRunning()) {
                    asInterface.start();
                }
                asInterface.setPowerOn(instance.isPowerOnEnabled());
                asInterface.setLockScreen(instance.isLockScreenEnabled());
                asInterface.setStartUp(instance.isStartUpEnabled());
            }
        } catch (Exception e) {
            Logger.instance.logException("VPM", e);
        }
    }

    public final void setBatteryOptimization(boolean enabled) {
        // This is only stored; nothing shown here sends it to the service. The getter below
        // defaults to false.
        PowerStorage.holder.getInstance().put("battery_optimization", enabled);
    }

    public final boolean isBatteryOptimizationEnabled() {
        return PowerStorage.holder.getInstance().get("battery_optimization", false);
    }

    public final void setLockScreenEnabled(boolean enabled) {
        try {
            // Only storage changes here; powerControl is not called. A bound service receives the
            // new value through setLockScreen only at the next bindPowerControl.
            PowerStorage.holder.getInstance().put("lock_screen", enabled);
        } catch (Exception e) {
            Logger.instance.logException("VPM", e);
        }
    }

    public final boolean isLockScreenEnabled() {
        return PowerStorage.holder.getInstance().get("lock_screen", true);
    }

    public final void setStartUpEnabled(boolean enabled) {
        try {
            PowerStorage.holder.getInstance().put("start_up", enabled);
        } catch (Exception e) {
            Logger.instance.logException("VPM", e);
        }
    }

    public final boolean isStartUpEnabled() {
        return PowerStorage.holder.getInstance().get("start_up", true);
    }

    /**
     * A storage failure is logged and gives true, the same value as the default for a missing key.
     */
    public final boolean isPowerOnEnabled() {
        boolean booleanValue;
        try {
            booleanValue = PowerStorage.holder.getInstance().get("power_on", true);
        } catch (Exception e) {
            Logger.instance.logException("VPM", e);
            booleanValue = true;
        }
        return booleanValue;
    }
}
