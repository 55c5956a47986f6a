// Stand-in for makeramen's DragSortAdapter (com.makeramen:dragsortadapter), because that library isn't served
// here (and the real one is built on the old support RecyclerView). Same contract on androidx's RecyclerView:
// a ViewHolder's startDrag() starts a platform drag of its row; while the drag moves over another row the adapter
// is asked to move(from, to) and, if it agrees, the row moves; when the drag ends, onDrop() is called.
package com.makeramen.dragsortadapter;

import android.graphics.Point;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

public abstract class DragSortAdapter<VH extends DragSortAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final RecyclerView recyclerView;
    private long draggingId = RecyclerView.NO_ID;
    private float lastTouchX;
    private float lastTouchY;

    public DragSortAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        setHasStableIds(true);
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                lastTouchX = e.getX();
                lastTouchY = e.getY();
                return false;
            }
        });
        recyclerView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                return handleDrag(event);
            }
        });
    }

    /** The adapter position of the row with this stable id, or -1. */
    public abstract int getPositionForId(long id);

    /** Moves the item at fromPosition to toPosition in the data; false refuses the move. */
    public abstract boolean move(int fromPosition, int toPosition);

    /** Called once the dragged row has been dropped (or the drag was cancelled). */
    public void onDrop() {
    }

    /** The stable id of the row being dragged, or RecyclerView.NO_ID. */
    public long getDraggingId() {
        return draggingId;
    }

    private boolean handleDrag(DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                return draggingId != RecyclerView.NO_ID;
            case DragEvent.ACTION_DRAG_LOCATION:
                View under = recyclerView.findChildViewUnder(event.getX(), event.getY());
                int to = under == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(under);
                int from = getPositionForId(draggingId);
                if (to != RecyclerView.NO_POSITION && from >= 0 && from != to && move(from, to)) {
                    notifyItemMoved(from, to);
                }
                return true;
            case DragEvent.ACTION_DRAG_ENDED:
                if (draggingId != RecyclerView.NO_ID) {
                    draggingId = RecyclerView.NO_ID;
                    onDrop();
                }
                return true;
            default:
                return true;
        }
    }

    void startDrag(ViewHolder holder) {
        View itemView = holder.itemView;
        Point touchPoint = new Point(
                Math.max(0, Math.min(itemView.getWidth(), Math.round(lastTouchX - itemView.getLeft()))),
                Math.max(0, Math.min(itemView.getHeight(), Math.round(lastTouchY - itemView.getTop()))));
        View.DragShadowBuilder shadow = holder.getShadowBuilder(itemView, touchPoint);
        draggingId = holder.getItemId();
        if (!ViewCompat.startDragAndDrop(itemView, null, shadow, draggingId, 0)) {
            draggingId = RecyclerView.NO_ID;
            return;
        }
        notifyItemChanged(holder.getAdapterPosition());
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final DragSortAdapter<?> adapter;

        public ViewHolder(DragSortAdapter<?> adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
        }

        public final void startDrag() {
            adapter.startDrag(this);
        }

        /** The shadow drawn under the finger while this row is dragged. */
        public View.DragShadowBuilder getShadowBuilder(View itemView, Point touchPoint) {
            return new View.DragShadowBuilder(itemView);
        }
    }
}
