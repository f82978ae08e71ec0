/*
 * Creates and binds song cards for the multi-type card list. Creating inflates the song item
 * layout into a SongCardHolder tied to the given fragment. Binding casts the holder and the data
 * back to their song types and hands the data to the holder.
 */
package com.zaltatro.hw.app.fragment.repo.musiclibrary.cards.song;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.hw.app.support.multitypecard.CardType;
import com.zaltatro.hw.app.support.multitypecard.CardData;
import com.zaltatro.hw.app.support.multitypecard.CardViewHolder;
import com.zaltatro.viper.R;

public class SongCardFactory implements CardType {

    private final DelegateFragment fragment;

    public SongCardFactory(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public CardViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new SongCardHolder(fragment, LayoutInflater.from(parent.getContext()).inflate(R.layout.hw_viper_music_library_song_item_layout, parent, false));
    }

    @Override
    public void bindViewHolder(CardViewHolder viewHolder, int position, CardData cardData) {
        // Both casts assume the list pairs this factory only with SongCardData and with holders it
        // created itself; any other type throws ClassCastException.
        SongCardHolder holder = (SongCardHolder) viewHolder;
        holder.bind((SongCardData) cardData);
    }

    @Override
    public int getViewType(int position, CardData cardData) {
        // Every card from this factory reports view type 1, whatever its position or data.
        return 1;
    }
}
