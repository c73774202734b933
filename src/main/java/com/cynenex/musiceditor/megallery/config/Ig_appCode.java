package com.cynenex.musiceditor.megallery.config;

import android.app.Activity;
import android.content.Intent;

import com.cynenex.musiceditor.R;
import com.cynenex.musiceditor.VideoToMp3Activity;
import com.cynenex.musiceditor.megallery.Ig_FFmpegSettings;
import com.cynenex.musiceditor.megallery.Ig_GalleryActivityNew;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

/**
 * Where the gallery hands its choice on. In this app the gallery is opened for one video at a
 * time (flag "single"), and that video goes to VideoToMp3Activity; the merge and pics-video
 * hand-offs belong to modes that nothing here opens.
 */
public class Ig_appCode {
    /**
     * The gallery that handed a video on; VideoToMp3Activity finishes it once the conversion
     * starts.
     */
    public static Activity video_gallery_ref;

    /**
     * A video picked in the grid: opens the converter on it, with the gallery left open behind.
     */
    public static void selectOnevideo(String videoPath, Ig_GalleryActivityNew activity) {
        video_gallery_ref = activity;
        Intent intent = new Intent(activity, VideoToMp3Activity.class);
        intent.putExtra("videouri", videoPath);
        activity.startActivity(intent);
    }

    /**
     * A video just recorded with the camera button goes on like one picked in the grid.
     */
    public static void selectOnevideobyCamera(String videoPath, Ig_GalleryActivityNew activity) {
        selectOnevideo(videoPath, activity);
    }

    /**
     * Merge mode ("multy") is not opened in this app, so its done button has nowhere to go.
     */
    public static void selectMultiVideoonDoneButton(String paths, Ig_GalleryActivityNew activity) {
    }

    /**
     * The pics-video gallery type is not opened in this app, so the picked images go nowhere.
     */
    public static void selectMultiImageforPicsvideo(String paths, List<String> images, int dimension,
                                                    Ig_GalleryActivityNew activity) {
    }

    /**
     * Drops the pics-video selection of the gallery.
     */
    public static void cleanUpListifNullforPicsvideo(Ig_GalleryActivityNew activity) {
        activity.imageuri.clear();
        activity.imageids.clear();
        activity.imageBucketList.clear();
    }

    /**
     * Number of pics-video thumbnails already chosen; none, since that mode is not opened here.
     */
    public static int DisplayThumbnailsActualBitmapListSizeforPicsvideo() {
        return 0;
    }

    /**
     * When back is about to leave the gallery (bucket list showing), an interstitial is loaded
     * and shown if it fills.
     */
    public static void loadAdsOnGalleryBackpressed(Ig_FFmpegSettings setting, int isBucketload) {
        if (isBucketload != 1) {
            return;
        }
        final InterstitialAd interstitialAd = new InterstitialAd(setting.getContext());
        interstitialAd.setAdUnitId(setting.getContext().getString(R.string.admob_interstitial));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
    }
}
