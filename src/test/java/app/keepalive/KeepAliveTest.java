package app.keepalive;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import androidx.work.Data;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.ralvodex.volumepower.AppHarness;
import com.zentezo.component.push.keepalive.alive.impl.activity.receiver.KLReceiver;
import com.zentezo.component.push.keepalive.alive.impl.common.service.KLService;
import com.zentezo.component.push.keepalive.alive.impl.filelock.receiver.KLReceiver1;
import com.zentezo.component.push.keepalive.alive.impl.filelock.service.DaemonService;
import com.zentezo.component.push.keepalive.alive.impl.filelock.service.PersistentService;
import com.zentezo.component.push.keepalive.alive.impl.jobscheduler.service.ScheduleService;
import com.zentezo.component.push.keepalive.utils.KLUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import app.keepalive.api.KeepAliveSingleton;
import app.keepalive.receiver.ReceiverKeepAlive;
import push.keepalive.activity.pix.SinglePixActivity;
import push.keepalive.limit.KeepLiveLimiter;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {
    @Rule
    public final AppHarness harness = new AppHarness();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppHarness.runStartedServices();
        shadowOf(app).clearBroadcastIntents();
        KeepLiveLimiter.instance.setLimits(62, 0);
    }

    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    private boolean registered(Class<? extends BroadcastReceiver> type) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (type.isInstance(wrapper.getBroadcastReceiver())) {
                return true;
            }
        }
        return false;
    }

    private boolean broadcastTo(Class<?> type) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startKeepLiveStartsEachFlaggedMechanism() throws Exception {
        KeepAliveManager manager = KeepAliveManager.companion.getInstance();
        assertSame(manager, KeepAliveSingleton.Holder.instance);
        manager.startKeepLive(app, 62, 0, 24, 3);
        List<String> started = startedServices();
        assertTrue(started.contains(KLService.class.getName()));
        assertTrue(started.contains(ScheduleService.class.getName()));
        assertTrue(registered(com.zentezo.component.push.keepalive.alive.impl.receiver.receiver.KLReceiver.class));
        assertTrue(broadcastTo(KLReceiver1.class));
        assertFalse("bit 1 is off", registered(KLReceiver.class));
        ShadowLooper.idleMainLooper();
        assertFalse(WorkManager.getInstance(app).getWorkInfosByTag(KLUtils.WeakUpWorker.class.getName()).get().isEmpty());
        startedServices();

        manager.startKeepLive(app, 1, 0, 24, 3);
        assertTrue(registered(KLReceiver.class));
        assertTrue(startedServices().isEmpty());
    }

    @Test
    public void limiterRefusalStopsEachMechanism() throws Exception {
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobs.cancelAll();
        KeepLiveLimiter.instance.setLimits(62, 2 | 4 | 8 | 16);
        assertFalse(KeepLiveLimiter.instance.canKeepLive(app, 16));
        new KLReceiver1().onReceive(app, new Intent());
        new com.zentezo.component.push.keepalive.alive.impl.receiver.receiver.KLReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        Robolectric.buildService(ScheduleService.class).create().startCommand(0, 1);
        new ScheduleService.ScheduleReceiver().onReceive(app, new Intent());
        assertTrue(startedServices().isEmpty());
        assertNull(jobs.getPendingJob(ScheduleService.JOBID));

        DaemonService daemon = Robolectric.buildService(DaemonService.class).create().get();
        daemon.connection.onServiceDisconnected(null);
        assertTrue("no restart while refused", startedServices().isEmpty());
    }

    @Test
    public void jobIsScheduledAndEachRunReschedulesIt() {
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobs.cancelAll();
        Robolectric.buildService(ScheduleService.class).create().startCommand(0, 1);
        assertNotNull(jobs.getPendingJob(ScheduleService.JOBID));

        jobs.cancelAll();
        ScheduleService.MyJobervice job = Robolectric.buildService(ScheduleService.MyJobervice.class).create().get();
        job.onStartJob(null);
        assertTrue(startedServices().contains(ScheduleService.class.getName()));
        assertTrue(broadcastTo(ScheduleService.ScheduleReceiver.class));
        new ScheduleService.ScheduleReceiver().onReceive(app, new Intent("alive.impl.jobscheduler.service.ScheduleReceiver"));
        assertNotNull(jobs.getPendingJob(ScheduleService.JOBID));
    }

    @Test
    public void systemBroadcastStartsKLService() {
        ReceiverKeepAlive.Companion.getInstance().start(app);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        ShadowLooper.idleMainLooper();
        assertTrue(startedServices().contains(KLService.class.getName()));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        ShadowLooper.idleMainLooper();
        assertTrue("package broadcasts carry data", startedServices().contains(KLService.class.getName()));
    }

    @Test
    public void fileLockPairStartsAndRestartsItsPeer() throws Exception {
        new KLReceiver1().onReceive(app, new Intent().putExtra("from", "test"));
        List<String> started = startedServices();
        assertEquals(3, started.size());
        assertTrue(started.contains(KLService.class.getName()));
        assertTrue(started.contains(PersistentService.class.getName()));
        assertTrue(started.contains(DaemonService.class.getName()));

        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PersistentService.class),
                new PersistentService.PersistentBinder());
        DaemonService daemon = Robolectric.buildService(DaemonService.class).create().startCommand(0, 1).get();
        assertTrue("the first start binds the peer", shadowOf(app).getBoundServiceConnections().contains(daemon.connection));
        startedServices();
        int binds = shadowOf(app).getBoundServiceConnections().size();
        daemon.connection.onServiceDisconnected(null);
        assertTrue(startedServices().contains(PersistentService.class.getName()));
        assertEquals("rebound", binds + 1, shadowOf(app).getBoundServiceConnections().size());

        PersistentService persistent = Robolectric.buildService(PersistentService.class).create().startCommand(0, 1).get();
        assertTrue("the first start binds the peer", shadowOf(app).getBoundServiceConnections().contains(persistent.connection));
        IBinder binder = persistent.onBind(new Intent());
        IKeepAliveService remote = new IKeepAliveService.KeepAliveStub.KeepAliveProxy(binder);
        assertEquals(PersistentService.class.getName(), remote.getServiceName());
        remote.basicTypes(1, 2L, true, 3f, 4d, "five");
    }

    @Test
    public void wakeUpByAlarmAndByWorkerReachesKLReceiver1() throws Exception {
        KLUtils.INSTANCE.scheduleWakeUp(app, 60000L, 0);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        boolean set = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            set |= intent.getComponent() != null && KLReceiver1.class.getName().equals(intent.getComponent().getClassName());
        }
        assertTrue(set);

        KLUtils.INSTANCE.scheduleWakeUp(app, 60000L, 3);
        assertFalse(WorkManager.getInstance(app).getWorkInfosByTag(KLUtils.WeakUpWorker.class.getName()).get().isEmpty());
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        new KLUtils.WeakUpWorker(app, parameters).doWork();
        assertTrue(broadcastTo(KLReceiver1.class));
        ShadowLooper.idleMainLooper();
        assertTrue(startedServices().contains(DaemonService.class.getName()));
    }

    @Test
    public void pixelActivityOpensOnScreenOffAndClosesOnUnlock() {
        KeepLiveLimiter.instance.setLimits(1, 0);
        KLReceiver receiver = new KLReceiver();
        receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SinglePixActivity.class.getName(), opened.getComponent().getClassName());
        SinglePixActivity pixel = Robolectric.buildActivity(SinglePixActivity.class, opened).setup().get();
        assertEquals(1, pixel.getWindow().getAttributes().width);

        receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertFalse(pixel.isFinishing());
        receiver.onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        assertTrue(pixel.isFinishing());
    }

    @Test
    public void processHelpersReadTheProcessName() throws Exception {
        Field cache = KLUtils.class.getDeclaredField("processName");
        cache.setAccessible(true);
        try {
            cache.set(null, app.getPackageName() + ":push");
            assertEquals("push", KLUtils.INSTANCE.getProcessTag(app));
            assertFalse(KLUtils.INSTANCE.isMainProcess(app));
            cache.set(null, app.getPackageName());
            assertTrue(KLUtils.INSTANCE.isMainProcess(app));
            assertTrue(KLUtils.INSTANCE.getProcessTag(app).startsWith("Unknown"));
            assertEquals(app.getPackageName(), KLUtils.INSTANCE.getPackageName(app));
            assertFalse(KLUtils.INSTANCE.isTopActivityPackage(app, null));
        } finally {
            cache.set(null, null);
        }
    }
}
