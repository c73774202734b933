/*
 * Plays a chosen video, lets the user mark a start and end time, then starts a background service
 * that extracts the audio of that range to a file. onCreate reads the "videouri" extra, checks
 * whether the video has an audio track and, for some extensions, starts
 * CheckAudioCodecInsideVideo; the trim click later reads that service's result from
 * VideoAudioCodecBroadcast.audio_codec_inside_video. The range is kept in the static Start_TIME
 * and END_TIME, which the range seek bar listener and the typed-time dialog both write. While the
 * preview plays, StateObserver polls the player every 50 ms to move the progress bar and stop at
 * the range end. videoToMp3 collects the file name, format, quality and use-as choice and sends
 * them to servicestart with the flag "videotomp3".
 */
package com.cynenex.musiceditor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.cynenex.musiceditor.Videoseekbar.MvideoView;
import com.cynenex.musiceditor.Videoseekbar.RangePlaySeekBar;
import com.cynenex.musiceditor.Videoseekbar.RangeSeekBar;
import com.cynenex.musiceditor.ffmpeg.CheckAudioCodecInsideVideo;
import com.cynenex.musiceditor.ffmpeg.VideoAudioCodecBroadcast;
import com.cynenex.musiceditor.ffmpeg.servicestart;
import com.cynenex.musiceditor.megallery.config.Ig_appCode;
import com.cynenex.musiceditor.mewaveformseekbar.InputFilterMinMax;
import com.cynenex.musiceditor.mewaveformseekbar.RingdroidEditActivity;
import com.cynenex.musiceditor.player.controls.Controls;
import com.cynenex.musiceditor.player.service.SongService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * context points at the running instance from onCreate until onDestroy sets it back to null.
 * Start_TIME, END_TIME and the spinner indexes are static, so their last values carry over into
 * the next instance until that instance overwrites them.
 */
public class VideoToMp3Activity extends Activity {
    FrameLayout frmLayout;
    private String videoExtension;
    /**
     * Both sizes come from the default display in onCreate; only the width is used, as both the
     * height and the width of the video container.
     */
    int displayHeight, didplayWidth;
    /**
     * Holds the METADATA_KEY_HAS_AUDIO value from the probe in onCreate, or stays empty if the
     * probe throws. Conversion starts only when it equals "yes" in any case, and the trim click
     * tests it for null before comparing.
     */
    String videohave_audio = "";
    /**
     * Empty until a trim click copies the codec text reported by the check service. videoToMp3
     * reads it to decide whether a Copy entry is offered and which extension Copy writes.
     */
    private String audiocodec = "";
    MvideoView mvideoView;
    Button accurateButton, btnResetStartTime, btnResetEndTime, videoPlayBtn, btnCancel, ok;
    ViewGroup layout;
    /**
     * Video length in milliseconds from the prepared player. It is the upper bound of both seek
     * bars and the limit the typed-time dialog checks against.
     */
    public int MP_DURATION;
    /**
     * rb is the range bar the user drags. rbs is a disabled bar shown only during playback, whose
     * max value follows the play position.
     */
    RangeSeekBar<Integer> rb;
    RangePlaySeekBar<Integer> rbs;
    /**
     * The last accepted range in milliseconds. RangeChangeListener compares new values with these
     * to tell which thumb moved, and a later onPrepared reuses them.
     */
    int mintime, maxtime;
    public static VideoToMp3Activity context;
    /**
     * The range handed to the conversion service and used to prefill the typed-time dialog. Both
     * are in milliseconds.
     */
    static long END_TIME;
    static long Start_TIME;
    Uri myUri;
    /**
     * Position in the format spinner. When a codec is known, 0 is the Copy entry and 1 is mp3;
     * otherwise 0 is mp3 and is the only entry.
     */
    static short selected_AudioCodec_list;
    short selected_use_as_list;
    List<String> audio_formate = new ArrayList<String>();
    /**
     * Counts quality spinner callbacks since the dialog opened. The first callback comes from the
     * spinner's automatic initial selection and is not stored, so selected_CBRVBR_list keeps its
     * default.
     */
    private short check_first_time = 0;
    /**
     * Index into quality_list. The default 3 is "128k(vbr)", which getSelectedQuality turns into
     * "4_VBR".
     */
    static short selected_CBRVBR_list = 3;
    /**
     * Filled in onCreate with fourteen rows in a fixed order; getSelectedQuality depends on that
     * order.
     */
    List<String> quality_list = new ArrayList<String>();
    String quality = "";

    /**
     * spinner_text_quality is the text view of the quality row currently shown. The quality
     * listener sets it, and the format listener recolours it.
     */
    TextView txtStartTime, txtEndTime, spinner_text_quality = null, txtMidTime;
    ImageButton backbtn, trimbtndone;
    PowerManager.WakeLock wakeLock;

    String title = "", audioformate = "";
    String videoSource;
    /**
     * True until the first onPrepared, which then selects the whole video; any later prepare
     * restores mintime and maxtime instead.
     */
    boolean activityStarted = false;
    private TextView text;
    /**
     * Four entries. The chosen position goes to ListActivity.selected_use_as_list and indexes
     * StaticVariableClass.use_as_value when the user saves.
     */
    List<String> use_as_list = new ArrayList<String>();

    /**
     * Set by checkMemory and read right after each call to decide whether to go on.
     */
    private boolean isMemoryAvailable;
    private InterstitialAd mInterstitialAd;

    /**
     * Created during field initialisation, so the handler runs its messages on the thread that
     * builds the activity, the main thread.
     */
    private StateObserver videoStateObserver = new StateObserver();

