/*
 * Runs the app's home screen: onCreate either asks for the storage and phone-state permissions or,
 * when both are already held, calls proceedAfterPermission, which binds the tiles, sets the shared
 * static icons and context, starts a background clean-up thread and starts the home-key watcher.
 * proceedAfterPermission can also be reached from onRequestPermissionsResult, onPostResume and
 * onActivityResult, and the lifecycle callbacks that touch playing_icon, play_icon and
 * playingAnimation read fields it sets. State reaches other screens through the static
 * mixing_flag, activity_live and context fields, ListActivity.list_onclik and PlayerConstants. A
 * recording returned by an external recorder is copied into AudioEditor/Recordings, its original
 * file and media row are removed, and the copy is scanned into the library.
 */
package com.cynenex.musiceditor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.NativeBannerAd;
import com.cynenex.musiceditor.ffmpeg.servicestart;
import com.cynenex.musiceditor.megallery.Ig_GalleryActivityNew;
import com.cynenex.musiceditor.mycreation.SwapMainActivity;
import com.cynenex.musiceditor.player.AudioPlayerActivity;
import com.cynenex.musiceditor.player.service.SongService;
import com.cynenex.musiceditor.player.util.PlayerConstants;
import com.cynenex.musiceditor.player.util.UtilFunctions;
import com.cynenex.musiceditor.showad.AdSettings_local;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

/**
 * Home screen. It requests storage and phone-state permissions, then binds the feature tiles,
 * keeps playing_icon and play_icon in step with SongService.mp, clears temp files in the background and moves
 * recorder output into AudioEditor/Recordings. Several static fields are shared with other
 * classes.
 */
public class MainActivity extends Activity implements AnimationListener {

    /**
     * Created in proceedAfterPermission; any earlier watcher is stopped and dropped first, and
     * onDestroy stops it again.
     */
    @Nullable
    HomeWatcher mHomeWatcher;
    /**
     * Request code for the combined storage and phone-state request; onRequestPermissionsResult
     * reacts only to this code.
     */
    private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;
    /**
     * Request code for the app-details settings screen; onActivityResult checks both permissions
     * again when that screen returns.
     */
    private static final int REQUEST_PERMISSION_SETTING = 101;
    private static final int REQUEST_READ_PHONE_STATE = 111;
    /**
     * Records, per permission name, that a request has already been made, so a later launch can
     * tell a first request from a refusal with no rationale.
     */
    private SharedPreferences permissionStatus;
    /**
     * Set only when the user is sent to the settings screen; onPostResume uses it to run the setup
     * once both permissions are granted there.
     */
    private boolean sentToSettings = false;
    /**
     * mixing_flag is set true only by the mixing tile and false by every other tile that starts a
     * feature screen; activity_live is true from setup until back or destroy.
     */
    public static boolean mixing_flag = false, activity_live = false;
    boolean buttom_effect = false;
    /**
     * Shared with other classes; the code here keeps exactly one of the two visible, playing_icon
     * while SongService.mp is playing and play_icon otherwise.
     */
    public static ImageView playing_icon, play_icon;
    public static boolean flag = false;
    /**
     * Set during setup and read by saveAs, getpnpath callers, scanMediaCard, testDeleteFile and
     * the background thread, so those need the setup to have run.
     */
    public static MainActivity context = null;
    private TextView upper_appname, loading_appname;
    private Typeface ttf_typeface;
    /**
     * Frame animation taken from playing_icon's background; it runs only while playing_icon is
     * shown.
     */
    public static AnimationDrawable playingAnimation;
    private LinearLayout row3_linerlayout, row4_linerlayout, row5_linerlayout, videotomp3_layout;
    private RelativeLayout gallery_with_videotomp3, without_rec_convert_audio, without_rec_videotomp3, rec_convert_formate;
    private ImageView more_menu;
    //****** Facebook Ad ********
    private NativeBannerAd nativeBannerAd;
    /**
     * Holds the enable flag and day count that setup resets and onBackPressed re-enables.
     */
    Settings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Private store that remembers which permissions have been requested before.
        permissionStatus = getSharedPreferences("permissionStatus", MODE_PRIVATE);
        // The request path runs when either permission is missing. Only when both are granted is
        // the screen set up directly.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog is shown only when the system asks for a rationale for both
            // permissions; Grant repeats the same combined request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Storage Permission");
                builder.setMessage("This app needs storage permission.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else if (permissionStatus.getBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, false) &&
                    permissionStatus.getBoolean(Manifest.permission.READ_PHONE_STATE, false)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Storage Permission");
                builder.setMessage("This app needs storage permission.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Lets onPostResume finish setup when the user comes back with both
                        // permissions granted.
                        sentToSettings = true;
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                        Toast.makeText(getBaseContext(), "Go to Permissions to Grant Storage", Toast.LENGTH_LONG).show();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else {
                // First request: neither a rationale nor an earlier request is recorded.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
            }
            // Written on every pass through the request path, so the next launch sees both as
            // already asked. Example: first launch requests; after a refusal the rationale dialog
            // shows; once the system stops asking for a rationale, the settings dialog shows.
            SharedPreferences.Editor editor = permissionStatus.edit();
            editor.putBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
            editor.putBoolean(Manifest.permission.READ_PHONE_STATE, true);
            editor.commit();
        } else {
            proceedAfterPermission();
        }
    }

