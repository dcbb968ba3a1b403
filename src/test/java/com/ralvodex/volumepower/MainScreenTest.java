/*
 * Drives MainActivity through its switches and dialogs, checking each action against the
 * PowerStorage values and label texts it should produce. open() builds the activity through setup
 * and idles the main looper, so posted work has run before any check. Opening again builds a fresh
 * activity that reads the stored values anew. setUp stores the current time as checkTime so the
 * daily permission dialog stays away, except in the test that sets it back to 0.
 */
package com.ralvodex.volumepower;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ralvodex.powerlib.service.PlayerServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.power.PowerStorage;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public final AppHarness harness = new AppHarness();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests seed and read settings through this instance, under the same keys the activity is
     * expected to use.
     */
    private final PowerStorage storage = PowerStorage.holder.getInstance();

    @Before
    public void setUp() {
        // Today's check has been made, so no permission dialog gets in the way.
        storage.put("checkTime", System.currentTimeMillis());
    }

    private MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is not in the layout.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void powerSwitchStopsAndStartsThePlayer() {
        MainActivity activity = open();
        Switch power = activity.findViewById(R.id.switch_open);
        // Empties the started-service queue, which still holds the starts made at launch, so the
        // later getNextStartedService sees only the start caused by the switch.
        while (shadowOf(app).getNextStartedService() != null) {
        }

        power.setChecked(false);
        // The default given to get is always the opposite of the expected value, so a key that was
        // never written fails the assertion instead of passing by default.
        assertFalse(storage.get("power_on", true));
        assertEquals(new ComponentName(app, PlayerServer.class), shadowOf(app).getNextStoppedService().getComponent());
        assertEquals("Volume power is off", text(activity, R.id.tv_current_enable));

        power.setChecked(true);
        assertTrue(storage.get("power_on", false));
        assertEquals(new ComponentName(app, PlayerServer.class), shadowOf(app).getNextStartedService().getComponent());
        assertEquals("Volume power is on", text(activity, R.id.tv_current_enable));
        // The toast is checked only after turning power on; the next test expects no toast when
        // the switch is merely restored on open.
        assertEquals("Volume power is running", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchesStoreTheirSettingsAndShowThemOnReopen() {
        MainActivity activity = open();
        assertEquals("Volume power is on", text(activity, R.id.tv_current_enable));
        assertNull("restoring the power switch shows no toast", ShadowToast.getLatestToast());
        ((Switch) activity.findViewById(R.id.switch_boot)).setChecked(false);
        ((Switch) activity.findViewById(R.id.switch_screenOff)).setChecked(false);
        assertFalse(storage.get("start_up", true));
        assertFalse(storage.get("lock_screen", true));
        // The battery setting is written directly rather than switched on, because checking the
        // switch by hand opens a confirmation dialog, as the next test shows.
        storage.put("battery_optimization", true);

        // A second activity on the same storage must read all three values back into its switches.
        MainActivity reopened = open();
        assertFalse(((Switch) reopened.findViewById(R.id.switch_boot)).isChecked());
        assertFalse(((Switch) reopened.findViewById(R.id.switch_screenOff)).isChecked());
        assertTrue(((Switch) reopened.findViewById(R.id.switch_battery)).isChecked());
        assertEquals("Battery saving is on", text(reopened, R.id.tv_battery_enable));
        assertNull("a restored battery switch opens no dialog", ShadowDialog.getLatestDialog());
    }

    @Test
    public void batteryDialogOkStoresAndCancelUnchecks() {
        MainActivity activity = open();
        Switch battery = activity.findViewById(R.id.switch_battery);

        // Checking the switch only opens the dialog; battery_optimization is expected to stay
        // unset until the positive button is pressed.
        battery.setChecked(true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button click leaves work queued on the main looper; idling runs it before the
        // storage and label are checked.
        ShadowLooper.idleMainLooper();
        assertTrue(storage.get("battery_optimization", false));
        assertEquals("Battery saving is on", text(activity, R.id.tv_battery_enable));

        // Turning the switch off takes effect at once, with no dialog.
        battery.setChecked(false);
        assertFalse(storage.get("battery_optimization", true));
        assertEquals("Battery saving is off", text(activity, R.id.tv_battery_enable));

        battery.setChecked(true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Pressing the negative button is expected to undo the check, so the switch reads off
        // again and nothing true is stored.
        assertFalse(battery.isChecked());
        assertFalse(storage.get("battery_optimization", true));
    }

    @Test
    public void permissionDialogShowsOnceADayAndOpensNotificationSettings() {
        // Notifications switched off and a checkTime of 0 together make the daily check show its
        // dialog on open.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        storage.put("checkTime", 0L);
        MainActivity activity = open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent;
        // Skips earlier starts, such as the device-admin request, until the notification-settings
        // intent appears. If it never appears, intent becomes null and getAction throws, failing
        // the test.
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (!Settings.ACTION_APP_NOTIFICATION_SETTINGS.equals(intent.getAction()));
        assertEquals(app.getPackageName(), intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // Clears the dialog recorded above, so a null result below can only mean the second open
        // showed no dialog.
        ShadowDialog.reset();
        open();
        assertNull("shown at most once a day", ShadowDialog.getLatestDialog());
    }

    @Test
    public void pageCountsLaunchesAndMakesItsChannel() {
        // The count is compared with its value before opening, so the result does not depend on
        // how many launches came before.
        int before = storage.get("lanCount", 0);
        open();
        assertEquals(before + 1, (int) storage.get("lanCount", 0));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel("volimePowerFrg"));
    }
}
