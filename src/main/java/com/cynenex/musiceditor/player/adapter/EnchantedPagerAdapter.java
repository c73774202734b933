/*
 * A PagerAdapter that creates one ImageView page per song, showing its album art. For paths inside
 * metadata_folder the picture is the file's embedded image; otherwise Picasso loads the album-art
 * URI at 200x200. Each new page is stored in the static mCurrentView and tagged with its position.
 * Pages are rebuilt on every notifyDataSetChanged.
 */
package com.cynenex.musiceditor.player.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cynenex.musiceditor.R;
import com.cynenex.musiceditor.player.util.MediaItem;
import com.cynenex.musiceditor.player.util.PlayerConstants;
import com.cynenex.musiceditor.player.util.UtilFunctions;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class EnchantedPagerAdapter extends PagerAdapter {

    /**
     * Each instantiateItem call overwrites this. ViewPager also creates neighbouring pages ahead
     * of time, so it holds the most recently created page, which may not be the one on screen.
     */
    public static ImageView mCurrentView;
    private Context mContext;
    private Bitmap songImage;
    private byte[] art;
    ArrayList<MediaItem> media_item;
    long albumId;
    @Nullable
    Uri albumArt;

    ByteArrayOutputStream baos;

    @Nullable
    byte[] imageAsBytes = null;
    @Nullable
    byte[] thumbnailBytes;
    String encodedImage;

    @NonNull
    private MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
    @NonNull
    private String metadata_folder = "AudioEditor/MetadataChange";
    LayoutInflater inflater;

    public EnchantedPagerAdapter(Context mContext, ArrayList<MediaItem> media_item) {
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(this.mContext);
        this.media_item = media_item;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup collection, int position) {


        // The view is inflated without attaching, and each path below adds it to collection
        // exactly once.
        mCurrentView = (ImageView) inflater.inflate(R.layout.item_view, collection, false);


        try {
            // Same split as the song list: embedded picture for files under metadata_folder, album-art
            // URI at 200x200 otherwise.
            if (media_item.get(position).getPath().contains(metadata_folder)) {
                metaRetriver.setDataSource(media_item.get(position).getPath().toString());

                art = metaRetriver.getEmbeddedPicture();

                if (art != null) {
                    songImage = BitmapFactory.decodeByteArray(art, 0, art.length);
                    mCurrentView.setImageBitmap(songImage);
                } else {
                    mCurrentView.setBackgroundResource(R.drawable.player_defaultthumblarge);
                }
                // Page 3 gets the tag "ENCHANTED_VIEWPAGER_POSITION3", so findViewWithTag can find
                // a page by its position.
                mCurrentView.setTag("ENCHANTED_VIEWPAGER_POSITION" + position);
                collection.addView(mCurrentView);
                return mCurrentView;
            } else {

                albumId = media_item.get(position).getAlbumId();
                albumArt = UtilFunctions.getAlbumartUri(mContext, albumId);
                Picasso.with(mContext).load(albumArt).resize(200,200).placeholder(R.drawable.player_defaultthumblarge).into(mCurrentView);
                mCurrentView.setTag("ENCHANTED_VIEWPAGER_POSITION" + position);
                collection.addView(mCurrentView);
            }


            return mCurrentView;


        } catch (Exception e) {
            // On failure, the page shows the default picture.
            e.printStackTrace();
            // This also covers a position past the end of media_item, since getCount reads a
            // different list.
            mCurrentView.setBackgroundResource(R.drawable.player_defaultthumblarge);
            collection.addView(mCurrentView);
            return mCurrentView;
        }


    }


    public String BitMapToString(@NonNull Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect. Base64.DEFAULT adds line breaks
        // to the encoded text.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        String encoded = Base64.encodeToString(b, Base64.DEFAULT);
        return encoded;
    }

    @Override
    public int getCount() {
        // Items are read from media_item but the count comes from SONGS_LIST. Positions that
        // media_item lacks reach the catch block and show the default picture.
        return PlayerConstants.SONGS_LIST.size();
    }



    @Override
    public void destroyItem(@NonNull ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    public void removePosition(int removePosition) {

        this.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {

        // POSITION_NONE makes ViewPager destroy and recreate every page on each
        // notifyDataSetChanged, so the art is reloaded after the list changes.
        return POSITION_NONE;
    }



    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {

        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return arg0 == (arg1);
    }

}
