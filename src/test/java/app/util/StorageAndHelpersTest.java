/*
 * Robolectric tests that pin down the app's storage and helper classes one at a time. They cover
 * the typed key-value stores and what they keep on disk, the SQLite table, the tagged loggers, and
 * the notification builder with its channels. They also cover the small pair, result and lazy
 * types, a parcelable saved state, the reveal animation listeners, a Binder proxy and a dialog
 * click listener. Each test stands alone, and the AppHarness rule resets the shared static state
 * around every test.
 */
package app.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

import com.google.android.material.circularreveal.CircularRevealWidget;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicInteger;

import app.customtabs.ICustomTabsService;
import com.ralvodex.volumepower.AppHarness;
import app.log.NotificationBuilder;
import app.power.PowerStorage;
import g.Pair;
import g.Result;
import g.SafePublicationLazyImpl;
import g.SynchronizedLazyImpl;
import g.UnsafeLazyImpl;
import power.control.DrawableIds;
import storage.api.Storage;
import storage.mmkv.MmkvStorage;
import storage.sqlite.SqliteHelper;
import ui.fabtransform.CircularRevealOverlayListener;
import ui.fabtransform.FabTransformationHolder;
import ui.fabtransform.RevealEndListener;
import ui.savedstate.ExtendableSavedState;
import unnamed.DismissClickListener;

@RunWith(RobolectricTestRunner.class)
public class StorageAndHelpersTest {
    @Rule
    public final AppHarness harness = new AppHarness();

    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void powerStorageKeepsTypedValuesWithDefaults() {
        // The holder hands out one shared instance, and the identity check pins that it is a
        // singleton.
        PowerStorage storage = PowerStorage.holder.getInstance();
        assertSame(storage, PowerStorage.holder.getInstance());
        // With the delegate cleared, put must not throw and get must fall back to the default, so
        // 7 comes back even right after storing 5. The original delegate is restored before the
        // typed round trips, which need a real backing store.
        Storage delegate = PowerStorage.delegate;
        PowerStorage.delegate = null;
        storage.put("count", 5);
        assertEquals(7, (int) storage.get("count", 7));
        PowerStorage.delegate = delegate;

        // Each supported type goes in under its own key. A double has no typed path, so reading it
        // back yields the caller's default 1.0 rather than the stored 2.0.
        storage.put("count", 5);
        storage.put("time", 9L);
        storage.put("ratio", 0.5f);
        storage.put("on", true);
        storage.put("name", "v");
        storage.put("double", 2.0);
        assertEquals(5, (int) storage.get("count", 0));
        assertEquals(9L, (long) storage.get("time", 0L));
        assertEquals(0.5f, storage.get("ratio", 0f), 0f);
        assertTrue(storage.get("on", false));
        assertEquals("v", storage.get("name", ""));
        assertEquals("unsupported types keep the default", 1.0, storage.get("double", 1.0), 0);
        assertEquals("missing keys give the default", 3, (int) storage.get("missing", 3));

        // A fresh PowerStorage and a separately initialised MmkvStorage both read 5, which shows
        // the value lives in the shared backing store and not in the instance.
        assertEquals(5, (int) new PowerStorage().get("count", 0));
        MmkvStorage reopened = new MmkvStorage();
        reopened.init(application);
        assertEquals(5, (int) reopened.get("count", 0));
        // PowerStorage is expected to throw on a null key, while KeyValueStore below answers a
        // null key with its default.
        try {
            storage.get(null, 0);
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void keyValueStoreRoundTrips() {
        KeyValueStore.INSTANCE.put(application, "k", 4L);
        KeyValueStore.INSTANCE.put(application, "s", "text");
        assertEquals(4L, (long) KeyValueStore.INSTANCE.get(application, "k", 0L));
        assertEquals("text", KeyValueStore.INSTANCE.get(application, "s", ""));
        // A null key is not an error for this store: it returns the default, 6.
        assertEquals(6, (int) KeyValueStore.INSTANCE.get(application, null, 6));
    }

    @Test
    public void sqliteHelperCreatesTheKeyValueTable() {
        // getWritableDatabase runs the helper's table creation, so the insert and query below
        // prove that the key_value table and its power_key and power_value columns exist.
        SQLiteDatabase db = new SqliteHelper(application).getWritableDatabase();
        db.execSQL("INSERT INTO key_value(power_key, power_value) VALUES (?, ?)", new Object[] {"power_on", "true"});
        // try-with-resources closes the cursor even if an assertion fails.
        try (Cursor cursor = db.rawQuery("SELECT power_value FROM key_value WHERE power_key = ?", new String[] {"power_on"})) {
            assertTrue(cursor.moveToFirst());
            assertEquals("true", cursor.getString(0));
        }
        db.close();
    }

    @Test
    public void loggersWriteTagAndMessage() {
        // The shadow log holds output from the whole process, so it is cleared first to keep
        // earlier output from satisfying the checks.
        ShadowLog.clear();
        // Two logger classes are tested: the one in app.log and the Logger of this package. Every
        // tag must come out with the VolumePower: prefix, and only logDebug with a plain object
        // logs at DEBUG; messages, exceptions and throwables given to logDebug log at ERROR.
        app.log.Logger.instance.logMessage("T1", "m1");
        app.log.Logger.instance.logException("T2", new IllegalStateException("boom"));
        Logger.logDebug("T3", (Object) "m3");
        Logger.logDebug("T4", new RuntimeException("m4"));
        assertLogged(Log.ERROR, "VolumePower:T1", "m1");
        assertLogged(Log.ERROR, "VolumePower:T2", "boom");
        assertLogged(Log.DEBUG, "VolumePower:T3", "m3");
        assertLogged(Log.ERROR, "VolumePower:T4", "m4");
        try {
            // A null tag is expected to throw rather than be logged.
            Logger.logWarning(null, (Object) "x");
            fail();
        } catch (NullPointerException expected) {
        }
        assertNotEquals("error", app.log.ProcessName.instance.getProcessName());
    }

    /**
     * Passes when any entry under the tag has the given priority and a message starting with the
     * expected text; startsWith lets the logger append more text after it.
     */
    private static void assertLogged(int type, String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.type == type && item.msg.startsWith(message)) {
                return;
            }
        }
        fail(tag + " " + message + " not logged");
    }

