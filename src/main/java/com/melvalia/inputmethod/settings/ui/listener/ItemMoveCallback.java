/*
 * Reorders RecyclerView items through ItemTouchHelper. A long press starts a drag, and each
 * crossing of an item of the same view type goes to the ItemMoveListener as old and new adapter
 * positions. View holders that implement ItemTouchViewHolder are told when they are picked up and
 * when they are released.
 */
package com.melvalia.inputmethod.settings.ui.listener;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemMoveCallback extends ItemTouchHelper.Callback {

  private final ItemMoveListener listener;

  public ItemMoveCallback(ItemMoveListener listener) {
    this.listener = listener;
  }

  @Override
  public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    // Grids drag in all four directions; lists drag up or down only. Swipe flags are 0, so no swipe
    // can start, whatever isItemViewSwipeEnabled returns.
    if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
      return makeMovementFlags(
          ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
          0);
    } else {
      return makeMovementFlags(
              ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }
  }

  @Override
  public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
    // Returning false keeps items of one view type from swapping places with items of another
    // type, so both stay where they are.
    if (srcHolder.getItemViewType() != targetHolder.getItemViewType()) {
      return false;
    }

    // Once the view types match, true is returned whatever the listener returns, so
    // ItemTouchHelper treats the swap as made.
    listener.onItemMove(srcHolder.getAdapterPosition(),
            targetHolder.getAdapterPosition());
    return true;
  }

  @Override
  public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    listener.onItemSwiped(viewHolder.getAdapterPosition());
  }

  @Override
  public boolean isLongPressDragEnabled() {
    return true;
  }

  @Override
  public boolean isItemViewSwipeEnabled() {
    return true;
  }

  @Override
  public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
    // A release arrives here as ACTION_STATE_IDLE, usually with a null holder, so only the pick-up
    // is forwarded; the release is handled in clearView.
    if (actionState != ItemTouchHelper.ACTION_STATE_IDLE
            && viewHolder instanceof ItemTouchViewHolder) {
      ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;

      itemViewHolder.onItemSelected();
    }
    super.onSelectedChanged(viewHolder, actionState);
  }

  @Override
  public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive){
    if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
      // Alpha falls in a straight line with swipe distance. On a 400-pixel-wide row, a dX of -100
      // gives 1 - 100/400 = 0.75, and a full-width swipe reaches 0.
      float threshold = 1f - (Math.abs(dX) / viewHolder.itemView.getWidth());
      viewHolder.itemView.setAlpha(threshold);
      viewHolder.itemView.setTranslationX(dX);
    } else {
      super.onChildDraw(c,recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
  }

  @Override
  public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    super.clearView(recyclerView,viewHolder);
    // Full opacity is restored here because a recycled view would otherwise keep any fade set in
    // onChildDraw.
    viewHolder.itemView.setAlpha(1f);
    if (viewHolder instanceof ItemTouchViewHolder) {
      ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
      itemViewHolder.onItemClear();
    }
  }
}
