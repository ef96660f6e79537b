package com.velnono.noranuko.mediarescanner;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.velnono.noranuko.mediarescanner.application.MediaReScanApplication;
import com.velnono.noranuko.mediarescanner.util.Config;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the tests: a fresh Config for each test, the launcher's start of MainActivity,
 * and a scan run through the service and its thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected MediaReScanApplication app;
    protected ActivityController<MainActivity> main;

    @Before
    public void resetConfig() throws Exception {
        dropConfig();
        app = (MediaReScanApplication) RuntimeEnvironment.getApplication();
    }

    /** Config keeps a static instance that outlives a test: drop it, as a new process would. */
    private static void dropConfig() throws Exception {
        Field instance = Config.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A new Config read from the same preferences, as the next start of the app has. */
    protected Config reopenConfig() throws Exception {
        dropConfig();
        Config.initialize(app);
        return Config.instance();
    }

    protected MainActivity launchMain() {
        return launchMain(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    protected MainActivity launchMain(Intent intent) {
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return main.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String text(int id) {
        return app.getString(id);
    }

    /** Lays the list out tall enough for every row, and returns it. */
    protected static ListView rows(ListView list) {
        shadowOf(list).populateItems();
        return list;
    }

    /** Taps a row of the list, as a finger on it would. */
    protected static void tapRow(ListView list, int position) {
        rows(list).performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
    }

    protected static String rowText(ListView list, int position) {
        return ((TextView) rows(list).getChildAt(position).findViewById(R.id.list_text)).getText().toString();
    }

    protected static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    protected static File dir(String path) {
        File dir = new File(Environment.getExternalStorageDirectory(), path);
        dir.mkdirs();
        return dir;
    }

    protected static File write(String path, String content) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(content);
        }
        return file;
    }

    protected void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Presses the scan button with the permission granted and starts the service it asks for, as
     * Android would, returning the service's controller.
     */
    protected ServiceController<MediaScanService> pressScan(MainActivity activity) {
        grantStorage();
        activity.findViewById(R.id.rescan_button).performClick();
        Intent command = shadowOf(activity).getNextStartedService();
        return Robolectric.buildService(MediaScanService.class, command).create().startCommand(0, 1);
    }

    /**
     * Lets the main looper deliver the scan's broadcasts until the condition holds or the scan
     * thread has ended (two minutes at most), and returns whether it held.
     */
    protected boolean whileScanning(BooleanSupplier condition) throws InterruptedException {
        MediaScanThread thread = app.getCurrentMediaScanThread();
        long end = System.currentTimeMillis() + 120_000;
        while (thread != null && thread.isAlive() && System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Lets the main looper deliver the scan's broadcasts until the scan thread has ended. */
    protected void awaitScan() throws InterruptedException {
        MediaScanThread thread = app.getCurrentMediaScanThread();
        whileScanning(() -> false);
        assertFalse("scan thread still running", thread != null && thread.isAlive());
        idle();
    }
}
