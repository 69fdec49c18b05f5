/*
 * Lets a RecyclerView reorder its items by long-press drag and passes each move to a listener,
 * whose return value decides whether the move is accepted. ItemTouchHelper asks this callback for
 * the allowed directions, calls onMove while an item is dragged over another, and calls onSwiped
 * after a swipe.
 */
package com.dorlaria.appshop;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Drag to reorder (long press) and swipe to dismiss, handed on to an onMoveAndSwipedListener.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    public interface onMoveAndSwipedListener {
        boolean onItemMove(int fromPosition, int toPosition);

        void onItemDismiss(int position);
    }

    protected onMoveAndSwipedListener moveAndSwipeListener;
    /**
     * Starts true; setLongPressDragEnabled can turn long-press dragging off at run time.
     */
    protected boolean longPressDragEnabled = true;

    public void setMoveAndSwipeListener(onMoveAndSwipedListener listener) {
        this.moveAndSwipeListener = listener;
    }

    public void setLongPressDragEnabled(boolean enabled) {
        this.longPressDragEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Swipe is off, so a user swipe never reaches onSwiped.
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        // Drag may go up, down, left or right whatever the layout manager; the swipe flags are 0.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // An item is never dropped onto a holder of another view type, and with no listener
        // nothing moves.
        if (viewHolder.getItemViewType() != target.getItemViewType() || moveAndSwipeListener == null) {
            return false;
        }
        return moveAndSwipeListener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (moveAndSwipeListener != null) {
            moveAndSwipeListener.onItemDismiss(viewHolder.getAdapterPosition());
        }
    }
}