    @Test
    public void notificationBuilderSetsChannelAndFields() {
        // FLAG_IMMUTABLE is passed because recent Android versions require a mutability flag on
        // every PendingIntent.
        PendingIntent intent = PendingIntent.getBroadcast(application, 0, new Intent("x"), PendingIntent.FLAG_IMMUTABLE);
        // Building the notification also creates the default channel, as the next assertion shows.
        // The notification must keep the auto-cancel flag, the given when time of 123, both texts
        // and the exact PendingIntent instance.
        Notification notification = NotificationBuilder.INSTANCE.createBuilder(application, 4, "title", "text", 123L,
                DrawableIds.icon_notification, true, intent).build();
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel("power_channel_default"));
        assertEquals("power_channel_default", notification.getChannelId());
        assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags & Notification.FLAG_AUTO_CANCEL);
        assertEquals(123L, notification.when);
        assertEquals("title", shadowOf(notification).getContentTitle());
        assertEquals("text", shadowOf(notification).getContentText());
        assertSame(intent, notification.contentIntent);

        // A channel made directly through createChannel is expected to have its lights off and no
        // sound.
        NotificationBuilder.INSTANCE.createChannel(manager, "power_channel_player", "player", 4);
        assertFalse(manager.getNotificationChannel("power_channel_player").shouldShowLights());
        assertNull(manager.getNotificationChannel("power_channel_player").getSound());
    }

    @Test
    public void kotlinHelpersBehave() {
        // Pair compares by value, gives the fixed hash 33 for (1, 2) and prints a null component
        // as null.
        assertEquals(new Pair<>("a", 1), new Pair<>("a", 1));
        assertEquals(33, new Pair<>(1, 2).hashCode());
        assertEquals("(a, null)", new Pair<>("a", null).toString());

        // Result.b extracts the throwable from a Failure and gives null for a success made by
        // Result.a, while Result.c reports a failure as true.
        Throwable error = new IllegalStateException();
        Object failure = new Result.Failure(error);
        assertSame(error, Result.b(failure));
        assertTrue(Result.c(failure));
        assertNull(Result.b(Result.a("ok")));

        // Both lazies share one counter. Each runs its initializer once even though getValue is
        // read twice, so the total is 2. Before the first read, toString reports the
        // not-initialized message.
        AtomicInteger runs = new AtomicInteger();
        SafePublicationLazyImpl<Integer> racing = new SafePublicationLazyImpl<>(runs::incrementAndGet);
        UnsafeLazyImpl<Integer> unsafe = new UnsafeLazyImpl<>(runs::incrementAndGet);
        assertEquals("Lazy value not initialized yet.", racing.toString());
        assertEquals(racing.getValue(), racing.getValue());
        assertEquals(unsafe.getValue(), unsafe.getValue());
        assertEquals(2, runs.get());

        AtomicInteger tries = new AtomicInteger();
        // The initializer throws on its first run only, and the first getValue passes that
        // exception on. The failure must not be cached: the second call runs the initializer again
        // and keeps 42, which toString then prints.
        SynchronizedLazyImpl<Integer> locked = new SynchronizedLazyImpl<>(() -> {
            if (tries.incrementAndGet() == 1) {
                throw new IllegalStateException("first try");
            }
            return 42;
        }, null, 2);
        try {
            locked.getValue();
            fail();
        } catch (IllegalStateException expected) {
        }
        assertEquals(42, (int) locked.getValue());
        assertEquals("42", locked.toString());
    }

    @Test
    public void extendableSavedStateSurvivesAParcel() {
        ExtendableSavedState state = new ExtendableSavedState(ExtendableSavedState.EMPTY_STATE);
        Bundle bundle = new Bundle();
        bundle.putInt("n", 3);
        state.states.put("key", bundle);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 before reading, or createFromParcel would start
        // past the written data.
        parcel.setDataPosition(0);
        ExtendableSavedState copy = ExtendableSavedState.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The copy must hold exactly the one bundle entry, with its int 3 intact.
        assertEquals(1, copy.states.size());
        assertEquals(3, copy.states.get("key").getInt("n"));
    }

    @Test
    public void revealListenersSetAndClearTheOverlayAndRadius() {
        FabTransformationHolder view = new FabTransformationHolder(application);
        ColorDrawable overlay = new ColorDrawable();
        // The test passes null for the animator and for the first argument, so the listener must
        // work from the view and the drawable alone. It sets the overlay on start and clears it on
        // end.
        CircularRevealOverlayListener overlayListener = new CircularRevealOverlayListener(null, view, overlay);
        overlayListener.onAnimationStart(null);
        assertSame(overlay, view.getCircularRevealOverlayDrawable());
        overlayListener.onAnimationEnd(null);
        assertNull(view.getCircularRevealOverlayDrawable());

        // The view is laid out to 100 by 100 so the end listener has a size to compute from.
        view.layout(0, 0, 100, 100);
        view.setRevealInfo(new CircularRevealWidget.RevealInfo(50f, 50f, 10f));
        assertEquals(10f, view.getRevealInfo().radius, 0f);
        // On end, the radius opens to reach the farthest corner. From the centre (50, 50) of a 100
        // by 100 view that is hypot(50, 50), about 70.71, well past the starting 10.
        new RevealEndListener(null, view).onAnimationEnd(null);
        assertEquals("fully revealed", Math.hypot(50, 50), view.getRevealInfo().radius, 0.01);
    }

    @Test
    public void customTabsProxySendsItsCodesAndReadsTheReply() throws Exception {
        AtomicInteger lastCode = new AtomicInteger();
        // A local Binder stands in for the remote service. It checks the descriptor, records the
        // transaction code and replies 1 only to code 2 carrying the long 7, otherwise 0.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("android.support.customtabs.ICustomTabsService");
                lastCode.set(code);
                reply.writeNoException();
                reply.writeInt(code == 2 && data.readLong() == 7L ? 1 : 0);
                return true;
            }
        };
        // asInterface returns a Proxy because this Binder has no local interface attached, so
        // every call is marshalled through onTransact.
        ICustomTabsService.Stub.Proxy proxy = (ICustomTabsService.Stub.Proxy) ICustomTabsService.Stub.asInterface(remote);
        // warmup(7) must use code 2 and read the reply 1 back as true. newSession uses code 3 and
        // gets 0, so it returns false.
        assertTrue(proxy.warmup(7L));
        assertEquals(2, lastCode.get());
        assertFalse(proxy.newSession(null));
        assertEquals(3, lastCode.get());
        // A null binder yields null rather than a proxy.
        assertNull(ICustomTabsService.Stub.asInterface(null));
    }

    @Test
    public void dismissClickListenerDismisses() {
        AtomicInteger dismissed = new AtomicInteger();
        // Only dismiss is counted, since cancel does nothing, so the count shows that the
        // listeners dismiss rather than cancel.
        DialogInterface dialog = new DialogInterface() {
            @Override
            public void cancel() {
            }

            @Override
            public void dismiss() {
                dismissed.incrementAndGet();
            }
        };
        // Each shared listener adds one dismissal, whichever button it is given.
        DismissClickListener.dismissPrimary.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        DismissClickListener.dismissSecondary.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, dismissed.get());
        // A listener built with 2 is expected to throw NullPointerException on click instead of
        // dismissing.
        try {
            new DismissClickListener(2).onClick(dialog, 0);
            fail();
        } catch (NullPointerException expected) {
        }
    }
}
