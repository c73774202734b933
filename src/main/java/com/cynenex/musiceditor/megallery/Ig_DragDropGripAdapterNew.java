package com.cynenex.musiceditor.megallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cynenex.musiceditor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The clips picked for merging, shown in the gallery's drag-and-drop grid. It keeps its own copy
 * of the list, which the grid reorders while a clip is dragged; each clip shows its picture, is
 * marked when it is the gallery's current clip, and has a button that deletes it.
 */
public class Ig_DragDropGripAdapterNew extends BaseAdapter {
    private final Context context;
    private final ArrayList<Ig_CustomListCutInfo> items;
    private final int columnCount;

    public Ig_DragDropGripAdapterNew(Context context, List<Ig_CustomListCutInfo> items, int columnCount) {
        this.context = context;
        this.items = new ArrayList<Ig_CustomListCutInfo>(items);
        this.columnCount = columnCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    /**
     * Moves the item at from to to, shifting the ones between by one.
     */
    public void reorderItems(int from, int to) {
        items.add(to, items.remove(from));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.ig_dragdrop_item, parent, false);
        }
        ImageView thumb = (ImageView) view.findViewById(R.id.ig_segment_thumb);
        Ig_GridViewAdapterVideoNew.loadThumbnail(thumb, items.get(position).getSegmentname());
        boolean current = context instanceof Ig_GalleryActivityNew
                && ((Ig_GalleryActivityNew) context).currentPosition == position;
        view.setBackgroundResource(current ? R.color.ig_current_segment : R.color.ig_segment);
        view.findViewById(R.id.ig_segment_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Ig_GalleryActivityNew) context).deleteMergeSegment(position);
            }
        });
        return view;
    }
}
