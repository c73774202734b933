/*
 * An ArrayAdapter that turns a list of MediaItem songs into rows showing the title, album art, an
 * animated indicator and an "album | duration | extension" line. The constructor stores the
 * playing song's path in the static current_song_path, taking it from the shuffled or the normal
 * list depending on the shuffle flag, and getView checks each row's path against it. Album art
 * comes from the file's embedded picture for paths inside metadata_folder, and otherwise from the
 * album-art URI through Picasso. updateData swaps in a new backing list, and rows reuse their
 * views through a ViewHolder stored as the view's tag.
 */
package com.cynenex.musiceditor.player.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynenex.musiceditor.R;
import com.cynenex.musiceditor.ffmpeg.servicestart;
import com.cynenex.musiceditor.player.util.MediaItem;
import com.cynenex.musiceditor.player.util.PlayerConstants;
import com.cynenex.musiceditor.player.util.UtilFunctions;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

public class CustomAdapter extends ArrayAdapter<MediaItem> {
    MediaItem detail;
    public ArrayList<MediaItem> listOfSongs;
    Context context;
    ViewHolder holder;
    /**
     * Static, so it is shared by every instance and only the constructor writes it. getView
     * compares each row's path with it ignoring case, so it keeps the song that was current when
     * the adapter was built.
     */
    public static String current_song_path;
    LayoutInflater inflator;
    long albumId;
    @Nullable
    Uri albumArt;
    private String extension;
    private Bitmap songImage;
    private byte[] art;
    @NonNull
    private MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
    AnimationDrawable player_zif_maker;
    @NonNull
    private String metadata_folder ="AudioEditor/MetadataChange";

