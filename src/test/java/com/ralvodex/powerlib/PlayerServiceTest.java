/*
 * Robolectric tests for the power feature. They cover turning power on through VolumePowerManager,
 * the foreground PlayerServer and its notification, and the VolumePlayer behind its binder with
 * its screen-off alarm and watchdog. They also cover MsgReceiver, which turns broadcasts into
 * service starts or a MainActivity launch. The DevicePolicyManager shadow is replaced so lockNow
 * fails without an active admin, as on a device. Services the app starts run through
 * AppHarness.runStartedServices, once in setUp for the app's own launch and again after powerOn.
 * Several tests first clear VolumePowerManager's static powerControl and serviceBound, so powerOn
 * starts from a disconnected state.
 */
package com.ralvodex.powerlib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Parcel;
import android.os.PowerManager;

import com.ralvodex.powerlib.reciver.DeviceReceiver;
import com.ralvodex.powerlib.reciver.MsgReceiver;
import com.ralvodex.powerlib.service.PlayerServer;
import com.ralvodex.volumepower.AppHarness;
import com.ralvodex.volumepower.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.power.PowerStorage;
import app.power2.VolumePlayer;
import power.control.MiscIds;
import power.control.PowerControl;
import power.control.VolumePowerManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerServiceTest.AdminCheckingPolicyManager.class)
public class PlayerServiceTest {
    @Rule
    public final AppHarness harness = new AppHarness();

    /** As on a device, lockNow throws unless the app is an active device admin. */
    @Implements(DevicePolicyManager.class)
    public static class AdminCheckingPolicyManager extends ShadowDevicePolicyManager {
        @Implementation
        @Override
        protected void lockNow() {
            // A null and an empty admin list both count as no admin, so lockNow fails as it does
            // for an app without device-admin rights.
            if (getActiveAdmins() == null || getActiveAdmins().isEmpty()) {
                throw new SecurityException("No active admin");
            }
            super.lockNow();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shared storage singleton; values put here are what the player and the service read.
     */
    private final PowerStorage storage = PowerStorage.holder.getInstance();

    @Before
    public void setUp() throws Exception {
        // Runs the services started while the app launched and delivers its early broadcasts, so
        // each test begins with them settled.
        AppHarness.runStartedServices();
    }

    /**
     * Simulates a notification tap: PlayerServer is built fresh with command 18 in
     * action_service_key and run through one startCommand.
     */
    private PlayerServer tap() {
        Intent intent = new Intent(app, PlayerServer.class).putExtra("action_service_key", 18);
        return Robolectric.buildService(PlayerServer.class, intent).create().startCommand(0, 1).get();
    }

    private static void setScreenOn(Context context, boolean on) {
        ShadowPowerManager power = shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE));
        power.setIsScreenOn(on);
    }

    @Test
    public void powerOnRunsThePlayerInTheForegroundAndPushesTheSettings() throws Exception {
        // Both flags are set off beforehand so the test can see them pushed into the player as
        // false.
        storage.put("lock_screen", false);
        storage.put("start_up", false);
        VolumePowerManager.powerControl = null;
        VolumePowerManager.serviceBound = false;
        // Every MediaPlayer made from here on is collected, so the sound resource the player loads
        // can be checked.
        List<ShadowMediaPlayer> created = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> created.add(shadow));
        VolumePowerManager.instance.powerOn(app);
        // powerOn only records a start and a bind. Running the started services creates
        // PlayerServer, which is the first service started here.
        PlayerServer server = (PlayerServer) AppHarness.runStartedServices().get(0);

        Notification notification = shadowOf(server).getLastForegroundNotification();
        assertEquals("Volume power is running", shadowOf(notification).getContentText());
        // The ids that the code holds as numbers name the app's own icon and sound.
        assertEquals("com.ralvodex.volumepower:drawable/icon_notification", app.getResources().getResourceName(notification.icon));
        assertEquals("com.ralvodex.volumepower:raw/empty2", app.getResources().getResourceName(created.get(0).getSourceResId()));
        VolumePlayer player = (VolumePlayer) VolumePowerManager.powerControl;
        // The binder PlayerServer returns and the control VolumePowerManager received through the
        // connection must be the same VolumePlayer.
        assertSame(server.onBind(null), player);
        assertTrue(player.isPlaying());
        assertTrue(player.powerOn);
        assertFalse(player.startUpEnabled);
        assertFalse(player.lockScreenEnabled);
        assertTrue(hasScreenCheck());

