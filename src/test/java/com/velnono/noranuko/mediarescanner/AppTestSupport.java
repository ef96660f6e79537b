package com.velnono.noranuko.mediarescanner;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.velnono.noranuko.mediarescanner.application.MediaReScanApplication;
import com.velnono.noranuko.mediarescanner.util.Config;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;

/**
 * Shared steps of the tests: a fresh Config for each test, the launcher's start of MainActivity,
 * and a scan run through the service and its thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected MediaReScanApplication app;

    @Before
    public void resetConfig() throws Exception {
        Field instance = Config.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = (MediaReScanApplication) RuntimeEnvironment.getApplication();
    }

    protected MainActivity launchMain() {
        return launchMain(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    protected MainActivity launchMain(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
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

    protected void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Starts the service as Android would for the given command, and returns its controller. */
    protected static ServiceController<MediaScanService> startService(Intent command) {
        return Robolectric.buildService(MediaScanService.class, command).create().startCommand(0, 1);
    }

    /** Presses the scan button with the permission granted and starts the service it asks for. */
    protected ServiceController<MediaScanService> pressScan(MainActivity activity) {
        grantStorage();
        activity.findViewById(R.id.rescan_button).performClick();
        return startService(shadowOf(activity).getNextStartedService());
    }

    /** Lets the main looper deliver the scan's broadcasts until the scan thread has ended. */
    protected void awaitScan() throws InterruptedException {
        MediaScanThread thread = app.getCurrentMediaScanThread();
        long end = System.currentTimeMillis() + 120_000;
        while (thread != null && thread.isAlive() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        if (thread != null) {
            thread.join(1);
            assertFalse("scan thread still running", thread.isAlive());
        }
        idle();
    }
}
