/*
 * Lets the user browse folders and pick one, tick which media kinds (video, image, audio, others)
 * apply to it, and then save that choice in Config. Config may hold an entry at the index passed
 * in the intent extra; if so, that entry is edited, otherwise a new one is added. onCreate
 * initializes Config first, because createContentView and the adapter's constructor both read
 * Config.instance(). It then builds the list, the checkboxes and the buttons, and finally
 * re-applies any saved instance state on top of those defaults. Tapping a row moves the adapter to
 * the File stored in that row's tag. OK writes the result to Config and closes the screen.
 */
package com.velnono.noranuko.mediarescanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.velnono.noranuko.mediarescanner.util.Config;
import com.velnono.noranuko.mediarescanner.util.Config.MediaDirectoryInfo;
import com.velnono.noranuko.mediarescanner.util.Constant;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Single screen for choosing a directory and its media flags, with a banner ad added on top of the
 * layout.
 */
public class DirectorySelectActivity extends Activity {
    /**
     * Banner view created and loaded in onCreate after the main content exists.
     */
    private AdView adView;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the browsed path and the four checkbox states under fixed keys. The
        // "isSavedInstanceState" flag lets onCreate tell a real restore apart from a fresh start.
        DirectoriesArrayAdapter adapter = (DirectoriesArrayAdapter) ((ListView) findViewById(R.id.child_directories_list)).getAdapter();
        outState.putBoolean("isSavedInstanceState", true);
        outState.putString("currentDirectory", adapter.getCurrentDirectory());

        CheckBox isImage = findViewById(R.id.is_image);
        CheckBox isAudio = findViewById(R.id.is_audio);
        CheckBox isVideo = findViewById(R.id.is_video);
        CheckBox isOthers = findViewById(R.id.is_others);

        outState.putBoolean("isImage", isImage.isChecked());
        outState.putBoolean("isAudio", isAudio.isChecked());
        outState.putBoolean("isVideo", isVideo.isChecked());
        outState.putBoolean("isOthers", isOthers.isChecked());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before createContentView, since the adapter constructor and the checkbox setup
        // both call Config.instance().
        Config.initialize(this.getApplicationContext());
        createContentView(this.getIntent());

        // Restoring after createContentView overrides the defaults taken from the Config entry.
        // The change listeners are already attached here, so a restored checkbox that changes
        // state also recomputes whether OK is enabled.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isSavedInstanceState", false)) {
            DirectoriesArrayAdapter adapter = (DirectoriesArrayAdapter) ((ListView) findViewById(R.id.child_directories_list)).getAdapter();
            CheckBox isImage = findViewById(R.id.is_image);
            CheckBox isAudio = findViewById(R.id.is_audio);
            CheckBox isVideo = findViewById(R.id.is_video);
            CheckBox isOthers = findViewById(R.id.is_others);

