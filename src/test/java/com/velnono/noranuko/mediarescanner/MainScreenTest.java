/*
 * Checks the main screen's mode switch, its simple-mode choices, its auto-scan launch and its
 * outside links, driving MainActivity through AppTestSupport. Saved choices are proven by
 * reopening Config, so they are read back from preferences rather than from the running instance.
 */
package com.velnono.noranuko.mediarescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ListView;

import com.velnono.noranuko.mediarescanner.util.Config;
import com.velnono.noranuko.mediarescanner.util.Constant;

import org.junit.Test;

import java.util.Locale;

public class MainScreenTest extends AppTestSupport {

    /**
     * Returns the checkbox of a media-type row, laying the list out first so the row exists.
     */
    private static CheckBox rowBox(ListView list, int position) {
        return rows(list).getChildAt(position).findViewById(R.id.list_checkbox);
    }

    @Test
    public void launcherOpensSimpleModeWithEveryMediaTypeChecked() {
        MainActivity activity = launchMain();

        assertEquals(text(R.string.string_all_directories), text(activity, R.id.configTitle));
        ListView list = rows(activity.findViewById(R.id.target_directories_list));
        // A fresh start shows four media-type rows, all checked.
        assertEquals(4, list.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertTrue(rowBox(list, i).isChecked());
        }
        assertEquals(text(R.string.exec_media_scan), text(activity, R.id.rescan_button));
    }

    @Test
    public void simpleModeChoicesAreKeptInConfig() throws Exception {
        MainActivity activity = launchMain();
        ListView list = activity.findViewById(R.id.target_directories_list);
        // In simple mode, row 1 is image and row 0 is audio.
        assertEquals(text(R.string.media_type_image), rowText(list, 1));

        // Unchecking the image row must store false for "image", while "audio" stays true.
        rowBox(list, 1).performClick();
        // One click turns memory reduction on.
        activity.findViewById(R.id.reduce_memory_useage).performClick();

        Config config = reopenConfig();
        assertFalse(config.getSimpleModeState("image"));
        assertTrue(config.getSimpleModeState("audio"));
        assertTrue(config.isReduceMemoryUsage());
    }

    @Test
    public void modeButtonSwitchesBetweenSimpleAndAdvancedAndIsKept() throws Exception {
        MainActivity activity = launchMain();
        ListView list = activity.findViewById(R.id.target_directories_list);

        activity.findViewById(R.id.button_mode_change).performClick();
        assertEquals(text(R.string.string_target_directory), text(activity, R.id.configTitle));
        assertEquals(text(R.string.string_target_directory_add_new), rowText(list, 0));
        assertEquals(text(R.string.easy_mode), text(activity, R.id.button_mode_change));
        // The mode is read back from a reopened Config, so the switch must have been saved, not
        // just shown.
        assertTrue(reopenConfig().isAdvancedMode());

        activity.findViewById(R.id.button_mode_change).performClick();
        assertEquals(text(R.string.string_all_directories), text(activity, R.id.configTitle));
        assertEquals(text(R.string.media_type_audio), rowText(list, 0));
        assertEquals(text(R.string.advanced_mode), text(activity, R.id.button_mode_change));
        assertFalse(reopenConfig().isAdvancedMode());
    }

    @Test
    public void autoScanExtraStartsTheScanServiceAndFinishes() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // With the auto-scan extra set, the activity starts the service with the start action and
        // finishes instead of staying open.
        MainActivity activity = launchMain(intent.putExtra(Constant.EXTRA_KEY_AUTO_MEDIASCAN, true));

        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(Constant.ACTION_START_MEDIASCAN, service.getAction());
        assertEquals(MediaScanService.class.getName(), service.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteDataOpensTheMediaProviderDetailsAndPrivacyOpensItsPage() {
        MainActivity activity = launchMain();

        activity.findViewById(R.id.delete_media_storage_data).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The details page opened is the one for the media provider package, not for this app.
        assertEquals(Uri.parse("package:com.android.providers.media"), details.getData());

        activity.findViewById(R.id.privacy_policy_button).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Only the scheme is checked, not the rest of the page's address.
        assertEquals("http", page.getData().getScheme());
    }

    @Test
    public void japaneseLocaleShowsJapaneseAndAnyOtherEnglish() {
        Locale before = Locale.getDefault();
        try {
            // Japanese gets the Japanese title; German has no resources of its own here, so it
            // falls back to English.
            Locale.setDefault(Locale.JAPAN);
            assertEquals("すべてのストレージ", text(launchMain(), R.id.configTitle));
            Locale.setDefault(Locale.GERMANY);
            assertEquals("All storage", text(launchMain(), R.id.configTitle));
        } finally {
            // The default locale is global to the process, so it is restored even when an
            // assertion fails.
            Locale.setDefault(before);
        }
    }
}
