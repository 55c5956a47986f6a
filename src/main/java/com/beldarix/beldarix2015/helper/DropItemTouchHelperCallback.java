package com.beldarix.beldarix2015.helper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.beldarix2015.adapter.InvFormFieldAdapter;

/**
 * Drag-and-drop reordering of the lineup rows: rows move up and down only, no swipe. The drag
 * starts from the row's handle (OnStartDragListener), not from a long press. Each step asks the
 * adapter to move the player, which refuses moves the lineup rules don't allow; the drop lets the
 * adapter rebind its rows.
 */
public class DropItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final InvFormFieldAdapter adapter;

    public DropItemTouchHelperCallback(InvFormFieldAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION || !adapter.move(from, to))
            return false;
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        adapter.onDrop();
    }
}
