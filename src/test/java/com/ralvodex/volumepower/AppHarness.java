package com.ralvodex.volumepower;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ralvodex.powerlib.service.PlayerServer;

import power.control.VolumePowerManager;

/**
 * Does what Android does beside the app under Robolectric: plays any sound for a second, runs the
 * services the app started and hands their binders to the app's binds. As a rule it resets around
 * each test, since the next test's app starts before its @Before.
 */
public final class AppHarness extends ExternalResource {
    @Override
    protected void before() {
        reset();
    }

    @Override
    protected void after() {
        reset();
    }

    /** Called before the test runs: the static connection state of an earlier test is dropped. */
    public static void reset() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        VolumePowerManager.powerControl = null;
        VolumePowerManager.serviceBound = false;
    }

    /** Creates and starts every service started so far, registers its binder and lets binds connect. */
    public static List<Service> runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<ComponentName, Service> services = new LinkedHashMap<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Android creates a service once, however often it is started.
            if (services.containsKey(intent.getComponent())) {
                continue;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
            shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
            services.put(intent.getComponent(), service);
            if (service instanceof PlayerServer) {
                // The app bound before the service ran: connect that bind as Android would.
                VolumePowerManager.serviceConnection.onServiceConnected(intent.getComponent(), service.onBind(intent));
            }
        }
        ShadowLooper.idleMainLooper();
        return new ArrayList<>(services.values());
    }
}
