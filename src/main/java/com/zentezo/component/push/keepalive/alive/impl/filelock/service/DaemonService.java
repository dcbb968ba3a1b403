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
 * 双进程守护：通过 AIDL 机制进行进程唤醒，A 进程 监听 B 进程存活，B 进程 监听 A 进程存活
 */
public final class DaemonService extends Service {

    /**
     * Companion
     */
    public static final class Companion {

    }

    /**
     * Binder handed to the peer process; getServiceName reports this class name, which the peer
     * only logs on connect.
     */
    public static final class DaemonBinder extends IKeepAliveService.KeepAliveStub {

        @Override
        public String getServiceName() {
            return DaemonService.class.getName();
        }

        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble,
                               String aString) {
        }
    }


    public static final String TAG = "lock->DaemonService";

    public static final Companion Companion = new Companion();

    public DaemonBinder mBinder;


    /**
     * other Process Contect
     */
    public final ServiceConnection connection = new ServiceConnection() {

        // Only logs the peer's name. A RemoteException here is printed, and the connection stays
        // registered.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            IKeepAliveService keepAliveService = IKeepAliveService.KeepAliveStub.asInterface(service);
            try {
                Logger.logDebug(TAG, "connected with " + keepAliveService.getServiceName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Flag 16 matches PersistentService and KLReceiver1, so a refusal here also stops the
            // restart loop on this side.
            if (!KeepLiveLimiter.instance.canKeepLive(DaemonService.this, 16)) {
                Logger.logWarning(TAG, "Is Stop");
                return;
            }
            try {
                Logger.logWarning(TAG, "onServiceDisconnected: 链接断开，重新启动 PersistentService");
                // PersistentService is started before it is bound, so it keeps running as a
                // started service once this binding drops.
                DaemonService.this.startService(
                        new Intent(DaemonService.this, PersistentService.class));
                // The same connection object is reused, so every later disconnect runs this
                // restart and rebind again.
                DaemonService.this.bindService(
                        new Intent(DaemonService.this, PersistentService.class), this,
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
        // Each bind creates a new binder and replaces mBinder.
        mBinder = new DaemonBinder();
        return mBinder;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logDebug(TAG, "onStartCommand: DaemonService 启动");
        // The first bind; the connection restarts and rebinds the peer whenever the link drops.
        bindService(new Intent(this, PersistentService.class), connection, Context.BIND_IMPORTANT);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }


}
