/*
 * Builds and edits an ordered list of songs for a merge, then hands the merge off to the
 * servicestart service. The list is the static StaticVariableClass.merge_song_data, so it is
 * shared with ListActivity, which adds songs to it (request code 2), and this activity reorders,
 * deletes or clears it. The merge dialog collects a name, a fade flag and a use-as type, checks
 * for an existing file and for free space, and then reads every song's extension and sample rate.
 * If all match and fade is off, a concat list file is written and the "merge" flag is sent;
 * otherwise the "dmerge" flag is sent. After starting the service, the shared list and the working
 * lists are cleared and the activity finishes.
 */
package com.cynenex.musiceditor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.cynenex.musiceditor.ffmpeg.servicestart;
import com.cynenex.musiceditor.mewaveformseekbar.RingdroidEditActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Besides its own fields, the screen reads and writes static state in ListActivity,
 * RingdroidEditActivity and StaticVariableClass. Several working fields below carry over between
 * merge attempts in one visit, and only some merge paths reset them.
 */
public class MergeActivity extends Activity {

    /**
     * Rebuilt by mergeShow over the shared song list; every edit to that list calls
     * notifyDataSetChanged on it.
     */
    MergeAdapter mergeadapter;

    private EditText file_name_input;
    private Spinner s1_useas;
    private ListView merge_audiolist;
    private RelativeLayout addsong;
    private RelativeLayout cancel;
    private RelativeLayout clear;
    private RelativeLayout merge;
    /**
     * Set to false when any song's extension differs from the first song's. Nothing in this class
     * sets it back to true, so within one visit a single mismatch leads every later merge to
     * "dmerge".
     */
    private boolean ext_cheak = true;

    @NonNull
    private List<String> extension_list = new ArrayList<>();
    @NonNull
    private String fedin_fedout = "0";
    @Nullable
    private String finalaudiopath = "";
    /**
     * Once onActivityResult sets this to true, nothing clears it, so later results that are not
     * add-song returns leave the activity open instead of finishing it.
     */
    private boolean fnish_flag = false;
    /**
     * Written only by checkMemory. Both merge paths go on only when it is true.
     */
    private boolean isMemoryAvailable = false;

    @NonNull
    private List<String> path_list = new ArrayList<>();
    /**
     * Becomes false when a song with the first song's extension has a different sample rate. Like
     * ext_cheak, nothing here sets it back to true.
     */
    private boolean sample_check = true;
    @NonNull
    private List<Integer> sample_rate = new ArrayList<>();

    @NonNull
    private String songname = "";
    @NonNull
    private List<String> use_as_list = new ArrayList<>();

    private InterstitialAd mInterstitialAd;

