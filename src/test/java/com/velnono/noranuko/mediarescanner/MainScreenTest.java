package com.velnono.noranuko.mediarescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class MainScreenTest extends AppTestSupport {

    @Test
    public void launcherOpensSimpleModeWithEveryMediaTypeChecked() {
        MainActivity activity = launchMain();

        assertEquals(text(R.string.string_all_directories),
                ((TextView) activity.findViewById(R.id.configTitle)).getText().toString());
        ListView list = rows(activity.findViewById(R.id.target_directories_list));
        assertEquals(4, list.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertTrue(((CheckBox) list.getChildAt(i).findViewById(R.id.list_checkbox)).isChecked());
        }
        assertEquals(text(R.string.exec_media_scan),
                ((Button) activity.findViewById(R.id.rescan_button)).getText().toString());
    }
}
