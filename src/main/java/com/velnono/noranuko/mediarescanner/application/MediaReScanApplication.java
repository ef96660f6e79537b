/*
 * Application object holding state shared across the app's components: one progress record for the
 * media scan and at most one MediaScanThread. mediaScanNewThread creates a thread only when the
 * slot is empty and returns null otherwise, and closeMediaScanThread empties the slot so a later
 * call can create another. The slot is read and written only inside blocks synchronized on this
 * object.
 */
package com.velnono.noranuko.mediarescanner.application;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.velnono.noranuko.mediarescanner.MediaScanThread;
import com.velnono.noranuko.mediarescanner.util.Config;

/**
 * メディアスキャンアプリケーションクラス
 *
 */
public class MediaReScanApplication
        extends Application {

    /**
     * Plain progress record with public fields and no locking of its own; currentProcess starts at
     * NONE.
     */
    public static class MediaScanProgress {

        public boolean isRunning;
        public String lastProcessedPath;
        public int position;
        public int sizeTotal;
        public String message;

        public Progress currentProcess;

        public enum Progress {
            NONE,
            SCAN_MEDIASTORAGE,
            SCAN_NEWFILES,
            UPDATE_MEDIASTORAGE,
        }

        public MediaScanProgress() {
            currentProcess = Progress.NONE;
        }
    }

    public final MediaScanProgress PROGRESS = new MediaScanProgress();
    private MediaScanThread mediaScanThread = null;
    public static boolean INCORRECT_AD_UNIT_ID;
    /**
     * Reads FLAG_DEBUGGABLE from this package's ApplicationInfo and returns false if the package
     * lookup fails.
     */
    public boolean isDebuggable() {
        PackageManager pm = getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return (0 != (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }
    public MediaScanThread getCurrentMediaScanThread() {
        synchronized (this) {
            return this.mediaScanThread;
        }
    }

    public void closeMediaScanThread() {
        synchronized (this) {
            this.mediaScanThread = null;
        }
    }

    public MediaScanThread mediaScanNewThread() {
        synchronized (this) {
            if (this.mediaScanThread == null) {
                // Full-scan mode is read from Config when the thread is created, so
                // Config.initialize must already have run. start is not called on the thread here.
                this.mediaScanThread = new MediaScanThread(this, Config.instance().isFullScanMode());
                return this.mediaScanThread;
            } else {
                return null;
            }
        }
    }
}
