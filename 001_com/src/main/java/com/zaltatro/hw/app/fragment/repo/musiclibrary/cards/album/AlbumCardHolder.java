/*
 * Shows one album card made of a title, a more arrow and a horizontal list of albums fed by an
 * AlbumAdapter. The constructor wires the list once, and bind refreshes the title, the click
 * handlers and the adapter data each time the card is reused. Tapping the title or the arrow
 * records a play path and opens a more page whose target depends on the card title.
 */
package com.zaltatro.hw.app.fragment.repo.musiclibrary.cards.album;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.widget.HScrollFixRecyclerView;
import com.zaltatro.hw.app.fragment.record.dao.ViperRecordTabConfigEntity;
import com.zaltatro.hw.app.fragment.record.fragment.RecordTagDetailFragment;
import com.zaltatro.hw.app.fragment.repo.ViperHiResTagListFragment;
import com.zaltatro.hw.app.fragment.repo.adapter.DailyPlayListDecoration;
import com.zaltatro.hw.app.support.multitypecard.CardViewHolder;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumCardHolder extends CardViewHolder {

  /**
   * Created once per holder and kept across binds; only its data changes.
   */
  private final AlbumAdapter adapter;
  private final DelegateFragment fragment;
  private final TextView titleView;
  private final ImageView moreArrow;
  private final HScrollFixRecyclerView albumList;

  public AlbumCardHolder(DelegateFragment fragment, View itemView) {
    super(itemView);
    this.fragment = fragment;
    titleView = itemView.findViewById(R.id.tv_title);
    moreArrow = itemView.findViewById(R.id.iv_more_arrow);
    moreArrow.setVisibility(View.VISIBLE);
    albumList = itemView.findViewById(R.id.rv_album);
    adapter = new AlbumAdapter(this.fragment);
    albumList.setAdapter(adapter);
    LinearLayoutManager manager = new LinearLayoutManager(itemView.getContext());
    manager.setOrientation(RecyclerView.HORIZONTAL);
    albumList.setLayoutManager(manager);
    albumList.addItemDecoration(new DailyPlayListDecoration());
    // AlbumAdapter never overrides the view type, so every album tile is type 0, and the pool
    // keeps up to 20 of them for reuse.
    albumList.getRecycledViewPool().setMaxRecycledViews(0, 20);
    albumList.setDisallowIntercept(true);
  }

  public void bind(final AlbumCardData data) {
    // Rebuilt on each bind so clicks use the current card's title, not one from an earlier
    // binding.
    View.OnClickListener listener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openMore(data.getTitle());
      }
    };
    titleView.setText(data.getTitle());
    titleView.setOnClickListener(listener);
    moreArrow.setOnClickListener(listener);
    adapter.setAlbums(data.getAlbums(), data.getTitle());
  }

  private void openMore(String title) {
    Context context = itemView.getContext();
    // A card titled with either of the two fixed album titles opens the record tag detail page.
    // Any other title opens the tag list with index 0.
    if ("最新专辑".equals(title) || "热门专辑"
        .equals(title)) {
      openRecordTagDetail(title);
    } else {
      openHiResTagList(0,title);
    }
  }

  private void openHiResTagList(int selectTagIndex,String title) {
    Bundle bundle = new Bundle();
    bundle.putBoolean("isShowPickStyle", false);
    bundle.putString("title", title);
    bundle.putBoolean("isGetRecData", false);
    bundle.putString("key_identifier_tail", title + "/更多");
    // The play path is set before the fragment starts. Source path "Lib" and title "Pop" give
    // "Lib/Pop" followed by the fixed suffix.
    ViperUtils.setPlayPath(fragment.getSourcePath() + "/" + title + "/更多");
    fragment.startFragment(ViperHiResTagListFragment.class, bundle);
  }

  private void openRecordTagDetail(String title){
    Bundle bundle = new Bundle();
    List<ViperRecordTabConfigEntity.RecordTabItem> tabs = new ArrayList<>();
    bundle.putString("key_title", title);
    bundle.putBoolean("key_sort_type_show", true);
    ViperRecordTabConfigEntity.RecordTabItem item = new ViperRecordTabConfigEntity.RecordTabItem();
    // This method is only reached from openMore for the two fixed titles, so this branch always
    // runs: tab id 89 is set and key_sort_type_show ends false.
    if ("最新专辑"
        .equals(title) || "热门专辑"
        .equals(title)) {
      item.setTabId(89);
      bundle.putBoolean("key_sort_type_show", false);
    }
    item.setTabName("ALL");
    tabs.add(item);
    // Sort type is 3 for one fixed title and 2 for any other.
    if (TextUtils.equals(title, "热门专辑")) {
      bundle.putInt("key_sort_type", 3);
    } else {
      bundle.putInt("key_sort_type", 2);
    }
    bundle.putInt("key_select_pos", 0);
    bundle.putInt("key_second_tag_id", 0);
    // The single ALL tab is handed over through a static setter, not through the bundle.
    RecordTagDetailFragment.setTabList(tabs);

    bundle.putString("key_identifier_tail", title + "/更多");
    ViperUtils.setPlayPath(fragment.getSourcePath() + "/" + title + "/更多");
    fragment.startFragment(RecordTagDetailFragment.class, bundle);
  }

}