    private RelativeLayout trim = null;
    private RelativeLayout merge = null;
    private RelativeLayout convert_formate = null;
    private RelativeLayout mixing = null;
    private RelativeLayout metadata = null;
    private RelativeLayout my_gallery = null;
    private RelativeLayout videotomp3=null;
    private RelativeLayout recording=null;

    private void proceedAfterPermission() {
        // These views must exist in activity_main; the listeners below are set on them without
        // null checks.
        trim = (RelativeLayout) findViewById(R.id.trim);
        merge = (RelativeLayout) findViewById(R.id.mearge);
        convert_formate = (RelativeLayout) findViewById(R.id.convert_formate);
        mixing = (RelativeLayout) findViewById(R.id.mixing);
        metadata = (RelativeLayout) findViewById(R.id.metadata);
        my_gallery = (RelativeLayout) findViewById(R.id.my_gallery);
        videotomp3=(RelativeLayout)findViewById(R.id.videotomp3);
        recording=(RelativeLayout)findViewById(R.id.recording);
        // The recording tile launches the external recorder; the result comes back in
        // onActivityResult under request code 1111.
        recording.setOnClickListener(record_event);
        playing_icon = (ImageView) findViewById(R.id.player_button);
        play_icon = (ImageView) findViewById(R.id.player_button1);
        row3_linerlayout = (LinearLayout) findViewById(R.id.lower_3row_layout);
        row4_linerlayout = (LinearLayout) findViewById(R.id.lower_4row_layout);
        row5_linerlayout = (LinearLayout) findViewById(R.id.lower_5row_layout);
        videotomp3_layout = (LinearLayout) findViewById(R.id.videotomp3_lower_row_layout);
        gallery_with_videotomp3 = (RelativeLayout) findViewById(R.id.videotomp3_my_creation);
        without_rec_convert_audio = (RelativeLayout) findViewById(R.id.without_rec_convert_formate);
        without_rec_videotomp3 = (RelativeLayout) findViewById(R.id.without_rec_videoToMp3);
        upper_appname=(TextView)findViewById(R.id.upper_text);
        without_rec_convert_audio.setOnClickListener(convert_event);
        without_rec_videotomp3.setOnClickListener(video_to_mp3_event);
        videotomp3.setOnClickListener(video_to_mp3_event);
        gallery_with_videotomp3.setOnClickListener(gallery_event);
        more_menu = (ImageView) findViewById(R.id.more_menu);
        more_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu(view);
            }
        });
        // The cast below requires the animation_list drawable to be an animation list, since it is
        // read back as an AnimationDrawable.
        playing_icon.setBackgroundResource(R.drawable.animation_list);
        playingAnimation = (AnimationDrawable) playing_icon.getBackground();
        // Marks the screen as live for other classes until onBackPressed or onDestroy clears it.
        activity_live = true;
        try{
            // A missing or unreadable font asset leaves the default typeface in place.
            ttf_typeface= Typeface.createFromAsset(getAssets(),"AVENIRLTSTD-MEDIUM.OTF");
            upper_appname.setTypeface(ttf_typeface);
        }catch (Exception e){}
        try {
            // Picks one tile layout: with a recorder app installed rows 4 and 5 are hidden,
            // without one row 3 and the video-to-mp3 row are hidden. If the check throws, only row
            // 4 is hidden.
            if (isRecordingApp(getApplicationContext())) {
                row4_linerlayout.setVisibility(View.GONE);
                row5_linerlayout.setVisibility(View.GONE);
            } else {
                row3_linerlayout.setVisibility(View.GONE);
                videotomp3_layout.setVisibility(View.GONE);
            }
        }catch (Exception e){row4_linerlayout.setVisibility(View.GONE);}
        // Obtained from Settings.getSettings and then reset to disabled with a zero day count
        // further down.
        settings=Settings.getSettings(this);
        try{
            // Both shared flags are reset to the string "false" each time the home screen is set
            // up; failures are ignored.
            File_Share.getFile_ShareObject(this.getApplicationContext()).setDefoultFlag3("false");
            File_Share.getFile_ShareObject(this.getApplicationContext()).saveProgressActivityFacebookFlag("false");
        }catch (Exception e){}
        // Must be assigned before the background thread starts, because that thread and
        // scanMediaCard read this static field.
        context = MainActivity.this;
        // Set on every setup and again on a home press.
        AdSettings_local.activity = true;
        /*
         * Checking if sound is playing or not.and based on that Icon changed..
		 */
        if (SongService.mp == null) {
            // No player exists yet, so play_icon is shown and playing_icon's animation stays stopped.
            playing_icon.setVisibility(View.GONE);
            playingAnimation.stop();
            play_icon.setVisibility(View.VISIBLE);

        } else if (SongService.mp.isPlaying()) {
            play_icon.setVisibility(View.GONE);
            playingAnimation.start();
            playing_icon.setVisibility(View.VISIBLE);
            buttom_effect = true;
        } else {
            playing_icon.setVisibility(View.GONE);
            playingAnimation.stop();
            play_icon.setVisibility(View.VISIBLE);
            buttom_effect = false;
        }
        // The home screen disables the setting and zeroes the count; onBackPressed turns it back
        // on and starts CheckRecentRun.
        settings.setEnable(false);
        settings.setDayCount(0);
        /*********************************************
         * Putting the Event Listener *
         *********************************************/
        play_icon.setOnClickListener(new StartPlayerClickListener());
        playing_icon.setOnClickListener(new OpenPlayerClickListener());
        // button click_event and button effect--------------------------------------------------
        try {
            // The press tint is added before the click listener; buttonEffect returns false from
            // its touch handler, so clicks still reach these listeners.
            if (trim != null)
                buttonEffect(trim);
        } catch (Exception e) {
            e.printStackTrace();
        }
        trim.setOnClickListener(new TrimClickListener());
        try {
            if (merge != null)
                buttonEffect(merge);
        } catch (Exception e) {
            e.printStackTrace();
        }
        merge.setOnClickListener(new MergeClickListener());
        try {
            if (convert_formate != null)
                buttonEffect(convert_formate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        convert_formate.setOnClickListener(new ConvertFormatClickListener());
        try {
            if (mixing != null)
                buttonEffect(mixing);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mixing.setOnClickListener(new MixingClickListener());
        try {
            if (metadata != null)
                buttonEffect(metadata);
        } catch (Exception e) {
            e.printStackTrace();
        }
        metadata.setOnClickListener(new MetadataClickListener());
        try {
            if (my_gallery != null)
                buttonEffect(my_gallery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        my_gallery.setOnClickListener(new GalleryClickListener());

        // Storage work runs off the UI thread: first the track list is reloaded, then the temp
        // files are removed, then the audio temp dir and the hidden .videdit folder are emptied.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                load();
                resorseCleanUp();
                try {
                    StaticVariableClass.tempDeleteFile(context, StaticVariableClass.getAudioTempDir());
                    // Only direct entries of this folder are deleted; each one also has its image
                    // row removed from MediaStore and is rescanned.
                    File file = new File(Environment.getExternalStorageDirectory().toString() + "/.videdit");
                    if (file.isDirectory()) {
                        for (String filePath : file.list()) {
                            // Each entry has its own try, so one failed deletion does not stop the
                            // rest.
                            try {
                                File temp = new File(file, filePath);
                                temp.delete();
                                context.getContentResolver()
                                        .delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?",
                                                new String[]{temp.toString()});
                                scanMediaCard(temp.toString());
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }).start();
        // proceedAfterPermission can run more than once, so an existing watcher is stopped here
        // before a new one is made, keeping a single home-key listener.
        try {
            if (mHomeWatcher != null) {
                mHomeWatcher.stopWatch();
                mHomeWatcher = null;
            }
        } catch (Exception e) {
        }

        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                // A home press sets both shared flags; a long press does nothing.
                AdSettings_local.activity = true;
                StaticVariableClass.home_press = true;
            }

            @Override
            public void onHomeLongPressed() {
            }
        });
        mHomeWatcher.startWatch();
        // From API 23 on, if the app may not change system settings, the system screen for
        // granting that is opened in a new task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!android.provider.Settings.System.canWrite(context)) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Proceeds only when the first result, the storage permission listed first in the request, is
     * granted; the phone-state result is not read here.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == EXTERNAL_STORAGE_PERMISSION_CONSTANT) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                proceedAfterPermission();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_PHONE_STATE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Storage Permission");
                builder.setMessage("This app needs storage permission");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else {
                Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Covers the return from the settings page opened by the second dialog in onCreate.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The flag is cleared once the setup runs, so later resumes do not run it again.
        if (sentToSettings) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                //Got Permission
                sentToSettings = false;
                // On that return onActivityResult may also have run the setup for
                // REQUEST_PERMISSION_SETTING before this resume, so setup can run twice; the
                // watcher reset in proceedAfterPermission keeps one watcher.
                proceedAfterPermission();
            }
        }
    }

    /**
     * this method called when user click on menu and & at the same time
     * also create Event handler....
     *
     * @param v the view the popup menu is anchored to
     */
    public void showMenu(View v) {
        // Menu items come from R.menu.main; each handled item returns true, and any other item
        // returns false.
        PopupMenu popup = new PopupMenu(this, v);
        popup.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.shareapp:
                        /* For Share App */
                        String messages = MainActivity.context.getString(R.string.app_name);
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, messages);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "Try this awesome Mp3Editor app to Trim Audio, Mix Audio, Merge Audio, Convert Video to Mp3 and Convert Audio. Download Now...\n" + "https://play.google.com/store/apps/details?id=" + MainActivity.context.getPackageName());
                        MainActivity.context.startActivity(Intent.createChooser(shareIntent, "Share App Using"));
                        return true;
                    case R.id.rateus:
                        // Tries the store app first and falls back to the web page when no
                        // activity handles the market scheme.
                        Uri uri = Uri.parse("market://details?id=" + MainActivity.context.getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // Opens the store page as a separate document task that is not kept in
                        // this app's history.
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id="
                                            + MainActivity.context.getPackageName())));
                        }
                        return true;
                    case R.id.moreapps:
                        try {
                            // Same fallback as rate-us: the store search first, then the web page
                            // if no activity handles it.
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://search?q=pub:Sample+Studio")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/developer?id=Sample+Studio")));
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.main, popup.getMenu());
        popup.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the icons are synced here; the animation is started or stopped in onResume, and
        // with no player the icons stay as they are.
        if (SongService.mp != null) {
            if (SongService.mp.isPlaying()) {
                play_icon.setVisibility(View.GONE);
                playing_icon.setVisibility(View.VISIBLE);

            } else {
                playing_icon.setVisibility(View.GONE);
                play_icon.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        boolean serviceRunning = UtilFunctions.isServiceRunning(SongService.class.getName(), this);
        // Syncs icons and animation to the player state when the screen goes to the background;
        // with no player nothing changes.
        if (SongService.mp != null) {
            if (SongService.mp.isPlaying()) {
                play_icon.setVisibility(View.GONE);
                playing_icon.setVisibility(View.VISIBLE);
                playingAnimation.start();
            } else {
                playing_icon.setVisibility(View.GONE);
                playingAnimation.stop();
                play_icon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared before the watcher is stopped; the watcher is dropped so a later setup builds a
        // fresh one.
        activity_live = false;
        try {
            if (mHomeWatcher != null) {
                mHomeWatcher.stopWatch();
                mHomeWatcher = null;
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no player the icon state from setup is kept.
        if (SongService.mp == null)
            return;
        if (SongService.mp.isPlaying()) {
            play_icon.setVisibility(View.GONE);
            playing_icon.setVisibility(View.VISIBLE);
            playingAnimation.start();

        } else {
            playing_icon.setVisibility(View.GONE);
            playingAnimation.stop();
            play_icon.setVisibility(View.VISIBLE);
        }
    }

    // go to Merge Event
    class MergeClickListener implements OnClickListener {
        public void onClick(View v) {
            // Sets list_onclik to "merge" even though this tile opens MergeActivity directly
            // rather than ListActivity.
            ListActivity.list_onclik = "merge";
            mixing_flag = false;
            Intent intent = new Intent(MainActivity.this, MergeActivity.class);
            startActivity(intent);
        }
    }

    // Mixing Event
    class MixingClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Start ListActivity with Mixing Type Button
            mixing_flag = true;
            ListActivity.list_onclik = "mixing";
            Intent intent = new Intent(MainActivity.this, ListActivity.class);
            intent.putExtra("key", "mixing");
            startActivity(intent);
        }
    }

    // Trim Event
    class TrimClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // start ListActivity with Trim Button
            ListActivity.list_onclik = "trim";
            mixing_flag = false;
            Intent intent = new Intent(MainActivity.this,ListActivity.class);
            intent.putExtra("key", "trim");
            startActivity(intent);
        }
    }

    // Metadata Event
    class MetadataClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            mixing_flag = false;
            Intent intent;
            // start ListActivity with Metadata Button
            ListActivity.list_onclik = "metadata";
            intent = new Intent(MainActivity.this, ListActivity.class);
            intent.putExtra("key", "metadata");
            startActivity(intent);
        }
    }

    // Convert Format Event
    class ConvertFormatClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Any exception while starting the list screen is swallowed, so the tap does nothing.
            try {
                // start ListActivity with convertformte Button
                mixing_flag = false;
                Intent intent = new Intent(MainActivity.this, ListActivity.class);
                ListActivity.list_onclik = "convertformate";
                intent.putExtra("key", "convertformate");
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    // Opens the player when the playing button is pressed
    class OpenPlayerClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            int count = 0;
            try {
                count = PlayerConstants.SONGS_LIST.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The player opens only when the shared song list has at least one entry; SongService
            // is started first if it is not running.
            if (PlayerConstants.SONGS_LIST.size() > 0) {
                boolean serviceRunning = UtilFunctions.isServiceRunning(
                        SongService.class.getName(), MainActivity.this);
                if (!serviceRunning) {
                    startService(new Intent(MainActivity.this, SongService.class));
                }
                Intent intent = new Intent(MainActivity.this,
                        AudioPlayerActivity.class);
                // Both player entries pass the same fixed extras, "Trimmed" and notification flag
                // 1, and a new-task flag.
                intent.putExtra("videofilename", "Trimmed");
                intent.putExtra("notificationFlag", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                // There is no SONG in SONGS_LIST
                Toast.makeText(MainActivity.this, R.string.msg_when_no_Audio,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    // Loads the song list if it is empty, then opens the player or shows a message when there is no song
    class StartPlayerClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // An empty list is filled from the device songs, with playback reset to the first
                // song and not paused; a failure here is printed and the size check below decides.
                if (PlayerConstants.SONGS_LIST.size() <= 0) {
                    PlayerConstants.SONGS_LIST = UtilFunctions
                            .listOfSongs(MainActivity.this);
                    PlayerConstants.SONG_NUMBER = 0;
                    PlayerConstants.SONG_PAUSED = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (PlayerConstants.SONGS_LIST.size() > 0) {
                boolean serviceRunning = UtilFunctions.isServiceRunning(
                        SongService.class.getName(), MainActivity.this);
                if (!serviceRunning) {
                    startService(new Intent(MainActivity.this, SongService.class));
                }
                Intent intent = new Intent(MainActivity.this,
                        AudioPlayerActivity.class);
                intent.putExtra("videofilename", "Trimmed");
                intent.putExtra("notificationFlag", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                // There is no SONG in SONGS_LIST
                Toast.makeText(MainActivity.this, R.string.msg_when_no_Audio,
                        Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Opens the saved-files screen and sets the "metadata" mode in both the static field and the
     * extra.
     */
    class GalleryClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent;
            mixing_flag = false;

            ListActivity.list_onclik = "metadata";
            intent = new Intent(MainActivity.this, SwapMainActivity.class);
            intent.putExtra("key", "metadata");
            startActivity(intent);

        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the screen first; then the setting is re-enabled and CheckRecentRun is
        // started unless it is already running.
        super.onBackPressed();
        activity_live = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Settings.getSettings(this).setEnable(true);
            if (!isMyServiceRunning(CheckRecentRun.class, this))
                startService(new Intent(this, CheckRecentRun.class));
        }
    }

    /**
     * Compares class names against the running-services list; returns false when nothing matches.
     */
    private boolean isMyServiceRunning(@NonNull Class<?> serviceClass, @NonNull Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    // loads the song information into StaticVariableClass
    void load() {
        try {
            StaticVariableClass.origanal_data_main = Track.getItems(this);
            // The count is narrowed to short, so a size above 32767 wraps; for example 40000
            // tracks store -25536.
            StaticVariableClass.no_of_song = (short) StaticVariableClass.origanal_data_main.size();
            Track.getParentFileList(this);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * function will delete all the temp resource used to store some feature..
     */
    void resorseCleanUp() {
        // for def.png file
        try {
            // getpnpath names the hidden .def.png; def.png beside it is the visible copy. Both
            // lose their MediaStore image rows before being rescanned.
            File file = new File(getpnpath());
            File visibleIcon = new File(file.getParent().toString() + "/def.png");
            if (file.exists()) {
                file.delete();
                MainActivity.context.getContentResolver()
                        .delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?",
                                new String[]{file.toString()});
                scanMediaCard(file.toString());
            }
            if (visibleIcon.exists()) {
                visibleIcon.delete();
                MainActivity.context.getContentResolver()
                        .delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?",
                                new String[]{visibleIcon.toString()});
                scanMediaCard(visibleIcon.toString());
            }
        } catch (Exception e) {
        }
        // for merge audio
        try {
            // Removes the merge audio file and the mAudio.txt beside it; these are only rescanned,
            // with no MediaStore row deleted.
            File file = new File(MergeActivity.get_file_audio_path());
            File audio = new File(file.getParent().toString() + "/mAudio.txt");
            if (file.exists()) {
                file.delete();
                scanMediaCard(file.toString());
            }
            if (audio.exists()) {
                audio.delete();
                scanMediaCard(audio.toString());
            }
        } catch (Exception e) {
        }
        // for the audio progress file
        try {
            // Same clean-up for the file named by servicestart and the AudEditor.txt beside it.
            File file = new File(servicestart.getAudioProgressfromTextFile());
            File audio = new File(file.getParent().toString() + "/AudEditor.txt");
            if (file.exists()) {
                file.delete();
                scanMediaCard(file.toString());
            }
            if (audio.exists()) {
                audio.delete();
                scanMediaCard(audio.toString());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies the default album icon resource to the file given by getpnpath().
     *
     * @return true for success
     */
    public static boolean saveAs() {
        // Reads the raw resource into a buffer sized by available() with one read, then writes it
        // to getpnpath(); any read or write error returns false. Needs the static context to be
        // set.
        byte[] buffer;
        // Read the raw resource
        try (InputStream in = context.getResources().openRawResource(R.raw.default_album_icon)) {
            buffer = new byte[in.available()];
            in.read(buffer);

        } catch (IOException e) {
            return false;
        }
        // Copy the resource to an outputFile
        try (FileOutputStream out = new FileOutputStream(getpnpath())) {
            out.write(buffer);
            out.flush();
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    @NonNull
    public static String getpnpath() {
        File folder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor");
            if (!folder.exists()) {
                folder.mkdirs();
            }
        } else {
            if (System.getenv("SECONDARY_STORAGE") != null) {
                folder = new File(System.getenv("SECONDARY_STORAGE") + "/AudioEditor");
                File sdPath = new File(System.getenv("SECONDARY_STORAGE"));
                if (sdPath.getFreeSpace() < 150000000) {
                    folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor");
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                } else if (!folder.exists()) {
                    if (!folder.mkdirs()) {
                        folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor");
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                    }
                }
            } else {
                folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor");
                if (!folder.exists()) {
                    folder.mkdirs();
                }
            }
        }
        // The file name starts with a dot, so it is hidden: <folder>/.def.png.
        return folder.getAbsolutePath() + "/" + "." + "def" + ".png";
    }

    /**
     * Looks for AudioEditor/<button_name>/<NameOfsong>.<extension>, the file the job will write, on
     * primary storage only. Below API 19
     * it can answer true only when SECONDARY_STORAGE is set and has under 150,000,000 bytes free;
     * in every other case there it returns false.
     */
    public static boolean cheakFileExist(String button_name, String NameOfsong, String extension) {
        String AudioFILE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // With button_name "trim", NameOfsong "a" and extension "mp3" this checks <primary
            // storage>/AudioEditor/trim/a.mp3.
            AudioFILE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor" + "/" + button_name + "/" + NameOfsong + "." + extension;
            File file = new File(AudioFILE);
            return file.exists();
        } else {
            AudioFILE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor" + "/" + button_name + "/" + NameOfsong + "." + extension;
            if (System.getenv("SECONDARY_STORAGE") != null) {
                File sdPath = new File(System.getenv("SECONDARY_STORAGE"));
                if (sdPath.getFreeSpace() < 150000000) {
                    File file = new File(AudioFILE);
                    return file.exists();
                }
            }
        }
        return false;
    }

    /**
     * True when at least one activity matches the record-sound intent with the default category;
     * it decides which tile rows show.
     */
    public static boolean isRecordingApp(@NonNull Context ctx) {
        return ctx.getPackageManager()
                .queryIntentActivities(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        loading_appname.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @SuppressLint("ClickableViewAccessibility")
    public void buttonEffect(@NonNull View button) {
        // Tints the pressed view's background with a fixed colour filter on ACTION_DOWN and clears
        // it on ACTION_UP; other actions leave the tint as is.
        button.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(@NonNull View v, @NonNull MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        try {
                            v.getBackground().setColorFilter(0xe0f47521,
                                    PorterDuff.Mode.SRC_ATOP);
                            v.invalidate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        try {
                            v.getBackground().clearColorFilter();
                            v.invalidate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }

                // Returning false leaves the event unconsumed, so the view's click listener still
                // fires.
                return false;
            }
        });
    }

    public int convertDpToPixels(int dp) {
        // Rounds to the nearest pixel: 15 dp at density 1.5 gives 22.5 + 0.5 = 23.
        float d = getResources().getDisplayMetrics().density;
        return (int) (dp * d + 0.5f);
    }

    public float convertPixelsToDp(float px, Context context) {
        // Divides by densityDpi / 160; at 480 dpi the factor is 3, so 90 px gives 30 dp.
        return px / ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    private View.OnClickListener record_event = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try{

                Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
                // Request code 1111 is the one onActivityResult handles; if no recorder can be
                // launched the exception is printed and nothing happens.
                startActivityForResult(intent, 1111);
            }catch (Exception e){e.printStackTrace();}
        }
    };
    /**
     * Same action as ConvertFormatClickListener, bound to the tile in the layout shown when a
     * recorder exists.
     */
    private View.OnClickListener convert_event = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // start ListActivity with convertformte Button
                mixing_flag = false;
                Intent intent = new Intent(MainActivity.this, ListActivity.class);
                ListActivity.list_onclik = "convertformate";
                intent.putExtra("key", "convertformate");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Same action as GalleryClickListener, bound to the saved-files tile in the video-to-mp3 row.
     */
    private View.OnClickListener gallery_event = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                Intent intent;
                mixing_flag = false;
                ListActivity.list_onclik = "metadata";
                intent = new Intent(MainActivity.this, SwapMainActivity.class);
                intent.putExtra("key", "metadata");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Opens the media picker for a single video in the VideoPopups gallery mode.
     */
    private View.OnClickListener video_to_mp3_event=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try{
                Intent in = new Intent(MainActivity.this, Ig_GalleryActivityNew.class);
                in.putExtra("flag", "single");
                in.putExtra("inputType", "video");
                in.putExtra("galleryType","VideoPopups");
                startActivity(in);
            }catch (Exception e){e.printStackTrace();}
        }
    };

    protected void onActivityResult(int requestCode,int resultCode,@Nullable Intent data){
        // The recording path: resolve the file path, copy it to a new Recordings name, delete the
        // original and its audio row, scan the copy, then show a toast. A null result intent does
        // nothing.
        if(requestCode == 1111) {
            if(data!=null) {
                try {
                    Uri uri = data.getData();
                    // Comes from the MediaStore DATA column; a null or empty cursor throws, which
                    // leads to the file-uri fallback.
                    String originalFile = getRealPathFromURI(this, uri);
                    File originalAudio = new File(originalFile);
                    // Takes the text after the last dot, e.g. "/x/rec 1.amr" gives "amr"; with no
                    // dot the whole path is used.
                    String extension = originalFile.trim().substring(originalFile.trim().lastIndexOf(".") + 1, originalFile.trim().length());
                    // New names use the current time in milliseconds, e.g. Record1234.amr in
                    // AudioEditor/Recordings.
                    String audioFile = getFilePath("Record"+System.currentTimeMillis(), extension);
                    if (!copyFile(originalAudio, new File(audioFile)))
                        throw new IOException("copy failed: " + audioFile);
                    // The original file and its MediaStore audio row are removed only after the
                    // copy is made; the new path is then scanned so it shows up in the library.
                    if (originalAudio.exists())
                        testDeleteFile(originalFile);
                    scanMediaCard(audioFile);
                    Toast.makeText(this, R.string.msg_after_record, Toast.LENGTH_LONG).show();
                }catch (Exception e){
                    try {
                        // fall back to the path part of a file:// uri
                        Uri uri = data.getData();
                        String[] fileName = uri.toString().split("//");
                        String originalFile = fileName[1];
                        File originalAudio = new File(fileName[1]);
                        String extension = originalFile.trim().substring(originalFile.trim().lastIndexOf(".") + 1, originalFile.trim().length());
                        String audioFile = getFilePath("Record" + System.currentTimeMillis(), extension);
                        if (!copyFile(originalAudio, new File(audioFile)))
                            throw new IOException("copy failed: " + audioFile);
                        if (originalAudio.exists())
                            testDeleteFile(originalFile);
                        scanMediaCard(audioFile);
                        Toast.makeText(this, R.string.msg_after_record, Toast.LENGTH_LONG).show();
                    }catch (Exception ex){ex.printStackTrace();}
                }
            }
        }
        // Checked separately from the recording code, so returning from the settings page runs
        // setup only when both permissions are now granted.
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                //Got Permission
                proceedAfterPermission();
            }
        }
    }

    /**
     * Copies src to dst in one channel transfer from position 0. When src is missing it returns
     * without creating dst.
     *
     * @return true when the copy was made
     */
    public boolean copyFile(@NonNull File src, @NonNull File dst){
        // Copies the bytes in one transferFrom call from position 0 for the source's size. Any
        // exception returns false; dst may already exist at that point.
        FileChannel inChannel = null, outChannel = null;
        try {
            if(!src.exists())return false;
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            if(outChannel!=null && inChannel!=null)
                outChannel.transferFrom(inChannel, 0, inChannel.size());
            return true;
        }catch (Exception ex){

        }finally {
            if(inChannel!=null) {
                try {
                    inChannel.close();
                    if(outChannel!=null)
                        outChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Reads the DATA column of the first row for the given uri and always closes the cursor; query
     * failures reach the caller.
     */
    public String getRealPathFromURI(@NonNull Context context, @NonNull Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @NonNull
    private String getFilePath(String name, String format) {
        File folder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor/Recordings");
            if (!folder.exists()) {
                folder.mkdirs();
            }
        } else {
            if (System.getenv("SECONDARY_STORAGE") != null) {
                folder = new File(System.getenv("SECONDARY_STORAGE") + "/AudioEditor/Recordings");
                File sdPath = new File(System.getenv("SECONDARY_STORAGE"));
                if (sdPath.getFreeSpace() < 150000000) {
                    folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor/Recordings");
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                } else if (!folder.exists()) {
                    if (!folder.mkdirs()) {
                        folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor/Recordings");
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                    }
                }
            } else {
                folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor/Recordings");
                if (!folder.exists()) {
                    folder.mkdirs();
                }
            }
        }
        return folder.getAbsolutePath() + "/" + name + "." + format;
    }

    /**
     * Asks the media scanner to index one path; when the scan completes, the shared track list is
     * reloaded from that callback. Errors are ignored.
     */
    private void scanMediaCard(@NonNull String Path) {
        try {
            MediaScannerConnection.scanFile(context, new String[]{Path.trim()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    StaticVariableClass.origanal_data_main = Track.getItems(context);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Deletes the file, then its row in the audio media table. The DATA column name is the same in
     * every MediaStore table, so the Images constant matches audio rows too.
     */
    public void testDeleteFile(@NonNull String Path) {
        File file = new File(Path);
        file.delete();
        context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{Path});
    }
}
