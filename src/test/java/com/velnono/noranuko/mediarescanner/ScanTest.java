package com.velnono.noranuko.mediarescanner;

import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.velnono.noranuko.mediarescanner.util.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class ScanTest extends AppTestSupport {

    /** The device's MediaStore, as far as the scan asks it: rows of the files table. */
    public static class MediaStoreProvider extends ContentProvider {
        static final List<Object[]> FILES = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (!uri.equals(MediaStore.Files.getContentUri("external"))) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : FILES) {
                // Rows hold _id, _data and _size, in the order the projection asks for them.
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

    static File write(File file, String content) throws IOException {
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(content);
        }
        return file;
    }

    private void scanWithGoneAndChangedRows(boolean reduceMemoryUsage) throws Exception {
        File root = Environment.getExternalStorageDirectory();
        String gone = new File(root, "gone.jpg").getPath();
        String changed = write(new File(root, "changed.txt"), "12345").getPath();
        MediaStoreProvider.FILES.clear();
        MediaStoreProvider.FILES.add(new Object[]{1, gone, "10"});
        MediaStoreProvider.FILES.add(new Object[]{2, changed, "99"});
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);

        MainActivity activity = launchMain();
        Config.instance().setFullScanMode(true);
        if (reduceMemoryUsage) {
            activity.findViewById(R.id.reduce_memory_useage).performClick();
        }
        pressScan(activity);
        awaitScan();
        Set<String> scanned = ShadowMediaScannerConnection.getSavedPaths();
        assertTrue(scanned.toString(), scanned.contains(gone));
        assertTrue(scanned.toString(), scanned.contains(changed));
    }

    @Test
    public void reduceMemoryModeRescansGoneAndChangedIndexEntries() throws Exception {
        scanWithGoneAndChangedRows(true);
    }

    @Test
    public void normalModeRescansGoneAndChangedIndexEntriesInTheFinalPass() throws Exception {
        scanWithGoneAndChangedRows(false);
    }
}
