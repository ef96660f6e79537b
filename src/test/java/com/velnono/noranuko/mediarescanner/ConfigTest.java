/*
 * Checks what Config reads back from the default shared preferences and from folders on external
 * storage. Each case writes preferences or creates folders, then reopens Config as the next start
 * of the app would. It then checks the mode, the target directory entries and the stored flags.
 * pathsOf folds a list of entries into one string, so a whole list compares in a single assertion.
 */
package com.velnono.noranuko.mediarescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velnono.noranuko.mediarescanner.util.Config;
import com.velnono.noranuko.mediarescanner.util.Config.MediaDirectoryInfo;

import org.junit.Test;

import java.util.List;

public class ConfigTest extends AppTestSupport {

    /**
     * Cuts each path at its last "external-cache" segment and appends one letter per checked type,
     * in video, image, audio, other order. For example, a Kept folder with only audio becomes
     * "external-cache/Kept a;". A path without that segment makes substring(-1) throw.
     */
    private static String pathsOf(List<MediaDirectoryInfo> directories) {
        StringBuilder paths = new StringBuilder();
        for (MediaDirectoryInfo info : directories) {
            paths.append(info.targetDirectory.substring(info.targetDirectory.lastIndexOf("external-cache")))
                    .append(info.isVideo ? " v" : "").append(info.isImage ? " i" : "")
                    .append(info.isAudio ? " a" : "").append(info.isAllOthers ? " o" : "").append(';');
        }
        return paths.toString();
    }

    @Test
    public void storeWithoutVersionButWithDirectoriesOpensInAdvancedModeDropsGoneOnesAndKeepsViewMode() throws Exception {
        // Writes entries with no version key at all. The view mode is stored as a long, and
        // getViewMode must still read back 2.
        SharedPreferences.Editor store = PreferenceManager.getDefaultSharedPreferences(app).edit();
        store.putLong("view_mode", 2);
        store.putInt("target_directory_count", 2);
        store.putString("target_directory_0", dir("Kept").getPath());
        store.putBoolean("target_directory_0_is_audio", true);
        // This folder is never created, so reopening is expected to drop it and keep only Kept
        // with its audio flag.
        store.putString("target_directory_1", dir("").getPath() + "/Gone");
        store.commit();

        Config config = reopenConfig();
        assertTrue(config.isAdvancedMode());
        assertEquals("external-cache/Kept a;", pathsOf(config.getTargetDirectories()));
        assertEquals(2, config.getViewMode());
    }

    @Test
    public void freshStoreIsSeededWithTheWellKnownFoldersThatExistInSimpleMode() throws Exception {
        // Four folders exist but only three entries are expected, so Other is not among the seeded
        // names.
        dir("music");
        dir("DCIM");
        dir("DOWNLOAD");
        dir("Other");

        Config config = reopenConfig();
        assertFalse(config.isAdvancedMode());
        String seeded = pathsOf(config.getTargetDirectories());
        assertEquals(seeded, 3, config.getTargetDirectories().size());
        assertTrue(seeded, seeded.contains("external-cache/music a;"));
        assertTrue(seeded, seeded.contains("external-cache/DCIM i;"));
        assertTrue(seeded, seeded.contains("external-cache/DOWNLOAD v i a o;"));
    }

    @Test
    public void directoriesSortChildrenFirstAndAnOutOfRangeUpdateChangesNothing() throws Exception {
        Config config = reopenConfig();
        String root = dir("").getPath();
        // The entries are added out of order. The expected string puts Camera before its parent
        // DCIM, and DCIM before DCIM2.
        config.addDirectory(root + "/x/DCIM2", true, false, false, false);
        config.addDirectory(root + "/x/DCIM", true, false, false, false);
        config.addDirectory(root + "/x/DCIM/Camera", true, false, false, false);
        String sorted = "external-cache/x/DCIM/Camera v;external-cache/x/DCIM v;external-cache/x/DCIM2 v;";
        assertEquals(sorted, pathsOf(config.getTargetDirectories()));

        // Index 3 is one past the last of the three entries, so the list must come back unchanged.
        config.updateDirectory(3, root + "/y", false, false, false, true);
        assertEquals(sorted, pathsOf(config.getTargetDirectories()));
    }

    @Test
    public void sdCardPermissionRequestAnswersFalseOnceThenTrueAcrossStarts() throws Exception {
        // The answer is kept in preferences. The first Config answers false, and every later one
        // answers true, whether reopened or the same instance.
        assertFalse(reopenConfig().requestSdCardPermission());
        assertTrue(reopenConfig().requestSdCardPermission());
        assertTrue(Config.instance().requestSdCardPermission());
    }
}
