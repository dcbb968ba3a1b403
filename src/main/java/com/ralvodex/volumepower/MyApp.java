package com.ralvodex.volumepower;

import android.content.Context;

import app.keepalive.KeepAliveManager;
import app.power.PowerStorage;
import com.zentezo.component.push.keepalive.utils.KLUtils;
import com.tencent.mmkv.MMKV;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import power.control.VolumePowerManager;

public final class MyApp extends MultiDexApplication  {
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // This runs before onCreate, so MMKV and PowerStorage are set up before keep-alive starts
        // and VolumePowerManager initializes.
        MultiDex.install(base);
        MMKV.initialize(base);
        PowerStorage.holder.getInstance().init(base);
        KeepAliveManager.companion.getInstance().startKeepLive(base, 62, 0, 24, 3);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // VolumePowerManager is initialized only when this check passes.
        if(KLUtils.INSTANCE.isMainProcess(this)){
            VolumePowerManager.instance.initialize(this);
        }
    }
}
