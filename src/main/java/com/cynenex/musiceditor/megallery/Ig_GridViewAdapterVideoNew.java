package com.cynenex.musiceditor.megallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynenex.musiceditor.R;
import com.cynenex.musiceditor.megallery.config.Ig_appCode;

import java.io.File;
import java.util.ArrayList;

/**
 * The grid of videos: all of the device's ("Video gallery") or those of one folder. Each item
 * shows the video's picture and file name; a tap hands the video on.
 */
public class Ig_GridViewAdapterVideoNew extends RecyclerView.Adapter<Ig_GridViewAdapterVideoNew.Holder> {
    private final Ig_GalleryActivityNew activity;
    private final ArrayList<Ig_MediaModel> items;
    private final LayoutInflater inflater;
    /**
     * The folder shown ("" for all videos).
     */
    public final String name;
    /**
     * 1 when the grid shows one folder, 0 for all videos.
     */
    public final int isbucket;

    public Ig_GridViewAdapterVideoNew(Ig_GalleryActivityNew activity, int resource, ArrayList<Ig_MediaModel> items,
                                      boolean selectable, Context context, String name, int isbucket) {
        this.activity = activity;
        this.items = items;
        this.inflater = LayoutInflater.from(activity);
        this.name = name;
        this.isbucket = isbucket;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.ig_video_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final String path = items.get(position).url;
        holder.name.setText(new File(path).getName());
        loadThumbnail(holder.thumb, path);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery is opened for one video at a time here, which goes to the converter.
                Ig_appCode.selectOnevideo(path, activity);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.ig_video_thumb);
            name = (TextView) itemView.findViewById(R.id.ig_video_name);
        }
    }

    /**
     * Shows a frame of the video in the view, made off the main thread; a view recycled for
     * another video in the meantime is left alone.
     */
    static void loadThumbnail(final ImageView view, final String path) {
        view.setTag(path);
        view.setImageDrawable(null);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                if (bitmap == null) {
                    return;
                }
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