    public CustomAdapter(@NonNull Context context, int resource, @NonNull ArrayList<MediaItem> listOfSongs) {
        super(context, resource, listOfSongs);
        this.listOfSongs = listOfSongs;
        this.context = context;
        inflator = LayoutInflater.from(context);
        try {
            // SONG_NUMBER indexes the shuffled list when shuffle is on and the normal list
            // otherwise.
            if (PlayerConstants.PLAYER_SHUFFLE_Flag) {
                current_song_path = PlayerConstants.SHUFFLED_SONGS_LIST.get(PlayerConstants.SONG_NUMBER).getPath();
            } else {
                current_song_path = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).getPath();
            }
        } catch (Exception e) {
            // If the lookup throws, for example because SONG_NUMBER is outside the list, the trace
            // is printed and current_song_path keeps its earlier static value, or null if it was
            // never set.
            e.printStackTrace();
        }
    }

    /**
     * getCount, getItem and getView read listOfSongs, so rows bind from newData once the view
     * refreshes.
     */
    public void updateData(ArrayList<MediaItem> newData) {
        listOfSongs = newData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listOfSongs.size();
    }

    @Override
    public MediaItem getItem(int position) {
        return listOfSongs.get(position);
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, ViewGroup parent) {
        MediaItem song1 = listOfSongs.get(position);
        // An item with this flag set carries its own finished view in getObject. That view is
        // returned as it is, with no inflation or binding.
        if (song1.getFalg()) {
            return (View) song1.getObject();
        } else {
            holder = new ViewHolder();

            // A convertView is reused only when it is a LinearLayout and carries a ViewHolder tag.
            // Anything else is replaced by a fresh inflation, and the new holder is stored as its
            // tag.
            if (convertView == null || !(convertView instanceof LinearLayout)) {
                convertView = inflator.inflate(R.layout.player_list_adapter_view, parent, false);

                holder = new ViewHolder();
                holder.albume_art = (ImageView) convertView.findViewById(R.id.player_list_albume);

                holder.player_list_zif = (ImageView) convertView.findViewById(R.id.player_list_zif);

                holder.textViewSongName = (TextView) convertView.findViewById(R.id.textViewSongName);
                holder.textViewArtist = (TextView) convertView.findViewById(R.id.textViewArtist);
                holder.textViewDuration = (TextView) convertView.findViewById(R.id.textViewDuration);

                // The indicator's background must be this animation drawable, because binding
                // later casts getBackground() to AnimationDrawable.
                holder.player_list_zif.setBackgroundResource(R.drawable.animation_list);
                convertView.setTag(holder);
            } else {

                if (convertView.getTag() != null) {
                    holder = (ViewHolder) convertView.getTag();
                } else {

                    convertView = inflator.inflate(R.layout.player_list_adapter_view, parent, false);

                    holder = new ViewHolder();
                    holder.albume_art = (ImageView) convertView.findViewById(R.id.player_list_albume);

                    holder.player_list_zif = (ImageView) convertView.findViewById(R.id.player_list_zif);

                    holder.textViewSongName = (TextView) convertView.findViewById(R.id.textViewSongName);
                    holder.textViewArtist = (TextView) convertView.findViewById(R.id.textViewArtist);
                    holder.textViewDuration = (TextView) convertView.findViewById(R.id.textViewDuration);

                    holder.player_list_zif.setBackgroundResource(R.drawable.animation_list);
                    convertView.setTag(holder);
                    System.gc();
                }
            }


            // detail and holder are fields, so after getView returns they still hold the last
            // bound row.
            detail = listOfSongs.get(position);
            holder.textViewSongName.setText(detail.toString());
            try {
                // Files under metadata_folder get art from the embedded picture. All other files use the
                // album-art URI through Picasso at 100x100.
                if (detail.getPath().contains(metadata_folder)) {
                    // If the file can't be read, setDataSource throws. The outer catch prints the
                    // error, and the row keeps its new title while the art and second line stay as
                    // the recycled view left them.
                    metaRetriver.setDataSource(detail.getPath().toString());

                    art = metaRetriver.getEmbeddedPicture();

                    if (art != null) {
                        songImage = BitmapFactory.decodeByteArray(art, 0, art.length);
                        holder.albume_art.setImageBitmap(songImage);
                    } else {
                        // A recycled row may still hold another song's picture.
                        holder.albume_art.setImageDrawable(null);
                        holder.albume_art.setBackgroundResource(R.drawable.player_list_icon);
                    }

                    // Any exception in this block is dropped silently, so the second line then
                    // keeps its previous text.
                    try {
                        if (detail.getPath().equalsIgnoreCase(current_song_path)) {
                            player_zif_maker = (AnimationDrawable) holder.player_list_zif.getBackground();
                            player_zif_maker.stop();
                            holder.player_list_zif.setVisibility(View.INVISIBLE);
                        } else {
                            holder.player_list_zif.setVisibility(View.VISIBLE);
                            player_zif_maker = (AnimationDrawable) holder.player_list_zif.getBackground();
                            player_zif_maker.start();
                        }

                        String songTime = servicestart.getTimeForTrackFormat(detail.getDuration());
                        // The extension is the text after the last dot of the trimmed path.
                        // "/sdcard/a/song.mp3" gives lastIndexOf 12, so substring(13) is "mp3". A
                        // path with no dot gives -1 + 1 = 0, so the whole path is used.
                        extension = detail.getPath().trim().substring(detail.getPath().trim().lastIndexOf(".") + 1, detail.getPath().trim().length());
                        holder.textViewArtist.setText(detail.getAlbum() + "  |  " + songTime + "  |  " + extension);
                    } catch (Exception e) {
                    }


                } else {



                    albumId = detail.getAlbumId();
                    albumArt = UtilFunctions.getAlbumartUri(context, albumId);
                    // Picasso loads the image asynchronously, decodes it at 100x100, and shows
                    // player_list_icon until the image arrives or if it fails.
                    Picasso.with(context).load(albumArt).resize(100,100).placeholder(R.drawable.player_list_icon).into(holder.albume_art);


                    if (detail.getPath().equalsIgnoreCase(current_song_path)) {
                        player_zif_maker = (AnimationDrawable) holder.player_list_zif.getBackground();
                        player_zif_maker.stop();
                        holder.player_list_zif.setVisibility(View.INVISIBLE);
                    } else {
                        holder.player_list_zif.setVisibility(View.VISIBLE);
                        player_zif_maker = (AnimationDrawable) holder.player_list_zif.getBackground();
                        player_zif_maker.start();
                    }

                    // getDuration is passed to servicestart.getTimeForTrackFormat, and the result
                    // goes between the album and the extension.
                    String songTime = servicestart.getTimeForTrackFormat(detail.getDuration());
                    extension = detail.getPath().trim().substring(detail.getPath().trim().lastIndexOf(".")+1, detail.getPath().trim().length());
                    holder.textViewArtist.setText(detail.getAlbum() + "  |  " + songTime + "  |  " +extension);

                }
            } catch (Exception e) {
                e.printStackTrace();

            }

        }
        return convertView;
    }

    public int getRandomIndex() {
        Random random = new Random();
        int index = random.nextInt(3);
        return index;
    }


    private int convertDpToPixels(int value) {
        final float scale = context.getResources().getDisplayMetrics().density;
        int pixels = (int) (value * scale + 0.5f);
        return pixels;
    }

    private class ViewHolder {
        ImageView albume_art;

        TextView textViewSongName, textViewArtist, textViewDuration;
        ImageView player_list_zif;

    }


}
