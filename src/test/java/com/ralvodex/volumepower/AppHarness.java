/*
 * A JUnit rule plus static helpers. The rule's before and after both call reset, and
 * runStartedServices consumes the broadcasts reset captured, so it replays them at most once per
 * test. The service pass ends by connecting PlayerServer's binder to VolumePowerManager's
 * connection, which the tests then read back through powerControl.
 */
package com.ralvodex.volumepower;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ralvodex.powerlib.service.PlayerServer;

import power.control.VolumePowerManager;

/**
 * Does what Android does beside the app under Robolectric: plays any sound for a second, delivers
 * the broadcasts sent before the receivers were registered, runs the services the app started and
 * hands their binders to the app's binds. As a rule it resets around each test, since the next
 * test's app starts before its @Before.
 */
public final class AppHarness extends ExternalResource {
    /**
     * Broadcasts captured by reset and replayed by the next runStartedServices. The list is
     * cleared after replay, so later calls send them no more.
     */
    private static List<Intent> earlyBroadcasts = new ArrayList<>();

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
        // Every MediaPlayer source reports a 1000 ms duration and no preparation delay, so sounds
        // end after one second of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        VolumePowerManager.powerControl = null;
        VolumePowerManager.serviceBound = false;
        // MyApp sends these from attachBaseContext, before Robolectric registers the manifest's
        // receivers, so none was delivered; its onCreate sends none. Android delivers them once
        // the main looper runs.
        earlyBroadcasts = new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents());
    }

    /**
     * Delivers the app's early broadcasts once, then creates and starts every service started so
     * far, registers its binder for the binds whose intent names it and lets binds connect.
     */
    public static List<Service> runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent broadcast : earlyBroadcasts) {
            app.sendBroadcast(broadcast);
        }
        earlyBroadcasts.clear();
        // Idling lets the receivers of those broadcasts run, and any services they start are
        // queued before the drain below.
        ShadowLooper.idleMainLooper();
        Map<ComponentName, Service> services = new LinkedHashMap<>();
        List<ServiceController<? extends Service>> created = new ArrayList<>();
        // Passes repeat until one creates no new service, since a command that runs may start
        // further services.
        do {
            created.clear();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                // Android creates a service once, however often it is started.
                if (services.containsKey(intent.getComponent())) {
                    continue;
                }
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
                // Registers this service's binder so that a bindService naming the same intent
                // receives it.
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), controller.get().onBind(intent));
                services.put(intent.getComponent(), controller.get());
                created.add(controller);
            }
            // Commands run once all the services they may bind exist, so peers bind each other.
            for (ServiceController<? extends Service> controller : created) {
                Service service = controller.startCommand(0, 1).get();
                if (service instanceof PlayerServer) {
                    // The app bound before the service ran: connect that bind as Android would.
                    VolumePowerManager.serviceConnection.onServiceConnected(new ComponentName(app, PlayerServer.class), service.onBind(null));
                }
            }
        } while (!created.isEmpty());
        ShadowLooper.idleMainLooper();
        // LinkedHashMap keeps start order, so index 0 is the first service started.
        return new ArrayList<>(services.values());
    }
}
