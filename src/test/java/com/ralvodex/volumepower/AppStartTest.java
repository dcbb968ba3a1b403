/*
 * Checks what starting the app leaves in place. The application is MyApp, PowerStorage uses
 * MmkvStorage, and KeepLiveLimiter allows 16 but not 1. The started services include PlayerServer
 * and the PersistentService/DaemonService pair. The launched MainActivity shows a single Settings
 * tab with its four switches and the power switch on. Its first started activity is the
 * device-admin request for DeviceReceiver.
 */
package com.ralvodex.volumepower;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.ralvodex.powerlib.reciver.DeviceReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.power.PowerStorage;
import push.keepalive.limit.KeepLiveLimiter;
import storage.mmkv.MmkvStorage;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule
    public final AppHarness harness = new AppHarness();

    @Test
    public void appStartsThePlayerAndShowsTheSettingsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApp);
        assertTrue(PowerStorage.delegate instanceof MmkvStorage);
        assertTrue(KeepLiveLimiter.instance.canKeepLive(app, 16));
        assertFalse(KeepLiveLimiter.instance.canKeepLive(app, 1));
        List<String> running = new ArrayList<>();
        // Only simple class names are collected, so the checks below match on names rather than
        // classes.
        for (Service service : AppHarness.runStartedServices()) {
            running.add(service.getClass().getSimpleName());
        }
        assertTrue("power_on is on by default, so the player starts", running.contains("PlayerServer"));
        assertTrue("keep-alive starts the file-lock pair", running.containsAll(Arrays.asList("PersistentService", "DaemonService")));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(1, tabs.getTabCount());
        assertEquals("Settings", tabs.getTabAt(0).getText().toString());
        // Only presence is checked for these four; only the power switch's state is asserted here.
        for (int id : new int[] {R.id.switch_open, R.id.switch_boot, R.id.switch_screenOff, R.id.switch_battery}) {
            assertNotNull(activity.findViewById(id));
        }
        assertTrue(((Switch) activity.findViewById(R.id.switch_open)).isChecked());
        assertEquals("Volume power is on", ((TextView) activity.findViewById(R.id.tv_current_enable)).getText().toString());

        // getNextStartedActivity takes the oldest start from the queue, so the admin request must
        // be the first activity MainActivity starts.
        Intent admin = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.app.action.ADD_DEVICE_ADMIN", admin.getAction());
        assertEquals(new ComponentName(app, DeviceReceiver.class), admin.getParcelableExtra("android.app.extra.DEVICE_ADMIN"));
    }
}
