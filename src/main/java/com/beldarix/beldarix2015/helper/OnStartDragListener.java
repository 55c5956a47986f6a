package com.beldarix.beldarix2015.helper;

import androidx.recyclerview.widget.RecyclerView;

/** Asked by a row's drag handle to start dragging that row through the ItemTouchHelper. */
public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
