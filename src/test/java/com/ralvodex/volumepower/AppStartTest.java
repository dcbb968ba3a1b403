package com.ralvodex.volumepower;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.google.android.material.tabs.TabLayout;
import com.ralvodex.powerlib.service.PlayerServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsAndShowsTheSettingsPage() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApp);
        Intent started = shadowOf(app).getNextStartedService();
        System.out.println("started: " + started);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("Settings", tabs.getTabAt(0).getText().toString());
        Switch open = activity.findViewById(R.id.switch_open);
        assertNotNull(open);
        System.out.println("open=" + open.isChecked() + " " + ((TextView) activity.findViewById(R.id.tv_current_enable)).getText());
    }
}
