package com.cynenex.musiceditor.megallery;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynenex.musiceditor.R;

import java.util.ArrayList;

/**
 * The list of media folders (buckets). Each item shows the folder's name and a picture of its
 * newest video; a tap shows that folder's videos in the gallery's grid.
 */
public class Ig_BucketGridAdapterVideoNew extends RecyclerView.Adapter<Ig_BucketGridAdapterVideoNew.Holder> {
    /**
     * Slot of the list where an ad row would go; the gallery picks 1 or 2. The ad stand-in never
     * fills, so no ad row is shown.
     */
    public static int AD_INDEX = 1;
    /**
     * The gallery that shows this list; handed to the grid adapters it opens.
     */
    public static Context context;

    private final Ig_GalleryActivityNew activity;
    private final ArrayList<Ig_BucketEntry> buckets;
    private final LayoutInflater inflater;

    public Ig_BucketGridAdapterVideoNew(Ig_GalleryActivityNew activity, int resource,
                                        ArrayList<Ig_BucketEntry> buckets, boolean isBucket) {
        this.activity = activity;
        this.buckets = buckets;
        this.inflater = LayoutInflater.from(activity);
        context = activity;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.ig_bucket_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Ig_BucketEntry bucket = buckets.get(position);
        holder.name.setText(bucket.name);
        Ig_GridViewAdapterVideoNew.loadThumbnail(holder.thumb, bucket.path);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBucket(bucket);
            }
        });
    }

    @Override
    public int getItemCount() {
        return buckets.size();
    }

    /**
     * Fills the gallery's grid with the folder's videos (or images), newest first, leaving out
     * .flv files as the "Video gallery" grid does. Back then returns to the folder list.
     */
    private void showBucket(Ig_BucketEntry bucket) {
        Uri uri = activity.inputType.equals("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] proj = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns._ID};
        Cursor cursor = activity.getContentResolver().query(uri, proj,
                MediaStore.Images.ImageColumns.BUCKET_ID + "=?", new String[]{String.valueOf(bucket.id)},
                MediaStore.Images.Media.DATE_TAKEN + " DESC");
        ArrayList<Ig_MediaModel> al = new ArrayList<Ig_MediaModel>();
        if (cursor != null) {
            int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataColumnIndex);
                if (!path.endsWith(".flv")) {
                    al.add(new Ig_MediaModel(path, false));
                }
            }
            cursor.close();
        }
        activity.mGridAdapterVideo = new Ig_GridViewAdapterVideoNew(activity, 0, al, false, context, bucket.name, 1);
        activity.imagegrid.setAdapter(activity.mGridAdapterVideo);
        activity.currentPath.setText(bucket.name);
        if (activity.gallerySpinner != null) {
            activity.gallerySpinner.setVisibility(View.GONE);
        }
        activity.isBucketload = 0;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.ig_bucket_thumb);
            name = (TextView) itemView.findViewById(R.id.ig_bucket_name);
        }
    }
}
