/*
 * Lets the audio-quality list be reordered by long-press drag, with swiping turned off. A row can
 * be dragged only while the toggle is on and its drag icon is visible, and SongQualityHolder.bind
 * shows that icon only for high-quality rows. A move between two such rows is passed to
 * SongQualityAdapter.moveItem. When the gesture ends, the whole adapter is rebound so each row
 * restyles for its new position.
 */
package com.zaltatro.hw.app.fragment.listenslide.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class DragSortCallback extends ItemTouchHelper.Callback {

  private final SongQualityAdapter adapter;
  /**
   * Read by both isLongPressDragEnabled and getMovementFlags, so turning it off stops a drag from
   * starting and also removes the drag flags.
   */
  private  boolean dragEnabled = true;

  public DragSortCallback(SongQualityAdapter adapter) {
    this.adapter = adapter;
  }

  public void setDragEnabled(boolean enabled) {
    this.dragEnabled = enabled;
  }

  @Override
  public boolean isLongPressDragEnabled() {
    return dragEnabled;
  }

  @Override
  public int getMovementFlags(RecyclerView recyclerView,
                              RecyclerView.ViewHolder viewHolder) {
    SongQualityHolder holder = (SongQualityHolder) viewHolder;
    // A row whose drag icon is hidden gets 0, so ItemTouchHelper will not drag it; the swipe flags
    // passed below are always 0.
    final int dragFlags =
        dragEnabled && holder.isDragVisible()
            ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
    return makeMovementFlags(dragFlags, 0);
  }

  @Override
  public boolean onMove(@NonNull RecyclerView recyclerView,
                        @NonNull RecyclerView.ViewHolder source,
                        @NonNull RecyclerView.ViewHolder target) {

    SongQualityHolder sourceHolder = (SongQualityHolder) source;
    SongQualityHolder targetHolder = (SongQualityHolder) target;

    // Returning false when either row hides its icon stops a draggable row from moving past a
    // fixed one.
    if (sourceHolder.isDragVisible() && targetHolder.isDragVisible()) {
      adapter.moveItem(source.getAdapterPosition(),
          target.getAdapterPosition());
      return true;
    }

    return false;
  }

  @Override
  public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    // no-op
  }

  @Override
  public void clearView(@NonNull RecyclerView recyclerView,
                        @NonNull RecyclerView.ViewHolder viewHolder) {
    super.clearView(recyclerView, viewHolder);
    // Needs a full rebind because bind chooses the toggle row and the styling by position 0, which
    // a move may have changed.
    adapter.notifyDataSetChanged();
  }
}
