/*
 * Holds the app's settings in one shared object that initialize loads once from the default
 * SharedPreferences and instance() hands out. The constructor picks the settings mode from the
 * stored version, raises the launch count, derives the ad-launch marker and reloads the saved
 * scan-target directories. State changes update a field, most of them under the write lock, and
 * then call save, which clears the preferences and rewrites every key. Scan targets come either
 * from that saved list or from storage roots: the primary external storage plus any removable
 * volumes. instance() returns null until initialize has run.
 */
package com.velnono.noranuko.mediarescanner.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class Config {

    /**
     * Folder names that getDefaultMediaDirectories looks for under each storage root. Each name is
     * tried as written, then in lower case, then in upper case.
     */
    private final static String[] videoDirectories = {"/Video/", "/Videos/", "/Movie", "/Movies"};
    private final static String[] imageDirectories = {"/Picture/", "/Pictures/", "/Image", "/Images", "/DCIM/"};
    private final static String[] audioDirectories = {"/Music/", "/Musics/"};
    private final static String[] allOthersDirectories = {"/Download/", "/Document", "/Documents"};

    /**
     * One scan target: a directory path plus the media kinds it covers. The flags are public and
     * mutable, and lists returned by getTargetDirectories share these objects with the config.
     */
    public static class MediaDirectoryInfo implements Serializable {
        public String targetDirectory;
        public boolean isVideo;
        public boolean isImage;
        public boolean isAudio;
        public boolean isAllOthers;

        public MediaDirectoryInfo(String targetDirectory, boolean isVideo, boolean isImage, boolean isAudio, boolean isAllOthers) {
            this.targetDirectory = targetDirectory;
            this.isVideo = isVideo;
            this.isImage = isImage;
            this.isAudio = isAudio;
            this.isAllOthers = isAllOthers;
        }

        @Override
        public String toString() {
            // Labels the flags in the order video, audio, image, other, which is not the order the
            // constructor takes them in.
            return String.format("path:%s\nVideo:%b Audio:%b Image:%b Other:%b", targetDirectory, isVideo, isAudio, isImage, isAllOthers);
        }
    }

    /**
     * Preference key read by getViewMode; this class never sets its value and only carries it
     * across save.
     */
    private final static String VIEW_MODE = "view_mode";

    /**
     * Holds the stored count plus one, raised once per Config construction.
     */
    private int runCount = 0;    // 起動回数
    /**
     * Launch count at which an interstitial ad was last shown, or a value derived for a fresh
     * install; -1 in the preferences means the key was never stored.
     */
    private int interstitialAdTime = 0;
    private boolean rated = false;
    private boolean isAdvancedMode = false;
    /**
     * Kind flags given to every entry built by getSimpleModeTargetStorage; all of them default to
     * true.
     */
    private boolean isAudioSimpleMode = true;
    private boolean isVideoSimpleMode = true;
    private boolean isImageSimpleMode = true;
    private boolean isOtherSimpleMode = true;
    private boolean isReduceMemoryUsage;
    private boolean isFullScanMode;
    private boolean isHideWhenStarted;
    /**
     * Default preferences of the app, fixed in the constructor and used by save and getViewMode.
     */
    private SharedPreferences sharedPref = null;

    /**
     * Marks the app as rated; the flag is written straight away through save.
     */
    public void rated() {
        this.rated = true;
        save();
    }

    public boolean isRated() {
        return this.rated;
    }

    public int getInterstitialAdTime() {
        return this.interstitialAdTime;
    }

    /**
     * Lists the paths of the volumes that StorageManager reports as removable, calling
     * getVolumeList, getPath and isRemovable through reflection. Any exception, for example one of
     * these methods being absent, ends the loop and returns the paths gathered up to that point,
     * which may be none.
     */
    private List<String> getRemovableStoragePaths(Context context) {
        List<String> result = new ArrayList<String>();
        try {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Method getVolumeList = storageManager.getClass().getDeclaredMethod("getVolumeList");
            Object volumes = getVolumeList.invoke(storageManager);
            for (Object value : (Object[]) volumes) {
                Method getPath = value.getClass().getDeclaredMethod("getPath");
                Method isRemovable = value.getClass().getDeclaredMethod("isRemovable");
                final String path = (String) getPath.invoke(value);
                final boolean removable = (Boolean) isRemovable.invoke(value);
                if (removable == true) {
                    result.add(path);
                }
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * コンストラクタ
     *
     * @param context
     */
    private Config(Context context) {
        // Field initializers, including configLock and targetDirectories, run before this body, so
        // the lock already exists here even though it is declared further down.
        Lock lock = configLock.writeLock();
        lock.lock();
        this.targetDirectories.clear();
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        try {

            // A value of -1 means the key is absent. With no version and three saved directories
            // the app starts in advanced mode and keeps those three; with no version and none
            // saved it starts from the default media folders; with version 1 it restores the saved
            // mode.
            int configVersion = this.sharedPref.getInt("config.version", -1);
            int dirsCount = this.sharedPref.getInt("target_directory_count", 0);
            if (dirsCount >   0 && configVersion < 1) {
                // Configのバージョンが得られず且つセーブされたターゲットがある場合は詳細設定モード
                this.isAdvancedMode = true;
            } else if (configVersion < 1) {
                // Configのバージョンが得られなかった場合
                this.targetDirectories.addAll(getDefaultMediaDirectories(context));
                this.isAdvancedMode = false;
            } else {
                // バージョンが合っていれば保存された設定モードで復帰
                this.isAdvancedMode = this.sharedPref.getBoolean("isAdvancedMode", false);
            }
            this.rated = this.sharedPref.getBoolean("rated", false);
            this.isAudioSimpleMode = this.sharedPref.getBoolean("isAudioSimpleMode", true);
            this.isVideoSimpleMode = this.sharedPref.getBoolean("isVideoSimpleMode", true);
            this.isImageSimpleMode = this.sharedPref.getBoolean("isImageSimpleMode", true);
            this.isOtherSimpleMode = this.sharedPref.getBoolean("isOtherSimpleMode", true);
            this.isReduceMemoryUsage = this.sharedPref.getBoolean("isReduceMemoryUsage", false);
            this.isFullScanMode = this.sharedPref.getBoolean("isFullScan", false);
            this.isHideWhenStarted = this.sharedPref.getBoolean("hideWhenStarted", false);
            // Each construction raises the stored count by one, so a fresh install starts at 1;
            // the new value reaches storage through the save call below.
            this.runCount = this.sharedPref.getInt("runCount", 0) + 1;
            this.interstitialAdTime = this.sharedPref.getInt("interstitialAdTime", -1);
            // Worked values for a missing marker: at run 25 it becomes 23, at run 15 it becomes
            // 14, and at run 5 it stays 5.
            if (this.interstitialAdTime == -1) {
                // 新規インストール時は常に表示
                this.isHideWhenStarted = false;
                if (this.runCount > 20) {
                    // 20回より大きい場合は2つ前に
                    this.interstitialAdTime = this.runCount - 2;
                } else if (this.runCount > 10) {
                    // 10回より大きい場合は1つ前に
                    this.interstitialAdTime = this.runCount - 1;
                } else {
                    this.interstitialAdTime = this.runCount;
                }
            }
            // Rebuilds the saved list from the indexed keys target_directory_N. Entries with an
            // empty path, or whose directory no longer exists, are dropped, so the list can shrink
            // and the indices written by the next save shift down.
            for (int i = 0; i < dirsCount; ++i) {
                String path = this.sharedPref.getString(String.format("target_directory_%d", i), "");
                boolean isVideo = this.sharedPref.getBoolean(String.format("target_directory_%d_is_video", i), false);
                boolean isImage = this.sharedPref.getBoolean(String.format("target_directory_%d_is_image", i), false);
                boolean isAudio = this.sharedPref.getBoolean(String.format("target_directory_%d_is_audio", i), false);
                boolean isOthers = this.sharedPref.getBoolean(String.format("target_directory_%d_is_others", i), false);
                if (!path.isEmpty()) {
                    File dir = new File(path);
                    if ((dir.exists()) && (dir.isDirectory())) {
                        this.targetDirectories.add(new MediaDirectoryInfo(path, isVideo, isImage, isAudio, isOthers));
                    }
                }
            }
            this.isRequestSdCardPermission = this.sharedPref.getBoolean("isRequestSdCardPermission", false);
            // Writes everything back at once, which stores the raised run count, the version key
            // and the pruned directory list.
            save();
        } catch (Exception e) {
        } finally {
            // Failures while loading are ignored, so the fields keep whatever was set before the
            // exception; the write lock is released either way.
            lock.unlock();
        }
    }

    /**
     * Loaded in the constructor and set to true by requestSdCardPermission; nothing here sets it
     * back to false.
     */
    private boolean isRequestSdCardPermission = false;
    /**
     * Guarded by configLock and re-sorted by addDirectory and updateDirectory.
     */
    private final List<MediaDirectoryInfo> targetDirectories = new ArrayList<MediaDirectoryInfo>();
    private final ReadWriteLock configLock = new ReentrantReadWriteLock();
    /**
     * The single shared object; it stays null until initialize runs.
     */
    private static Config instance = null;

    public static Config instance() {
        return instance;
    }

    /**
     * Creates the shared object only on the first call; later calls keep the existing one and
     * ignore their context.
     */
    public static void initialize(Context context) {
        if (Config.instance == null)
            Config.instance = new Config(context);
    }

    /**
     * Builds simple-mode targets: one entry per distinct storage root, with duplicates removed by
     * the set, each carrying the four simple-mode flags. A root whose listFiles returns null or an
     * empty array yields no entry. The result is a new list and is not stored in the config.
     */
    public List<MediaDirectoryInfo> getSimpleModeTargetStorage(Context context) {
        List<MediaDirectoryInfo> result = new ArrayList<MediaDirectoryInfo>();
        Set<String> storages = new HashSet<String>();
        storages.add(Environment.getExternalStorageDirectory().getPath());
        storages.addAll(getRemovableStoragePaths(context));
        for (String path : storages) {
            File rootDir = new File(path);
            if (rootDir.listFiles() == null || rootDir.listFiles().length == 0) {
                // not valid dic.
                continue;
            }
            result.add(new MediaDirectoryInfo(path, this.isVideoSimpleMode, this.isImageSimpleMode, this.isAudioSimpleMode, this.isOtherSimpleMode));
        }
        sort(result);
        return result;
    }

    /**
     * Builds the default scan targets by probing each storage root for the known folder names. For
     * /Pictures/ it tries /Pictures/, then /pictures/, then /PICTURES/ and adds the first that is
     * an existing directory, so each name adds at most one entry per root. Video, image and audio
     * folders get only their own flag, while download and document folders get all four. The list
     * is returned unsorted.
     */
    private List<MediaDirectoryInfo> getDefaultMediaDirectories(Context context) {
        List<MediaDirectoryInfo> result = new ArrayList<MediaDirectoryInfo>();
        Set<String> storages = new HashSet<String>();
        storages.add(Environment.getExternalStorageDirectory().getPath());
        storages.addAll(getRemovableStoragePaths(context));

        for (String path : storages) {
            File rootDir = new File(path);
            for (String dirPath : videoDirectories) {
                File dir = new File(rootDir, dirPath);
                if ((dir.exists()) && (dir.isDirectory())) {
                    result.add(new MediaDirectoryInfo(dir.getPath(), true, false, false, false));
                } else {
                    // ケース判別
                    dir = new File(rootDir, dirPath.toLowerCase());
                    if ((dir.exists()) && (dir.isDirectory())) {
                        result.add(new MediaDirectoryInfo(dir.getPath(), true, false, false, false));
                    } else {
                        // ケース判別
                        dir = new File(rootDir, dirPath.toUpperCase());
                        if ((dir.exists()) && (dir.isDirectory())) {
                            result.add(new MediaDirectoryInfo(dir.getPath(), true, false, false, false));
                        }
                    }
                }
            }
            for (String dirPath : imageDirectories) {
                File dir = new File(rootDir, dirPath);
                if ((dir.exists()) && (dir.isDirectory())) {
                    result.add(new MediaDirectoryInfo(dir.getPath(), false, true, false, false));
                } else {
                    // ケース判別
                    dir = new File(rootDir, dirPath.toLowerCase());
                    if ((dir.exists()) && (dir.isDirectory())) {
                        result.add(new MediaDirectoryInfo(dir.getPath(), false, true, false, false));
                    } else {
                        // ケース判別
                        dir = new File(rootDir, dirPath.toUpperCase());
                        if ((dir.exists()) && (dir.isDirectory())) {
                            result.add(new MediaDirectoryInfo(dir.getPath(), false, true, false, false));
                        }
                    }
                }
            }
            for (String dirPath : audioDirectories) {
                File dir = new File(rootDir, dirPath);
                if ((dir.exists()) && (dir.isDirectory())) {
                    result.add(new MediaDirectoryInfo(dir.getPath(), false, false, true, false));
                } else {
                    // ケース判別
                    dir = new File(rootDir, dirPath.toLowerCase());
                    if ((dir.exists()) && (dir.isDirectory())) {
                        result.add(new MediaDirectoryInfo(dir.getPath(), false, false, true, false));
                    } else {
                        // ケース判別
                        dir = new File(rootDir, dirPath.toUpperCase());
                        if ((dir.exists()) && (dir.isDirectory())) {
                            result.add(new MediaDirectoryInfo(dir.getPath(), false, false, true, false));
                        }
                    }
                }
            }
            for (String dirPath : allOthersDirectories) {
                File dir = new File(rootDir, dirPath);
                if ((dir.exists()) && (dir.isDirectory())) {
                    result.add(new MediaDirectoryInfo(dir.getPath(), true, true, true, true));
                } else {
                    // ケース判別
                    dir = new File(rootDir, dirPath.toLowerCase());
                    if ((dir.exists()) && (dir.isDirectory())) {
                        result.add(new MediaDirectoryInfo(dir.getPath(), true, true, true, true));
                    } else {
                        // ケース判別
                        dir = new File(rootDir, dirPath.toUpperCase());
                        if ((dir.exists()) && (dir.isDirectory())) {
                            result.add(new MediaDirectoryInfo(dir.getPath(), true, true, true, true));
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 指定したディレクトリをスキャン対象ディレクトリリストに追加する。
     *
     * @param targetDirectory
     * @param isVideo
     * @param isImage
     * @param isAudio
     * @param isAllOthers
     */
    public void addDirectory(String targetDirectory, boolean isVideo, boolean isImage, boolean isAudio, boolean isAllOthers) {
        Lock lock = this.configLock.writeLock();
        lock.lock();
        try {
            this.targetDirectories.add(new MediaDirectoryInfo(targetDirectory, isVideo, isImage, isAudio, isAllOthers));
            sort(this.targetDirectories);
            save();
        } finally {
            lock.unlock();
        }
    }

    /**
     * @param index
     * @param targetDirectory
     * @param isVideo
     * @param isImage
     * @param isAudio
     * @param isAllOthers
     */
    public void updateDirectory(int index, String targetDirectory, boolean isVideo, boolean isImage, boolean isAudio, boolean isAllOthers) {
        Lock lock = this.configLock.writeLock();
        lock.lock();
        try {
            if (0 <= index && index < this.targetDirectories.size()) {
                this.targetDirectories.set(index, new MediaDirectoryInfo(targetDirectory, isVideo, isImage, isAudio, isAllOthers));
                sort(this.targetDirectories);
                save();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * 指定したディレクトリのデータをスキャン対象ディレクトリリストから削除する。
     *
     * @param index
     */
    public void removeDirectory(int index) {
        // save runs even when the index is out of range, rewriting unchanged settings.
        Lock lock = this.configLock.writeLock();
        lock.lock();
        try {
            if (0 <= index && index < this.targetDirectories.size()) {
                this.targetDirectories.remove(index);
            }
            save();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 現在保持しているスキャン対象ディレクトリのリストを返却します。
     *
     * @return
     */
    public List<MediaDirectoryInfo> getTargetDirectories() {
        // The copy is made under the read lock, so callers can iterate it while other threads
        // change the config; the MediaDirectoryInfo objects inside are the same ones the config
        // holds.
        Lock lock = this.configLock.readLock();
        lock.lock();
        try {
            return new ArrayList<MediaDirectoryInfo>(this.targetDirectories);
        } finally {
            lock.unlock();
        }
    }

    /**
     * 次回SDカードの書き込み権限を求める指示が出ているかを取得します。
     *
     * @return 次回実行時に書き込み権限を求めるかどうか
     */
    public boolean requestSdCardPermission() {
        // Returns the stored flag, then sets it to true and saves, so the first call on a fresh
        // install returns false and every later call returns true. The lock taken is that of the
        // shared instance, which is this object, since only initialize calls the private
        // constructor.
        boolean result = false;

        Lock lock = instance.configLock.writeLock();
        lock.lock();
        try {
            result = this.isRequestSdCardPermission;
            this.isRequestSdCardPermission = true;
            save();
        } finally {
            lock.unlock();
        }
        return result;
    }

    /**
     * スキャン対象のディレクトリリストをソートします。
     */
    private void sort(List<MediaDirectoryInfo> list) {
        // Places a directory ahead of its parent, e.g. /sdcard/DCIM/Camera before /sdcard/DCIM.
        // The appended slash stops /sdcard/DCIM2 from counting as a child of /sdcard/DCIM.
        // Unrelated paths sort by String.compareTo of the paths with the slash appended.
        Collections.sort(list, new Comparator<MediaDirectoryInfo>() {
            @Override
            public int compare(MediaDirectoryInfo info1, MediaDirectoryInfo info2) {
                if ((info1.targetDirectory + "/").startsWith(info2.targetDirectory + "/")) {
                    return -1;
                }
                if ((info2.targetDirectory + "/").startsWith(info1.targetDirectory + "/")) {
                    return 1;
                }
                return (info1.targetDirectory + "/").compareTo(info2.targetDirectory + "/");
            }
        });
    }

    /**
     * Sets the marker to the current launch count and persists it; at run 12 the stored value
     * becomes 12.
     */
    public void interstitialAdShown() {
        Lock lock = this.configLock.writeLock();
        lock.lock();
        try {
            this.interstitialAdTime = this.runCount;
            save();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 設定オブジェクトを保存します。
     */
    private void save() {
        // Rewrites the whole preference file from the fields: version 1, every flag, both counters
        // and the directory list, under the same keys the constructor reads. Because of clear(),
        // keys not written here, other than view_mode, are lost on each save. apply updates the
        // in-memory preferences at once and writes to disk in the background.
        final int configVersion = 1;
        SharedPreferences.Editor editor = this.sharedPref.edit();
        // clear() removes every key, so view_mode, which this class only reads, is written back.
        editor.clear();
        if (this.sharedPref.contains(VIEW_MODE)) {
            editor.putLong(VIEW_MODE, getViewMode());
        }
        editor.putInt("config.version", configVersion);               // version
        editor.putBoolean("isAdvancedMode", this.isAdvancedMode);
        editor.putBoolean("isAudioSimpleMode", this.isAudioSimpleMode);
        editor.putBoolean("isVideoSimpleMode", this.isVideoSimpleMode);
        editor.putBoolean("isImageSimpleMode", this.isImageSimpleMode);
        editor.putBoolean("isOtherSimpleMode", this.isOtherSimpleMode);
        editor.putBoolean("rated", this.rated);
        editor.putBoolean("isReduceMemoryUsage", this.isReduceMemoryUsage);
        editor.putBoolean("isFullScan", this.isFullScanMode);
        editor.putBoolean("hideWhenStarted", this.isHideWhenStarted);                                                       // 起動時に結果ダイアログを開くかどうか。
        editor.putInt("target_directory_count", this.targetDirectories.size());
        editor.putInt("runCount", this.runCount);                                                       // 起動回数
        editor.putInt("interstitialAdTime", this.interstitialAdTime);                                                   // インタースティシャル広告を表示した起動回数
        // Entries are stored in current list order, so the index on disk follows the sort and not
        // the order of addition.
        for (int i = 0; i < this.targetDirectories.size(); ++i) {
            editor.putString(String.format("target_directory_%d", i), this.targetDirectories.get(i).targetDirectory);
            editor.putBoolean(String.format("target_directory_%d_is_video", i), this.targetDirectories.get(i).isVideo);
            editor.putBoolean(String.format("target_directory_%d_is_image", i), this.targetDirectories.get(i).isImage);
            editor.putBoolean(String.format("target_directory_%d_is_audio", i), this.targetDirectories.get(i).isAudio);
            editor.putBoolean(String.format("target_directory_%d_is_others", i), this.targetDirectories.get(i).isAllOthers);
        }
        editor.putBoolean("isRequestSdCardPermission", this.isRequestSdCardPermission);
        editor.apply();
    }

    /**
     * Returns 0 when the key is absent or holds a value of another type, since getLong throws
     * ClassCastException in that case.
     */
    public long getViewMode() {
        long result = 0;

        try {
            result = this.sharedPref.getLong(VIEW_MODE, 0);
        } catch (ClassCastException e) {
            result = 0;
        }
        return result;
    }

    /**
     * Saves before returning, which persists the count already raised in the constructor; it takes
     * the write lock because save writes.
     */
    public int getRunCount() {
        Lock lock = this.configLock.writeLock();
        lock.lock();
        try {
            // 呼び出されたタイミングで起動回数を保存する。
            save();
            return this.runCount;
        } finally {
            lock.unlock();
        }
    }

    /**
     * 詳細設定モードになっているかを返却します。
     *
     * @return
     */
    public boolean isAdvancedMode() {
        return this.isAdvancedMode;
    }

    public void setAdvancedMode(boolean isAdvancedMode) {
        Lock lock = this.configLock.writeLock();
        lock.lock();
        try {
            this.isAdvancedMode = isAdvancedMode;
            save();
        } finally {
            lock.unlock();
        }
    }

    public boolean isFullScanMode() {
        return this.isFullScanMode;
    }

    public void setFullScanMode(boolean isFullScan) {
        Lock lock = this.configLock.writeLock();
        lock.lock();
        try {
            this.isFullScanMode = isFullScan;
            save();
        } finally {
            lock.unlock();
        }
    }

    public boolean isReduceMemoryUsage() {
        return this.isReduceMemoryUsage;
    }

    public void setReduceMemoryUsage(boolean isReduceMemory) {
        Lock lock = this.configLock.writeLock();
        lock.lock();
        try {
            this.isReduceMemoryUsage = isReduceMemory;
            save();
        } finally {
            lock.unlock();
        }
    }

    public boolean isHideWhenStarted() {
        return this.isHideWhenStarted;
    }

    /**
     * Maps a type name to its simple-mode flag; any name other than video, image, audio or other
     * gives false.
     */
    public boolean getSimpleModeState(String type) {
        boolean result = false;
        switch (type) {
            case "video":
                result = this.isVideoSimpleMode;
                break;
            case "image":
                result = this.isImageSimpleMode;
                break;
            case "audio":
                result = this.isAudioSimpleMode;
                break;
            case "other":
                result = this.isOtherSimpleMode;
                break;
        }
        return result;
    }

    /**
     * An unknown type leaves every flag as it was but still triggers save.
     */
    public void setSimpleModeState(String type, boolean state) {
        Lock lock = this.configLock.writeLock();
        lock.lock();
        try {
            switch (type) {
                case "video":
                    isVideoSimpleMode = state;
                    break;
                case "image":
                    isImageSimpleMode = state;
                    break;
                case "audio":
                    isAudioSimpleMode = state;
                    break;
                case "other":
                    isOtherSimpleMode = state;
                    break;
            }
            save();
        } finally {
            lock.unlock();
        }

    }

}