            // If the saved path has since disappeared, setCurrentDirectory falls back to external
            // storage, or to "/".
            adapter.setCurrentDirectory(savedInstanceState.getString("currentDirectory"));
            isImage.setChecked(savedInstanceState.getBoolean("isImage"));
            isAudio.setChecked(savedInstanceState.getBoolean("isAudio"));
            isVideo.setChecked(savedInstanceState.getBoolean("isVideo"));
            isOthers.setChecked(savedInstanceState.getBoolean("isOthers"));
        }

        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Anchors the banner at the bottom centre, over the content added by setContentView.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        addContentView(adView, layoutParams);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Holds the names of the visible subdirectories of currentDirectory, with ".." first unless
     * the current path is "/". getView turns each name into a File kept in the row's tag, which
     * the click listener in createContentView reads to navigate.
     */
    private class DirectoriesArrayAdapter extends ArrayAdapter<String> {
        private String currentDirectory;

        public DirectoriesArrayAdapter(Context context) {
            // The resource id is -1 because getView inflates its own layout. The list starts empty
            // and is filled by setCurrentDirectory.
            super(context, -1, new ArrayList<String>());
            Config config = Config.instance();
            List<MediaDirectoryInfo> directories = config.getTargetDirectories();
            // Uses the same index rule as createContentView. A valid index starts browsing at that
            // entry's stored directory. A missing extra (-1) or an out-of-range index starts at
            // the external storage root.
            int position = DirectorySelectActivity.this.getIntent().getIntExtra(Constant.EXTEND_CONFIG_INDEX, -1);
            if (position >= 0 && position < directories.size()) {
                this.setCurrentDirectory(directories.get(position).targetDirectory);
            } else {
                this.setCurrentDirectory(Environment.getExternalStorageDirectory().getPath());
            }
        }

        /**
         * On an existing directory, this rebuilds the list and updates the header text. Otherwise
         * it calls itself once with external storage, or with "/" if that is absent too. The error
         * is logged only after that fallback listing is done.
         */
        public void setCurrentDirectory(String directory) {
            File currentDirectoryFile = new File(directory);
            if (currentDirectoryFile.exists() && currentDirectoryFile.isDirectory()) {
                this.currentDirectory = directory;

                // Keeps only directories whose names do not begin with a dot, so plain files and
                // hidden folders never appear.
                File[] files = currentDirectoryFile.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        if (pathname.isDirectory()) {
                            return !pathname.getName().startsWith(".");
                        }
                        return false;
                    }
                });
                // The list is cleared before refilling so entries from the previous folder do not
                // remain. Example: at "/storage" the ".." row points to "/". At "/" no ".." row is
                // added.
                this.clear();
                if (!currentDirectoryFile.getPath().equals("/")) {
                    this.add("..");
                }

                // listFiles returns null when the directory cannot be read. In that case only the
                // ".." row, if any, is shown.
                if (files != null) {
                    List<File> list = Arrays.asList(files);
                    // Sorts by name, ignoring case. For example, "music", "DCIM" and "Download"
                    // end up as DCIM, Download, music, because 'c' < 'o' < 'u' after lowercasing.
                    // The list wraps the array, so the array is sorted in place.
                    Collections.sort(list, new Comparator<File>() {
                                @Override
                                public int compare(File file, File file2) {
                                    return file.getName().compareToIgnoreCase(file2.getName());
                                }
                            }
                    );

                    for (File file : list) {
                        this.add(file.getName());
                    }
                }

                // Updating the header here keeps it in step on every navigation. It also means the
                // adapter must be built after setContentView, or this view lookup finds nothing.
                TextView textView = DirectorySelectActivity.this.findViewById(R.id.current_directory_text);
                textView.setText(this.currentDirectory);

                this.notifyDataSetChanged();
            } else {
                File file = Environment.getExternalStorageDirectory();
                if (file.exists() && file.isDirectory()) {
                    this.setCurrentDirectory(file.getPath());
                } else {
                    this.setCurrentDirectory("/");
                }

                Log.e(this.getClass().getSimpleName(), String.format("directory %s not found", directory));
            }
        }

        public String getCurrentDirectory() {
            return this.currentDirectory;
        }

        /**
         * Inflates a new row on every call and ignores convertView. The ".." row is labelled with
         * a localized string, and its tag is the parent File, which can be null.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String file = this.getItem(position);
            View view = DirectorySelectActivity.this.getLayoutInflater().inflate(R.layout.single_text_list, parent, false);
            TextView textView = view.findViewById(R.id.list_text);
            if (file.equals("..")) {
                view.setTag(new File(this.currentDirectory).getParentFile());
                textView.setText(DirectorySelectActivity.this.getResources().getString(R.string.to_upper_directory));
            } else {
                view.setTag(new File(this.currentDirectory, file));
                textView.setText(file);
            }
            return view;
        }
    }

    protected void createContentView(Intent intent) {
        // The theme is chosen before setContentView so that the inflated views pick it up.
        // DeviceDefault is used on Ice Cream Sandwich and later, Black on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setTheme(android.R.style.Theme_DeviceDefault);
        } else {
            setTheme(android.R.style.Theme_Black);
        }

        setContentView(R.layout.activity_media_directory_select);

        final ListView listView = findViewById(R.id.child_directories_list);
        // Created after setContentView because its constructor writes to the header TextView.
        final DirectoriesArrayAdapter adapter = new DirectoriesArrayAdapter(getApplicationContext());

        // -1 when the intent carries no index, which later makes OK add a new entry instead of
        // updating one.
        final int position = intent.getIntExtra(Constant.EXTEND_CONFIG_INDEX, -1);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tag is the File set in getView. A null parent from a ".." row is ignored, so
                // the current folder stays as it is.
                File directory = (File) view.getTag();
                if (directory != null) {
                    adapter.setCurrentDirectory(directory.getPath());
                }
            }
        });

        TextView textView = findViewById(R.id.current_directory_text);
        textView.setText(adapter.getCurrentDirectory());

        // Kept final so that onOK can run the same bounds check when choosing between update and
        // add.
        final List<MediaDirectoryInfo> directories = Config.instance().getTargetDirectories();
        if (position >= 0 && position < directories.size()) {
            MediaDirectoryInfo mediaDirectoryInfo = directories.get(position);
            // The checkbox listeners are attached only below this point, so these initial ticks do
            // not change the OK button state. With no valid entry, the defaults are video, image
            // and audio on and others off.
            if (mediaDirectoryInfo.isVideo) {
                ((CheckBox) findViewById(R.id.is_video)).setChecked(true);
            }
            if (mediaDirectoryInfo.isImage) {
                ((CheckBox) findViewById(R.id.is_image)).setChecked(true);
            }
            if (mediaDirectoryInfo.isAudio) {
                ((CheckBox) findViewById(R.id.is_audio)).setChecked(true);
            }
            if (mediaDirectoryInfo.isAllOthers) {
                ((CheckBox) findViewById(R.id.is_others)).setChecked(true);
            }
        } else {
            ((CheckBox) findViewById(R.id.is_video)).setChecked(true);
            ((CheckBox) findViewById(R.id.is_image)).setChecked(true);
            ((CheckBox) findViewById(R.id.is_audio)).setChecked(true);
            ((CheckBox) findViewById(R.id.is_others)).setChecked(false);
        }
        ((CheckBox) findViewById(R.id.is_video)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Disables OK when all four boxes are unchecked and enables it otherwise. Example: if
            // only video is ticked and the user clears it, OK is disabled. The image, audio and
            // others boxes repeat this same check.
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!((CheckBox) DirectorySelectActivity.this.findViewById(R.id.is_video)).isChecked() &&
                        !((CheckBox) DirectorySelectActivity.this.findViewById(R.id.is_image)).isChecked() &&
                        !((CheckBox) DirectorySelectActivity.this.findViewById(R.id.is_audio)).isChecked() &&
                        !((CheckBox) DirectorySelectActivity.this.findViewById(R.id.is_others)).isChecked()) {
                    DirectorySelectActivity.this.findViewById(R.id.ok_button).setEnabled(false);
                } else {
                    DirectorySelectActivity.this.findViewById(R.id.ok_button).setEnabled(true);
                }
            }
        });
        ((CheckBox) findViewById(R.id.is_image)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Same all-unchecked rule as the video listener.
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!((CheckBox) DirectorySelectActivity.this.findViewById(R.id.is_video)).isChecked() &&
                        !((CheckBox) DirectorySelectActivity.this.findViewById(R.id.is_image)).isChecked() &&
                        !((CheckBox) DirectorySelectActivity.this.findViewById(R.id.is_audio)).isChecked() &&
                        !((CheckBox) DirectorySelectActivity.this.findViewById(R.id.is_others)).isChecked()) {
                    DirectorySelectActivity.this.findViewById(R.id.ok_button).setEnabled(false);
                } else {
                    DirectorySelectActivity.this.findViewById(R.id.ok_button).setEnabled(true);
                }
            }
        });
        ((CheckBox) findViewById(R.id.is_audio)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Same all-unchecked rule as the video listener.
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!((CheckBox) DirectorySelectActivity.this.findViewById(R.id.is_video)).isChecked() &&
                        !((CheckBox) DirectorySelectActivity.this.findViewById(R.id.is_image)).isChecked() &&
                        !((CheckBox) DirectorySelectActivity.this.findViewById(R.id.is_audio)).isChecked() &&
                        !((CheckBox) DirectorySelectActivity.this.findViewById(R.id.is_others)).isChecked()) {
                    DirectorySelectActivity.this.findViewById(R.id.ok_button).setEnabled(false);
                } else {
                    DirectorySelectActivity.this.findViewById(R.id.ok_button).setEnabled(true);
                }
            }
        });
        ((CheckBox) findViewById(R.id.is_others)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Same all-unchecked rule as the video listener.
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!((CheckBox) DirectorySelectActivity.this.findViewById(R.id.is_video)).isChecked() &&
                        !((CheckBox) DirectorySelectActivity.this.findViewById(R.id.is_image)).isChecked() &&
                        !((CheckBox) DirectorySelectActivity.this.findViewById(R.id.is_audio)).isChecked() &&
                        !((CheckBox) DirectorySelectActivity.this.findViewById(R.id.is_others)).isChecked()) {
                    DirectorySelectActivity.this.findViewById(R.id.ok_button).setEnabled(false);
                } else {
                    DirectorySelectActivity.this.findViewById(R.id.ok_button).setEnabled(true);
                }
            }
        });

        Button okButton = findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            // A valid index replaces that entry through updateDirectory. Anything else calls
            // addDirectory. Both take the flags in the order video, image, audio, others.
            private void onOK(int position, String selectedDirectory, boolean isVideo, boolean isImage, boolean isAudio, boolean isOthers) {
                if (position >= 0 && position < directories.size()) {
                    Config.instance().updateDirectory(position, selectedDirectory, isVideo, isImage, isAudio, isOthers);
                } else {
                    Config.instance().addDirectory(selectedDirectory, isVideo, isImage, isAudio, isOthers);
                }
            }

            @Override
            public void onClick(View view) {
                // Reads the directory being browsed and the checkbox states at the moment of the
                // click, saves them, and then closes the screen.
                onOK(position, adapter.getCurrentDirectory(),
                        ((CheckBox) findViewById(R.id.is_video)).isChecked(),
                        ((CheckBox) findViewById(R.id.is_image)).isChecked(),
                        ((CheckBox) findViewById(R.id.is_audio)).isChecked(),
                        ((CheckBox) findViewById(R.id.is_others)).isChecked());
                finish();
            }
        });
        Button cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the screen without writing anything to Config.
                finish();
            }
        });
    }
}
