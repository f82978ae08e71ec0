/*
 * Renders the Hi-Res section heading as one card type in the multi-type card list.
 * createViewHolder inflates the title row. bindViewHolder fills it with the same fixed text each
 * time and hides the more arrow, so the card's data is never read.
 */
package com.zaltatro.hw.app.fragment.repo.hires2.cards.title;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.hw.app.support.multitypecard.CardData;
import com.zaltatro.hw.app.support.multitypecard.CardType;
import com.zaltatro.hw.app.support.multitypecard.CardViewHolder;
import com.zaltatro.viper.R;

public class TitleCard implements CardType {

    private final DelegateFragment fragment;

    public TitleCard(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public CardViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the list adds the view itself; parent is passed only for
        // layout params.
        return new CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.hw_viper_hires_hires_title_item_layout, parent, false));
    }

    @Override
    public void bindViewHolder(CardViewHolder holder, int dataIndex, CardData data) {
        ((TextView)holder.itemView.findViewById(R.id.tv_title)).setText(R.string.kg_viper_hires_hires);
        holder.itemView.findViewById(R.id.iv_more_arrow).setVisibility(View.GONE);
    }

    @Override
    public int getViewType(int dataIndex, CardData data) {
        // A constant, so every title card shares one view type regardless of index or data.
        return 5;
    }
}
