/*
 * A PagerAdapter that shows one album-art page per song in PlayerConstants.SHUFFLED_SONGS_LIST, so
 * pages follow the shuffled order. Each page is an ImageView that Picasso fills at 200x200. The
 * page is stored in the static mCurrentView2 and tagged with its position. Pages are rebuilt on
 * every notifyDataSetChanged.
 */
package com.cynenex.musiceditor.player.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cynenex.musiceditor.R;
import com.cynenex.musiceditor.player.util.PlayerConstants;
import com.cynenex.musiceditor.player.util.UtilFunctions;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;

public class ShufflePageAdapter extends PagerAdapter {

    /**
     * Each instantiateItem call overwrites this, so it holds the most recently created page, which
     * may be a preloaded neighbour rather than the visible one.
     */
    public static ImageView mCurrentView2;
    Context mContext;

    long albumId;
    @Nullable
    Uri albumArt;

    ByteArrayOutputStream baos;

    @Nullable
    byte[] imageAsBytes = null;
    @Nullable
    byte[] pageImageBytes;
    String encodedImage;

    LayoutInflater inflater;

    public ShufflePageAdapter(Context mContext) {
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup collection, int position) {


        mCurrentView2 = (ImageView) inflater.inflate(R.layout.item_view2, collection, false);


        // If loading fails, the page shows the default album art.
        try {

            // The count and the items both come from SHUFFLED_SONGS_LIST, so changing that list
            // must be followed by notifyDataSetChanged.
            albumId = PlayerConstants.SHUFFLED_SONGS_LIST.get(position).getAlbumId();
            albumArt = UtilFunctions.getAlbumartUri(mContext, albumId);
            Picasso.with(mContext).load(albumArt).resize(200,200).placeholder(R.drawable.default_album_art).into(mCurrentView2);
            mCurrentView2.setTag("ENCHANTED_VIEWPAGER_POSITION" + position);
            collection.addView(mCurrentView2);
        } catch (Exception e) {
            e.printStackTrace();
            // The catch block sets the image itself, not the background, so it replaces anything
            // Picasso set.
            mCurrentView2.setImageResource(R.drawable.default_album_art);
            collection.addView(mCurrentView2);
        }


        return mCurrentView2;
    }



    @Override
    public int getCount() {
        return PlayerConstants.SHUFFLED_SONGS_LIST.size();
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

        // Returning POSITION_NONE makes every page be recreated on notifyDataSetChanged, which
        // picks up a reshuffled list.
        return POSITION_NONE;
    }



    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {

        // The key returned by instantiateItem is the page view itself.
        return arg0 == (arg1);
    }

}
