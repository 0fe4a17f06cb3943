/*
 * Attaches to an ItemTouchHelper. getMovementFlags allows vertical drags only, and every onMove
 * passes the adapter positions of the dragged row and of the row it passes over to the listener,
 * leaving the reordering of the data to it.
 */
package com.jaltetia.clc_songs_playlist_lyrics_offline_free.helper;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Rows drag up and down after a long press and report each step to the listener; no swipe.
 */
public class ItemMoveContract extends ItemTouchHelper.Callback {
    private ItemMoveListener listener;

    public ItemMoveContract(ItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        listener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move happened, so the drag continues from the
        // target position; the listener's data must already match that order.
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    public interface ItemMoveListener {
        void onItemMove(int start, int end);

        void onItemMoving(int start, int end);
    }
}
