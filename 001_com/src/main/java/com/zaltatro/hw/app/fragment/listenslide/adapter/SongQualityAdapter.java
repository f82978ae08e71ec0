/*
 * Backs the reorderable audio-quality list. It keeps its own list of rows and binds each one to a
 * SongQualityHolder that shares the PlayStateStore. After every drag move it writes the new order
 * of qualities to the PlaylistStore, so the rows on screen and the stored playlist stay in step.
 */
package com.zaltatro.hw.app.fragment.listenslide.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.hw.app.fragment.listenslide.store.PlayStateStore;
import com.zaltatro.hw.app.fragment.listenslide.store.PlaylistStore;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SongQualityAdapter extends RecyclerView.Adapter<SongQualityHolder> {

  /**
   * The constructor and setItems copy entries into this list, so later changes to the caller's
   * list do not show here.
   */
  private final List<QualityItem> items = new ArrayList<>();
  private final PlayStateStore listener;
  private final PlaylistStore moveCallback;

  public SongQualityAdapter(
      List<QualityItem> qualityItems,
      PlayStateStore listener,
      PlaylistStore moveCallback) {
    this.listener = listener;
    this.moveCallback = moveCallback;
    items.addAll(qualityItems);
  }

  public void setItems(List<QualityItem> items) {
    this.items.clear();
    this.items.addAll(items);
    notifyDataSetChanged();
  }

  /**
   * Returns the backing list itself, not a copy, so changes a caller makes alter the rows without
   * any notify call.
   */
  public List<QualityItem> getItems() {
    return items;
  }

  @NonNull
  @Override
  public SongQualityHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                              int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    return new SongQualityHolder(
        inflater.inflate(
            R.layout.viper_setting_quality_item_layout, parent, false),
        listener);
  }

  @Override
  public void onBindViewHolder(@NonNull SongQualityHolder holder,
                               int position) {
    // The position is passed so the holder can treat row 0 specially.
    holder.bind(items.get(position), position);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  /**
   * Moves the row with adjacent swaps so the rows in between each shift by one. Example: moving
   * from 1 to 3 on [A,B,C,D] swaps (1,2) and then (2,3), giving [A,C,D,B].
   */
  public void moveItem(int fromPosition, int toPosition) {
    if (fromPosition < toPosition) {
      for (int i = fromPosition; i < toPosition; i++) {
        Collections.swap(items, i, i + 1);
      }
    } else {
      for (int i = fromPosition; i > toPosition; i--) {
        Collections.swap(items, i, i - 1);
      }
    }
    // notifyItemMoved keeps the drag animation running; the full rebind happens later in
    // DragSortCallback.clearView.
    notifyItemMoved(fromPosition, toPosition);

    // The full order is written to the store on every single step of a drag, not just once when
    // the drag ends.
    List<AudioQuality> playlist = new ArrayList<>();

    for (QualityItem item : items) {
        playlist.add(item.getQuality());
    }
    moveCallback.setPlaylist(playlist);
  }
}
