package com.cynenex.musiceditor.ffmpeg;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.cynenex.musiceditor.MainActivity;
import com.cynenex.musiceditor.MergeActivity;
import com.cynenex.musiceditor.R;
import com.cynenex.musiceditor.Settings;
import com.cynenex.musiceditor.StaticVariableClass;
import com.cynenex.musiceditor.Track;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

/**
 * Job state lives in instance fields shared with the watcher thread: onStartCommand sets
 * outputpath and id and the watcher later clears them, while extension and progress_time are
 * static and so are also seen by the static path and progress helpers.
 */
public class servicestart extends Service {
    List<String> list;
    String firstsongvolume, outputpath;
    String secondsongvolume;
    /**
     * Counts watcher passes that did not end the job; the pid lookup runs only from the second
     * pass on, and both watcher exit paths reset it to 0.
     */
    int counter = 0;
    /**
     * Set to false at the start of each command and to true by readFile when the last line it read
     * contains progress=end; being static, it reflects the most recent read.
     */
    public static boolean flag_complete = false;
    Notification myNotification;
    /**
     * Pid of the worker process, found by the watchers from its process name. It is passed to
     * killProcess when a job finishes or is cancelled, unless it is still 0 (not found); it is
     * reset to 0 at the start of every job.
     */
    int id;
    /**
     * Latest out_time_ms value read from the progress file, kept as text; reset to "00" for each
     * new job and parsed by progresscal.
     */
    static String progress_time = "00";
    String filepath = "";
    int mStartMode;
    String song_url, endt, startt;
    long starttime, endtime;
    Settings settings;
    /**
     * Static extension appended by getAudioPath, getMixedPath, getConvertFormatePath and
     * getMergeAudioPath, so each branch of onStartCommand must set it before computing outputpath;
     * the watchers put it back to "mp3" when the flag reads 3.
     */
    static String extension = "mp3";
    /**
     * Job name read from the intent's "flag" extra; it selects the branch taken in onStartCommand.
     */
    String flag = "";
    String songname;
    String audiopath;
    String albumname;
    String title;
    String artistname;
    String imageurl, genere, year, tracknumber, disknumber;
    @NonNull
    List<Track> tracklist = new ArrayList<Track>();

    @SuppressLint("NewApi")
    @Override

