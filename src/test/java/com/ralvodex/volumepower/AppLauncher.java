/*
 * Runs the app once under Robolectric with native graphics and prints what it finds instead of
 * asserting anything. It reports each started service and its foreground notification, then the
 * visible text and switch states of MainActivity's view tree, the latest toast and the next
 * started activity. It then saves a PNG of the decor view and prints the app's log lines.
 * AppHarness.reset() is called before anything else, and the main looper is idled after setup so
 * work the activity posted has run before the screen is read.
 */
package com.ralvodex.volumepower;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command: starts the app as Android does (MyApp, then the launcher
 * MainActivity) and prints what a person would see, saves target/screen.png and prints the log.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        AppHarness.reset();
        for (Service service : AppHarness.runStartedServices()) {
            System.out.println("service running: " + service.getClass().getName());
            // A service that never went into the foreground has no notification, so this is null
            // and the line is skipped.
            android.app.Notification notification = shadowOf(service).getLastForegroundNotification();
            if (notification != null) {
                System.out.println("  foreground notification: " + shadowOf(notification).getContentTitle()
                        + " / " + shadowOf(notification).getContentText());
            }
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setup alone leaves posted messages queued; idling here runs them so the tree, toast and
        // started activity reflect them.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("== Screen ==");
        print(root);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("activity opened next: " + shadowOf(activity).getNextStartedActivity());
        try {
            // The size comes from the laid-out decor view; a width or height of zero makes
            // createBitmap throw IllegalArgumentException, which the catch below turns into a "no
            // screenshot" line.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            // The target folder must already exist; otherwise FileOutputStream throws
            // FileNotFoundException, an IOException that the catch below does not take, so start()
            // fails.
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getAbsolutePath());
        } catch (RuntimeException | LinkageError e) {
            System.out.println("no screenshot: " + e);
        }
        System.out.println("== Log ==");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Keeps every line whose tag starts with VolumePower, plus lines from any tag logged
            // at WARN or above.
            if (item.tag.startsWith("VolumePower") || item.type >= android.util.Log.WARN) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
    }

    /**
     * Walks the tree depth first in child order; returning early for a view that is not VISIBLE
     * also skips all of its children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // CompoundButton is tested before TextView because it extends TextView; in the other order
        // a switch would print only its label, without the [x] or [ ] box.
        if (view instanceof CompoundButton) {
            CompoundButton button = (CompoundButton) view;
            System.out.println("[" + (button.isChecked() ? "x" : " ") + "] " + button.getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
