/*
 * Drives DirectorySelectActivity, the chooser reached from the advanced-mode directory list on the
 * main screen, and checks what it writes to Config. Rows are opened by tapping the main list and
 * building the chooser from the intent the tap started. Changes are then checked in Config and,
 * after returnToMain, in the refreshed main list. Row 0 of the main list is the add-new row, so
 * existing entries start at row 1.
 */
package com.velnono.noranuko.mediarescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.velnono.noranuko.mediarescanner.util.Config;
import com.velnono.noranuko.mediarescanner.util.Config.MediaDirectoryInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

public class DirectoryListTest extends AppTestSupport {

    /**
     * Set by tapDirectoryRow so later steps can read the main list after the chooser has finished.
     */
    private ListView mainList;

    /** Opens the main screen in advanced mode and taps a row of the directory list. */
    private ActivityController<DirectorySelectActivity> tapDirectoryRow(int position) {
        MainActivity activity = launchMain();
        // Switches the main screen to advanced mode, where the list shows directory entries
        // instead of media types.
        activity.findViewById(R.id.button_mode_change).performClick();
        mainList = activity.findViewById(R.id.target_directories_list);
        tapRow(mainList, position);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DirectorySelectActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the chooser from the captured intent, as Android would start it, so any index
        // extra the row put there reaches it.
        return Robolectric.buildActivity(DirectorySelectActivity.class, intent).setup();
    }

    private static CheckBox box(DirectorySelectActivity chooser, int id) {
        return chooser.findViewById(id);
    }

    /**
     * A pause and resume stands in for coming back from the chooser, letting the main screen
     * reload its list from Config.
     */
    private void returnToMain() {
        main.pause().resume();
        idle();
    }

    @Test
    public void addNewRowChoosesADirectoryAndItsTypes() {
        // At root, the expected rows are the up row at 0, Photos at 1 and Songs at 2.
        File root = dir("");
        dir("Songs/Album");
        File photos = dir("Photos");

        DirectorySelectActivity chooser = tapDirectoryRow(0).get();
        ListView list = chooser.findViewById(R.id.child_directories_list);
        assertEquals(root.getPath(), text(chooser, R.id.current_directory_text));
        assertEquals(text(R.string.to_upper_directory), rowText(list, 0));
        assertEquals("Songs", rowText(list, 2));
        tapRow(list, 2);
        assertEquals("Album", rowText(list, 1));
        // Row 0 of the chooser goes up one level, here back to the storage root.
        tapRow(list, 0);
        assertEquals(root.getPath(), text(chooser, R.id.current_directory_text));
        tapRow(list, 1);
        assertEquals(photos.getPath(), text(chooser, R.id.current_directory_text));
        // The chooser starts with video, image and audio checked and other unchecked. These two
        // clicks therefore leave video off and other on, as the assertions below confirm.
        box(chooser, R.id.is_video).performClick();
        box(chooser, R.id.is_others).performClick();
        chooser.findViewById(R.id.ok_button).performClick();
        assertTrue(chooser.isFinishing());

        // Config held no entries before, so the new one is at index 0.
        MediaDirectoryInfo added = Config.instance().getTargetDirectories().get(0);
        assertEquals(photos.getPath(), added.targetDirectory);
        assertFalse(added.isVideo);
        assertTrue(added.isImage && added.isAudio && added.isAllOthers);
        returnToMain();
        // The new entry shows at row 1 because row 0 stays the add-new row.
        assertEquals(photos.getPath(), rowText(mainList, 1));
        String types = ((TextView) mainList.getChildAt(1).findViewById(R.id.medita_type_text)).getText().toString();
        assertTrue(types, types.contains(text(R.string.media_type_image)));

        // Opened without the index extra, the chooser starts from the defaults and adds an entry.
        chooser = Robolectric.buildActivity(DirectorySelectActivity.class).setup().get();
        assertTrue(box(chooser, R.id.is_video).isChecked());
        chooser.findViewById(R.id.ok_button).performClick();
        // OK adds a second entry rather than replacing the first.
        assertEquals(2, Config.instance().getTargetDirectories().size());
    }

    @Test
    public void noTypeDisablesOkAndCancelAddsNothing() {
        DirectorySelectActivity chooser = tapDirectoryRow(0).get();
        // With other already unchecked, unchecking the remaining three types leaves none. OK is
        // then disabled until other is checked again.
        box(chooser, R.id.is_video).performClick();
        box(chooser, R.id.is_image).performClick();
        box(chooser, R.id.is_audio).performClick();
        assertFalse(chooser.findViewById(R.id.ok_button).isEnabled());
        box(chooser, R.id.is_others).performClick();
        assertTrue(chooser.findViewById(R.id.ok_button).isEnabled());

        chooser.findViewById(R.id.cancel_button).performClick();
        assertTrue(chooser.isFinishing());
        // Cancel finishes the chooser without adding an entry, so Config stays empty.
        assertTrue(Config.instance().getTargetDirectories().isEmpty());
    }

    @Test
    public void existingRowOpensItsEntryAndOkSavesOverIt() {
        File movies = dir("Clips");
        File clips = dir("Clips/Short");
        // The entry is put into Config before the launch, so the main list shows it at row 1.
        Config.initialize(app);
        Config.instance().addDirectory(movies.getPath(), true, false, false, false);

        ActivityController<DirectorySelectActivity> controller = tapDirectoryRow(1);
        DirectorySelectActivity chooser = controller.get();
        assertEquals(movies.getPath(), text(chooser, R.id.current_directory_text));
        assertTrue(box(chooser, R.id.is_video).isChecked());
        assertFalse(box(chooser, R.id.is_image).isChecked());
        // Clips has one child, Short, which sits right below the up row.
        tapRow(chooser.findViewById(R.id.child_directories_list), 1);
        box(chooser, R.id.is_image).performClick();

        // Recreating the chooser must keep both the folder moved to and the box just checked.
        chooser = controller.recreate().get();
        idle();
        assertEquals(clips.getPath(), text(chooser, R.id.current_directory_text));
        assertTrue(box(chooser, R.id.is_image).isChecked());
        chooser.findViewById(R.id.ok_button).performClick();

        List<MediaDirectoryInfo> saved = Config.instance().getTargetDirectories();
        // OK on an opened entry writes over it at its index instead of adding a second entry.
        assertEquals(1, saved.size());
        assertEquals(clips.getPath(), saved.get(0).targetDirectory);
        assertTrue(saved.get(0).isVideo && saved.get(0).isImage);
    }

    @Test
    public void deleteButtonAsksFirstAndOkRemovesTheEntry() {
        Config.initialize(app);
        Config.instance().addDirectory(dir("A").getPath(), true, true, true, true);
        Config.instance().addDirectory(dir("B").getPath(), true, true, true, true);
        MainActivity activity = launchMain();
        activity.findViewById(R.id.button_mode_change).performClick();
        ListView list = activity.findViewById(R.id.target_directories_list);

        // Row 1 holds A, the first of the two entries after the add-new row.
        rows(list).getChildAt(1).findViewById(R.id.delete_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.string_delete_target_directory_from_list),
                shadowOf(dialog).getMessage().toString());
        // The negative button dismisses the question and keeps both entries.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, Config.instance().getTargetDirectories().size());

        rows(list).getChildAt(1).findViewById(R.id.delete_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        List<MediaDirectoryInfo> left = Config.instance().getTargetDirectories();
        assertEquals(1, left.size());
        assertTrue(left.get(0).targetDirectory.endsWith("/B"));
        // The count is 2: the add-new row plus the remaining entry B.
        assertEquals(2, list.getAdapter().getCount());
    }
}