    public void onCreate() {
        super.onCreate();
        // The notification stays posted while the service is in the foreground; tapping it opens
        // progressShowActivity in a new task.
        myNotification = new NotificationCompat.Builder(this)
                .setContentTitle("Merge Videos Editor Notification")
                .setContentText("Video generation in Progress...")
                .setTicker("Notification!")
                .setWhen(System.currentTimeMillis())
                .setContentIntent(
                        PendingIntent.getActivity(this, 0,
                                new Intent(this, progressShowActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                                0))
                .setSmallIcon(R.drawable.ic_launcher).build();
        // Entering the foreground here happens once per service instance, before any command is
        // handled, with notification id 200.
        startForeground(200, myNotification);
    }

    @Override
    public int onStartCommand(@NonNull Intent intent, int flags, int startId) {
        // Shared progress state is reset first, so values left from an earlier job cannot be read
        // as progress of the new one.
        flag_complete = false;
        settings = Settings.getSettings(this);
        // The Settings flag holds 23 while the job is dispatched and is set to 1 at the end of
        // this method; watchers act only on 2 and 3, so neither value stops them.
        settings.SetSuccessFlagVideo(23);

        progress_time = "00";
        // With TotalTime null, progresscal fails to parse it and returns 0 until something sets it
        // again.
        progressService.TotalTime = null;
        // Cleared so the watcher of the new job cannot kill a pid found for an earlier one.
        id = 0;
        try {
            // Makes sure the AudioEditor folder and the progress file exist before any worker or
            // watcher uses them; an IOException is only printed and the job still starts.
            createfile();
            CreateAudioDirectory();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // The "flag" extra must be present; each branch below matches one job name, and an
        // unmatched name starts no job, though the method still sets the flag to 1 and returns.
        flag = intent.getStringExtra("flag");
        if (flag.equals("trim")) {
            song_url = intent.getStringExtra("audioUrl");
            songname = intent.getStringExtra("song_name");
            // Times arrive as strings in milliseconds; a decimal value such as "1500.7" fails
            // Long.parseLong and is truncated to 1500 by the fallback.
            try {
                starttime = Long.parseLong(intent.getStringExtra("startTime"));
            } catch (NumberFormatException e) {
                starttime = (long) Double.parseDouble(intent.getStringExtra("startTime"));
            }
            try {
                endtime = Long.parseLong(intent.getStringExtra("endTime"));
            } catch (NumberFormatException e) {
                endtime = (long) Double.parseDouble(intent.getStringExtra("endTime"));
            }
            // From here endtime is a duration, not a position: startTime 1500 and endTime 4000
            // give 2500, so startt becomes "00:00:01.500" and endt "00:00:02.500".
            endtime = endtime - starttime;
            startt = getTimeFormate(starttime);
            endt = getTimeFormate(endtime);
            // Takes everything after the last dot of the trimmed URL, so "/music/a.b.mp3" yields
            // "mp3", and a URL without a dot yields the whole string; "3gpp" is then shortened to
            // "3gp".
            extension = song_url.trim().substring(song_url.trim().lastIndexOf(".") + 1, song_url.trim().length());
            if (extension.equals("3gpp")) {
                extension = "3gp";
            }
            // outputpath must be computed after extension is set, because getAudioPath appends the
            // static extension.
            outputpath = getAudioPath(songname);
            startTriming(startt, endt, song_url, songname);
        } else if (flag.equals("merge")) {
            songname = intent.getStringExtra("song_name");
            filepath = intent.getStringExtra("filepath");
            // Here the extension comes from the "mext" extra rather than from a file name.
            extension = intent.getStringExtra("mext");
            if (extension.equals("3gpp")) {
                extension = "3gp";
            }
            // The list of source paths goes to the worker unchanged; it is not checked for null or
            // emptiness here.
            ArrayList<String> audiolist = intent.getStringArrayListExtra("audiolist");
            outputpath = getMergeAudioPath(songname);
            mergeAudioFile(filepath, songname, audiolist);

        } else if (flag.equals("changemetadata")) {
            // If audiopath is null, trim() throws and the rest of the block is skipped; extension
            // keeps the "mp3" set just before, and outputpath and the remaining fields are not
            // updated by this command.
            try {
                albumname = intent.getStringExtra("albumname");
                title = intent.getStringExtra("title");
                artistname = intent.getStringExtra("artistname");
                audiopath = intent.getStringExtra("audiopath");

                extension = "mp3";
                extension = audiopath.trim().substring(audiopath.trim().lastIndexOf(".") + 1, audiopath.trim().length());
                outputpath = getConvertFormatePath(title);
                imageurl = intent.getStringExtra("imageurl");
                genere = intent.getStringExtra("genere");
                year = intent.getStringExtra("year");
                tracknumber = intent.getStringExtra("track");
                disknumber = intent.getStringExtra("disk");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only imageurl can make this test fail, since extension is never null at this point;
            // without an image URL no worker or watcher is started.
            if (extension != null && imageurl != null)
                changeMetadata(audiopath, imageurl, title, artistname, albumname, outputpath, genere, intent.getStringExtra("composer"), year, tracknumber, disknumber);
        } else if (flag.equals("convertformate")) {

            audiopath = intent.getStringExtra("audiopath");
            String formate = intent.getStringExtra("formate");
            title = intent.getStringExtra("title");
            // Unlike the other branches, the output path takes the requested format as its
            // extension: title "song" and format "wav" give ".../Format Conversion/song.wav".
            outputpath = getConvertedPath(title, formate);

            convertFormate(audiopath, outputpath, title, intent.getStringExtra("bitrate"));

        } else if (flag.equals("mixing")) {
            extension = "mp3";
            list = intent.getStringArrayListExtra("path");
            firstsongvolume = intent.getStringExtra("firstsongvolume");
            secondsongvolume = intent.getStringExtra("secondsongvolume");
            // This local title shadows the field and holds the raw "outputpath" extra, which
            // serves both as the song title and, through getMixedPath, as the output file name.
            String title = intent.getStringExtra("outputpath");
            String mix_according_duration = intent.getStringExtra("mix_according_duration");
            String start_time1 = intent.getStringExtra("start_time1");
            String start_time2 = intent.getStringExtra("start_time2");
            String end_time1 = intent.getStringExtra("end_time1");
            String end_time2 = intent.getStringExtra("end_time2");

            outputpath = getMixedPath(intent.getStringExtra("outputpath"));
            MixAudio(list, firstsongvolume, secondsongvolume, outputpath, title, mix_according_duration, start_time1, start_time2, end_time1, end_time2);

        } else if (flag.equals("dmerge")) {
            ArrayList<String> audiolist = intent.getStringArrayListExtra("audiolist");
            extension = "mp3";
            String transition = intent.getStringExtra("transition");
            // As in the mixing branch, the "outputpath" extra is a name, not a path: it becomes a
            // path under Merged here and is passed unchanged as the title.
            outputpath = getMergeAudioPath(intent.getStringExtra("outputpath"));
            startDefMerge(audiolist, transition, intent.getStringExtra("outputpath"));
        } else if (flag.equals("videotomp3")) {

            if (intent != null) {
                // copy_flag comes from the same "flag" extra that selected this branch, so it
                // always holds "videotomp3".
                String copy_flag = intent.getStringExtra("flag");
                String strVidPath = intent.getStringExtra("inputpath");
                String songtitle = intent.getStringExtra("title");
                String audiocodec = intent.getStringExtra("audiocodec");
                String quality = intent.getStringExtra("quality");
                String sTime = intent.getStringExtra("sTime");
                String eTime = intent.getStringExtra("eTime");
                String audio_codec_inside_video;
                // The codec found inside the video is read from a static field of
                // VideoAudioCodecBroadcast; while that is null, "mp3" is assumed.
                if (VideoAudioCodecBroadcast.audio_codec_inside_video != null)
                    audio_codec_inside_video = VideoAudioCodecBroadcast.audio_codec_inside_video;
                else
                    audio_codec_inside_video = "mp3";

                // With a "Copy" codec the output keeps the video's audio format, mapped onto a
                // file extension; any other choice forces "mp3", and a codec string containing
                // none of the six known names also falls back to "mp3".
                if (audiocodec.contains("Copy")) {
                    if (audio_codec_inside_video.contains("mp3") || audio_codec_inside_video.contains("m4a") || audio_codec_inside_video.contains("aac") || audio_codec_inside_video.contains("wav") || audio_codec_inside_video.contains("3gp") || audio_codec_inside_video.contains("amr")) {

                    } else {
                        audio_codec_inside_video = "mp3";
                    }

                    // The checks run in order and each match overwrites the earlier ones, so "aac"
                    // becomes "m4a", and a string containing both "mp3" and "amr" ends as "amr".
                    if (audio_codec_inside_video.contains("mp3"))
                        audio_codec_inside_video = "mp3";
                    if (audio_codec_inside_video.contains("m4a"))
                        audio_codec_inside_video = "m4a";
                    if (audio_codec_inside_video.contains("aac"))
                        audio_codec_inside_video = "m4a";
                    if (audio_codec_inside_video.contains("wav"))
                        audio_codec_inside_video = "wav";
                    if (audio_codec_inside_video.contains("3gp"))
                        audio_codec_inside_video = "3gp";
                    if (audio_codec_inside_video.contains("amr"))
                        audio_codec_inside_video = "amr";

                } else {
                    audio_codec_inside_video = "mp3";
                }
                // The extension chosen above goes only into this output path; this branch leaves
                // the static extension unchanged.
                outputpath = getVideoToMp3Path(songtitle, audio_codec_inside_video);
                startVideoToMp3(strVidPath, sTime, eTime, copy_flag, audiocodec, quality, songtitle);
            }
        }
        // Runs right after the job is handed to the worker, not when it ends; the watcher thread
        // decides when the service stops.
        settings.SetSuccessFlagVideo(1);
        // START_NOT_STICKY means the system does not restart the service after killing it unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }

    /**
     * Starts convertAudioFormat with the input, title, output path and bitrate, shows
     * progressShowActivity, publishes the input and output paths in MyResources and starts
     * ConvertFormatWatcher; the other start methods below follow the same four steps with their
     * own worker and watcher.
     */
    public void convertFormate(String audiopath, String outputpath, String songtitle, String bitrate) {
        Intent intent = new Intent(this, convertAudioFormat.class);
        intent.putExtra("bitrate", bitrate);
        intent.putExtra("audiopath", audiopath);
        intent.putExtra("song_title", songtitle);
        intent.putExtra("outputpath", outputpath);
        startService(intent);
        Intent progressScreen = new Intent(this, progressShowActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a Service
        // context rather than from an Activity.
        progressScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(progressScreen);
        MyResources.strInputPath = audiopath;
        // this.outputpath is read instead of the parameter; onStartCommand passes the field, so
        // both hold the same path.
        MyResources.strOutputPath = this.outputpath;
        // The watcher runs on its own thread so its polling loop and sleeps do not block the
        // service's main thread.
        Thread watcher = new Thread(new ConvertFormatWatcher());
        watcher.start();
    }


    /**
     * Passes the two volumes, the source list and the optional start and end times to
     * MixAudioWithVolume; the list is cast to ArrayList, which holds for lists from
     * getStringArrayListExtra, and each time is concatenated with "" so a null is sent as the
     * string "null".
     */
    public void MixAudio(List<String> list, String volume1, String volume2, String outputpath, String title, String mix_according_duration, String start_time1, String start_time2, String end_time1, String end_time2) {
        Intent intent = new Intent(this, MixAudioWithVolume.class);
        intent.putExtra("firstsongvolume", volume1);
        intent.putExtra("secondsongvolume", volume2);
        intent.putExtra("song_title", title);
        intent.putStringArrayListExtra("path", (ArrayList<String>) list);
        intent.putExtra("outputpath", outputpath);
        intent.putExtra("mix_according_duration", mix_according_duration);
        intent.putExtra("start_time1", start_time1 + "");
        intent.putExtra("start_time2", start_time2 + "");
        intent.putExtra("end_time1", end_time1 + "");
        intent.putExtra("end_time2", end_time2 + "");
        startService(intent);
        Intent progressScreen = new Intent(this, progressShowActivity.class);
        progressScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(progressScreen);
        MyResources.strInputPath = audiopath;
        MyResources.strOutputPath = this.outputpath;
        Thread watcher = new Thread(new MixAudioWatcher());
        watcher.start();
    }

    /**
     * Hands the concatenation to mergeAudiosamecodec; the worker receives the outputpath field
     * under the "audiopath" key, so getMergeAudioPath must have run first, as onStartCommand
     * ensures.
     */
    public void mergeAudioFile(String filepath, String title, ArrayList<String> list) {
        Intent intent = new Intent(this, mergeAudiosamecodec.class);
        intent.putExtra("filepath", filepath);
        intent.putExtra("audiopath", outputpath);
        intent.putExtra("song_title", title);
        intent.putStringArrayListExtra("audiolist", list);
        startService(intent);
        Intent progressScreen = new Intent(this, progressShowActivity.class);
        progressScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(progressScreen);
        MyResources.strInputPath = audiopath;
        MyResources.strOutputPath = outputpath;
        Thread watcher = new Thread(new MergeAudioWatcher());
        watcher.start();
    }

    /**
     * Forwards every tag, the cover image URL and the output path to ChangeAudioMetaData; composer
     * comes straight from the intent and is not kept in a field.
     */
    public void changeMetadata(String audiopath, String imageurl, String title, String artistname, String albumname, String outputpath, String genere, String composer, String year, String trackno, String disknumber) {
        Intent intent = new Intent(this, ChangeAudioMetaData.class);
        intent.putExtra("albumname", albumname);
        intent.putExtra("title", title);
        intent.putExtra("artistname", artistname);
        intent.putExtra("genere", genere);
        intent.putExtra("composer", composer);
        intent.putExtra("year", year);
        intent.putExtra("track", trackno);
        intent.putExtra("disk", disknumber);
        intent.putExtra("audiopath", audiopath);
        intent.putExtra("imageurl", imageurl);
        intent.putExtra("outputpath", outputpath);
        startService(intent);
        Intent progressScreen = new Intent(this, progressShowActivity.class);
        progressScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(progressScreen);
        MyResources.strInputPath = this.audiopath;
        MyResources.strOutputPath = this.outputpath;
        Thread watcher = new Thread(new ChangeMetadataWatcher());
        watcher.start();
    }

    /**
     * Ignores its first three parameters and sends the fields startt, endt, song_url and
     * outputpath to TrimSegments, so onStartCommand must set those fields before calling it; the
     * output path travels under the "audioname" key.
     */
    public void startTriming(String mintime, String maxtime, String audiourl, String songname) {
        Intent intent = new Intent(this, TrimSegments.class);
        intent.putExtra("mintime", startt);
        intent.putExtra("maxtime", endt);
        intent.putExtra("audiopath", song_url + "");
        intent.putExtra("audioname", outputpath);
        intent.putExtra("song_name", songname);
        startService(intent);
        Intent progressScreen = new Intent(this, progressShowActivity.class);
        progressScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(progressScreen);
        MyResources.strInputPath = audiopath;
        MyResources.strOutputPath = this.outputpath;
        Thread watcher = new Thread(new TrimWatcher());
        watcher.start();

    }

    /**
     * Starts MergeAudioWithDiffrentCodec with the source list, the transition extra and the output
     * path already built from the title, then follows it with DefMergeWatcher.
     */
    public void startDefMerge(List<String> audiolist, String transition, String title) {
        Intent intent = new Intent(this, MergeAudioWithDiffrentCodec.class);
        intent.putStringArrayListExtra("audiolist", (ArrayList<String>) audiolist);
        intent.putExtra("transition", transition);
        intent.putExtra("outputpath", outputpath);
        intent.putExtra("title", title);
        startService(intent);
        Intent progressScreen = new Intent(this, progressShowActivity.class);
        progressScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(progressScreen);
        MyResources.strInputPath = audiopath;
        MyResources.strOutputPath = this.outputpath;
        Thread watcher = new Thread(new DefMergeWatcher());
        watcher.start();
    }

    /**
     * Polls every 700 ms for the mixed-codec merge. Each pass reads the progress file, then either
     * finishes the job when the Settings flag reads 2 or, from the second pass on, looks for a
     * running service whose process name contains "service6" and checks for the flag value 3.
     */
    class DefMergeWatcher implements Runnable {
        @Override
        public void run() {
            while (true) {
                try {
                    // Failures while reading progress are ignored so polling continues; readFile
                    // also catches its own exceptions.
                    readFile(getAudioProgressfromTextFile());
                } catch (Exception e) {
                }

                // Finishing branch: after the kill it requests a media scan of the output, reloads
                // the track list, empties the progress file, resets the progress bar and the flag
                // to 1, clears outputpath and stops the service; break then ends the thread.
                if (settings.getSuccessFlagVideo() == 2) {
                    // Until the worker pid has been found, id holds 0 and nothing is killed.
                    if (id != 0) android.os.Process.killProcess(id);
                    counter = 0;
                    try {

                        // scanMediaCard catches its own exceptions, so the reload after it still
                        // runs; this reload may come before the asynchronous scan completes, which
                        // is why the scan callback reloads the list again.
                        scanMediaCard(outputpath);
                        StaticVariableClass.origanal_data_main = Track.getItems(MainActivity.context);
                    } catch (Exception e) {
                    }
                    freeFile();
                    progressShowActivity.mProgressStatus = 0;
                    settings.SetSuccessFlagVideo(1);
                    outputpath = null;
                    stopSelf();
                    break;
                } else {
                    try {
                        counter++;
                        // The lookup is skipped on the first pass, giving the worker time to
                        // start; getRunningServices returns at most 1000 entries, and if several
                        // match "service6", the pid of the last one in the list is kept.
                        if (counter > 1) {
                            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                            List<ActivityManager.RunningServiceInfo> rs = am.getRunningServices(1000);

                            for (int i = 0; i < rs.size(); i++) {
                                if (rs.get(i).process.contains("service6")) {
                                    id = rs.get(i).pid;
                                }

                            }
                        }
                        // After the sleep the flag is checked again; on 3 the worker is killed,
                        // extension reset, the progress screen closed and the flag set to 2, so
                        // the next pass runs the finishing branch.
                        Thread.sleep(700);
                        if (settings.getSuccessFlagVideo() == 3) {
                            if (id != 0) android.os.Process.killProcess(id);
                            counter = 0;
                            extension = "mp3";
                            settings.SetSuccessFlagVideo(2);

                            ((Activity) progressShowActivity.context).finish();
                            // stopSelf does not end this thread; the loop goes on and exits only
                            // through the finishing branch. Any exception in this block, including
                            // an interrupted sleep, is swallowed and polling continues.
                            stopSelf();
                        }

                    } catch (Exception e) {
                    }

                }
            }

        }
    }


    /**
     * Same loop as DefMergeWatcher for the same-codec merge: it matches process names containing
     * "service2", sleeps 100 ms per pass and, when finishing, requests four media scans of the
     * output.
     */
    class MergeAudioWatcher implements Runnable {
        @Override
        public void run() {
            while (true) {
                try {
                    readFile(getAudioProgressfromTextFile());
                } catch (Exception e) {
                }

                if (settings.getSuccessFlagVideo() == 2) {
                    if (id != 0) android.os.Process.killProcess(id);
                    counter = 0;
                    try {


                        int i = 0;
                        // Four scan requests go out for the same path; each is caught on its own,
                        // so one failure does not stop the rest.
                        do {
                            try {
                                scanMediaCard(outputpath);
                            } catch (Exception e) {
                            }
                            i++;
                        } while (i < 4);


                    } catch (Exception e) {
                    }
                    freeFile();
                    progressShowActivity.mProgressStatus = 0;
                    settings.SetSuccessFlagVideo(1);
                    outputpath = null;
                    // Also empties the file at MergeActivity.get_file_audio_path(), which only this
                    // watcher does.
                    freeAudioFile();
                    try {
                        StaticVariableClass.origanal_data_main = Track.getItems(MainActivity.context);

                    } catch (Exception e) {
                    }
                    stopSelf();
                    break;
                } else {
                    try {
                        counter++;
                        if (counter > 1) {
                            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                            List<ActivityManager.RunningServiceInfo> rs = am.getRunningServices(1000);

                            for (int i = 0; i < rs.size(); i++) {
                                if (rs.get(i).process.contains("service2")) {
                                    id = rs.get(i).pid;
                                }

                            }
                        }
                        Thread.sleep(100);
                        if (settings.getSuccessFlagVideo() == 3) {
                            if (id != 0) android.os.Process.killProcess(id);
                            counter = 0;
                            extension = "mp3";
                            settings.SetSuccessFlagVideo(2);
                            ((Activity) progressShowActivity.context).finish();
                            stopSelf();
                        }

                    } catch (Exception e) {
                    }

                }
            }

        }
    }

    /**
     * Watches the metadata job, matching process names containing "service3" and sleeping 100 ms
     * per pass.
     */
    class ChangeMetadataWatcher implements Runnable {
        @Override
        public void run() {
            while (true) {
                try {
                    readFile(getAudioProgressfromTextFile());
                } catch (Exception e) {
                }

                if (settings.getSuccessFlagVideo() == 2) {
                    if (id != 0) android.os.Process.killProcess(id);
                    counter = 0;
                    int i = 0;
                    // i advances only when both the scan request and the track list reload return
                    // without throwing, so an exception repeats the same pass.
                    while (i < 4) {
                        try {
                            scanMediaCard(outputpath);
                            StaticVariableClass.origanal_data_main = Track.getItems(MainActivity.context);
                            i++;
                        } catch (Exception e) {
                        }
                    }
                    StaticVariableClass.origanal_data_main = Track.getItems(MainActivity.context);
                    freeFile();
                    progressShowActivity.mProgressStatus = 0;
                    settings.SetSuccessFlagVideo(1);
                    outputpath = null;
                    stopSelf();
                    break;
                } else {
                    try {
                        counter++;
                        if (counter > 1) {
                            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                            List<ActivityManager.RunningServiceInfo> rs = am.getRunningServices(1000);

                            for (int i = 0; i < rs.size(); i++) {
                                if (rs.get(i).process.contains("service3")) {
                                    id = rs.get(i).pid;
                                }

                            }
                        }
                        Thread.sleep(100);
                        if (settings.getSuccessFlagVideo() == 3) {
                            if (id != 0) android.os.Process.killProcess(id);
                            counter = 0;
                            extension = "mp3";
                            settings.SetSuccessFlagVideo(2);
                            ((Activity) progressShowActivity.context).finish();
                            stopSelf();
                        }

                    } catch (Exception e) {
                    }

                }
            }

        }
    }

    /**
     * Watches the trim job, matching process names containing "service1" and sleeping 100 ms per
     * pass; the finishing branch requests a single scan of the output.
     */
    class TrimWatcher implements Runnable {
        @Override
        public void run() {
            while (true) {
                try {
                    readFile(getAudioProgressfromTextFile());
                } catch (Exception e) {
                }

                if (settings.getSuccessFlagVideo() == 2) {
                    if (id != 0) android.os.Process.killProcess(id);
                    counter = 0;
                    try {

                        scanMediaCard(outputpath);
                        StaticVariableClass.origanal_data_main = Track.getItems(MainActivity.context);
                    } catch (Exception e) {
                    }
                    freeFile();
                    progressShowActivity.mProgressStatus = 0;
                    settings.SetSuccessFlagVideo(1);
                    outputpath = null;
                    stopSelf();
                    break;
                } else {
                    try {
                        counter++;
                        if (counter > 1) {
                            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                            List<ActivityManager.RunningServiceInfo> rs = am.getRunningServices(1000);

                            for (int i = 0; i < rs.size(); i++) {
                                if (rs.get(i).process.contains("service1")) {
                                    id = rs.get(i).pid;
                                }

                            }
                        }
                        Thread.sleep(100);
                        if (settings.getSuccessFlagVideo() == 3) {
                            if (id != 0) android.os.Process.killProcess(id);
                            counter = 0;
                            extension = "mp3";
                            settings.SetSuccessFlagVideo(2);
                            ((Activity) progressShowActivity.context).finish();
                            stopSelf();
                        }

                    } catch (Exception e) {
                    }

                }
            }

        }
    }

    /**
     * Asks the media scanner to index one file through MainActivity.context; the scan runs
     * asynchronously, and on completion the callback logs the path and reloads
     * StaticVariableClass.origanal_data_main so the new file appears in the track list. A null
     * path makes trim() throw inside the try, which is caught, so no scan is requested.
     */
    private void scanMediaCard(@NonNull final String outputFile) {

        try {
            MediaScannerConnection.scanFile(MainActivity.context, new String[]{outputFile.trim()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String s, Uri uri) {
                            Log.e("trim", "scanc" + outputFile);
                            StaticVariableClass.origanal_data_main = Track.getItems(MainActivity.context);

                        }
                    });
        } catch (Exception e) {
        }


    }

    /**
     * Static variant for callers with their own Context; it scans by absolute path and discards
     * the result through EmptyScanCompletedListener.
     */
    public static void scanMediaCardClient(Context context, @NonNull File file) {
        try {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, new EmptyScanCompletedListener());
        } catch (Exception e) {
        }
    }

    /**
     * Builds the trim output path under AudioEditor/Trimmed, creating the folder when missing.
     * From KitKat on it uses primary external storage; on older versions it uses the
     * SECONDARY_STORAGE location unless that has too little free space or its folder cannot be
     * created, falling back to primary storage. "song" with extension "mp3" gives
     * ".../AudioEditor/Trimmed/song.mp3".
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Nullable
    public static String getAudioPath(String songname) {
        File dir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor/Trimmed");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } else if (System.getenv("SECONDARY_STORAGE") != null) {
            dir = new File(System.getenv("SECONDARY_STORAGE") + "/AudioEditor/Trimmed");

            // getFreeSpace returns bytes, so the card is skipped when it has under 150,000,000
            // bytes free, even if the folder already exists there.
            if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor/Trimmed");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            } else {
                if (!dir.exists()) {
                    // A failed mkdirs on the secondary card also falls back to primary storage;
                    // mkdirs results on primary storage are not checked.
                    if (!dir.mkdirs()) {
                        dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor/Trimmed");
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }

                    }
                }
            }
        } else {
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor/Trimmed");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return dir.getAbsolutePath() + "/" + songname + "." + extension;
    }

    /**
     * Same storage choice as getAudioPath, in the Mixed folder, with the static extension, which
     * onStartCommand sets to "mp3" before a mix.
     */
    @Nullable
    public static String getMixedPath(String songname) {
        File dir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor/Mixed");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } else if (System.getenv("SECONDARY_STORAGE") != null) {
            dir = new File(System.getenv("SECONDARY_STORAGE") + "/AudioEditor/Mixed");
            if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor/Mixed");
                if (!dir.exists()) {
                    dir.mkdirs();
                }

            } else {
                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor/Mixed");
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }

                    }
                }
            }
        } else {
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor/Mixed");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return dir.getAbsolutePath() + "/" + songname + "." + extension;
    }

    /**
     * Same storage choice in the Format Conversion folder, but the extension is the formate
     * argument, so the static extension has no effect here.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @NonNull
    public static String getConvertedPath(String songname, String formate) {
        File dir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor/Format Conversion");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } else if (System.getenv("SECONDARY_STORAGE") != null) {
            dir = new File(System.getenv("SECONDARY_STORAGE") + "/AudioEditor/Format Conversion");

            if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor/Format Conversion");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            } else {
                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor/Format Conversion");
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }

                    }
                }
            }
        } else {
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor/Format Conversion");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return dir.getAbsolutePath() + "/" + songname + "." + formate;
    }

    /**
     * Like getConvertedPath, in the VideoToAudio folder: "song" with "m4a" gives
     * ".../AudioEditor/VideoToAudio/song.m4a".
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @NonNull
    public static String getVideoToMp3Path(String songname, String formate) {
        File dir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor/VideoToAudio");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } else if (System.getenv("SECONDARY_STORAGE") != null) {
            dir = new File(System.getenv("SECONDARY_STORAGE") + "/AudioEditor/VideoToAudio");

            if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor/VideoToAudio");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            } else {
                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor/VideoToAudio");
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }

                    }
                }
            }
        } else {
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor/VideoToAudio");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return dir.getAbsolutePath() + "/" + songname + "." + formate;
    }

    /**
     * Builds the path used by the metadata job: the MetadataChanged folder, songname and the
     * static extension, which onStartCommand takes from the input file so the output keeps the
     * input format.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Nullable
    public static String getConvertFormatePath(String songname) {
        File dir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor/MetadataChanged");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } else if (System.getenv("SECONDARY_STORAGE") != null) {
            dir = new File(System.getenv("SECONDARY_STORAGE") + "/AudioEditor/MetadataChanged");

            if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor/MetadataChanged");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            } else {
                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor/MetadataChanged");
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }

                    }
                }
            }
        } else {
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor/MetadataChanged");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return dir.getAbsolutePath() + "/" + songname + "." + extension;
    }

    /**
     * Formats milliseconds as HH:MM:SS.mmm for the trim worker: 3,723,045 ms splits into 1 h, 2
     * min, 3 s and 45 ms and gives "01:02:03.045". Hours are padded to at least two digits, so 100
     * hours or more print in full.
     */
    @Nullable
    private String getTimeFormate(long timeMs) {
        int hours = (int) (timeMs / 3600000);
        int minutes = (int) ((timeMs % 3600000) / 60000);
        int sec = (int) (((timeMs % 3600000) % 60000) / 1000);
        long millis = ((timeMs % 3600000) % 60000) % 1000;

        String hoursString = hours < 10 ? "0" + hours : "" + hours;
        String minutesString = minutes < 10 ? "0" + minutes : "" + minutes;
        String secString = sec < 10 ? "0" + sec : "" + sec;
        // Milliseconds are padded to three digits: 5 becomes "005" and 45 becomes "045".
        String millisString = millis < 10 ? "00" + millis : millis < 100 ? "0" + millis : "" + millis;


        return hoursString + ":" + minutesString + ":" + secString + "." + millisString;
    }

    /**
     * Formats milliseconds as HH:MM:SS with TimeUnit, dropping milliseconds: 3,723,045 ms gives
     * "01:02:03". Minutes and seconds are what remains after whole hours and whole minutes are
     * taken out.
     */
    public static String getTimeForTrackFormat(long timeInMilliSeconds) {
        String finalTimerString = "";
        String secondsString = "";
        String minutesString;
        String hoursString;

        int hours = (int) (TimeUnit.MILLISECONDS.toHours(timeInMilliSeconds));
        int minutes = (int) ((TimeUnit.MILLISECONDS.toMinutes(timeInMilliSeconds)) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeInMilliSeconds)));
        int seconds = (int) ((TimeUnit.MILLISECONDS.toSeconds(timeInMilliSeconds)) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMilliSeconds)));
        if (hours < 10) {
            hoursString = String.format("%02d", hours);
        } else {
            hoursString = "" + hours;
        }
        if (minutes < 10) {
            minutesString = String.format("%02d", minutes);
        } else {
            minutesString = "" + minutes;
        }
        if (seconds < 10) {
            secondsString = String.format("%02d", seconds);
        } else {
            secondsString = "" + seconds;
        }
        finalTimerString = finalTimerString + hoursString + ":" + minutesString + ":" + secondsString + "";

        return finalTimerString;
    }

    /**
     * Same storage choice in the Merged folder with the static extension; the same-codec merge
     * reaches it with the "mext" extension and the mixed-codec merge with "mp3".
     */
    @Nullable
    public static String getMergeAudioPath(String songname) {
        File dir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor/Merged");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } else if (System.getenv("SECONDARY_STORAGE") != null) {
            dir = new File(System.getenv("SECONDARY_STORAGE") + "/AudioEditor/Merged");

            if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor/Merged");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            } else {
                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor/Merged");
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }

                    }
                }
            }
        } else {
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor/Merged");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return dir.getAbsolutePath() + "/" + songname + "." + extension;
    }

    /**
     * Creates only the AudioEditor base folder, using the same storage choice as the path
     * builders, so the progress file has a folder to live in.
     */
    public static void CreateAudioDirectory() {
        File dir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } else if (System.getenv("SECONDARY_STORAGE") != null) {
            dir = new File(System.getenv("SECONDARY_STORAGE") + "/AudioEditor");

            if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            } else {
                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor");
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }

                    }
                }
            }
        } else {
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

    }

    /**
     * Turns the latest out_time_ms value into a percentage of progressService.TotalTime; any parse
     * failure, including TotalTime left null by onStartCommand, returns 0.
     */
    public static double progresscal() {
        double out_time = 0;
        try {
            out_time = Double.parseDouble(Progressing("return"));
            double total_time = (Long.parseLong(progressService.TotalTime));

            // Dividing by 1000 reconciles the two units. For example, out_time = 30,000,000 and TotalTime
            // = 60,000 give (500 × 100) / 1000 = 50.0.
            return (((out_time / total_time) * 100) / (1000));
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Reads the whole progress file, keeping the text after the first "=" of the last line
     * containing out_time_ms, then empties the file so the next call sees only lines written
     * since. For "out_time_ms=12500000" followed by "progress=continue", progress_time becomes
     * "12500000" and flag_complete is unchanged.
     */
    public static void readFile(@NonNull String audioprogressTextFileforPath) {
        try {
            String line = "";
            // If no out_time_ms line is found, parts keeps one element and parts[1] throws. The
            // exception is caught, so progress_time and flag_complete stay as they were and the file
            // is not emptied.
            String parts[] = {""};
            // A garbage collection is requested on every call, which happens once per watcher
            // pass.
            System.gc();
            Scanner scanner = new Scanner(new File(audioprogressTextFileforPath));
            while (scanner.hasNextLine()) {
                line = scanner.nextLine();
                if (line.contains("out_time_ms")) {
                    parts = line.split("=");
                }
            }
            scanner.close();
            progress_time = parts[1];
            progress_time = Progressing(progress_time);
            freeFile();
            // line holds the last line of the file here, so progress=end is detected only when it
            // is the final line read.
            if (line.contains("progress=end")) {
                flag_complete = true;
            }
        } catch (Exception e) {
        }

    }

    /**
     * Always returns the static progress_time and ignores its argument.
     */
    public static String Progressing(String subString) {
        return progress_time;
    }

    /**
     * createNewFile does nothing if the file already exists, so earlier contents are kept.
     */
    public void createfile() throws IOException {
        new File(getAudioProgressfromTextFile()).createNewFile();
    }

    /**
     * Returns the path of ".AudEditor.txt" in the AudioEditor folder chosen by the same storage
     * rules as the output paths; the leading dot hides it from ordinary listings. readFile,
     * freeFile and createfile all resolve it here, so they agree on one file.
     */
    @NonNull
    public static String getAudioProgressfromTextFile() {
        File dir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } else if (System.getenv("SECONDARY_STORAGE") != null) {
            dir = new File(System.getenv("SECONDARY_STORAGE") + "/AudioEditor");

            if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            } else {
                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor");
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }

                    }
                }
            }
        } else {
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return dir.getAbsolutePath() + "/" + ".AudEditor.txt";
    }

    /**
     * Opening a PrintWriter on the file truncates it to zero length, creating it if missing, so
     * printing "" leaves it empty; errors are only printed.
     */
    public static void freeFile() {
        try {
            PrintWriter writer = new PrintWriter(new File(getAudioProgressfromTextFile()));
            writer.print("");
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Truncates the file at the path returned by MergeActivity.get_file_audio_path(). Failures are only
     * printed.
     */
    public static void freeAudioFile() {
        try {
            PrintWriter writer = new PrintWriter(new File(MergeActivity.get_file_audio_path()));
            writer.print("");
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns null because the service is only started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Scan callback that ignores the result, for callers that need no follow-up.
     */
    static class EmptyScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
        public EmptyScanCompletedListener() {
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
        }
    }


    /**
     * Watches the mix job, matching process names containing "service5", sleeping 700 ms per pass
     * and requesting two scans when finishing.
     */
    class MixAudioWatcher implements Runnable {
        @Override
        public void run() {
            while (true) {
                try {
                    readFile(getAudioProgressfromTextFile());
                } catch (Exception e) {
                }
                if (settings.getSuccessFlagVideo() == 2) {
                    if (id != 0) android.os.Process.killProcess(id);
                    counter = 0;
                    int i = 0;
                    do {
                        try {
                            scanMediaCard(outputpath);
                        } catch (Exception e) {
                        }
                        i++;
                    } while (i < 2);

                    StaticVariableClass.origanal_data_main = Track.getItems(MainActivity.context);

                    freeFile();
                    progressShowActivity.mProgressStatus = 0;
                    settings.SetSuccessFlagVideo(1);
                    outputpath = null;
                    stopSelf();
                    break;
                } else {
                    try {
                        counter++;
                        if (counter > 1) {
                            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                            List<ActivityManager.RunningServiceInfo> rs = am.getRunningServices(1000);

                            for (int j = 0; j < rs.size(); j++) {
                                if (rs.get(j).process.contains("service5")) {
                                    id = rs.get(j).pid;
                                }

                            }
                        }
                        Thread.sleep(700);
                        if (settings.getSuccessFlagVideo() == 3) {
                            if (id != 0) android.os.Process.killProcess(id);
                            counter = 0;
                            extension = "mp3";
                            settings.SetSuccessFlagVideo(2);

                            ((Activity) progressShowActivity.context).finish();
                            stopSelf();
                        }

                    } catch (Exception e) {
                    }

                }
            }

        }
    }

    /**
     * Watches audio extraction from video, matching process names containing
     * "video_to_mp3_process", sleeping 700 ms per pass and requesting two scans; it logs the track
     * list size before and after the reload.
     */
    class VideoToMp3Watcher implements Runnable {
        @Override
        public void run() {

            while (true) {
                try {
                    readFile(getAudioProgressfromTextFile());
                } catch (Exception e) {
                }

                if (settings.getSuccessFlagVideo() == 2) {
                    if (id != 0) android.os.Process.killProcess(id);
                    counter = 0;
                    int i = 0;
                    do {
                        try {
                            scanMediaCard(outputpath);
                        } catch (Exception e) {
                        }
                        i++;
                    } while (i < 2);
                    Log.e("size=", "list size" + StaticVariableClass.origanal_data_main.size());
                    StaticVariableClass.origanal_data_main = Track.getItems(MainActivity.context);
                    Log.e("size=", "list size" + StaticVariableClass.origanal_data_main.size());
                    freeFile();
                    progressShowActivity.mProgressStatus = 0;
                    settings.SetSuccessFlagVideo(1);
                    outputpath = null;
                    stopSelf();
                    break;
                } else {
                    try {
                        counter++;
                        if (counter > 1) {
                            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                            List<ActivityManager.RunningServiceInfo> rs = am.getRunningServices(1000);

                            for (int j = 0; j < rs.size(); j++) {
                                if (rs.get(j).process.contains("video_to_mp3_process")) {
                                    id = rs.get(j).pid;
                                }

                            }
                        }
                        Thread.sleep(700);
                        if (settings.getSuccessFlagVideo() == 3) {
                            if (id != 0) android.os.Process.killProcess(id);
                            counter = 0;
                            extension = "mp3";
                            settings.SetSuccessFlagVideo(2);

                            ((Activity) progressShowActivity.context).finish();
                            stopSelf();
                        }

                    } catch (Exception e) {
                    }

                }
            }

        }
    }

    /**
     * Watches format conversion, matching process names containing "service4", sleeping 700 ms per
     * pass and requesting four scans when finishing.
     */
    class ConvertFormatWatcher implements Runnable {
        @Override
        public void run() {
            while (true) {
                try {
                    readFile(getAudioProgressfromTextFile());
                } catch (Exception e) {
                }
                if (settings.getSuccessFlagVideo() == 2) {
                    if (id != 0) android.os.Process.killProcess(id);
                    counter = 0;
                    int i = 0;
                    do {
                        try {
                            scanMediaCard(outputpath);
                        } catch (Exception e) {
                        }
                        i++;
                    } while (i < 4);

                    StaticVariableClass.origanal_data_main = Track.getItems(MainActivity.context);
                    freeFile();
                    progressShowActivity.mProgressStatus = 0;
                    settings.SetSuccessFlagVideo(1);
                    outputpath = null;
                    stopSelf();
                    break;
                } else {
                    try {
                        counter++;
                        if (counter > 1) {
                            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                            List<ActivityManager.RunningServiceInfo> rs = am.getRunningServices(1000);

                            for (int j = 0; j < rs.size(); j++) {
                                if (rs.get(j).process.contains("service4")) {
                                    id = rs.get(j).pid;
                                }

                            }
                        }
                        Thread.sleep(700);
                        if (settings.getSuccessFlagVideo() == 3) {
                            if (id != 0) android.os.Process.killProcess(id);
                            counter = 0;
                            extension = "mp3";
                            settings.SetSuccessFlagVideo(2);

                            ((Activity) progressShowActivity.context).finish();
                            stopSelf();
                        }

                    } catch (Exception e) {
                    }

                }
            }

        }
    }

    /**
     * Starts VideoToMp3Service with the video path, title, codec choice, quality, optional start
     * and end times and the output path already built with the chosen audio extension; null times
     * or copy flag are sent as the string "null" because of the + "" concatenation.
     */
    public void startVideoToMp3(String strVidPath, String sTime, String eTime, String copy_flag_, String audiocodec_, String quality_, String songTitle) {
        Intent intent = new Intent(this, VideoToMp3Service.class);
        intent.putExtra("inputpath", strVidPath);
        intent.putExtra("title", songTitle);
        intent.putExtra("audiocodec", audiocodec_);
        intent.putExtra("quality", quality_);
        intent.putExtra("sTime", sTime + "");
        intent.putExtra("eTime", eTime + "");
        intent.putExtra("copy_flag", copy_flag_ + "");
        intent.putExtra("outputpath", outputpath);
        startService(intent);
        Intent progressScreen = new Intent(this, progressShowActivity.class);
        progressScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(progressScreen);
        MyResources.strInputPath = strVidPath;
        MyResources.strOutputPath = outputpath;
        Thread watcher = new Thread(new VideoToMp3Watcher());
        watcher.start();
    }
}
