/*
 * Shows one song card made of a title, a more arrow and a ViewPager of three-song pages. Each bind
 * swaps in a new SongAdapter, so its loaded-song cache starts empty for the new data. The title
 * and the arrow open the single-song page, with a tag index chosen from the card title.
 */
package com.zaltatro.hw.app.fragment.repo.musiclibrary.cards.song;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.infiniteloopvp.AutoRunViewPager;
import com.zaltatro.hw.app.fragment.repo.ViperSingleSongMainFragment;
import com.zaltatro.hw.app.support.multitypecard.CardViewHolder;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;

public class SongCardHolder extends CardViewHolder {

  private final DelegateFragment fragment;
  private final TextView titleView;
  private final ImageView moreArrow;
  private final AutoRunViewPager pager;
  private SongAdapter adapter;

  public SongCardHolder(DelegateFragment fragment, View itemView) {
    super(itemView);
    this.fragment = fragment;
    titleView = itemView.findViewById(R.id.tv_title);
    moreArrow = itemView.findViewById(R.id.iv_more_arrow);
    moreArrow.setVisibility(View.VISIBLE);
    pager = itemView.findViewById(R.id.vp_song);
  }

  public void bind(final SongCardData data) {

    final Context context = itemView.getContext();
    View.OnClickListener listener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle bundle = new Bundle();
        // A card whose title equals the localized new-song string opens with extraMode; every
        // other title gets defaultMode.
        if (TextUtils.equals(context.getString(R.string.kg_viper_music_library_new_song),data.getTitle())) {
          bundle.putInt("tagIndex", ViperUtils.extraMode);
        } else {
          bundle.putInt("tagIndex", ViperUtils.defaultMode);
        }
        bundle.putString("key_identifier_tail",data.getTitle() + "/更多");
        // The play path is the source path, the card title and a fixed suffix, set before the
        // fragment starts.
        ViperUtils.setPlayPath(fragment.getSourcePath() + "/" + data.getTitle() + "/更多");
        fragment.startFragment(ViperSingleSongMainFragment.class, bundle);
      }
    };

    titleView.setText(data.getTitle());
    titleView.setOnClickListener(listener);
    moreArrow.setOnClickListener(listener);
    adapter = new SongAdapter(fragment, data.getSongs(),data.getTitle());
    pager.setAdapter(adapter);
    pager.setmAutoRunning(false);
    pager.setOnlyClickChildView(true);
    // Keeps up to five pages on each side of the current one alive, so swiping back does not
    // rebuild them.
    pager.setOffscreenPageLimit(5);
  }

}
