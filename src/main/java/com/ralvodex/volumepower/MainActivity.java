package com.ralvodex.volumepower;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import app.ads.NoopAdEventListener;
import app.log.Logger;
import app.tabs.TabPagerAdapter;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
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

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        TabPagerAdapter adapter = new TabPagerAdapter(this, supportFragmentManager);
        View view = findViewById(R.id.view_pager);
        ViewPager viewPager = (ViewPager)view;
        viewPager.setAdapter(adapter);
        view = findViewById(R.id.tabs);
        TabLayout tabs= (TabLayout)view;
        tabs.setupWithViewPager(viewPager);
        // Keeps up to two pages on each side of the current one alive, so switching tabs does not
        // recreate them.
        viewPager.setOffscreenPageLimit(2);
        // Locking the screen from the notification needs device admin; the admin notification and
        // the "lanMainActivity" broadcast lead here, so the grant is asked for while it is missing.
        VolumePowerManager.instance.requestAdminPermission(this, 1);
    }
}
