/*
 * Runs a media rescan on its own thread: it compares what MediaStore lists against the files on
 * disk and hands missing, resized or new files to MediaScannerConnection. run() takes a partial
 * wake lock and fills rootSdCards, then mediaScan() first queries MediaStore for each selected
 * media type, which fills the per-type path sets, and only afterwards walks the target
 * directories, so those sets already hold the known paths when new files are judged. Queued paths
 * gather in scanFileList and are scanned one at a time, each scan waiting on this object's monitor
 * until a completion listener calls notify or a timeout passes; in reduce-memory mode files are
 * scanned at once instead of queued. Progress is written into the application's shared PROGRESS
 * object and announced by broadcasts whose intents carry no extras. A volatile stop flag, set by
 * stopRequest() or by a listener, ends the loops early and turns the final broadcast into a
 * cancel.
 */
package com.velnono.noranuko.mediarescanner;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.velnono.noranuko.mediarescanner.application.MediaReScanApplication;
import com.velnono.noranuko.mediarescanner.util.Config;
import com.velnono.noranuko.mediarescanner.util.Holder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class MediaScanThread extends Thread {
    /**
     * Finds "/." anywhere in a path, so a dot-file or any file below a dot-directory counts as
     * hidden.
     */
    private final static Pattern hiddenPathPattern = Pattern.compile("/\\.");
    /**
     * Paths already known to MediaStore or already queued, one set per type; they keep
     * collectFiles from queuing a file twice. storageFile also receives every audio, image, video
     * and playlist path.
     */
    private final Set<String> storageVideo = new HashSet<>();
    private final Set<String> storageImage = new HashSet<>();
    private final Set<String> storageAudio = new HashSet<>();
    private final Set<String> storageFile = new HashSet<>();
    private final MediaReScanApplication application;
    /**
     * Paths to hand to the media scanner. Missing files and new media are inserted at the front,
     * other files are appended, and duplicates are allowed until mediaScan rebuilds the list
     * through a set.
     */
    private final List<String> scanFileList = new ArrayList<>();
    /**
     * Enables comparing the recorded MediaStore size with the real file length in
     * addFileChangedMedia.
     */
    private boolean isFullScanMode;
    /**
     * Volatile so that loops on this thread see a stop set from another thread, such as a
     * scan-completed callback.
     */
    private volatile boolean stopRequest = false;
    /**
     * When true, each candidate file is scanned right away and waited on for up to one second
     * instead of being queued, and the final queue pass is skipped.
     */
    private boolean isReduceMemoryUsage = false;
    /**
     * Root paths of the simple-mode storages. Only directories under one of these have their files
     * examined, and only vanished files under them end the process.
     */
    private List<String> rootSdCards = new ArrayList<>();

    public MediaScanThread(MediaReScanApplication app, boolean isFullScanMode) {
        super(MediaScanThread.class.getSimpleName());
        this.application = app;
        this.isFullScanMode = isFullScanMode;
    }

    /**
     * Read between directories, between MediaStore rows and after each queued scan; a wait that is
     * already running still lasts until its timeout or notify.
     */
    public boolean isStopRequest() {
        return stopRequest;
    }

    /**
     * Resets the shared progress, then sends START followed by an UPDATE_PROGRESS so that
     * receivers redraw from the reset state.
     */
    private void sendStartScanMessage() {
        MediaReScanApplication.MediaScanProgress pr = application.PROGRESS;
        pr.isRunning = true;
        pr.message = null;
        pr.currentProcess = MediaReScanApplication.MediaScanProgress.Progress.NONE;
        pr.lastProcessedPath = null;
        pr.sizeTotal = 0;
        pr.position = 0;
        Intent intent = new Intent("ACTION_MEDIASCAN_START");
        application.sendBroadcast(intent);

        intent = new Intent("ACTION_MEDIASCAN_UPDATE_PROGRESS");
        application.sendBroadcast(intent);
    }

    private void sendFinishScanMessage() {
        MediaReScanApplication.MediaScanProgress pr = application.PROGRESS;
        pr.isRunning = false;
        pr.message = null;
        pr.currentProcess = MediaReScanApplication.MediaScanProgress.Progress.NONE;
        pr.lastProcessedPath = null;
        pr.sizeTotal = 0;
        pr.position = 0;
        Intent intent = new Intent("ACTION_MEDIASCAN_FINISHED");
        application.sendBroadcast(intent);
    }

    /**
     * Resets progress exactly like a finish and sends the same finished action; only the stop flag
     * read in run() distinguishes the two cases.
     */
    private void sendCancelScanMessage() {
        MediaReScanApplication.MediaScanProgress pr = application.PROGRESS;
        pr.isRunning = false;
        pr.message = null;
        pr.currentProcess = MediaReScanApplication.MediaScanProgress.Progress.NONE;
        pr.lastProcessedPath = null;
        pr.sizeTotal = 0;
        pr.position = 0;
        Intent intent = new Intent("ACTION_MEDIASCAN_FINISHED");
        application.sendBroadcast(intent);
    }

    /**
     * The position and total are chosen by the caller; mediaScan always passes 1 of 4 together
     * with a type-specific message.
     */
    private void sendScanUpdatedFileMessage(int position, int size, String message) {
        MediaReScanApplication.MediaScanProgress pr = application.PROGRESS;
        pr.isRunning = true;
        pr.message = message;
        pr.currentProcess = MediaReScanApplication.MediaScanProgress.Progress.SCAN_MEDIASTORAGE;
        pr.lastProcessedPath = null;
        pr.sizeTotal = size;
        pr.position = position;
        Intent intent = new Intent("ACTION_MEDIASCAN_UPDATE_PROGRESS");
        application.sendBroadcast(intent);
    }

    /**
     * Throttles broadcasts to every fifth position or the last one, while PROGRESS itself is
     * updated on every call; directory indexes 0, 5, 10, and so on trigger a broadcast.
     */
    private void sendScanNewFileMessage(int position, int size, String path) {
        MediaReScanApplication.MediaScanProgress pr = application.PROGRESS;
        pr.isRunning = true;
        pr.message = null;
        pr.currentProcess = MediaReScanApplication.MediaScanProgress.Progress.SCAN_NEWFILES;
        pr.lastProcessedPath = path;
        pr.sizeTotal = size;
        pr.position = position;
        if (position % 5 == 0 || size == position) {
            Intent intent = new Intent("ACTION_MEDIASCAN_UPDATE_PROGRESS");
            application.sendBroadcast(intent);
        }
    }

    /**
     * Called from the queue callback with the running count, so with 12 queued files the
     * broadcasts go out at 5, 10 and 12.
     */
    private void sendUpdateMediaStorageMessage(int position, int size, String path) {
        MediaReScanApplication.MediaScanProgress pr = application.PROGRESS;
        pr.isRunning = true;
        pr.message = null;
        pr.currentProcess = MediaReScanApplication.MediaScanProgress.Progress.UPDATE_MEDIASTORAGE;
        pr.lastProcessedPath = path;
        pr.sizeTotal = size;
        pr.position = position;
        if (position % 5 == 0 || size == position) {
            Intent intent = new Intent("ACTION_MEDIASCAN_UPDATE_PROGRESS");
            application.sendBroadcast(intent);
        }
    }

    /**
     * The order of steps matters: MediaStore is read first so that collectFiles can skip known
     * files, the queue is filtered to the target directories before the directory walk, and the
     * storage sets are cleared only after collectFiles has used them.
     */
    public void mediaScan() {

        // MEMO: start mediascan

        List<Config.MediaDirectoryInfo> targetDirectories = new ArrayList<>();

        // Read once per run, so a change to the setting takes effect only on the next scan.
        isReduceMemoryUsage = Config.instance().isReduceMemoryUsage();

        // before action
        if (Config.instance().isAdvancedMode()) {
            targetDirectories.addAll(Config.instance().getTargetDirectories());
        } else {
            List<Config.MediaDirectoryInfo> list = Config.instance().getSimpleModeTargetStorage(application);
            targetDirectories.addAll(list);
        }

        if (targetDirectories.isEmpty()) {
            // An empty target list ends the scan at once; run() still sends the finish broadcast
            // from its finally block.
            return;
        }

        for (Config.MediaDirectoryInfo info : targetDirectories) {
            Log.i(MediaScanService.class.getSimpleName(), info.toString());
        }

        String format = application.getResources().getString(R.string.check_files);

        // In advanced mode every type is checked; in simple mode the type flags come only from the
        // first target entry.
        if (Config.instance().isAdvancedMode() || targetDirectories.get(0).isVideo) {
            String message = String.format(format, application.getResources().getString(R.string.media_type_video));
            sendScanUpdatedFileMessage(1, 4, message);
            // Both calls query the external volume; the second one covers thumbnail rows, whose
            // missing files are queued but whose paths are not added to the known-path sets.
            addFileChangedMedia(MainActivity.ContentType.VIDEO, false, true);
            addFileChangedMedia(MainActivity.ContentType.VIDEO, true, true);
        }

        if (Config.instance().isAdvancedMode() || targetDirectories.get(0).isImage) {
            String message = String.format(format, application.getResources().getString(R.string.media_type_image));
            sendScanUpdatedFileMessage(1, 4, message);
            addFileChangedMedia(MainActivity.ContentType.IMAGE, false, true);
            addFileChangedMedia(MainActivity.ContentType.IMAGE, true, true);
        }

        if (Config.instance().isAdvancedMode() || targetDirectories.get(0).isAudio) {
            String message = String.format(format, application.getResources().getString(R.string.media_type_audio));
            sendScanUpdatedFileMessage(1, 4, message);
            // Audio has no thumbnail table here, so a single query is enough.
            addFileChangedMedia(MainActivity.ContentType.AUDIO, false, true);
        }

        if (Config.instance().isAdvancedMode() || targetDirectories.get(0).isAllOthers) {
            String message = String.format(format, application.getResources().getString(R.string.media_type_other));
            sendScanUpdatedFileMessage(1, 4, message);
            addFileChangedMedia(MainActivity.ContentType.FILE, false, true);
        }

        // Deduplicates the queue and keeps only paths that start with some target directory. For
        // example, with a target of /storage/emulated/0/DCIM, a MediaStore path
        // /storage/emulated/0/Music/a.mp3 is dropped.
        Set<String> set = new HashSet<>(scanFileList);
        List<String> list = new ArrayList<>();
        for (String path : set) {
            for (Config.MediaDirectoryInfo info : targetDirectories) {
                if (path.startsWith(info.targetDirectory)) {
                    list.add(path);
                    break;
                }
            }
        }
        set.clear();
        scanFileList.clear();
        scanFileList.addAll(list);
        list.clear();

        // Its boolean result is always true and is not used.
        collectFiles(targetDirectories);

        if (!isReduceMemoryUsage) {
            // The known-path sets are no longer needed once the walk is done, so they are cleared
            // before the scanning loop.
            storageAudio.clear();
            storageImage.clear();
            storageVideo.clear();
            storageFile.clear();
            // The set was cleared above, so it now holds only the current queue; the sort then
            // fixes the final order as plain string order, replacing the front and back insertion
            // order.
            set.addAll(scanFileList);
            scanFileList.clear();
            scanFileList.addAll(set);
            Collections.sort(scanFileList);

            // Shared by every listener so that each callback can report how many files have
            // finished so far.
            Holder<Integer> count = new Holder<>(0);
            String[] files = new String[1];
            for (String target : scanFileList) {
                MediaScanCompletedListener callback = new MediaScanCompletedListener(count, new File(target));
                files[0] = target;
                // scanFile is started while this monitor is held, and the callback must take the
                // same monitor to notify, so the notify cannot arrive before wait() has released
                // the lock.
                synchronized (this) {
                    MediaScannerConnection.scanFile(application.getApplicationContext(), files, null, callback);
                    try {
                        // A callback that never arrives delays the loop by at most two seconds per
                        // file.
                        this.wait(2000);
                    } catch (InterruptedException e) {
                        // An interrupt is only logged, and the loop then moves on to the stop
                        // check and the next file.
                        e.printStackTrace();
                    }
                    if (isStopRequest()) {
                        break;
                    }
                }
            }
        }

        // after action
        scanFileList.clear();
    }

    @Override
    public void run() {
        // A partial wake lock keeps the CPU running while the screen is off, for the whole scan.
        PowerManager powerManager = (PowerManager) application.getSystemService(Context.POWER_SERVICE);

        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "mediaReScan:MyWakelockTag");

        // 再起動用の処理
        List<Config.MediaDirectoryInfo> sdcards = Config.instance().getSimpleModeTargetStorage(application);
        // rootSdCards is filled before mediaScan because collectFiles and the listeners read it.
        for (Config.MediaDirectoryInfo info : sdcards) {
            rootSdCards.add(info.targetDirectory);
        }

        try {
            wakeLock.acquire();

            sendStartScanMessage();
            mediaScan();
        } catch (final Exception e) {
            Log.e(MediaScanService.class.getSimpleName(), e.getClass().getSimpleName(), e);
        } finally {

            // This runs after a normal end, an early return or an exception; a stop that was
            // requested at any point selects the cancel broadcast.
            synchronized (application) {
                if (isStopRequest()) {
                    sendCancelScanMessage();
                } else {
                    sendFinishScanMessage();
                }
            }
            application.closeMediaScanThread();

            wakeLock.release();
        }
    }

    /**
     * Only sets the flag; the thread notices it at its next check and is not interrupted.
     */
    void stopRequest() {
        stopRequest = true;
    }

    /**
     * Returns the lowercased text after the last dot in the path, or "" for null or no dot;
     * "/x/Song.MP3" gives "mp3".
     */
    private String getSuffix(final String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf(".");
        if (dot != -1) {
            return path.substring(dot + 1).toLowerCase();
        }
        return "";
    }

    /**
     * Walks the directories breadth-first using one growing list and an index that carries over
     * between targets, so each new target root is appended and processed after the earlier targets
     * are finished.
     */
    private boolean collectFiles(List<Config.MediaDirectoryInfo> targetDirectories) {
        List<File> list = new ArrayList<>();
        int index = 0;
        for (Config.MediaDirectoryInfo media : targetDirectories) {
            File target = new File(media.targetDirectory);
            boolean isTargetVideo = media.isVideo;
            boolean isTargetAudio = media.isAudio;
            boolean isTargetImage = media.isImage;
            boolean isTargetAllOthers = media.isAllOthers;
            list.add(target);
            // Holds the directories that contain .nomedia for the current target only, each stored
            // with a trailing slash.
            List<String> noMediaDirs = new ArrayList<>();
            for (; index < list.size(); index++) {
                if (stopRequest) {
                    return true;
                }
                File directory = list.get(index);
                File[] files = directory.listFiles();
                // listFiles returns null for unreadable or non-directory paths; progress is still
                // reported and the entry is skipped.
                if (files == null) {
                    sendScanNewFileMessage(index, list.size(), directory.getPath());
                    continue;
                }
                boolean nomedia = false;
                for (File f : files) {
                    if (f.getName().equals(".nomedia")) {
                        nomedia = true;
                        noMediaDirs.add(f.getParent() + "/");
                        break;
                    }
                }
                // A directory is also treated as nomedia when it lies below one already marked;
                // breadth-first order puts parents ahead of their children.
                if (!nomedia) {
                    for (String dirs : noMediaDirs) {
                        if (directory.getPath().startsWith(dirs)) {
                            nomedia = true;
                            break;
                        }
                    }
                }

                for (File nextLevel : files) {
                    if (nextLevel.isDirectory()) {
                        // Caps the directory list at Short.MAX_VALUE (32767) entries across all
                        // targets; subdirectories found beyond that are never visited.
                        if (list.size() < Short.MAX_VALUE) {
                            list.add(nextLevel);
                        }
                    }
                }

                // データ領域のスキャンを拒否する
                for (String path : rootSdCards) {
                    // Files are considered only under a storage root, and the break stops the loop
                    // at the first matching root so that no file is handled twice.
                    if (directory.getPath().startsWith(path)) {
                        for (File nextLevel : files) {
                            if (nextLevel.isFile()) {
                                // In this mode every file is scanned regardless of type, hidden
                                // path or .nomedia.
                                if (isReduceMemoryUsage) {
                                    MediaScannerConnection.scanFile(application.getApplicationContext(), new String[]{nextLevel.getPath()}
                                            , null, new MediaScanCompletedListenerReduceMemoryUsage(nextLevel));
                                    try {
                                        synchronized (this) {
                                            this.wait(1000);
                                        }
                                    } catch (InterruptedException ignore) {
                                    }
                                } else {
                                    String mime = getFileType(nextLevel.getPath());
                                    String suffix = getSuffix(nextLevel.getPath());

                                    // Playlists are queued even when hidden, in .nomedia
                                    // directories, of an unselected type or already known to
                                    // MediaStore.
                                    if (suffix.equals("m3u") || suffix.equals("pls")) {
                                        // プレイリストは別扱いとして、メディア以外にならないようにする。
                                        scanFileList.add(0, nextLevel.getPath());
                                        storageAudio.add(nextLevel.getPath());
                                        storageFile.add(nextLevel.getPath());
                                    } else if (hiddenPathPattern.matcher(nextLevel.getPath()).find()) {
                                        // true of matches string '/.', for example, '/foo_/.bar', '/hoge_/.poi/piyo.jpg'
                                    } else if (!nomedia && mime.equals("audio") && isTargetAudio) {
                                        if (!storageAudio.contains(nextLevel.getPath())) {
                                            scanFileList.add(0, nextLevel.getPath());
                                            storageAudio.add(nextLevel.getPath());
                                            storageFile.add(nextLevel.getPath());
                                        }
                                    } else if (!nomedia && mime.equals("image") && isTargetImage) {
                                        if (!storageImage.contains(nextLevel.getPath())) {
                                            scanFileList.add(0, nextLevel.getPath());
                                            storageImage.add(nextLevel.getPath());
                                            storageFile.add(nextLevel.getPath());
                                        }
                                    } else if (!nomedia && mime.equals("video") && isTargetVideo) {
                                        if (!storageVideo.contains(nextLevel.getPath())) {
                                            scanFileList.add(0, nextLevel.getPath());
                                            storageVideo.add(nextLevel.getPath());
                                            storageFile.add(nextLevel.getPath());
                                        }
                                    } else if (!mime.equals("audio") && !mime.equals("image") && !mime.equals("video")) {
                                        if (isTargetAllOthers && !storageFile.contains(nextLevel.getPath())) {
                                            scanFileList.add(nextLevel.getPath());
                                            storageFile.add(nextLevel.getPath());
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
                sendScanNewFileMessage(index, list.size(), directory.getPath());
            }
        }
        return true;
    }

    /**
     * Maps the suffix to its top-level MIME type through MimeTypeMap: "mp3" gives "audio/mpeg",
     * which becomes "audio". An unknown or missing suffix gives "".
     */
    private String getFileType(final String path) {
        if (path == null) {
            return "";
        }
        String suffix = getSuffix(path);
        if (suffix == null || suffix.isEmpty()) {
            return "";
        }
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String type = mime.getMimeTypeFromExtension(suffix);
        if (type == null) {
            return "";
        }
        return type.split("/")[0];
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private Uri getFilesUri() {
        // Uses the files table of the "external" volume.
        return MediaStore.Files.getContentUri("external");
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void addFileChangedMedia(MainActivity.ContentType ct, boolean isThumb, boolean isFirst) {
        Log.i(MediaScanService.class.getSimpleName(), String.format("addFileChangedMedia(contentType:%s, isThumbnail:%b", ct.name(), isThumb));
        ContentResolver cr = application.getApplicationContext().getContentResolver();

        String idColumn = "";
        String dataColumn = "";
        String sizeColumn = "";

        Uri uri = null;

        switch (ct) {
            case VIDEO:
                uri = isFirst ?
                        (isThumb ? MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
                        : (isThumb ? MediaStore.Video.Thumbnails.INTERNAL_CONTENT_URI : MediaStore.Video.Media.INTERNAL_CONTENT_URI);
                idColumn = isThumb ? MediaStore.Video.Thumbnails._ID : MediaStore.Video.Media._ID;
                dataColumn = isThumb ? MediaStore.Video.Thumbnails.DATA : MediaStore.Video.Media.DATA;
                sizeColumn = isThumb ? "" : MediaStore.Video.Media.SIZE;
                break;
            case IMAGE:
                uri = isFirst ?
                        (isThumb ? MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        : (isThumb ? MediaStore.Images.Thumbnails.INTERNAL_CONTENT_URI : MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                idColumn = isThumb ? MediaStore.Images.Thumbnails._ID : MediaStore.Images.Media._ID;
                dataColumn = isThumb ? MediaStore.Images.Thumbnails.DATA : MediaStore.Images.Media.DATA;
                sizeColumn = isThumb ? "" : MediaStore.Images.Media.SIZE;
                break;
            case AUDIO:
                // Audio thumbnails map to a null URI, so the method returns without querying.
                uri = isFirst ?
                        (isThumb ? null : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
                        : (isThumb ? null : MediaStore.Audio.Media.INTERNAL_CONTENT_URI);
                idColumn = MediaStore.Audio.Media._ID;
                dataColumn = MediaStore.Audio.Media.DATA;
                sizeColumn = isThumb ? "" : MediaStore.Audio.Media.SIZE;
                break;
            case FILE:
                uri = getFilesUri();
                idColumn = MediaStore.Files.FileColumns._ID;
                dataColumn = MediaStore.Files.FileColumns.DATA;
                // The files table uses a size column only in full-scan mode and ignores isFirst.
                sizeColumn = isFullScanMode ? (isThumb ? "" : MediaStore.Files.FileColumns.SIZE) : "";
                break;
        }

        if (uri == null) {
            return;
        }
        // The size column is requested only when one was chosen, so thumbnail queries never
        // compare sizes.
        Cursor cs = sizeColumn.isEmpty() ? cr.query(uri, new String[]{idColumn, dataColumn}, null, null, null) : cr.query(uri, new String[]{idColumn, dataColumn, sizeColumn}, null, null, null);
        if (cs == null) {
            return;
        }

        try {
            boolean next = cs.moveToFirst();
            while (next) {
                if (stopRequest) {
                    break;
                }
                String path = cs.getString(cs.getColumnIndex(dataColumn));
                if (path == null || path.isEmpty()) {
                    // パスチェックが必要だが、nullかの確認だけはおこなう。
                    next = cs.moveToNext();
                    continue;
                }
                // Paths are recorded before the existence check, so rows for missing files still
                // count as known.
                if (!isThumb) {
                    addProcessFileList(ct, path);
                }
                File file = new File(path);
                int size = 0;
                // A row whose file no longer exists is scanned or queued, which lets the scanner
                // update MediaStore for that path.
                if (!file.exists()) {
                    if (isReduceMemoryUsage) {
                        MediaScannerConnection.scanFile(application.getApplicationContext(), new String[]{file.getPath()}
                                , null, new MediaScanCompletedListenerReduceMemoryUsage(file));
                        try {
                            synchronized (this) {
                                this.wait(1000);
                            }
                        } catch (InterruptedException ignore) {
                        }
                    } else {
                        scanFileList.add(0, path);
                    }
                } else {
                    if (isFullScanMode) {
                        if (!sizeColumn.isEmpty()) {
                            try {
                                // A missing size, or one above Integer.MAX_VALUE, fails to parse
                                // and becomes -1, which never equals a file length, so that file
                                // gets queued.
                                size = Integer.valueOf(cs.getString(cs.getColumnIndex(sizeColumn)));
                            } catch (NumberFormatException e) {
                                size = -1;    // Error
                            }
                            if (file.exists() && file.length() != size) {
                                if (isReduceMemoryUsage) {
                                    MediaScannerConnection.scanFile(application.getApplicationContext(), new String[]{file.getPath()}
                                            , null, new MediaScanCompletedListenerReduceMemoryUsage(file));
                                    try {
                                        synchronized (this) {
                                            this.wait(1000);
                                        }
                                    } catch (InterruptedException ignore) {
                                    }
                                } else {
                                    scanFileList.add(path);
                                }
                            }
                        }
                    }
                }
                next = cs.moveToNext();
            }
        } finally {
            // The cursor is closed even when a stop request ends the loop early.
            cs.close();
        }
    }

    /**
     * Records a path as known to MediaStore under its type's set; FILE rows go only into
     * storageFile.
     */
    private void addProcessFileList(MainActivity.ContentType ct, String path) {
        {
            switch (ct) {
                case VIDEO:
                    storageVideo.add(path);
                    break;
                case IMAGE:
                    storageImage.add(path);
                    break;
                case FILE:
                    storageFile.add(path);
                    break;
                case AUDIO:
                    storageAudio.add(path);
                    break;
            }
        }
    }

    /**
     * Completion callback for the queued scan loop: it counts finished files, reports progress,
     * and wakes mediaScan's two-second wait.
     */
    private class MediaScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
        private Holder<Integer> counter;
        private File file = null;
        private boolean exist = false;

        MediaScanCompletedListener(Holder<Integer> counter, File file) {
            this.counter = counter;
            this.file = file;
            // Captured before the scan starts, so the callback can tell that a file existed then
            // and is gone now.
            this.exist = file.exists();
        }

        @Override
        public void onScanCompleted(String s, Uri uri) {
            // Increments under the holder's own lock because it is a boxed value that is read and
            // replaced in separate steps.
            synchronized (counter) {
                counter.value++;
            }

            // Progress is reported only while a scan is marked as running.
            if (application.PROGRESS.isRunning) {
                sendUpdateMediaStorageMessage(counter.value, scanFileList.size(), s);
            }

            // A file under a storage root that vanished during its scan sets the stop flag and
            // then kills the whole app process.
            if (exist && !file.exists()) {
                for (String path : rootSdCards) {
                    if (s.startsWith(path)) {
                        // 再起動フラグを出す
                        MediaScanThread.this.stopRequest();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            }

            // Wakes mediaScan's wait on this monitor so that the next file starts without waiting
            // for the timeout.
            synchronized (MediaScanThread.this) {
                MediaScanThread.this.notify();
            }
        }
    }

    /**
     * The reduce-memory variant has the same vanish check and notify, without a counter or
     * progress updates.
     */
    private class MediaScanCompletedListenerReduceMemoryUsage implements MediaScannerConnection.OnScanCompletedListener {
        private File file = null;
        private boolean exist = false;

        MediaScanCompletedListenerReduceMemoryUsage(File file) {
            this.file = file;
            this.exist = file.exists();
        }

        @Override
        public void onScanCompleted(String s, Uri uri) {

            if (exist && !file.exists()) {
                for (String path : rootSdCards) {
                    if (s.startsWith(path)) {
                        // 再起動フラグを出す
                        MediaScanThread.this.stopRequest();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            }

            synchronized (MediaScanThread.this) {
                MediaScanThread.this.notify();
            }
        }
    }

}
