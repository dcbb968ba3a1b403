package com.ralvodex.volumepower;

import android.content.Context;

import app.keepalive.KeepAliveManager;
import app.power.PowerStorage;
import com.zentezo.component.push.keepalive.utils.KLUtils;
import com.tencent.mmkv.MMKV;

import e.o.a;
import e.o.b;

import power.control.VolumePowerManager;

public final class MyApp extends b  {
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // This runs before onCreate, so MMKV and PowerStorage are set up before keep-alive starts
        // and VolumePowerManager initializes.
        a.b(base);
        MMKV.initialize(base);
        PowerStorage.holder.getInstance().init(base);
        KeepAliveManager.companion.getInstance().startKeepLive(base, 62, 0, 24, 3);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // VolumePowerManager is initialized only when this check passes.
        if(KLUtils.b_3.d(this)){
            VolumePowerManager.instance.initialize(this);
        }
    }
}