        // Destroying the server must stop playback and cancel the screen-off alarm.
        server.onDestroy();
        assertFalse(player.isPlaying());
        assertFalse(hasScreenCheck());
    }

    @Test
    public void aRefusedStartOrBindLetsTheNextPowerOnTryAgain() {
        VolumePowerManager.powerControl = null;
        VolumePowerManager.serviceBound = false;
        // This context throws from startForegroundService, as Android does for a background app,
        // so the first powerOn cannot start the service.
        Context refusing = new ContextWrapper(app) {
            @Override
            public ComponentName startForegroundService(Intent service) {
                throw new IllegalStateException("app is in background");
            }
        };
        VolumePowerManager.instance.powerOn(refusing);
        // Binding is refused next. The following powerOn must still record a start, and a third
        // powerOn must record another, so neither refusal may leave the manager believing it is
        // connected.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, PlayerServer.class));
        VolumePowerManager.instance.powerOn(app);
        assertEquals(PlayerServer.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        VolumePowerManager.instance.powerOn(app);
        assertNotNull("the refused bind is tried again", shadowOf(app).getNextStartedService());
    }

    @Test
    public void notificationTapLocksTheScreenOnlyForADeviceAdmin() {
        DevicePolicyManager policy = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);

        // With no active admin, the shadow's lockNow throws, so the tap must not lock and opens
        // MainActivity instead. The main looper is idled so posted work runs before the checks.
        tap();
        ShadowLooper.idleMainLooper();
        assertFalse(keyguard.isKeyguardLocked());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("the admin path leads to MainActivity", new ComponentName(app, MainActivity.class), next.getComponent());

        // Once DeviceReceiver is an active admin, the same tap locks the keyguard.
        shadowOf(policy).setActiveAdmin(new ComponentName(app, DeviceReceiver.class));
        tap();
        assertTrue(keyguard.isKeyguardLocked());

        // The keyguard is unlocked first, so a lock caused by the next tap would show.
        shadowOf(keyguard).setKeyguardLocked(false);
        storage.put("lock_screen", false);
        tap();
        assertFalse("lock-screen off: the tap does nothing", keyguard.isKeyguardLocked());
    }

    @Test
    public void proxyCallsReachThePlayerOverParcels() throws Exception {
        VolumePlayer player = new VolumePlayer(app, MiscIds.empty2);
        // The proxy marshals each call into a Parcel and sends it through the player's transact,
        // so the setters are exercised across the binder path.
        PowerControl proxy = new PowerControl.PowerControlStub.PowerControlProxy(player);
        proxy.setPowerOn(false);
        proxy.setStartUp(false);
        proxy.setLockScreen(false);
        assertFalse(player.powerOn);
        assertFalse(player.startUpEnabled);
        assertFalse(player.lockScreenEnabled);
        // Turning power back on must not touch the start-up flag that was set off above.
        proxy.setPowerOn(true);
        assertTrue(player.powerOn);
        assertFalse("setPowerOn leaves start-up alone", player.startUpEnabled);

        // With the screen off and nothing started yet, isRunning reports false; start then makes
        // the player play.
        setScreenOn(app, false);
        assertFalse(proxy.isRunning());
        proxy.start();
        assertTrue(player.isPlaying());

        // Code 12 reloads start-up from storage; code 4 wakes a dark screen.
        storage.put("start_up", true);
        assertEquals(1, transact(player, 12));
        assertTrue(player.startUpEnabled);
        transact(player, 4);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /**
     * Sends a raw transaction with the interface token the player checks, and rethrows any
     * exception written into the reply. It returns the int result, or -1 when the reply holds
     * nothing after the exception header.
     */
    private static int transact(VolumePlayer player, int code) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.ralvodex.powerlib.PowerAidlInterface");
        player.transact(code, data, reply, 0);
        reply.readException();
        int result = reply.dataAvail() > 0 ? reply.readInt() : -1;
        data.recycle();
        reply.recycle();
        return result;
    }

    @Test
    public void screenCheckIsScheduledWhilePowerIsOnAndCancelled() {
        VolumePlayer player = new VolumePlayer(app, MiscIds.empty2);
        // Clears the running server's check, which uses the same PendingIntent.
        player.startCheckScreenOff();
        player.cancelScreenCheck();
        // With power_on false, startCheckScreenOff must schedule nothing. With it true, one alarm
        // is set whose intent has action_check_screen_off_key, and it stays until
        // cancelScreenCheck removes it.
        storage.put("power_on", false);
        player.startCheckScreenOff();
        assertFalse(hasScreenCheck());

        storage.put("power_on", true);
        player.startCheckScreenOff();
        assertTrue(hasScreenCheck());
        player.cancelScreenCheck();
        assertFalse(hasScreenCheck());
    }

    /**
     * Finds the screen-off check among all scheduled alarms by the action of the intent saved in
     * each alarm's PendingIntent.
     */
    private boolean hasScreenCheck() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if ("action_check_screen_off_key".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void watchdogPausesForBatteryAndReportsEveryTenthRestart() {
        // With battery_optimization on, the test expects the watchdog, ticking every 3 seconds of
        // main-looper time, to pause a playing player and restart it on the next tick.
        storage.put("battery_optimization", true);
        VolumePlayer player = new VolumePlayer(app, MiscIds.empty2);
        List<ShadowMediaPlayer> created = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> created.add(shadow));
        player.start();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse("paused on a battery-saving tick", player.isPlaying());
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue("restarted on the next tick", player.isPlaying());
        // Eighteen more ticks bring the count to 20, by which point an action_time broadcast must
        // have been sent.
        for (int i = 0; i < 18; i++) {
            ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        }
        boolean reported = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            reported |= "action_time".equals(sent.getAction());
        }
        assertTrue(reported);

        // Tick 21 pauses the player again, just as tick 1 did.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(player.isPlaying());
        // Stopping a paused player must still release it, leaving the first MediaPlayer in the END
        // state.
        player.stopPlayback();
        assertEquals("a paused player is released", ShadowMediaPlayer.State.END, created.get(0).getState());
    }

    @Test
    public void watchdogMakesAPlayerWhoseStartThrowsAnew() {
        VolumePlayer player = new VolumePlayer(app, MiscIds.empty2);
        List<ShadowMediaPlayer> created = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> created.add(shadow));
        // A 60 second sound keeps the first player from ending on its own during the tick.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        player.start();
        // Its start() now throws IllegalStateException, as a device's player does in its error state.
        created.get(0).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        created.get(0).setState(ShadowMediaPlayer.State.END);
        // On the next tick the watchdog meets the failing start and must build a second
        // MediaPlayer that plays.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(2, created.size());
        assertTrue(player.isPlaying());
        player.stopPlayback();
    }

    @Test
    public void msgReceiverHandlesEachBroadcast() {
        MsgReceiver receiver = new MsgReceiver();
        // A screen-off check broadcast must be forwarded as a PlayerServer start carrying the same
        // command 19.
        receiver.onReceive(app, new Intent("action_check_screen_off_key").putExtra("action_service_key", 19));
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(PlayerServer.class.getName(), check.getComponent().getClassName());
        assertEquals(19, check.getIntExtra("action_service_key", 0));

        // The action_service_key broadcast opens MainActivity instead of starting the service.
        receiver.onReceive(app, new Intent("action_service_key").putExtra("action_service_key", 19));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With no connection recorded, action_time must start PlayerServer again.
        VolumePowerManager.powerControl = null;
        VolumePowerManager.serviceBound = false;
        receiver.onReceive(app, new Intent("action_time"));
        assertEquals(PlayerServer.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void screenCheckCommandRestartsPlaybackWhileTheScreenIsOff() {
        // The service is created but not started, so only the later onStartCommand with command 19
        // drives playback.
        PlayerServer server = Robolectric.buildService(PlayerServer.class).create().get();
        VolumePlayer player = (VolumePlayer) server.onBind(null);
        player.stopPlayback();
        // With playback stopped and the screen off, the screen-check command must restart the
        // player.
        setScreenOn(app, false);
        server.onStartCommand(new Intent().putExtra("action_service_key", 19), 0, 2);
        assertTrue(player.isPlaying());
    }
}