    public static int mProgressStatus;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videotomp3);
        // Published before any other setup, so context is already set while the rest of onCreate
        // runs.
        context = this;

        // The screen width read here later sizes the square video container.
        final Display display = getWindowManager().getDefaultDisplay();

        // get width of the screen
        didplayWidth = display.getWidth();
        displayHeight = display.getHeight();

        // Resets the shared use-as choice to position 0 and clears the selected song before any
        // dialog reads them.
        ListActivity.selected_use_as_list = 0;
        ListActivity.selected_song = null;

        // Pauses the app's own player service if it is playing, so it does not sound over the
        // video preview. A failure to pause is printed and ignored.
        if (SongService.mp != null && SongService.mp.isPlaying()) {
            try {
                Controls.pauseControl(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Creates the interstitial and requests the first ad now, so one may be loaded by the time
        // the trim button is pressed.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial));
        loadAdmobInterstitial();

        mvideoView = (MvideoView) findViewById(R.id.video_view);
        videoPlayBtn = (Button) findViewById(R.id.videoplaybtn);
        txtStartTime = (TextView) findViewById(R.id.left_pointer);
        txtMidTime = (TextView) findViewById(R.id.mid_pointer);
        txtEndTime = (TextView) findViewById(R.id.right_pointer);

        // Must be true before VideoSeekBar sets the URI, so that the first prepared callback takes
        // the full-range branch.
        activityStarted = true;

        videoSource = getIntent().getStringExtra("videouri");

        // Screen on when activity on
        PowerManager power = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A screen-dim wake lock keeps the display on while trimming. onPause releases it and
        // onResume takes it again.
        wakeLock = power.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "VideoMerge");
        // Wake locks count each acquire by default. The isHeld guard keeps the count at one, so a
        // single release in onPause or onDestroy frees it.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }

        myUri = Uri.parse(videoSource);

        // set video view in layout
        RelativeLayout vidView = (RelativeLayout) findViewById(R.id.vidViewll);
        // The cast requires the container's parent to be a LinearLayout. Setting both sides to the
        // screen width makes the player area square.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vidView
                .getLayoutParams();
        params.height = didplayWidth;
        params.width = didplayWidth;
        vidView.setLayoutParams(params);

        // Needs the views found above and myUri parsed. The seek bars themselves are built later,
        // in onPrepared through seekLayout.
        VideoSeekBar();

        // Rows 0 to 6 are the VBR group and rows 7 to 13 the CBR group, with a header row at 0 and
        // 7. getSelectedQuality maps by position, so inserting or reordering rows changes the
        // quality sent.
        quality_list.add("VBR");
        quality_list.add("32k(vbr)");
        quality_list.add("64k(vbr)");
        quality_list.add("128k(vbr)");
        quality_list.add("192k(vbr)");
        quality_list.add("256k(vbr)");
        quality_list.add("320k(vbr)");

        quality_list.add("CBR");
        quality_list.add("32k(cbr)");
        quality_list.add("64k(cbr)");
        quality_list.add("128k(cbr)");
        quality_list.add("192k(cbr)");
        quality_list.add("256k(cbr)");
        quality_list.add("320k(cbr)");

        // Positions here index StaticVariableClass.use_as_value in the save handlers, so the order
        // must match that array.
        use_as_list.add(getString(R.string.music_text));
        use_as_list.add(getString(R.string.defoult_ringtone_text));
        use_as_list.add(getString(R.string.defoult_alarm_text));
        use_as_list.add(getString(R.string.defoult_notifcation_text));

        backbtn = (ImageButton) findViewById(R.id.backButton);
        backbtn.setOnClickListener(new BackClickListener());

        trimbtndone = (ImageButton) findViewById(R.id.trim_button);
        trimbtndone.setOnClickListener(new TrimClickListener());

        text = (TextView) findViewById(R.id.centerText);

        accurateButton = (Button) findViewById(R.id.accurateBtn);
        accurateButton.setOnClickListener(new AccurateClickListener());

        frmLayout = (FrameLayout) findViewById(R.id.frmLayout);
        frmLayout.setOnClickListener(new FrameClickListener());

        try {
            // get the file if it has audio or not
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // The URI is passed back as a string, so this works for plain file paths.
            retriever.setDataSource(myUri.toString());
            videohave_audio = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            retriever.release();

            // Takes the text after the last dot. For "/sdcard/Movies/clip.MP4" this gives "MP4",
            // which the case-insensitive checks below accept. A path with no dot gives the whole
            // path.
            videoExtension = videoSource.trim().substring(videoSource.trim().lastIndexOf(".") + 1, videoSource.trim().length());

            // Only videos with audio and one of these extensions get a codec check. For any other
            // extension the shared codec is cleared, so audiocodec stays empty and only mp3 is
            // offered. The progress dialog is stored in a static field, where code outside this
            // class can reach it.
            if (videohave_audio.equalsIgnoreCase("yes")) {
                if (videoExtension.equalsIgnoreCase("3gp")
                        || videoExtension.equalsIgnoreCase("mp4")
                        || videoExtension.equalsIgnoreCase("avi")
                        || videoExtension.equalsIgnoreCase("m4v")
                        || videoExtension.equalsIgnoreCase("mov")
                        || videoExtension.equalsIgnoreCase("mpeg")
                        || videoExtension.equalsIgnoreCase("wmv")
                        || videoExtension.equalsIgnoreCase("asf")) {
                    Intent argIntent = new Intent(VideoToMp3Activity.this, CheckAudioCodecInsideVideo.class);
                    argIntent.putExtra("videopath", videoSource);
                    this.startService(argIntent);

                    StaticVariableClass.progressDialog = new ProgressDialog(VideoToMp3Activity.this);
                    StaticVariableClass.progressDialog.show();

                } else {
                    VideoAudioCodecBroadcast.audio_codec_inside_video = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests an ad and attaches a listener that requests a new one when the shown ad closes. The
     * next trim click can then find a fresh ad, and each call replaces the listener.
     */
    public void loadAdmobInterstitial() {
        if (mInterstitialAd != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadAdmobInterstitial();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLoaded() {
                }
            });
        }
    }

    /**
     * Shows the ad only if loading has finished. Otherwise it only logs; no retry is scheduled.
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
     * Format a time in milliseconds into a (min:sec) form string.
     *
     * @param millis     the time in milliseconds.
     * @param padMinutes true to add a zero in front of a minute count that is less than 10.
     * @return the formated time.
     */
    public static String getTimeForTrackFormat(int millis, boolean padMinutes) {
        // Splits on whole minutes, then takes the leftover seconds. For 125000 ms the minute is 2
        // and the second is 5, giving "02:05" with padding and "2:05" without.
        int minute = millis / 60000;
        int second = (millis - minute * 60 * 1000) / 1000;

        String formatedTime = (padMinutes && minute < 10 ? "0" : "") + minute + ":";
        if (second < 10) {
            return formatedTime + "0" + second;
        }
        return formatedTime + second;
    }

    /**
     * Toggles the preview. Pausing also rewinds to the range start and hides the progress bar;
     * starting seeks to the range start, shows the bar and begins polling. Both paths reset the
     * start label to the range start.
     */
    private void performVideoViewClick() {
        try {
            if (mvideoView.isPlaying()) {
                mvideoView.pause();
                int mSec = rb.getSelectedMinValue();
                mvideoView.seekTo(mSec);
                videoPlayBtn.setBackgroundResource(R.drawable.thumb_trim_play);
                rbs.setVisibility(View.INVISIBLE);
                txtStartTime.setText(getTimeForTrackFormat(rb.getSelectedMinValue()));
                return;
            } else {
                int mSec = rb.getSelectedMinValue();
                mvideoView.seekTo(mSec);
                mvideoView.start();
                // Puts the progress bar's max at the current position, so the bar starts at the
                // range start and does not show the old position.
                rbs.setSelectedMaxValue(mvideoView.getCurrentPosition());
                videoStateObserver.startVideoProgressObserving();

                videoPlayBtn.setBackgroundResource(R.drawable.thumb_trim_pause);
                rbs.setVisibility(View.VISIBLE);
                txtStartTime.setText(getTimeForTrackFormat(rb.getSelectedMinValue()));
            }
        } catch (Exception e) {
            try {
                if (mvideoView != null) {
                    if (mvideoView.isPlaying()) {
                        mvideoView.pause();
                        int mSec = rb.getSelectedMinValue();
                        mvideoView.seekTo(mSec);
                        videoPlayBtn.setBackgroundResource(R.drawable.thumb_trim_play);
                        rbs.setVisibility(View.INVISIBLE);
                        txtStartTime.setText(getTimeForTrackFormat(rb.getSelectedMinValue()));
                    }
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * A tap on the frame toggles playback in the same way as the play button.
     */
    class FrameClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            performVideoViewClick();
        }
    }

    /**
     * Pauses without rewinding, so the preview stays on the current frame while the typed-time
     * dialog is open.
     */
    class AccurateClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (mvideoView.isPlaying()) {
                mvideoView.pause();
            }
            accurateTrim();
        }
    }

    /**
     * Shows the interstitial first, then stops and rewinds a playing preview, then opens the save
     * dialog if storage and audio allow.
     */
    class TrimClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {

            showAdmobInterstitial();

            if (mvideoView.isPlaying()) {
                mvideoView.pause();
                int mSec = rb.getSelectedMinValue();
                mvideoView.seekTo(mSec);
                videoPlayBtn.setBackgroundResource(R.drawable.thumb_trim_play);
                rbs.setVisibility(View.INVISIBLE);
                txtStartTime.setText(getTimeForTrackFormat(rb.getSelectedMinValue()));
            }

            // Copies the codec only when the check service has reported one. A null result keeps
            // whatever value audiocodec already holds.
            if (VideoAudioCodecBroadcast.audio_codec_inside_video != null) {
                audiocodec = VideoAudioCodecBroadcast.audio_codec_inside_video;
            }

            // When there is 30 MB or less, checkMemory shows its own alert and this click does
            // nothing more.
            checkMemory();

            if (!isMemoryAvailable) {
                return;
            }

            // Passes the static range, in milliseconds, as the start and end of the extraction.
            if (videohave_audio != null && videohave_audio.equalsIgnoreCase("yes"))
                videoToMp3(myUri.toString(), Start_TIME, END_TIME);
            else
                Toast.makeText(VideoToMp3Activity.this, R.string.no_audio_txt, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Drives the progress bar while the preview plays. One message checks the position and posts a
     * runnable 50 ms later, and the runnable sends the next message. This repeats until playback
     * stops or passes the range end.
     */
    public class StateObserver extends Handler {
        private boolean alreadyStarted = false;
        private Runnable observerWork = new ProgressRunnable();

        /**
         * alreadyStarted stays true until the pending message is handled, so repeated calls before
         * then add no second message.
         */
        private void startVideoProgressObserving() {
            if (!alreadyStarted) {
                alreadyStarted = true;
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Cleared first, so the runnable posted below can send the next message.
            alreadyStarted = false;
            rbs.setSelectedMaxValue(mvideoView.getCurrentPosition());
            // Keeps polling only while the player is playing and still before the selected end.
            // With the end at 60000 ms, the first check at or after 60000 falls to the else
            // branch.
            if (mvideoView.isPlaying() && mvideoView.getCurrentPosition() < rb.getSelectedMaxValue()) {
                rbs.setVisibility(View.VISIBLE);
                txtStartTime.setText(getTimeForTrackFormat((mvideoView.getCurrentPosition())));
                postDelayed(observerWork, 50);
            } else {
                // Reaching the range end pauses the player, rewinds it to the range start and
                // hides the progress bar.
                if (mvideoView.isPlaying()) {
                    mvideoView.pause();
                    videoPlayBtn.setBackgroundResource(R.drawable.thumb_trim_play);
                    mvideoView.seekTo(rb.getSelectedMinValue());
                    rbs.setSelectedMinValue(rb.getSelectedMinValue());
                    txtStartTime.setText(getTimeForTrackFormat(rb.getSelectedMinValue()));
                    rbs.setVisibility(View.INVISIBLE);
                }
                // Also covers a player paused elsewhere: the button and labels return to their
                // stopped state.
                if (!mvideoView.isPlaying()) {
                    videoPlayBtn.setBackgroundResource(R.drawable.thumb_trim_play);
                    rbs.setVisibility(View.INVISIBLE);

                    txtStartTime.setText(getTimeForTrackFormat(rb.getSelectedMinValue()));
                }
            }
        }

        class ProgressRunnable implements Runnable {
            @Override
            public void run() {
                startVideoProgressObserving();
            }
        }
    }

    /**
     * Works out which thumb moved by comparing with the previous range, and keeps the range at
     * least 1000 ms wide.
     */
    class RangeChangeListener implements
            RangeSeekBar.OnRangeSeekBarChangeListener<Integer> {
        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,
                                                Integer minValue, Integer maxValue, boolean isFromUser) {
            if (mvideoView.isPlaying()) {
                mvideoView.pause();
                videoPlayBtn.setBackgroundResource(R.drawable.thumb_trim_play);
            }

            // An unchanged max means the left thumb moved. With maxtime 60000 and min dragged to
            // 59500, min is pulled back to 59000 and the preview seeks there.
            if (maxtime == maxValue) {
                if (maxValue - minValue <= 1000) {
                    minValue = maxValue - 1000;
                }
                mvideoView.seekTo(minValue);
            } else if (mintime == minValue) {
                if (maxValue - minValue <= 1000) {
                    maxValue = minValue + 1000;
                }
                mvideoView.seekTo(maxValue);
            }

            // Writes the adjusted values back, so the bar shows the enforced gap and not the raw
            // drag.
            rb.setSelectedMaxValue(maxValue);
            rb.setSelectedMinValue(minValue);

            txtStartTime.setText(getTimeForTrackFormat(minValue));
            txtEndTime.setText(getTimeForTrackFormat(maxValue));
            String total_duration = getTimeForTrackFormat(maxValue - minValue);
            txtMidTime.setText(total_duration);

            rbs.setSelectedMinValue(minValue);
            rbs.setSelectedMaxValue(maxValue);

            mintime = minValue;
            maxtime = maxValue;

            // These static values are what the trim click and the typed-time dialog read.
            Start_TIME = mintime;
            END_TIME = maxtime;
        }
    }

    /**
     * The first prepare selects the whole video and builds the bars. A later prepare rebuilds them
     * and returns to the saved start.
     */
    class PreparedListener implements OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (activityStarted) {
                activityStarted = false;
                mintime = 0;
                Start_TIME = 0;
                maxtime = mp.getDuration();
                MP_DURATION = mp.getDuration();
                END_TIME = MP_DURATION;
                seekLayout(0, MP_DURATION);
                // Starts and then pauses the player, then seeks to 300 ms, so the preview ends up
                // paused just after the start.
                mvideoView.start();
                mvideoView.pause();
                mvideoView.seekTo(300);
            } else {
                seekLayout(mintime, maxtime);
                mvideoView.start();
                mvideoView.pause();
                mvideoView.seekTo(mintime);
            }
        }
    }

    class PlayClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            performVideoViewClick();
        }
    }

    /**
     * Setting the URI starts preparing the video. The prepared callback arrives later on the main
     * thread, after the listeners below are set.
     */
    public void VideoSeekBar() {
        mvideoView.setVideoURI(myUri);

        mvideoView.setOnPreparedListener(new PreparedListener());

        mvideoView.setOnErrorListener(new ErrorListener());

        videoPlayBtn.setOnClickListener(new PlayClickListener());
    }

    /**
     * Returning false reports the error as not handled, so VideoView falls back to its own error
     * handling.
     */
    class ErrorListener implements OnErrorListener {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return false;
        }
    }

    /**
     * Sets the three labels from the arguments, then replaces the seek bars. The new bars always
     * span 0 to MP_DURATION, whatever the arguments are.
     */
    public void seekLayout(int mintime, int maxtime) {
        txtStartTime.setText("" + VideoToMp3Activity.getTimeForTrackFormat((mintime)));
        txtEndTime.setText("" + VideoToMp3Activity.getTimeForTrackFormat((maxtime)));
        String total_duration = VideoToMp3Activity.getTimeForTrackFormat(maxtime - mintime);
        txtMidTime.setText("" + total_duration);

        // On a second call the old bars are removed first, so the layout never holds two pairs.
        if (layout != null) {
            layout.removeAllViews();
            layout = null;
            rb = null;
            rbs = null;
        }

        layout = (ViewGroup) findViewById(R.id.seekLayout);
        rb = new RangeSeekBar<Integer>(0, MP_DURATION, VideoToMp3Activity.this);
        rbs = new RangePlaySeekBar<Integer>(0, MP_DURATION, VideoToMp3Activity.this);

        rb.setOnRangeSeekBarChangeListener(new RangeChangeListener());

        layout.addView(rb);
        layout.addView(rbs);

        // The progress bar cannot be dragged and stays hidden until playback starts.
        rbs.setEnabled(false);
        rbs.setVisibility(View.INVISIBLE);

    }

    /**
     * Formats as HH:MM:SS and drops the milliseconds. For 3725400 ms: hours 1, minutes 62 - 60 =
     * 2, seconds 3725 - 3720 = 5, giving "01:02:05". The typed-time dialog splits this on ":" into
     * exactly three parts.
     */
    public static String getTimeForTrackFormat(int timeInMills) {
        return String.format(
                "%02d:%02d:%02d",

                TimeUnit.MILLISECONDS.toHours(timeInMills),

                TimeUnit.MILLISECONDS.toMinutes(timeInMills) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeInMills)),

                TimeUnit.MILLISECONDS.toSeconds(timeInMills) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMills)));
    }

    static boolean flag = true;

    /**
     * Kept as fields so the reset listeners can refill them. Each opening of the dialog replaces
     * them.
     */
    EditText sHours, sMinut, sSecond, sMiliSecond;
    EditText eHours, eMinut, eSecond, eMiliSecond;

    /**
     * Opens a dialog for typing the start and end as hours, minutes and seconds, prefilled from
     * the current range. Only OK with valid values changes the range.
     */
    public void accurateTrim() {
        final Dialog dialog = new Dialog(VideoToMp3Activity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.videotomp3_timepicker);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.show();
        // The layout attributes are applied after show, making the dialog full width. The dialog
        // can then be closed only by Cancel or by a valid OK.
        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        sHours = (EditText) dialog.findViewById(R.id.start_time_hh);
        // Each hour box is limited with bounds 0 and 23, each minute and second box with 0 and 59.
        // The millisecond boxes get no filter and are set to "000"; OK never reads them, so typed
        // times resolve to whole seconds.
        sHours.setFilters(new InputFilter[]{new InputFilterMinMax(0, 23)});
        sMinut = (EditText) dialog.findViewById(R.id.start_time_mm);
        sMinut.setFilters(new InputFilter[]{new InputFilterMinMax(0, 59)});
        sSecond = (EditText) dialog.findViewById(R.id.start_time_ss);
        sSecond.setFilters(new InputFilter[]{new InputFilterMinMax(0, 59)});
        sMiliSecond = (EditText) dialog.findViewById(R.id.start_time_ms);
        eHours = (EditText) dialog.findViewById(R.id.end_time1);
        eHours.setFilters(new InputFilter[]{new InputFilterMinMax(0, 23)});
        eMinut = (EditText) dialog.findViewById(R.id.end_time2);
        eMinut.setFilters(new InputFilter[]{new InputFilterMinMax(0, 59)});
        eSecond = (EditText) dialog.findViewById(R.id.end_time3);
        eSecond.setFilters(new InputFilter[]{new InputFilterMinMax(0, 59)});
        eMiliSecond = (EditText) dialog.findViewById(R.id.end_time4);

        // The static longs are cast to int for formatting, and each result splits into exactly
        // three fields.
        String startTime = getTimeForTrackFormat((int) Start_TIME);
        String endTime = getTimeForTrackFormat((int) END_TIME);

        String[] startTimeFull = startTime.split(":");
        String[] endTimeFull = endTime.split(":");

        sHours.setText(startTimeFull[0]);
        sMinut.setText(startTimeFull[1]);
        sSecond.setText(startTimeFull[2]);
        sMiliSecond.setText("000");
        eHours.setText(endTimeFull[0]);
        eMinut.setText(endTimeFull[1]);
        eSecond.setText(endTimeFull[2]);
        eMiliSecond.setText("000");

        flag = false;

        btnResetStartTime = (Button) dialog.findViewById(R.id.btnRefresh1);
        btnResetEndTime = (Button) dialog.findViewById(R.id.btnRefresh2);

        btnResetStartTime.setOnClickListener(new ResetStartClickListener());

        // Refills the end fields from the current END_TIME, discarding any typed changes. The
        // start reset does the same for Start_TIME.
        btnResetEndTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String str = getTimeForTrackFormat((int) END_TIME);
                String[] sArr = str.split(":");
                eHours.setText(sArr[0]);
                eMinut.setText(sArr[1]);
                eSecond.setText(sArr[2]);
                eMiliSecond.setText("000");
            }
        });

        btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ok = (Button) dialog.findViewById(R.id.pick_ok);
        ok.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Each field is parsed on its own, and any blank or non-numeric field counts as 0.
                try {
                    hours = Long.parseLong(sHours.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    hours = 0;
                }
                try {
                    minut = Long.parseLong(sMinut.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    minut = 0;
                }
                try {
                    second = Long.parseLong(sSecond.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    second = 0;
                }
                try {
                    hoursEnd = Long.parseLong(eHours.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    hoursEnd = 0;
                }
                try {
                    minutEnd = Long.parseLong(eMinut.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    minutEnd = 0;
                }
                try {
                    secondEnd = Long.parseLong(eSecond.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    secondEnd = 0;
                }

                // second and secondEnd are reused to hold total seconds. For 0:01:30 the start
                // becomes 0*3600 + 1*60 + 30 = 90.
                second = (hours * 60 * 60) + (minut * 60) + second;
                secondEnd = (hoursEnd * 60 * 60) + (minutEnd * 60) + secondEnd;

                // Checks run in this order, and the first failure shows its toast and keeps the
                // dialog open. The start is compared in ms to MP_DURATION. With MP_DURATION 95400
                // and a typed range of 90 to 96 s, 96000 > 95400 gives the end-too-large toast.
                if (second == secondEnd) {
                    Toast.makeText(getApplicationContext(), R.string.start_equal_end_time, Toast.LENGTH_SHORT).show();
                } else if (secondEnd <= 0) {
                    Toast.makeText(getApplicationContext(), R.string.end_time_zero, Toast.LENGTH_SHORT).show();
                } else if (second > secondEnd) {
                    Toast.makeText(getApplicationContext(), R.string.start_greater_end_time, Toast.LENGTH_SHORT).show();
                } else if (second * 1000 > MP_DURATION) {
                    Toast.makeText(getApplicationContext(), R.string.start_time_larger_video_len, Toast.LENGTH_SHORT).show();
                } else if (second * 1000 >= MP_DURATION) {
                    Toast.makeText(getApplicationContext(), R.string.start_time_equal_video_len, Toast.LENGTH_SHORT).show();
                } else if (secondEnd * 1000 > MP_DURATION) {
                    Toast.makeText(getApplicationContext(), R.string.end_time_larger_video_len, Toast.LENGTH_SHORT).show();
                } else {
                    // With MP_DURATION 95400 and a typed end of 95 s, 95400 - 95000 = 400 is
                    // within 950, so END_TIME becomes 95400. The bars and labels below still get
                    // 95000.
                    Start_TIME = second * 1000;
                    // An end within 950 ms of the end of the video stands for the end of the video.
                    END_TIME = (MP_DURATION - (secondEnd * 1000)) > 950 ? secondEnd * 1000 : MP_DURATION;

                    // (int) binds tighter than *, so second is cast before the multiply and the
                    // product is an int.
                    rb.setSelectedMinValue((int) second * 1000);
                    rb.setSelectedMaxValue((int) (secondEnd * 1000));

                    rbs.setSelectedMinValue((int) (second * 1000));
                    rbs.setSelectedMaxValue((int) (secondEnd * 1000));

                    mvideoView.seekTo((int) (second * 1000));
                    txtStartTime.setText("" + getTimeForTrackFormat((int) second * 1000));
                    txtEndTime.setText("" + getTimeForTrackFormat((int) secondEnd * 1000));
                    txtMidTime.setText("" + getTimeForTrackFormat((int) ((secondEnd - second) * 1000)));
                    dialog.dismiss();
                }

            }
        });
    }

    /**
     * Refills the start fields from the current Start_TIME, discarding typed changes.
     */
    class ResetStartClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            String str = getTimeForTrackFormat((int) Start_TIME);
            String[] sArr = str.split(":");
            sHours.setText(sArr[0]);
            sMinut.setText(sArr[1]);
            sSecond.setText(sArr[2]);
            sMiliSecond.setText("000");
        }
    }

    /**
     * Written only by the OK handler. After it runs, second and secondEnd hold total seconds, not
     * the seconds field.
     */
    long hours, hoursEnd;
    long minut, minutEnd;
    long second, secondEnd;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing here as well as in onPause covers the case where the lock was taken in
        // onResume and onPause did not release it.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        context = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this guard stops a second acquire of the
        // lock onCreate already took.
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    /**
     * Loads the font from assets on each call and rewrites the title text in upper case.
     */
    public void setTopFont() {
        text = (TextView) findViewById(R.id.centerText);
        Typeface tf = Typeface.createFromAsset(getAssets(),
                "fonts/OpenSans_Bold.ttf");
        text.setTypeface(tf);
        String str = text.getText().toString();
        str = str.toUpperCase();
        text.setText(str);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Divides by the density relative to 160 dpi. 320 px at 480 dpi gives 320 / 3 = about 106.7
     * dp.
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;

    }

    // conver in mp3
    public void videoToMp3(@NonNull final String vdopath, final long st, final long et) {

        // Builds the save dialog. st and et are the range in milliseconds and are sent to the
        // service as decimal strings; vdopath is the video source string.
        final Dialog d = new Dialog(VideoToMp3Activity.this, R.style.CustomStyle);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.video_to_mp3_done_dialog);

        final EditText filename = (EditText) d.findViewById(R.id.cf_filename);
        Button okButton = (Button) d.findViewById(R.id.cf_ok);
        Button close = (Button) d.findViewById(R.id.cf_cancel);
        TextView tv_current_ext = (TextView) d.findViewById(R.id.current_ext);
        // Resets the quality state each time the dialog opens: the first quality callback is
        // skipped again and the quality returns to row 3.
        check_first_time = 0;
        selected_CBRVBR_list = 3;

        try {
            // Shows the extension after a label when it is shorter than five characters. Otherwise
            // it shows only its first three characters without the label: a path with no dot, such
            // as "/storage/clip", shows "/st".
            String vdoExtension = vdopath.trim().substring(vdopath.trim().lastIndexOf(".") + 1, vdopath.trim().length());
            if (vdoExtension.length() < 5) {
                tv_current_ext.setText(getString(R.string.current_video_formate_text) + " " + vdoExtension);
            } else {
                tv_current_ext.setText(vdoExtension.substring(0, 3));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The local copy is normalised below, so the field keeps the raw codec text for the next
        // dialog.
        String audiocodec = this.audiocodec;

        // Tested on the raw codec text, before it is shortened.
        boolean isSupportAudioCodec = audiocodec.contains("mp3") || audiocodec.contains("m4a") || audiocodec.contains("aac") || audiocodec.contains("wav") || audiocodec.contains("3gp") || audiocodec.contains("amr");

        // Once a rule matches, the value becomes a short name that no later rule matches. For
        // example "aac" becomes "m4a" and stays so. Text that matches no rule, such as "vorbis",
        // is kept raw for the Copy label, while copyExtension becomes "mp3".
        if (audiocodec.contains("mp3")) {
            audiocodec = "mp3";
        }
        if (audiocodec.contains("m4a")) {
            audiocodec = "m4a";
        }
        if (audiocodec.contains("aac")) {
            audiocodec = "m4a";
        }
        if (audiocodec.contains("wav")) {
            audiocodec = "wav";
        }
        if (audiocodec.contains("3gp")) {
            audiocodec = "3gp";
        }
        if (audiocodec.contains("amr")) {
            audiocodec = "amr";
        }
        // What Copy writes: servicestart keeps these codecs and writes mp3 for any other.
        final String copyExtension = isSupportAudioCodec ? audiocodec : "mp3";

        // Rebuilt each time. With a known codec, row 0 is the Copy label and row 1 is "mp3"; with
        // no codec, "mp3" is the only row.
        audio_formate.clear();

        if (audiocodec.isEmpty() || audiocodec == null) {
            audio_formate.add(0, "mp3");
        } else {
            audio_formate.add(0, " Copy  (" + audiocodec + ")");
            audio_formate.add(1, "mp3");
        }

        final Spinner spaudio_format = (Spinner) d.findViewById(R.id.spinner1);
        final Spinner qualitySpinner = (Spinner) d.findViewById(R.id.spinner2);

        // With two formats, row 0 (Copy) starts selected, so quality starts unclickable. The
        // format listener enables it when mp3 is picked.
        if (audio_formate.size() > 1) {
            qualitySpinner.setClickable(false);
        }

        CusAdapterSpinerAudioCodec adapter = new CusAdapterSpinerAudioCodec(VideoToMp3Activity.this, R.layout.spinner_formate_list, audio_formate);
        spaudio_format.setAdapter(adapter);

        CusAdapterVBRCBR adaptervbrcbr = new CusAdapterVBRCBR(VideoToMp3Activity.this, R.layout.spinner_sample_list, quality_list);
        qualitySpinner.setAdapter(adaptervbrcbr);

        final Spinner spselecttype = (Spinner) d.findViewById(R.id.select_type);
        CusAdapSpinerUseAs adpattype = new CusAdapSpinerUseAs(VideoToMp3Activity.this, R.layout.spinner_rows, use_as_list);
        spselecttype.setAdapter(adpattype);
        qualitySpinner.setOnItemSelectedListener(new QualitySelectionListener());

        spaudio_format.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, @NonNull View view,
                                       int position, long id) {
                // A non-zero position means mp3 is chosen, which enables the quality spinner in
                // black; position 0 greys it out again.
                selected_AudioCodec_list = (short) position;
                view.findViewById(R.id.spiner_icon).setVisibility(View.GONE);
                if (audio_formate.size() > 1) {
                    if (selected_AudioCodec_list != 0) {
                        spinner_text_quality.setTextColor(getResources().getColor(R.color.black_color));
                        qualitySpinner.setClickable(true);
                    } else {
                        if (spinner_text_quality != null) {
                            spinner_text_quality.setTextColor(getResources().getColor(R.color.unselectable_color));
                            qualitySpinner.setClickable(false);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        spselecttype.setOnItemSelectedListener(new UseAsSelectionListener());

        filename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager lManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.showSoftInput(filename, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // A millisecond timestamp gives a new default name on each opening of the dialog.
        filename.setText("VideoToAudio" + System.currentTimeMillis());

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed, then rejected if empty or starting with a dot. If a file
                // with this name and extension already exists in the VideoToAudio folder, an
                // overwrite confirmation is shown; otherwise the service starts at once.
                title = filename.getText().toString();
                title = title.trim();

                // Indexes use_as_value with the shared use-as position, which the use-as listener
                // updates.
                RingdroidEditActivity.song_type = StaticVariableClass.use_as_value[ListActivity.selected_use_as_list];

                if (title.length() <= 0) {
                    Toast.makeText(VideoToMp3Activity.this, R.string.filename_input_alert, Toast.LENGTH_SHORT).show();
                } else if (title.charAt(0) == '.') {
                    Toast.makeText(VideoToMp3Activity.this, R.string.filename_special_char_alert, Toast.LENGTH_SHORT).show();
                } else if (MainActivity.cheakFileExist("VideoToAudio", title, spaudio_format.getSelectedItem().toString().contains("Copy") ? copyExtension : "mp3")) {
                    final Dialog alertDialog = new Dialog(VideoToMp3Activity.this, R.style.CustomStyle);
                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertDialog.setContentView(R.layout.alert);

                    Button cdcancel = (Button) alertDialog.findViewById(R.id.cf_cancel);
                    Button cdok = (Button) alertDialog.findViewById(R.id.cf_ok);

                    cdok.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming an overwrite runs the same storage check and start steps
                            // as the direct path below.
                            checkMemory();

                            if (!isMemoryAvailable) {
                                return;
                            }

                            try {
                                RingdroidEditActivity.song_type = StaticVariableClass.use_as_value[ListActivity.selected_use_as_list];

                                audioformate = spaudio_format.getSelectedItem().toString();

                                // Header rows 0 and 7 are replaced with row 3, so choosing "CBR"
                                // sends "4_VBR".
                                if (selected_CBRVBR_list == 0 || selected_CBRVBR_list == 7) {
                                    selected_CBRVBR_list = 3;
                                }
                                quality = getSelectedQuality(selected_CBRVBR_list);

                                // Closes the gallery activity held in the static reference and
                                // clears it before starting the service.
                                if (Ig_appCode.video_gallery_ref != null) {
                                    Ig_appCode.video_gallery_ref.finish();
                                    Ig_appCode.video_gallery_ref = null;
                                }

                                // audiocodec carries the format spinner's label text, such as "
                                // Copy  (m4a)" or "mp3". sTime and eTime are millisecond strings
                                // such as "0" and "95400".
                                Intent argIntent = new Intent(VideoToMp3Activity.this, servicestart.class);
                                argIntent.putExtra("flag", "videotomp3");
                                argIntent.putExtra("inputpath", vdopath);
                                argIntent.putExtra("title", title);
                                argIntent.putExtra("audiocodec", audioformate);
                                argIntent.putExtra("quality", quality);
                                argIntent.putExtra("sTime", "" + st);
                                argIntent.putExtra("eTime", "" + et);
                                startService(argIntent);
                                finish();
                                alertDialog.dismiss();
                                d.dismiss();
                            } catch (Exception e) {

                            }
                        }
                    });

                    cdcancel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });

                    alertDialog.show();
                } else {

                    // Same order as the overwrite path: storage check, shared song type, quality,
                    // then the service.
                    checkMemory();

                    if (!isMemoryAvailable) {
                        return;
                    }

                    RingdroidEditActivity.song_type = StaticVariableClass.use_as_value[ListActivity.selected_use_as_list];

                    audioformate = spaudio_format.getSelectedItem().toString();

                    if (selected_CBRVBR_list == 0 || selected_CBRVBR_list == 7) {
                        selected_CBRVBR_list = 3;
                    }

                    quality = getSelectedQuality(selected_CBRVBR_list);

                    if (Ig_appCode.video_gallery_ref != null) {
                        Ig_appCode.video_gallery_ref.finish();
                        Ig_appCode.video_gallery_ref = null;
                    }

                    Intent argIntent = new Intent(VideoToMp3Activity.this, servicestart.class);
                    argIntent.putExtra("flag", "videotomp3");
                    argIntent.putExtra("inputpath", vdopath);
                    argIntent.putExtra("title", title);
                    argIntent.putExtra("audiocodec", audioformate);
                    argIntent.putExtra("quality", quality);
                    argIntent.putExtra("sTime", "" + st);
                    argIntent.putExtra("eTime", "" + et);
                    startService(argIntent);
                    d.dismiss();
                    finish();

                }
            }
        });

        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the counter on Cancel, so the next dialog again skips its first quality
                // callback.
                check_first_time = 0;
                d.dismiss();
            }
        });
        d.show();
    }

    class BackClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
        }
    }

    /**
     * Stores the position in the shared ListActivity field and hides the row icons on the selected
     * view.
     */
    class UseAsSelectionListener implements OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, @NonNull View view,
                                   int position, long id) {
            ListActivity.selected_use_as_list = (short) position;
            view.findViewById(R.id.spiner_icon).setVisibility(View.GONE);
            view.findViewById(R.id.icon).setVisibility(View.GONE);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    }

    /**
     * Skips storing the position on the first callback. It then recolours the shown row to match
     * whether Copy is selected, and records that row's text view for the format listener.
     */
    class QualitySelectionListener implements OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, @NonNull View view, int position, long id) {
            if (check_first_time > 0) {
                selected_CBRVBR_list = (short) position;
            }
            view.findViewById(R.id.spiner_icon).setVisibility(View.GONE);

            if (audio_formate.size() > 1) {
                if (selected_AudioCodec_list == 0) {
                    spinner_text_quality = (TextView) view.findViewById(R.id.spiner_text);
                    spinner_text_quality.setTextColor(getResources().getColor(R.color.unselectable_color));
                } else {
                    spinner_text_quality = (TextView) view.findViewById(R.id.spiner_text);
                    spinner_text_quality.setTextColor(getResources().getColor(R.color.black_color));
                }
            }


            check_first_time++;

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    }

    /**
     * Maps a position in quality_list to the quality string handed to the conversion service.
     * Positions 0 to 6 are the VBR rows and 7 to 13 the CBR rows, so the two lists must stay in
     * the same order. Position 0 ("VBR") and 7 ("CBR") are header rows and share the value of the
     * row after them. Example: position 3 is "128k(vbr)" and gives "4_VBR"; position 10 is
     * "128k(cbr)" and gives "128k_CBR". Any index outside 0..13 falls back to "8_VBR".
     */
    String getSelectedQuality(short selectedquallistindex) {
        // Rows 0 and 1 both give "8_VBR", which is also the result for any index outside 0 to 13.
        if (selectedquallistindex == 0) {
            return "8_VBR";
        } else if (selectedquallistindex == 1) {
            return "8_VBR";
        } else if (selectedquallistindex == 2) {
            return "6_VBR";
        } else if (selectedquallistindex == 3) {
            return "4_VBR";
        } else if (selectedquallistindex == 4) {
            return "3_VBR";
        } else if (selectedquallistindex == 5) {
            return "2_VBR";
        } else if (selectedquallistindex == 6) {
            return "1_VBR";
        }

        // here cbr quality
        else if (selectedquallistindex == 7) {
            return "32k_CBR";
        } else if (selectedquallistindex == 8) {
            return "32k_CBR";
        } else if (selectedquallistindex == 9) {
            return "64k_CBR";
        } else if (selectedquallistindex == 10) {
            return "128k_CBR";
        } else if (selectedquallistindex == 11) {
            return "192k_CBR";
        } else if (selectedquallistindex == 12) {
            return "256k_CBR";
        } else if (selectedquallistindex == 13) {
            return "320k_CBR";
        }
        return "8_VBR";
    }

    /**
     * Sets isMemoryAvailable to true only when the free space found is above 30 MB. A shortage
     * shows memoryAlert. An exception gives false without an alert.
     */
    private void checkMemory() {
        isMemoryAvailable = false;
        // From API 19, or when SECONDARY_STORAGE is not set, only primary external storage is
        // checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT || System.getenv("SECONDARY_STORAGE") == null) {
            try {
                StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                // Both factors are widened to long before multiplying. For example, 1,000,000
                // blocks of 4096 bytes is 4,096,000,000, past the int range.
                long bytesAvailable = (long) (stat.getAvailableBlocks()) * (long) (stat.getBlockSize());
                // Whole megabytes, rounded down. 31,999,999 bytes gives 30, which fails the check.
                long megAvailable = bytesAvailable / 1048576;
                if (megAvailable > 30) {
                    isMemoryAvailable = true;
                } else {
                    isMemoryAvailable = false;
                    memoryAlert();
                }
            } catch (Exception e) {
                isMemoryAvailable = false;
            }
        } else {
            // Below API 19 with SECONDARY_STORAGE set, the secondary storage is tried first with a
            // 30,000,000 byte limit, then primary storage.
            if (System.getenv("SECONDARY_STORAGE") != null) {
                File dir = new File(System.getenv("SECONDARY_STORAGE") + "/AudioEditor/Format Conversion");
                long free_memory = (new File(System.getenv("SECONDARY_STORAGE"))).getFreeSpace();
                // When the secondary storage has too little room, the primary storage is checked
                // with the same 30 MB rule.
                if (free_memory > 30000000) {
                    isMemoryAvailable = true;
                } else {
                    try {

                        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                        long bytesAvailable = (long) (stat.getAvailableBlocks()) * (long) (stat.getBlockSize());
                        long megAvailable = bytesAvailable / 1048576;
                        if (megAvailable > 30) {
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
    }

    /**
     * The alert cannot be cancelled by back or outside touches. One button closes it, and the
     * other opens the internal storage settings with request code 5.
     */
    public void memoryAlert() {
        final Dialog dialog = new Dialog(VideoToMp3Activity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.memory_alert_dialog);
        LinearLayout ok = (LinearLayout) dialog.findViewById(R.id.cancel_memory_aleart);
        LinearLayout create = (LinearLayout) dialog.findViewById(R.id.create_space);

        create.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(android.provider.Settings.ACTION_INTERNAL_STORAGE_SETTINGS), 5);
                dialog.dismiss();
            }
        });

        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.show();
    }

}
