/*
 * Inflates a fixed layout into a plain CardViewHolder and reports view type 2. Nothing is bound
 * because the card carries no data.
 */
package com.zaltatro.hw.app.fragment.repo.musiclibrary.cards.bottom;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltatro.hw.app.support.multitypecard.CardData;
import com.zaltatro.hw.app.support.multitypecard.CardType;
import com.zaltatro.hw.app.support.multitypecard.CardViewHolder;
import com.zaltatro.viper.R;

public class BottomCardFactory implements CardType {

  @Override
  public CardViewHolder createViewHolder(ViewGroup parent, int viewType) {
    return new CardViewHolder(LayoutInflater.from(parent.getContext())
        .inflate(R.layout.hw_viper_music_library_bottom_item_layout, parent, false));
  }

  /**
   * Left empty because the inflated layout needs no per-position data.
   */
  @Override
  public void bindViewHolder(CardViewHolder holder, int position,
      CardData cardData) {

  }

  /**
   * Type 2 for every position, distinct from the album factory's 0.
   */
  @Override
  public int getViewType(int position, CardData cardData) {
    return 2;
  }
}
