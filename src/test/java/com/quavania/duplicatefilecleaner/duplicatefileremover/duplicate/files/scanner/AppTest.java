/*
 * Base for Robolectric tests that run the real app from HomeScreen. Each test starts home with
 * startHome, moves to later screens with startNext, and acts through tap and touch. These advance
 * the paused main looper and then drain it, so posted work and AsyncTask results land before the
 * next assertion. Small helpers read dialogs, text and the app's preferences, and write files
 * under external storage.
 */
package com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner.helper.AppPreferences;
import com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner.helper.AppState;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Starts the app from its launcher activity and drives it the way a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<HomeScreen> controller;
    protected HomeScreen home;

    @Before
    public void runTasksInPlace() {
        // AsyncTask work runs when started; its results arrive on the next idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The flag is static, so it is reset here to keep one test's scan or deletion from
        // reaching the next.
        AppState.refreshHome = false;
    }

    protected HomeScreen startHome(boolean storageGranted) {
        // Granted before the activity is built, so HomeScreen sees the permissions in onCreate.
        if (storageGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        controller = Robolectric.buildActivity(HomeScreen.class).setup();
        home = controller.get();
        // Runs anything posted during setup before the test looks at the screen.
        idle();
        return home;
    }

    /**
     * Starts the activity that the given one asked for last.
     */
    protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test when the started activity is not of the expected class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the recorded intent so the new screen receives its extras.
        T next = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return next;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A tap more than a second after the previous one.
     */
    protected static void tap(View view) {
        // Two seconds pass on the main looper clock, more than the one-second tap guard, and tasks
        // that fall due run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        view.performClick();
        idle();
    }

    /**
     * A finger on the view, then its click, as a user's tap delivers them.
     */
    protected static void touch(View view) {
        // A down event at (0, 0) comes before the click, for views that react to touch.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        tap(view);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static AppPreferences preferences() {
        // Uses the same application context as the app code, so this returns the instance the
        // screens use.
        return AppPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    protected static File writeFile(String path, String content) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Parent folders are created so that nested paths such as dir/sub/a.txt work. The content
        // is written as UTF-8, so its length in bytes is the size the duplicate scan groups by.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }
}
