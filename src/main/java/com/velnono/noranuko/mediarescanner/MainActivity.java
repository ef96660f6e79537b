/*
 * This activity is the control screen for a media rescan run by MediaScanService. It lets the user
 * choose what to scan, either by media type in simple mode or as a list of directories with
 * per-type flags in advanced mode, and saves those choices through Config. It can start or stop
 * the service, after checking storage read permission if needed. The service reports progress
 * through three broadcast actions, and the receiver turns each one into a MessageHandler message.
 * The handler then swaps the control and progress views and reads the application's shared
 * PROGRESS object. A launch with the auto_mediascan extra starts a scan and then closes the
 * screen.
 */
package com.velnono.noranuko.mediarescanner;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.velnono.noranuko.mediarescanner.application.MediaReScanApplication;
import com.velnono.noranuko.mediarescanner.util.Config;
import com.velnono.noranuko.mediarescanner.util.Constant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class MainActivity extends Activity {

    /**
     * Message codes for MessageHandler. The receiver maps the three scan broadcasts to the first
     * three codes, and onCreate posts the fourth for an auto-start launch.
     */
    final protected static int MESSAGE_PROGRESS_INITIALIZE = 0;
    final protected static int MESSAGE_UPDATE_PROGRESS = 1;
    final protected static int MESSAGE_PROGRESS_FINISHED = 2;
    final protected static int MESSAGE_ACTIVITY_FINISH = 3;

    /**
     * Becomes true the first time a progress update shows the information panel during a scan, so
     * later updates leave the panel alone. setupDisplay(false) resets it when the scan ends.
     */
    private boolean isShowScanningView = false;

    /**
     * Request codes for the storage permission request. onRequestPermissionsResult handles both
     * the same way, and invokeScan passes only REQUEST_PERMISSIONS_EDITING.
     */
    final private static int REQUEST_PERMISSIONS_EDITING = 0;
    final private static int REQUEST_PERMISSIONS_CLOSING = 1;

    /**
     * Turns the service's progress broadcasts into handler messages, so the view changes happen in
     * MessageHandler and not inside onReceive. An intent with no action is ignored, and an action
     * outside the three cases has no effect.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (null == intent || null == intent.getAction()){
                return;
            }
            Log.d(MainActivity.class.getSimpleName(), "Broadcast Receiver:" + intent.getAction());
            switch (intent.getAction()){
                case "ACTION_MEDIASCAN_START":
                    messageHandler.sendEmptyMessage(MESSAGE_PROGRESS_INITIALIZE);
                    break;
                case "ACTION_MEDIASCAN_UPDATE_PROGRESS":
                    messageHandler.sendEmptyMessage(MESSAGE_UPDATE_PROGRESS);
                    break;
                case "ACTION_MEDIASCAN_FINISHED":
                    messageHandler.sendEmptyMessage(MESSAGE_PROGRESS_FINISHED);
                    break;
            }
        }

    };
    /**
     * Built as a field initializer while the activity is being constructed on the main thread. The
     * Handler therefore binds to the main looper and can touch views.
     */
    private MessageHandler messageHandler = new MessageHandler(this);

    /**
     * Called in onCreate and paired with unregisterBroadcastReceiver in onDestroy, so one
     * registration spans one activity lifetime.
     */
    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_MEDIASCAN_START");
        intentFilter.addAction("ACTION_MEDIASCAN_UPDATE_PROGRESS");
        intentFilter.addAction("ACTION_MEDIASCAN_FINISHED");
        registerReceiver(broadcastReceiver, intentFilter);

    }
    private void unregisterBroadcastReceiver(){
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up the ads SDK before createContentView loads the banner ad.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // Changes the resource configuration before createContentView inflates the layout, so the
        // inflated text comes from the forced locale.
        setupLocale();
        // Config must be ready before createContentView, which reads Config.instance() for the
        // checkbox, the mode button and the list adapter.
        Config.initialize(getApplicationContext());
        // Registered before createContentView because that method may re-send the start and
        // progress broadcasts for a scan already running, and the receiver has to catch them.
        registerBroadcastReceiver();

        createContentView();
        Intent intent = getIntent();
        // When the extra is true, a scan starts with no user input and the screen closes. The
        // finish is posted as a message, so it runs after onCreate returns instead of partway
        // through it.
        boolean startup = intent.getBooleanExtra("auto_mediascan", false);
        if (startup) {
            Intent service = new Intent("ACTION_START_MEDIASCAN", null, this, MediaScanService.class);
            startService(service);
            messageHandler.sendEmptyMessage(MESSAGE_ACTIVITY_FINISH);
        }

    }

    @Override
    protected void onDestroy() {
        unregisterBroadcastReceiver();
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();

            // Rebuilds the list adapter on every resume, so Config changes made while another
            // screen was open, such as in DirectorySelectActivity, appear on return.
            ListView listView = findViewById(R.id.target_directories_list);
            if (null != listView) {
                if (Config.instance().isAdvancedMode()) {
                    listView.setAdapter(new TargetDirectoriesArrayAdapter(getApplicationContext()));
                } else {
                    listView.setAdapter(new TargetMediaTypeArrayAdapter(getApplicationContext()));
                }
                // For a running scan, the activity re-sends the start and progress broadcasts to
                // itself. The receiver then restores the progress view and current numbers by the
                // same path the service uses. With no scan running, the control view is shown
                // directly.
                if (((MediaReScanApplication) getApplication()).PROGRESS.isRunning) {
                    sendBroadcast(new Intent("ACTION_MEDIASCAN_START"));
                    sendBroadcast(new Intent("ACTION_MEDIASCAN_UPDATE_PROGRESS"));
                } else {
                    this.setupDisplay(false);
                }
            }
    }

    /**
     * true shows the progress layout and the touch-catching filter view and relabels the rescan
     * button as abort. false reverses that, shows the ad banner, hides the information panel and
     * clears isShowScanningView for the next scan.
     */
    public void setupDisplay(boolean isRunning) {
        if (isRunning) {
            findViewById(R.id.progress_view_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.control_view_layout).setVisibility(View.INVISIBLE);
            findViewById(R.id.filter_view).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.rescan_button)).setText(R.string.abort_media_scan);
        } else {
            findViewById(R.id.progress_view_layout).setVisibility(View.INVISIBLE);
            findViewById(R.id.control_view_layout).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.rescan_button)).setText(R.string.exec_media_scan);
            findViewById(R.id.adBanner).setVisibility(View.VISIBLE);
            findViewById(R.id.filter_view).setVisibility(View.INVISIBLE);
            findViewById(R.id.information_dialog_layout).setVisibility(View.INVISIBLE);
            isShowScanningView = false;
        }


    }


    protected void createContentView() {

        // The theme is applied before setContentView so inflated views pick it up. Below KitKat
        // the root view also gets a fixed dark background colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTheme(android.R.style.Theme_DeviceDefault_NoActionBar);
        } else {
            setTheme(android.R.style.Theme_Black);
        }
        setContentView(R.layout.activity_main);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.root_view).setBackgroundColor(0xff161418);
        }
        // Starts out GONE. setupDisplay only ever switches it between VISIBLE and INVISIBLE, so
        // once toggled it keeps its layout space.
        findViewById(R.id.progress_view_layout).setVisibility(View.GONE);

        // Sets the list title, adapter and mode button label from the stored mode. The mode button
        // block below sets the same label again.
        changeViewMode();


        ((CheckBox) findViewById(R.id.reduce_memory_useage)).setChecked(Config.instance().isReduceMemoryUsage());
        ((CheckBox) findViewById(R.id.reduce_memory_useage)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Config.instance().setReduceMemoryUsage(b);
            }
        });

        Button button = findViewById(R.id.button_mode_change);
        if (Config.instance().isAdvancedMode()) {
            button.setText(R.string.easy_mode);
        } else {
            button.setText(R.string.advanced_mode);
        }
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips and stores the mode, then rebuilds the list for the new mode.
                Config.instance().setAdvancedMode(!Config.instance().isAdvancedMode());
                changeViewMode();
            }
        });
        // Opens the system app-details screen for the media provider package, where the user can
        // clear that provider's data.
        findViewById(R.id.delete_media_storage_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + "com.android.providers.media");
                intent.setData(uri);
                startActivity(intent);
            }
        });
        // The one button both starts and aborts. invokeScan leads to startScan, which picks the
        // action from PROGRESS.isRunning.
        findViewById(R.id.rescan_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    invokeScan();

            }
        });

        findViewById(R.id.privacy_policy_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://developer-site.example/android/privacy_policy_media_rescan.html"));
                startActivity(intent);
            }
        });
        // The empty listener makes the filter view clickable. While setupDisplay(true) shows it,
        // it takes the touches meant for the views under it.
        findViewById(R.id.filter_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.button_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the app as rated before opening the store page. MessageHandler offers the
                // rate prompt only while isRated() is false. If the page fails to open, the error
                // is logged and the panel is hidden anyway.
                Config.instance().rated();
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.velnono.noranuko.mediarescanner"));
                try {
                    startActivity(intent);
                } catch (Exception ex) {
                    Log.e(MainActivity.this.getClass().getSimpleName(), "show google play website failed.", ex);
                }
                findViewById(R.id.information_dialog_layout).setVisibility(View.INVISIBLE);
            }
        });

        // Same restore step as in onResume: replay the broadcasts for a running scan, otherwise
        // show the idle controls.
        if (((MediaReScanApplication) getApplication()).PROGRESS.isRunning) {
            sendBroadcast(new Intent("ACTION_MEDIASCAN_START"));
            sendBroadcast(new Intent("ACTION_MEDIASCAN_UPDATE_PROGRESS"));
        } else {
            this.setupDisplay(false);
        }

        AdView mAdView = findViewById(R.id.adBanner);
        // The builder registers a test device id before the banner loads its ad.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("A7753629642AEECC7456CF2891167EB8")
                .build();
        mAdView.loadAd(adRequest);

    }


    /**
     * In advanced mode the list shows directory entries, and a row click opens
     * DirectorySelectActivity. Simple mode uses the four-checkbox type list instead. The click
     * listener set in advanced mode stays attached after switching, but it checks isAdvancedMode
     * first, so in simple mode it does nothing.
     */
    private void changeViewMode() {
        Button button = findViewById(R.id.button_mode_change);
        ListView listview = findViewById(R.id.target_directories_list);
        if (Config.instance().isAdvancedMode()) {

            TextView label = findViewById(R.id.configTitle);
            label.setText(R.string.string_target_directory);

            listview.setAdapter(new TargetDirectoriesArrayAdapter(getApplicationContext()));

            button.setText(R.string.easy_mode);

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    if (Config.instance().isAdvancedMode()) {
                        final Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.setComponent(new ComponentName(
                                MainActivity.this.getPackageName(),
                                DirectorySelectActivity.class.getName()));

                        // Turns a list row into a config index using the placeholder offset. Row 3
                        // opens entry 2, and the add row at position 0 passes -1.
                        intent.putExtra(Constant.EXTEND_CONFIG_INDEX, position - 1);
                        startActivity(intent);

                    }
                }
            });


        } else {
            TextView label = findViewById(R.id.configTitle);
            label.setText(R.string.string_all_directories);

            listview.setAdapter(new TargetMediaTypeArrayAdapter(getApplicationContext()));
            button.setText(R.string.advanced_mode);
        }

    }
    /**
     * A default locale equal to Locale.JAPAN (ja_JP) or Locale.JAPANESE (ja) selects Japanese
     * resources, and any other locale selects English. For example, ja_US matches neither and gets
     * English.
     */
    protected void setupLocale() {

        Locale l = Locale.getDefault();
        if (l.equals(Locale.JAPAN)|| l.equals(Locale.JAPANESE)) {
            Configuration config = new Configuration();
            config.locale = Locale.JAPANESE;
            getResources().updateConfiguration(config, null);
        } else {
            Configuration config = new Configuration();
            config.locale = Locale.ENGLISH;
            getResources().updateConfiguration(config, null);
        }

    }



    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Both request codes go to startScan when the permission was granted. A denied or empty
        // result does nothing.
        switch (requestCode){
            case REQUEST_PERMISSIONS_EDITING:
            case REQUEST_PERMISSIONS_CLOSING:
                // Check if the only required permission has been granted
                if (verifyPermissions(grantResults)) {
                    startScan();
                }
                break;
        }

    }


    enum ContentType {
        AUDIO,
        VIDEO,
        IMAGE,
        FILE
    }

    /**
     * Works as a toggle. With a scan running it sends the stop action to the service; otherwise it
     * sends the start action. When the hide-when-started setting is on, the activity finishes
     * right after starting a scan.
     */
    public void startScan(){
        if (((MediaReScanApplication) getApplication()).PROGRESS.isRunning) {
            Intent service = new Intent("ACTION_STOP_MEDIASCAN", null, this, MediaScanService.class);
            startService(service);
        } else {
            Intent service = new Intent("ACTION_START_MEDIASCAN", null, this, MediaScanService.class);
            startService(service);
            if (Config.instance().isHideWhenStarted()) {
                finish();
            }
        }

    }

    /**
     * Before Android M there are no runtime permissions, so this returns false. From M on, it
     * defers to the framework's overload for READ_EXTERNAL_STORAGE.
     */
    private boolean shouldShowRequestPermissionRationale() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
           return   shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        return false;
    }

    /**
     * Only the first result is checked because each request asks for a single permission.
     */
    private boolean verifyPermissions(int[] grantResults) {
        // an interrupted request delivers an empty result array
        return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Compares against PERMISSION_GRANTED through ContextCompat, so it also works on versions
     * without runtime permissions.
     */
    public boolean isStoragePermissionMissing(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
    }
    private void invokeScan(){
        if (isStoragePermissionMissing(this)) {
            // Requests the permission when a rationale applies or Config.requestSdCardPermission()
            // returns false. Otherwise it shows a toast and opens this app's settings page so the
            // user can grant access there.
            if (shouldShowRequestPermissionRationale() || !Config.instance().requestSdCardPermission()) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MainActivity.REQUEST_PERMISSIONS_EDITING);

            } else {
                Toast.makeText(this, R.string.accept_storage_access_permission, Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", this.getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        } else {
            // The permission is already held, so the scan toggles straight away.
            startScan();
        }

    }
    /**
     * Lists the configured target directories after a placeholder row. Each row shows its path,
     * its media-type flags and, in advanced mode, a delete button.
     */
    class TargetDirectoriesArrayAdapter extends ArrayAdapter<Config.MediaDirectoryInfo>{

        TargetDirectoriesArrayAdapter(Context context){
            // The resource id is -1 because getView inflates its own layout, so the base class
            // never uses it.
            super(context, -1, new ArrayList<Config.MediaDirectoryInfo>());

            this.refresh();

        }

        /**
         * Rebuilds every row from Config. The constructor calls it, and the delete confirmation
         * calls it again so the rows and their positions match the shortened list.
         */
        void refresh(){
            this.clear();

            // The null entry keeps index 0 for the "add new" row, so row N shows config entry N-1.
            // The click and delete handlers both subtract one to match.
            this.add(null);
            for (Config.MediaDirectoryInfo item:Config.instance().getTargetDirectories()) {
                this.add(item);
            }
            notifyDataSetChanged();
        }
        /**
         * Wraps the text in bold tags only when the flag is set. For example, (true, "Audio")
         * gives "<b>Audio</b>" and (false, "Audio") gives "Audio".
         */
        String showTypeHtml(boolean isType, String text){
            return String.format("%s%s%s", isType ?"<b>":"", text, isType ?"</b>":"");

        }
        /**
         * Inflates a new row on every call instead of reusing convertView.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Pixel scale for the margins below. Density 2.0 gives 2.0, so margins of 5 and 10
            // become 10 and 20 px after rounding.
            float scale = MainActivity.this.getResources().getDisplayMetrics().density;
            Config.MediaDirectoryInfo info = getItem(position);
            View view = MainActivity.this.getLayoutInflater().inflate(R.layout.main_with_sub_text_list, parent, false);
            TextView textView = view.findViewById(R.id.list_text);
            TextView textViewSub = view.findViewById(R.id.medita_type_text);
            // The null item is the placeholder row, drawn as a bold add label with extra margins
            // and no subtext.
            if (null == info) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                layoutParams.setMargins((int)(scale*5+0.5f),(int)(scale*10+0.5f),(int)(scale*5+0.5f),(int)(scale*10+0.5f));

                textView.setLayoutParams(layoutParams);
                textView.setText(R.string.string_target_directory_add_new);
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                textViewSub.setVisibility(View.GONE);
            } else {
                textView.setText(info.targetDirectory);
                // Lists the four types in a fixed order: audio, image, video, other. Enabled types
                // appear in white and bold, and disabled ones in grey, so an entry with only
                // isImage set highlights just the image label.
                textViewSub.setText(Html.fromHtml(String.format("<font color=\"%s\">%s</font> / <font color=\"%s\">%s</font> / <font color=\"%s\">%s</font> / <font color=\"%s\">%s</font>",
                        info.isAudio ?"White":"Grey",showTypeHtml(info.isAudio, MainActivity.this.getResources().getString(R.string.media_type_audio)),
                        info.isImage ?"White":"Grey",showTypeHtml(info.isImage, MainActivity.this.getResources().getString(R.string.media_type_image)),
                        info.isVideo ?"White":"Grey",showTypeHtml(info.isVideo, MainActivity.this.getResources().getString(R.string.media_type_video)),
                        info.isAllOthers ?"White":"Grey",showTypeHtml(info.isAllOthers, MainActivity.this.getResources().getString(R.string.media_type_other))
                )));

            }
            Button deleteButton = view.findViewById(R.id.delete_button);
            if (Config.instance().isAdvancedMode()) {
                // The placeholder row has no config entry, so it gets no delete button.
                if (position == 0) {
                    deleteButton.setVisibility(View.GONE);
                } else {

                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new AlertDialog.Builder(MainActivity.this)
                                    .setMessage(R.string.string_delete_target_directory_from_list)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Row positions sit one ahead of config indices, so
                                            // confirming on row 2 removes config entry 1. refresh
                                            // then renumbers the rows that remain.
                                            Config.instance().removeDirectory(position - 1);
                                            refresh();
                                        }
                                    })
                                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // click Cancel button
                                        }
                                    })
                                    .show();
                        }
                    });
                }
            }else{
                deleteButton.setVisibility(View.GONE);

            }
            return view;
        }


    }

    /**
     * Shows four fixed media-type keys as checkbox rows. Each checkbox reads and writes Config's
     * simple-mode state for its key.
     */
    private class TargetMediaTypeArrayAdapter extends ArrayAdapter<String> {

        TargetMediaTypeArrayAdapter(Context context) {
            super(context, -1, new ArrayList<>(Arrays.asList("audio","image","video" ,"other" )));
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = MainActivity.this.getLayoutInflater().inflate(R.layout.single_text_with_checkbox_list, parent, false);

            String mediaType = getItem(position);

            TextView textView = view.findViewById(R.id.list_text);
            CheckBox checkbox = view.findViewById(R.id.list_checkbox);

            // The key also becomes the checkbox tag, and the shared change listener reads the tag
            // to know which state to store.
            switch (mediaType) {
                case "audio":

                    textView.setText(R.string.media_type_audio);
                    checkbox.setTag("audio");
                    // The checkbox is set from Config before the listener is attached further
                    // down, so restoring the state does not write back to Config.
                    checkbox.setChecked(Config.instance().getSimpleModeState("audio"));
                    break;

                case "image":

                    checkbox.setChecked(Config.instance().getSimpleModeState("image"));
                    checkbox.setTag("image");
                    textView.setText(R.string.media_type_image);
                    break;

                case "video":

                    checkbox.setChecked(Config.instance().getSimpleModeState("video"));
                    checkbox.setTag("video");
                    textView.setText(R.string.media_type_video);
                    break;

                case "other":

                    checkbox.setChecked(Config.instance().getSimpleModeState("other"));
                    checkbox.setTag("other");
                    textView.setText(R.string.media_type_other);
                    break;


            }
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    Config.instance().setSimpleModeState((String) compoundButton.getTag(), b);
                }
            });

            return view;
        }

    }





    /**
     * Declared static and given the activity through its constructor. Every case reads or changes
     * views through that reference.
     */
    public static class MessageHandler extends Handler{
        private MainActivity mainActivity;
        public MessageHandler(MainActivity mainActivity) {
            this.mainActivity = mainActivity;
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_PROGRESS_INITIALIZE:
                    mainActivity.setupDisplay(true);
                    break;
                case MESSAGE_UPDATE_PROGRESS: {
                    MediaReScanApplication application = (MediaReScanApplication)mainActivity.getApplication();
                    // Progress bar and status text are updated only while a scan is marked
                    // running. The information-panel check further down runs even when it is not.
                    if (application.PROGRESS.isRunning) {
                        final ProgressBar progressBar = mainActivity.findViewById(R.id.progress_media_information);
                        // The bar is scaled to PROGRESS. With sizeTotal 400 and position 100, the
                        // bar is a quarter full.
                        progressBar.setMax(application.PROGRESS.sizeTotal);
                        progressBar.setProgress(application.PROGRESS.position);
                        int textPhase1 = R.string.media_scan_running_phase1;
                        switch (application.PROGRESS.currentProcess) {
                            case NONE:
                                ((TextView) mainActivity.findViewById(R.id.text_progress_status)).setText("");
                                ((TextView) mainActivity.findViewById(R.id.text_progress_filename)).setText("");
                                break;
                            case SCAN_MEDIASTORAGE: {

                                // The status text in this phase depends on the reduce-memory
                                // setting. The filename line shows PROGRESS.message, or an empty
                                // string when it is null.
                                int textPhase = Config.instance().isReduceMemoryUsage()
                                        ? R.string.media_scan_running_phase1_reduce_del_update : textPhase1;
                                ((TextView) mainActivity.findViewById(R.id.text_progress_status)).setText(textPhase);
                                ((TextView) mainActivity.findViewById(R.id.text_progress_filename)).setText(application.PROGRESS.message == null ? "" : application.PROGRESS.message);
                                break;
                            }
                            case SCAN_NEWFILES:
                                ((TextView) mainActivity.findViewById(R.id.text_progress_status)).setText(
                                        Config.instance().isReduceMemoryUsage()
                                                ? R.string.media_scan_running_phase1_new : textPhase1);
                                ((TextView) mainActivity.findViewById(R.id.text_progress_filename)).setText(application.PROGRESS.lastProcessedPath);
                                break;
                            // The phase-two status string is formatted with position and sizeTotal
                            // as its two arguments, for example 120 and 400.
                            case UPDATE_MEDIASTORAGE:

                                ((TextView) mainActivity.findViewById(R.id.text_progress_status)).setText(String.format(
                                        mainActivity.getResources().getString(R.string.media_scan_running_phase2),
                                        application.PROGRESS.position,
                                        application.PROGRESS.sizeTotal));
                                ((TextView) mainActivity.findViewById(R.id.text_progress_filename)).setText(application.PROGRESS.lastProcessedPath == null ? "" : application.PROGRESS.lastProcessedPath);
                            default:
                                break;
                        }
                    }
                    // On Ice Cream Sandwich or later, a scan with more than 175 items in total
                    // shows the information panel once per scan. With a run count of 7 and no
                    // rating, the panel shows the rate message and button. With a run count of 6,
                    // or after rating, it shows the notice without the button.
                    if (    Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                            && application.PROGRESS.sizeTotal > 175) {
                        boolean isAsk = Config.instance().getRunCount() > 6 && !Config.instance().isRated();
                        if (mainActivity.isShowScanningView) {
                            // nothing to do.
                        } else {
                            mainActivity.isShowScanningView = true;
                            if (isAsk) {
                                mainActivity.findViewById(R.id.information_dialog_layout).setVisibility(View.VISIBLE);
                                mainActivity.findViewById(R.id.button_rate).setVisibility(View.VISIBLE);
                                ((TextView) mainActivity.findViewById(R.id.information_label_message)).setText(R.string.information_label_message_rate);

                            } else {
                                mainActivity.findViewById(R.id.information_dialog_layout).setVisibility(View.VISIBLE);
                                ((TextView) mainActivity.findViewById(R.id.information_label_message)).setText(R.string.information_label_message_notice);
                                mainActivity.findViewById(R.id.button_rate).setVisibility(View.GONE);
                            }

                        }
                    }

                    break;
                }
                case MESSAGE_PROGRESS_FINISHED:
                    // The scan is done, so the screen returns to the idle controls and
                    // isShowScanningView is cleared.
                    mainActivity.setupDisplay(false);
                    break;

                case MESSAGE_ACTIVITY_FINISH:
                    // Posted by onCreate for an auto-start launch, so the activity closes once
                    // creation is complete.
                    mainActivity.finish();
                    break;

            }
        }
    }

}
