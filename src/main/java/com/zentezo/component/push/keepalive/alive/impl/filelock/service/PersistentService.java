package com.zentezo.component.push.keepalive.alive.impl.filelock.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import app.keepalive.IKeepAliveService;
import push.keepalive.limit.KeepLiveLimiter;
import app.util.Logger;

/**
 * Mirror of DaemonService: each side restarts and rebinds the other when its connection to it
 * drops.
 */
public final class PersistentService extends Service {

    /**
     * Companion
     */
    public static final class Companion {

    }


    /**
     * Persistent
     */
    public static final class PersistentBinder extends IKeepAliveService.KeepAliveStub {

        /**
         * Reports this class name to the peer, which only logs it.
         */
        @Override
        public String getServiceName() {
            return PersistentService.class.getName();
        }

        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble,
                String aString) {
        }
    }


    public static final String TAG = "lock->PerService";

    public static final Companion Companion = new Companion();

    public PersistentBinder mBinder;

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only logs the peer's name. A RemoteException is printed, and the connection remains
            // registered.
            IKeepAliveService keepAliveService = IKeepAliveService.KeepAliveStub.asInterface(service);
            try {
                Logger.logDebug(TAG, "connected with " + keepAliveService.getServiceName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Uses flag 16 like DaemonService and KLReceiver1, so one limiter decision halts both
            // sides.
            if (!KeepLiveLimiter.instance.canKeepLive(PersistentService.this, 16)) {
                Logger.logWarning(TAG, "Is Stop");
                return;
            }
            try {
                Logger.logWarning(TAG, "onServiceDisconnected: 链接断开，重新启动 DaemonService");
                // DaemonService is started before binding, so it survives as a started service
                // after this binding ends.
                PersistentService.this.startService(
                        new Intent(PersistentService.this, DaemonService.class));
                // Rebinding with this same connection means the next disconnect repeats the
                // restart.
                PersistentService.this.bindService(
                        new Intent(PersistentService.this, DaemonService.class), this,
                        Context.BIND_IMPORTANT);
            } catch (Exception e) {
                Logger.logWarning(TAG, e);
            }
        }
    };

    /**
     * 双向绑定
     */
    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is made on every bind, overwriting mBinder.
        mBinder = new PersistentBinder();
        return mBinder;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logDebug(TAG, "onStartCommand: PersistentService 启动");
        // The first bind; the connection restarts and rebinds the peer whenever the link drops.
        bindService(new Intent(this, DaemonService.class), connection, Context.BIND_IMPORTANT);
        // START_STICKY lets the system recreate the service after it is killed.
        return START_STICKY;
    }
}
