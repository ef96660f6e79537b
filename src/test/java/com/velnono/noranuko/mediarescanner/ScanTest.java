/*
 * Runs scans from the button press to the end of the scan thread and checks what reaches the media
 * scanner, the screen and the notifications. MediaStoreProvider feeds the index rows that the scan
 * compares against the files on disk. AppTestSupport.pressScan starts the service, and awaitScan
 * drains its broadcasts. The advanced-mode cases load entries into Config first and then launch
 * the main screen, so the scan reads those entries.
 */
package com.velnono.noranuko.mediarescanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import com.velnono.noranuko.mediarescanner.util.Config;
import com.velnono.noranuko.mediarescanner.util.Config.MediaDirectoryInfo;
import com.velnono.noranuko.mediarescanner.util.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScanTest extends AppTestSupport {

    /** The device's MediaStore, as far as the scan asks it: rows of the files table. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Shared by every instance and every test because it is static. The scan helper clears it
         * before filling it.
         */
        static final List<Object[]> FILES = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the external files table is served. Any other URI gets a null cursor.
            if (!uri.equals(MediaStore.Files.getContentUri("external"))) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            // Arrays.copyOf pads short rows with null and cuts long ones, so each row has exactly
            // as many cells as the projection.
            for (Object[] row : FILES) {
                // Rows hold _id, _data and _size, the order in which the scan asks for them.
                cursor.addRow(Arrays.copyOf(row, projection.length));
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Fills the index with two rows. One is for a file that is never written. The other has a
     * stored size of 99, while the file on disk holds 5 bytes. Both must be handed to the scanner.
     */
    private void scanWithGoneAndChangedRows(boolean reduceMemoryUsage) throws Exception {
        String gone = new File(Environment.getExternalStorageDirectory(), "gone.jpg").getPath();
        String changed = write("changed.txt", "12345").getPath();
        MediaStoreProvider.FILES.clear();
        MediaStoreProvider.FILES.add(new Object[]{1, gone, "10"});
        MediaStoreProvider.FILES.add(new Object[]{2, changed, "99"});
        // Registering under the MediaStore authority makes the scan's queries reach
        // MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);

        MainActivity activity = launchMain();
        // The scan runs with full scan mode on.
        Config.instance().setFullScanMode(true);
        if (reduceMemoryUsage) {
            activity.findViewById(R.id.reduce_memory_useage).performClick();
        }
        pressScan(activity);
        awaitScan();
        assertTrue(scanned().toString(), scanned().contains(gone));
        assertTrue(scanned().toString(), scanned().contains(changed));
    }

    @Test
    public void reduceMemoryModeRescansGoneAndChangedIndexEntries() throws Exception {
        scanWithGoneAndChangedRows(true);
    }

    @Test
    public void normalModeRescansGoneAndChangedIndexEntriesInTheFinalPass() throws Exception {
        scanWithGoneAndChangedRows(false);
    }

    /**
     * Returns the paths the app passed to MediaScannerConnection, as Robolectric records them.
     */
    private static Set<String> scanned() {
        return ShadowMediaScannerConnection.getSavedPaths();
    }

    private static Set<String> paths(File... files) {
        Set<String> paths = new HashSet<>();
        for (File file : files) {
            paths.add(file.getPath());
        }
        return paths;
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Until the permission is granted, the press only asks for it and starts no service.
     */
    @Test
    public void firstPressAsksForStorageAndAGrantStartsTheScan() {
        MainActivity activity = launchMain();
        activity.findViewById(R.id.rescan_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertNull(shadowOf(activity).getNextStartedService());

        grantStorage();
        // Delivering the grant result is what makes the activity start the scan service.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(Constant.ACTION_START_MEDIASCAN, service.getAction());
        assertEquals(MediaScanService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void aDenialStartsNothingAndALaterPressOpensTheAppSettings() {
        MainActivity activity = launchMain();
        activity.findViewById(R.id.rescan_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The denial is also recorded on the app, so the second press still finds the permission
        // missing.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedService());

        activity.findViewById(R.id.rescan_button).performClick();
        // With the permission still denied, the press shows a toast and opens this app's own
        // details page instead of scanning.
        assertEquals(text(R.string.accept_storage_access_permission), ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void simpleModeScanHandsMediaToTheScannerAndSkipsNomediaAndHiddenFolders() throws Exception {
        File song = write("Songs/song.mp3", "a");
        File photo = write("Camera/photo.jpg", "b");
        // The .nomedia file hides Private, and .thumbs is a dot folder, so secret.jpg and
        // hidden.jpg must not be scanned.
        write("Private/.nomedia", "");
        write("Private/secret.jpg", "c");
        write(".thumbs/hidden.jpg", "d");
        MainActivity activity = launchMain();
        ServiceController<MediaScanService> service = pressScan(activity);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // While the scan runs, the progress layout is shown, the button reads abort, and
        // notification 9999 is posted.
        assertTrue(whileScanning(() -> shown(activity, R.id.progress_view_layout)
                && text(activity, R.id.rescan_button).equals(text(R.string.abort_media_scan))
                && shadowOf(notifications).getNotification(9999) != null));
        awaitScan();
        assertEquals(paths(song, photo), scanned());
        assertFalse(shown(activity, R.id.progress_view_layout));
        assertTrue(shown(activity, R.id.control_view_layout));
        assertEquals(text(R.string.exec_media_scan), text(activity, R.id.rescan_button));
        assertEquals(text(R.string.media_scan_done), ShadowToast.getTextOfLatestToast());
        // When the scan ends, its notification is gone and the service has stopped itself.
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** Scans in advanced mode over the given directory entries, and returns what was scanned. */
    private Set<String> scanInAdvancedMode(MediaDirectoryInfo... entries) throws Exception {
        // Copies each entry into Config through addDirectory and switches Config to advanced mode
        // before the main screen is launched.
        Config.initialize(app);
        for (MediaDirectoryInfo entry : entries) {
            Config.instance().addDirectory(entry.targetDirectory, entry.isVideo, entry.isImage, entry.isAudio, entry.isAllOthers);
        }
        Config.instance().setAdvancedMode(true);
        pressScan(launchMain());
        awaitScan();
        return scanned();
    }

    @Test
    public void advancedModeWalksOnlyItsDirectoriesWithTheirOwnTypes() throws Exception {
        File photo = write("A/a.jpg", "a");
        write("A/a.mp3", "b");
        File song = write("B/b.mp3", "c");
        write("B/b.jpg", "d");
        write("C/c.jpg", "e");
        // A is image-only and B is audio-only, so only a.jpg and b.mp3 qualify. C is never listed,
        // so it is never walked.
        assertEquals(paths(photo, song), scanInAdvancedMode(
                new MediaDirectoryInfo(dir("A").getPath(), false, true, false, false),
                new MediaDirectoryInfo(dir("B").getPath(), false, false, true, false)));
    }

    @Test
    public void playlistsAreAlwaysQueuedAndOtherFilesOnlyWhereOtherIsChecked() throws Exception {
        File playlist = write("P/list.m3u", "song.mp3");
        write("P/notes.txt", "a");
        File doc = write("Q/doc.txt", "b");
        // list.m3u is queued though P has audio unchecked. notes.txt is skipped because P leaves
        // other unchecked, and doc.txt is taken because Q checks it.
        assertEquals(paths(playlist, doc), scanInAdvancedMode(
                new MediaDirectoryInfo(dir("P").getPath(), true, true, false, false),
                new MediaDirectoryInfo(dir("Q").getPath(), false, false, false, true)));
    }

    @Test
    public void pressingTheButtonDuringAScanStopsIt() throws Exception {
        write("S/1.mp3", "1");
        write("S/2.mp3", "2");
        write("S/3.mp3", "3");
        MainActivity activity = launchMain();
        ServiceController<MediaScanService> service = pressScan(activity);
        // Waits until the button reads abort, so the press below lands during a running scan.
        assertTrue(whileScanning(() -> text(activity, R.id.rescan_button).equals(text(R.string.abort_media_scan))));

        activity.findViewById(R.id.rescan_button).performClick();
        // A press during a scan asks for the stop action. It is delivered to the same service as a
        // second start command.
        Intent stop = shadowOf(activity).getNextStartedService();
        assertEquals(Constant.ACTION_STOP_MEDIASCAN, stop.getAction());
        service.withIntent(stop).startCommand(0, 2);
        awaitScan();
        // At most one of the three files may have reached the scanner before the stop.
        assertTrue(scanned().toString(), scanned().size() <= 1);
        assertEquals(text(R.string.exec_media_scan), text(activity, R.id.rescan_button));
        assertEquals(text(R.string.media_scan_stoped), ShadowToast.getTextOfLatestToast());
    }

    /** A scan over more than 175 directories, held in its final pass by one file to scan. */
    private MainActivity largeScan() throws Exception {
        // 180 folders exceed the 175 named above, so the information dialog is expected while the
        // scan is still running.
        for (int i = 0; i < 180; i++) {
            dir("many/d" + i);
        }
        write("many/song.mp3", "a");
        MainActivity activity = launchMain();
        pressScan(activity);
        assertTrue(whileScanning(() -> shown(activity, R.id.information_dialog_layout)));
        return activity;
    }

    @Test
    public void largeScanAfterSixRunsOffersTheRatePromptOnce() throws Exception {
        // The run count is preset to 6 before the launch, and the rate message and rate button are
        // then expected.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("runCount", 6).commit();
        MainActivity activity = largeScan();
        assertEquals(text(R.string.information_label_message_rate), text(activity, R.id.information_label_message));
        assertTrue(shown(activity, R.id.button_rate));

        activity.findViewById(R.id.button_rate).performClick();
        // Rating sets the rated flag, opens the store page and hides the dialog. A pause and
        // resume must not bring the dialog back.
        assertTrue(Config.instance().isRated());
        assertEquals("play.google.com", shadowOf(activity).getNextStartedActivity().getData().getHost());
        assertFalse(shown(activity, R.id.information_dialog_layout));
        main.pause().resume();
        idle();
        assertFalse(shown(activity, R.id.information_dialog_layout));
        // Waits for the scan thread to end, so it does not outlive this test.
        awaitScan();
    }

    @Test
    public void largeScanOtherwiseShowsThePlainNotice() throws Exception {
        MainActivity activity = largeScan();
        // Without the preset run count, the plain notice is shown and the rate button is removed
        // from the layout.
        assertEquals(text(R.string.information_label_message_notice), text(activity, R.id.information_label_message));
        assertEquals(View.GONE, activity.findViewById(R.id.button_rate).getVisibility());
        awaitScan();
    }
}
