/*
 * Lets the user drag a grid item to a new cell. startEditMode records the dragged position and
 * reports it to the drag listener; from then on onTouchEvent takes every touch, and each move over
 * another cell moves the item in the clip adapter, reports the old and new positions, and makes
 * the new cell the dragged position. Lifting or cancelling the touch tells the drop listener, or
 * ends edit mode here when none is set. Outside edit mode, touches go to the plain GridView.
 */
package com.cynenex.musiceditor.megrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.cynenex.musiceditor.megallery.Ig_DragDropGripAdapterNew;

/**
 * A GridView whose items can be dragged to a new place: startEditMode picks the dragged item;
 * while the finger moves, the item is moved to the cell under it (the drag listener hears each
 * move); when the finger is lifted, the drop listener is told.
 */
public class Ig_DynamicGridView extends GridView {

    public interface OnDropListener {
        void onActionDrop();
    }

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    private OnDropListener onDropListener;
    private OnDragListener onDragListener;
    private boolean editMode;
    private int dragPosition = INVALID_POSITION;

    public Ig_DynamicGridView(Context context) {
        super(context);
    }

    public Ig_DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Ig_DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDropListener(OnDropListener listener) {
        onDropListener = listener;
    }

    public void setOnDragListener(OnDragListener listener) {
        onDragListener = listener;
    }

    /**
     * The grid shows as many columns as the clip adapter was made for.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof Ig_DragDropGripAdapterNew) {
            setNumColumns(((Ig_DragDropGripAdapterNew) adapter).getColumnCount());
        }
    }

    /**
     * The caller chooses the position, for instance from a long click; nothing here checks that it
     * is within the adapter.
     */
    public void startEditMode(int position) {
        editMode = true;
        dragPosition = position;
        if (onDragListener != null) {
            onDragListener.onDragStarted(position);
        }
    }

    public void stopEditMode() {
        editMode = false;
        dragPosition = INVALID_POSITION;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside edit mode the grid scrolls and clicks as usual; inside it, each touch below is
        // consumed, so the grid neither scrolls nor clicks while an item is dragged.
        if (!editMode) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                // A gap or a point outside the grid gives INVALID_POSITION and is ignored.
                // Example: dragging from cell 0 over cell 2 calls reorderItems(0, 2) and reports
                // (0, 2); dragPosition becomes 2, so further moves over cell 2 do nothing, and a
                // move back over cell 1 gives (2, 1).
                if (position != INVALID_POSITION && position != dragPosition) {
                    if (getAdapter() instanceof Ig_DragDropGripAdapterNew) {
                        ((Ig_DragDropGripAdapterNew) getAdapter()).reorderItems(dragPosition, position);
                    }
                    if (onDragListener != null) {
                        onDragListener.onDragPositionsChanged(dragPosition, position);
                    }
                    dragPosition = position;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // When a drop listener is set, edit mode is not ended here and stays on until
                // stopEditMode is called.
                if (onDropListener != null) {
                    onDropListener.onActionDrop();
                } else {
                    stopEditMode();
                }
                return true;
            default:
                return true;
        }
    }
}
