/*
 * Builds and binds album cards for the multi-type card list. createViewHolder inflates the card
 * layout into an AlbumCardHolder, and bindViewHolder hands that holder its AlbumCardData.
 */
package com.zaltatro.hw.app.fragment.repo.musiclibrary.cards.album;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.hw.app.support.multitypecard.CardData;
import com.zaltatro.hw.app.support.multitypecard.CardType;
import com.zaltatro.hw.app.support.multitypecard.CardViewHolder;
import com.zaltatro.viper.R;

public class AlbumCardFactory implements CardType {

  private final DelegateFragment fragment;

  public AlbumCardFactory(DelegateFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public CardViewHolder createViewHolder(ViewGroup parent, int viewType) {

    return new AlbumCardHolder(fragment,
        LayoutInflater.from(parent.getContext())
            .inflate(R.layout.hw_viper_music_library_album_item_layout, parent, false));
  }

  /**
   * Both casts assume this factory is only paired with its own holders and with AlbumCardData.
   */
  @Override
  public void bindViewHolder(CardViewHolder holder, int position,
      CardData cardData) {
    ((AlbumCardHolder) holder).bind((AlbumCardData) cardData);
  }

  /**
   * Reports view type 0 for every position, whatever the card data.
   */
  @Override
  public int getViewType(int position, CardData cardData) {
    return 0;
  }
}
