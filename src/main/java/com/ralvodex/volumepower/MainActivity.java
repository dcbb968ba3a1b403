package com.ralvodex.volumepower;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import app.ads.NoopAdEventListener;
import app.log.Logger;
import app.tabs.TabPagerAdapter;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.MobileAds;
import power.control.VolumePowerManager;

public final class MainActivity extends AppCompatActivity  {
    public AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Ad setup failures are logged and ignored, so the tabs below are still built even if ad
        // loading throws.
        try {
            MobileAds.initialize(this, NoopAdEventListener.INSTANCE);
            adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            // The layout may lack an adView; then no ad is requested.
            if (adView != null) {
                adView.loadAd(adRequest);
            }
        } catch (Exception e) {
            Logger.instance.logException("MainActivity", e);
        }

        TabPagerAdapter adapter = new TabPagerAdapter(this, getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        // Keeps up to two pages on each side of the current one alive, so switching tabs does not
        // recreate them.
        viewPager.setOffscreenPageLimit(2);
        // Locking the screen from the notification needs device admin; the admin notification and
        // the "lanMainActivity" broadcast lead here, so the grant is asked for while it is missing.
        VolumePowerManager.instance.requestAdminPermission(this, 1);
    }
}