    /**
     * Requests an interstitial and attaches a listener whose onAdClosed calls this method again.
     * The next showAdmobInterstitial then has a fresh ad to show. Each call replaces the listener.
     */
    public void loadAdmobInterstitial() {
        if (mInterstitialAd != null) {
            AdRequest adRequest = new AdRequest.Builder().build();

            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Load the next interstitial.
                    loadAdmobInterstitial();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdLoaded() {
                }
            });
        }
    }

    /**
     * Shows the ad only if one has finished loading; otherwise it just logs. It is called right
     * after the merge dialog opens.
     */
    public void showAdmobInterstitial() {
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                Log.d("TAG", "The interstitial wasn't loaded yet.");
            }
        }
    }

    /**
     * Wires the list and the four action buttons to the shared song list. The list view must be
     * found before mergeShow runs, and use_as_list must be filled before any merge dialog builds
     * its spinner.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.merge_activity);

        merge_audiolist = (ListView) findViewById(R.id.merge_list_view);
        addsong = (RelativeLayout) findViewById(R.id.add_button);
        merge = (RelativeLayout) findViewById(R.id.merge_button);
        clear = (RelativeLayout) findViewById(R.id.clear_button);
        cancel = (RelativeLayout) findViewById(R.id.cancel_button);
        ImageView backButton = (ImageView) findViewById(R.id.backButton);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The ad object must have its unit id set before loadAdmobInterstitial requests an ad.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.admob_interstitial));
        loadAdmobInterstitial();
        use_as_list.add(getString(R.string.music_text));
        use_as_list.add(getString(R.string.defoult_ringtone_text));
        use_as_list.add(getString(R.string.defoult_alarm_text));
        use_as_list.add(getString(R.string.defoult_notifcation_text));

        // Resets the use-as choice to index 0 (the music label), so a merge started without
        // touching the spinner uses the first use_as_value.
        ListActivity.selected_use_as_list = 0;
        mergeShow();

        //add song button------------------------------
        try {
            buttonEffect(addsong);
        } catch (Exception ignored) {

        }
        addsong.setOnClickListener(new AddSongClickListener());
        //end--------------------------------------


        //cancel button---------------------------------------
        try {
            buttonEffect(cancel);
        } catch (Exception ignored) {

        }
        cancel.setOnClickListener(new CancelClickListener());
        //cancel end like finish activity-----------------------


        //clear button ---------------------------
        try {
            buttonEffect(clear);
        } catch (Exception e) {
            e.printStackTrace();
        }
        clear.setOnClickListener(new ClearClickListener());
        //end clear button like remove all songs from list----------------

        //merge button ----------------------------------------
        try {
            buttonEffect(merge);
        } catch (Exception e) {
            e.printStackTrace();
        }
        merge.setOnClickListener(new MergeButtonClickListener());
        //end-----------------------------------------------

        //song action button-------------------------------

        merge_audiolist.setOnItemClickListener(new SongItemClickListener());
        //end--------------------------------------------
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Rebuilds the adapter from the shared list each time the screen pauses, for example when
        // ListActivity opens on top of it.
        super.onPause();
        mergeShow();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 33 with RESULT_OK stores the returned data URI in
        // RingdroidEditActivity.contact_uri. Otherwise, if RingdroidEditActivity.clickon_contact
        // is set, that flag and the URI are cleared, fnish_flag is set and the use-as spinner goes
        // back to index 0.
        if (requestCode == 33 && resultCode == RESULT_OK) {
            RingdroidEditActivity.contact_uri = data.getData();
        } else if (RingdroidEditActivity.clickon_contact) {
            RingdroidEditActivity.clickon_contact = false;
            RingdroidEditActivity.contact_uri = null;
            fnish_flag = true;
            s1_useas.setSelection(0);
        }
        // Only a ListActivity return (request 2, result 2) refreshes the list. Any other result
        // finishes the activity unless fnish_flag is set. Example: coming back from the storage
        // settings opened by memoryAlert (request 5) finishes this screen.
        if (requestCode == 2 && resultCode == 2) {
            mergeadapter.notifyDataSetChanged();
        } else {
            if (!fnish_flag) {
                finish();
                fnish_flag = false;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Emptying the shared list means the next visit starts with no songs.
        super.onBackPressed();
        StaticVariableClass.merge_song_data.clear();
        finish();
    }

    /**
     * Creates a new adapter over the shared list each time. Exceptions, such as the list view not
     * being ready, are only logged.
     */
    void mergeShow() {
        try {
            mergeadapter = new MergeAdapter(this, StaticVariableClass.merge_song_data);
            merge_audiolist.setAdapter(mergeadapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole contents of the list file with str. Opening the FileOutputStream creates
     * or truncates the file, and getBytes uses the platform default charset. The merge loops call
     * this once per song with the growing text, so the last call leaves every line in the file.
     */
    public static void write_file_audio(String str) {
        Log.e("hiiiii", "hiiiiii");
        Log.d("str=", "file=" + str);
        FileOutputStream out = null;
        try {
            Log.e("write", "try block" + "111");
            File f = new File(get_file_audio_path());
            out = new FileOutputStream(f);
            f.createNewFile();
            out.write(str.getBytes());
            out.flush();
        } catch (Exception e) {
            Log.e("write", "catch block" + "111");
            e.printStackTrace();
        } finally {
            Log.e("write", "finally block" + "111");
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @NonNull
    public static String get_file_audio_path() {
        // Fixed file at the external storage root. The same path is sent to the service as the
        // "filepath" extra.
        return Environment.getExternalStorageDirectory() + "/mAudio.txt";
    }

    /**
     * Only the touch feedback is attached here; the callers set the click listeners separately.
     */
    public static void buttonEffect(@NonNull View button) {
        button.setOnTouchListener(new ButtonTouchEffect());
    }

    /**
     * Sets isMemoryAvailable, which both merge paths require before they start. On KitKat and
     * later, and below KitKat when SECONDARY_STORAGE is unset, it checks the primary external
     * storage. Below KitKat with SECONDARY_STORAGE set it checks that first.
     */
    private void checkMemory() {
        isMemoryAvailable = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT || System.getenv("SECONDARY_STORAGE") == null) {
            try {
                StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                // The int block count is cast to long before the multiply. Example: 1,000,000
                // blocks of 4096 bytes make 4,096,000,000 bytes, which would overflow an int
                // product.
                long bytesAvailable = (long) stat.getAvailableBlocks() * stat.getBlockSize();
                long megAvailable = bytesAvailable / (1024 * 1024);
                // The check needs strictly more than 50 MiB. Exactly 52,428,800 bytes gives
                // megAvailable 50, which fails and shows the alert.
                if (megAvailable > 50) {
                    isMemoryAvailable = true;
                } else {
                    isMemoryAvailable = false;
                    memoryAlert();
                }
            } catch (Exception e) {
                // A failing StatFs call marks memory as unavailable without showing any alert, so
                // the merge simply does not start.
                isMemoryAvailable = false;
            }
        } else {
            File secondary_storage = new File(System.getenv("SECONDARY_STORAGE") + "/AudioEditor/Merged");
            long secondaryBytesAvailable = new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace();
            // This threshold is 50,000,000 bytes (decimal, about 47.7 MiB). At or below it, the
            // code falls back to the primary storage check, so either volume can pass.
            if (secondaryBytesAvailable > 50000000) {
                isMemoryAvailable = true;
            } else {
                try {
                    StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                    long bytesAvailable = (long) stat.getAvailableBlocks() * stat.getBlockSize();
                    long megAvailable = bytesAvailable / (1024 * 1024);
                    if (megAvailable > 50) {
                        isMemoryAvailable = true;
                    } else {
                        isMemoryAvailable = false;
                        memoryAlert();
                    }
                } catch (Exception e) {
                    isMemoryAvailable = false;
                }
            }
        }
    }

    /**
     * Opens a dialog that cannot be cancelled by back or by touching outside, so the user must
     * pick one of its two buttons. The create-space button opens the internal storage settings
     * with request code 5. That result then reaches onActivityResult.
     */
    public void memoryAlert() {
        final Dialog memoryDialog = new Dialog(this);
        memoryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        memoryDialog.setCancelable(false);
        memoryDialog.setContentView(R.layout.memory_alert_dialog);
        LinearLayout cancel = (LinearLayout) memoryDialog.findViewById(R.id.cancel_memory_aleart);
        LinearLayout create_space = (LinearLayout) memoryDialog.findViewById(R.id.create_space);
        create_space.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(android.provider.Settings.ACTION_INTERNAL_STORAGE_SETTINGS), 5);
                memoryDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                memoryDialog.dismiss();
            }
        });
        memoryDialog.show();
    }

    /**
     * The position is captured when the dialog is built. Each action dismisses the dialog, so a
     * stale position is never used twice. Move-up is hidden for the first row, move-down for the
     * last, and both when the list has one song or none. Example: with three songs, position 2
     * hides only move-down.
     */
    void mergeSongSelectionDialog(final int position) {
        final Dialog songDialog = new Dialog(MergeActivity.this, R.style.CustomStyle);
        songDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        songDialog.setContentView(R.layout.song_selection_dialog);
        TextView title = (TextView) songDialog.findViewById(R.id.merge_title);
        TextView delete = (TextView) songDialog.findViewById(R.id.merge_delete);
        TextView up = (TextView) songDialog.findViewById(R.id.merge_moveup);
        TextView down = (TextView) songDialog.findViewById(R.id.merge_movedown);
        LinearLayout up_linearlayout = (LinearLayout) songDialog.findViewById(R.id.merge_moveup_layout);
        LinearLayout down_linearlayout = (LinearLayout) songDialog.findViewById(R.id.merge_movedown_layout);
        if (StaticVariableClass.merge_song_data.size() <= 1) {
            up_linearlayout.setVisibility(View.GONE);
            down_linearlayout.setVisibility(View.GONE);
        } else if (position == 0) {
            up_linearlayout.setVisibility(View.GONE);
        } else if (position == StaticVariableClass.merge_song_data.size() - 1) {
            down_linearlayout.setVisibility(View.GONE);
        }

        songDialog.show();
        try {
            // An out-of-range position is only logged here, and the dialog stays shown without a
            // title.
            title.setText(StaticVariableClass.merge_song_data.get(position).getSongTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    StaticVariableClass.merge_song_data.remove(position);
                    mergeadapter.notifyDataSetChanged();
                    songDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Swapping with position - 1 moves the song one place earlier. Example: with
                    // songs [A, B, C] and position 2, the list becomes [A, C, B].
                    Collections.swap(StaticVariableClass.merge_song_data, position - 1, position);
                    mergeadapter.notifyDataSetChanged();
                    songDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Swapping with position + 1 moves the song one place later. Any index
                    // exception is logged and leaves the dialog open.
                    Collections.swap(StaticVariableClass.merge_song_data, position + 1, position);
                    mergeadapter.notifyDataSetChanged();
                    songDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Darkens the pressed view with a translucent black overlay (alpha 0x50, about 31%) and clears
     * it on release or when the touch is cancelled. Returning false leaves the event unconsumed,
     * so the view's click listener still fires.
     */
    static class ButtonTouchEffect implements View.OnTouchListener {

        @Override
        public boolean onTouch(@NonNull View v, @NonNull MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.getBackground().setColorFilter(0x50000000, PorterDuff.Mode.SRC_ATOP);
                    v.invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.getBackground().clearColorFilter();
                    v.invalidate();
                    break;
            }
            return false;
        }
    }

    /**
     * Passes the list position of the tapped row on to mergeSongSelectionDialog.
     */
    class SongItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            mergeSongSelectionDialog(position);
        }
    }

    /**
     * Opens the merge dialog only when at least two songs are queued; with fewer, a centered toast
     * is shown instead.
     */
    class MergeButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (StaticVariableClass.merge_song_data.size() >= 2) {
                // Only the extension list and the fade flag are reset per dialog. path_list,
                // sample_rate and the two check flags keep whatever they held before.
                extension_list.clear();
                fedin_fedout = "0";
                final Dialog dialog = new Dialog(MergeActivity.this, R.style.CustomStyle);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.merge_dialog_layout);
                Button ok = (Button) dialog.findViewById(R.id.merge_ok);
                Button cancel = (Button) dialog.findViewById(R.id.merge_cancel);
                final ImageView cheak_fedin_fedout = (ImageView) dialog.findViewById(R.id.merge_transition_cheak);
                LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.merge_transition_layout);
                file_name_input = ((EditText) dialog.findViewById(R.id.merge_filename));
                // The default name uses the current time in milliseconds, so repeated merges get
                // different names.
                file_name_input.setText("Merge" + System.currentTimeMillis());
                // Turning fade on needs the ok button in a second dialog. Turning it off happens
                // at once on the next tap. Closing the second dialog without ok leaves fade off.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Dialog fedinDialog = new Dialog(MergeActivity.this, R.style.CustomStyle);
                        fedinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        fedinDialog.setContentView(R.layout.fedinalertdialog);
                        Button ok = (Button) fedinDialog.findViewById(R.id.fed_ok);
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                fedin_fedout = "1";
                                cheak_fedin_fedout.setImageResource(R.drawable.cheak);
                                fedinDialog.dismiss();
                            }
                        });
                        if (fedin_fedout.equals("0")) {
                            fedinDialog.show();
                        } else {
                            cheak_fedin_fedout.setImageResource(R.drawable.uncheak);
                            fedin_fedout = "0";
                        }

                    }
                });

                MergeActivity.this.file_name_input.setOnClickListener(new FileNameClickListener());
                // When ListActivity.selected_song is set, its title becomes the prefix of the default
                // name. Example: "Song Merge1700000000000".
                if (ListActivity.selected_song != null) {
                    MergeActivity.this.file_name_input.setText(ListActivity.selected_song.getSongTitle() + " "
                            + "Merge" + System.currentTimeMillis());
                }

                try {
                    // s1_useas is assigned only here, so it stays null until the merge dialog has
                    // been opened once.
                    s1_useas = (Spinner) dialog.findViewById(R.id.select_type);
                    CusAdapSpinerUseAs cusAdapSpinerUseAs = new CusAdapSpinerUseAs(MergeActivity.this, R.layout.spinner_rows, use_as_list);
                    s1_useas.setAdapter(cusAdapSpinerUseAs);
                    s1_useas.setOnItemSelectedListener(new UseAsSelectedListener());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ok.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("NewApi")
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onClick(View view) {
                        // Surrounding spaces are dropped before the name is checked. A blank name
                        // shows the input toast and a leading '.' shows the special-character
                        // toast; in both cases no merge starts.
                        songname = file_name_input.getText().toString().trim();

                        // The type is chosen before the name is validated, so it is set even when
                        // the name is rejected.
                        RingdroidEditActivity.song_type = StaticVariableClass.use_as_value[ListActivity.selected_use_as_list];
                        if (songname.length() > 0) {
                            if (songname.charAt(0) == '.') {
                                Toast.makeText(MergeActivity.this, R.string.filename_special_char_alert, Toast.LENGTH_SHORT).show();
                            } else {
                                // If the file the merge will write already exists under "Merged",
                                // the user must confirm overwrite: <name>.<ext> when every song has
                                // the first song's extension and fade is off (3gpp songs give .3gp),
                                // else <name>.mp3. Songs whose sample rates differ are also merged to
                                // .mp3, but their rates are read only after this check. Confirming
                                // runs OverwriteConfirmClickListener, which repeats the merge steps.
                                String first = StaticVariableClass.merge_song_data.get(0).getSongPath().trim();
                                // If the first path has no '.', lastIndexOf gives -1 and the whole
                                // path becomes the extension. Example: with fade off, "a.m4a" and
                                // "b.m4a" give m4a; adding "c.wav" turns the result into mp3.
                                String merge_ext = fedin_fedout.equals("0") ? first.substring(first.lastIndexOf(".") + 1) : "mp3";
                                for (int i = 0; i < StaticVariableClass.merge_song_data.size(); i++) {
                                    if (!StaticVariableClass.merge_song_data.get(i).getSongPath().trim().endsWith("." + merge_ext)) {
                                        merge_ext = "mp3";
                                    }
                                }
                                if (MainActivity.cheakFileExist("Merged", songname, merge_ext.equals("3gpp") ? "3gp" : merge_ext)) {

                                    final Dialog check_filename = new Dialog(MergeActivity.this, R.style.CustomStyle);
                                    check_filename.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    check_filename.setContentView(R.layout.alert);
                                    Button cancel = (Button) check_filename.findViewById(R.id.cf_cancel);
                                    Button ok = (Button) check_filename.findViewById(R.id.cf_ok);
                                    cancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            check_filename.dismiss();
                                        }
                                    });
                                    ok.setOnClickListener(new OverwriteConfirmClickListener());

                                    check_filename.show();
                                } else {
                                    // If space is short, memoryAlert may be shown and the merge
                                    // dialog stays open for another try.
                                    checkMemory();
                                    if (isMemoryAvailable) {
                                        String ext = "";
                                        int s_rate = 0;
                                        // For each song, track 0's "sample-rate" is read on Jelly
                                        // Bean and later, and its extension and path are stored.
                                        // If setDataSource fails, the getTrackFormat call throws,
                                        // the exception is caught and no rate is added, so
                                        // sample_rate can be shorter than extension_list.
                                        for (int i = 0; i < StaticVariableClass.merge_song_data.size(); i++) {
                                            String str = StaticVariableClass.merge_song_data.get(i).getSongPath();
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                MediaExtractor musicExtractor = new MediaExtractor();
                                                try {
                                                    musicExtractor.setDataSource(str);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    MediaFormat musicFormat = musicExtractor.getTrackFormat(0);
                                                    int sample_rate1 = musicFormat.getInteger("sample-rate");
                                                    sample_rate.add(sample_rate1);
                                                    if (i == 0) {
                                                        s_rate = sample_rate1;
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                musicExtractor.release();
                                            }
                                            // The extension is the text after the last dot.
                                            // Example: "/Music/a.b.mp3" gives "mp3".
                                            String extension = str.trim().substring(str.trim().lastIndexOf(".") + 1, str.trim().length());
                                            extension_list.add(extension);
                                            path_list.add(str);
                                            if (i == 0) {
                                                ext = extension;
                                            }
                                        }
                                        // The first extension mismatch clears ext_cheak and stops
                                        // the loop. A matching extension with a different rate
                                        // clears sample_check instead. Example: rates 44100 and
                                        // 48000 for two mp3 files lead to "dmerge".
                                        for (int i = 0; i < extension_list.size(); i++) {

                                            try {
                                                if (!extension_list.get(i).equals(ext)) {
                                                    ext_cheak = false;
                                                    break;
                                                } else {
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                        // When fewer rates were read than songs, get(i) can
                                                        // throw. The catch below logs it and the loop moves
                                                        // on without changing sample_check for that index.
                                                        if (s_rate != sample_rate.get(i)) {
                                                            sample_check = false;
                                                            break;
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Only same-extension, same-rate songs with fade off take
                                        // the "merge" path, using the concat list file and the
                                        // first song's extension as "mext".
                                        if (ext_cheak && fedin_fedout.equals("0") && sample_check) {
                                            for (int i = 0; i < StaticVariableClass.merge_song_data.size(); i++) {
                                                try {
                                                    String str = StaticVariableClass.merge_song_data.get(i).getSongPath();
                                                    // Example: the path /s/it's.mp3 becomes the line
                                                    // file '/s/it'\''s.mp3'.
                                                    finalaudiopath = finalaudiopath + "file '" + str.replace("'", "'\\''") + "'\n";
                                                    write_file_audio(finalaudiopath);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            Intent watchIntent = new Intent(MergeActivity.this, servicestart.class);
                                            watchIntent.putExtra("filepath", "" + get_file_audio_path());
                                            watchIntent.putExtra("song_name", songname);
                                            watchIntent.putExtra("flag", "merge");
                                            watchIntent.putExtra("mext", ext);
                                            // path_list is created as an ArrayList, so this cast
                                            // succeeds.
                                            watchIntent.putStringArrayListExtra("audiolist", (ArrayList<String>) path_list);
                                            startService(watchIntent);
                                            // The shared song list is cleared as well, so
                                            // returning to this screen shows an empty list.
                                            path_list.clear();
                                            StaticVariableClass.merge_song_data.clear();
                                            finalaudiopath = null;
                                            finish();
                                        } else {
                                            // The "dmerge" path sends the paths, the fade flag and
                                            // the bare name. No extension is given, so the output
                                            // format is left to the service.
                                            Intent watchIntent = new Intent(MergeActivity.this, servicestart.class);
                                            watchIntent.putStringArrayListExtra("audiolist", (ArrayList<String>) path_list);
                                            watchIntent.putExtra("transition", fedin_fedout);
                                            watchIntent.putExtra("outputpath", songname);
                                            watchIntent.putExtra("flag", "dmerge");
                                            startService(watchIntent);
                                            path_list.clear();
                                            StaticVariableClass.merge_song_data.clear();
                                            finalaudiopath = null;
                                            sample_rate.clear();
                                            finish();

                                        }
                                        // Reached only after the memory check passed, after
                                        // finish() has already been requested.
                                        dialog.dismiss();
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(MergeActivity.this, R.string.filename_input_alert, Toast.LENGTH_LONG).show();
                        }
                    }

                    // Runs when the user confirms overwriting an existing file. It repeats the
                    // memory check, the extension and rate reads and the flag choice from the ok
                    // button. Unlike that path, it reads the extension before the rate, has no try
                    // around the comparison, and its "dmerge" branch leaves sample_rate filled.
                    class OverwriteConfirmClickListener implements View.OnClickListener {
                        @SuppressLint("NewApi")
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        @Override
                        public void onClick(View view) {
                            checkMemory();
                            if (isMemoryAvailable) {
                                String ext = "";
                                int s_rate = 0;
                                for (int i = 0; i < StaticVariableClass.merge_song_data.size(); i++) {
                                    String str = StaticVariableClass.merge_song_data.get(i).getSongPath();
                                    // Repeats the checks from the ok button for the overwrite
                                    // path. As there, a file whose track 0 cannot be read adds no
                                    // sample rate, and rates not read are not compared.
                                    String extension = str.trim().substring(str.trim().lastIndexOf(".") + 1, str.trim().length());
                                    extension_list.add(extension);
                                    path_list.add(str);

                                    if (i == 0) {
                                        ext = extension;
                                    }
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        MediaExtractor musicExtractor = new MediaExtractor();
                                        try {
                                            musicExtractor.setDataSource(str);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            MediaFormat musicFormat = musicExtractor.getTrackFormat(0);
                                            int sample_rate1 = musicFormat.getInteger("sample-rate");
                                            sample_rate.add(sample_rate1);
                                            if (i == 0) {
                                                s_rate = sample_rate1;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        musicExtractor.release();
                                    }
                                }
                                for (int i = 0; i < extension_list.size(); i++) {
                                    if (!extension_list.get(i).equals(ext)) {
                                        ext_cheak = false;
                                        break;
                                    } else {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                            // The size guard skips rates that were never read at
                                            // the end of the list instead of throwing.
                                            if (i < sample_rate.size() && s_rate != sample_rate.get(i)) {
                                                sample_check = false;
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (ext_cheak && fedin_fedout.equals("0") && sample_check) {
                                    for (int i = 0; i < StaticVariableClass.merge_song_data.size(); i++) {
                                        String str = StaticVariableClass.merge_song_data.get(i).getSongPath();
                                        // Here a quote in the path is written as '\'' (end the
                                        // quoted part, an escaped quote, quote again), which the
                                        // concat demuxer reads back as the quote. No copy is made.
                                        finalaudiopath = finalaudiopath + "file '" + str.replace("'", "'\\''") + "'\n";
                                        write_file_audio(finalaudiopath);
                                    }
                                    Intent watchIntent = new Intent(MergeActivity.this, servicestart.class);
                                    watchIntent.putExtra("filepath", "" + get_file_audio_path());
                                    watchIntent.putExtra("song_name", songname);
                                    watchIntent.putExtra("flag", "merge");
                                    watchIntent.putExtra("mext", ext);
                                    watchIntent.putStringArrayListExtra("audiolist", (ArrayList<String>) path_list);
                                    startService(watchIntent);
                                    path_list.clear();
                                    StaticVariableClass.merge_song_data.clear();
                                    finalaudiopath = null;
                                    finish();
                                } else {
                                    Log.d("songname=", "file path111111111111");
                                    Intent watchIntent = new Intent(MergeActivity.this, servicestart.class);
                                    watchIntent.putStringArrayListExtra("audiolist", (ArrayList<String>) path_list);
                                    watchIntent.putExtra("transition", fedin_fedout);
                                    watchIntent.putExtra("outputpath", songname);
                                    watchIntent.putExtra("flag", "dmerge");
                                    startService(watchIntent);
                                    path_list.clear();
                                    StaticVariableClass.merge_song_data.clear();
                                    finalaudiopath = null;
                                    finish();

                                }
                                // Closes the merge dialog only when the memory check passed. When
                                // it fails, both the merge dialog and the overwrite dialog stay
                                // shown.
                                dialog.dismiss();
                            }

                        }
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                    }
                });
                dialog.show();
                // The ad appears over the merge dialog as soon as that dialog is shown, if an ad
                // has loaded.
                showAdmobInterstitial();

            } else {
                Toast toast = Toast.makeText(MergeActivity.this, R.string.merge_button_alert_when_click_without_selected, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

        /**
         * Stores the chosen index as a short in ListActivity.selected_use_as_list, which the ok
         * handler maps through use_as_value. It also hides the two icons in the selected row's
         * view.
         */
        class UseAsSelectedListener implements AdapterView.OnItemSelectedListener {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, @NonNull View view, int position, long l) {
                ListActivity.selected_use_as_list = (short) position;
                view.findViewById(R.id.spiner_icon).setVisibility(View.GONE);
                view.findViewById(R.id.icon).setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        }

        /**
         * Tapping the name field asks the input method to show the soft keyboard for it.
         */
        class FileNameClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                ((InputMethodManager) MergeActivity.this.getSystemService(MainActivity.INPUT_METHOD_SERVICE))
                        .showSoftInput(file_name_input, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Empties the shared list and refreshes the adapter that wraps it. The activity stays open.
     */
    class ClearClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            StaticVariableClass.merge_song_data.clear();
            mergeadapter.notifyDataSetChanged();
        }
    }

    class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // finish() only schedules closing, so the clear on the next line still runs.
            finish();
            StaticVariableClass.merge_song_data.clear();
        }
    }

    /**
     * Marks ListActivity as opened for adding, both through its static list_onclik field and the
     * "key" extra, and waits for request 2. A result code of 2 then refreshes the list in
     * onActivityResult.
     */
    class AddSongClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            ListActivity.list_onclik = "add";
            Intent intent = new Intent(MergeActivity.this, ListActivity.class);
            intent.putExtra("key", "add");
            startActivityForResult(intent, 2);
        }
    }
}
