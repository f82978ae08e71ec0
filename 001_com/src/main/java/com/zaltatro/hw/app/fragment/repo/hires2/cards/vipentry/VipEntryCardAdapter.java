/*
 * Creates and binds the entry card. Each holder wraps a new VipEntryView built in code, and
 * binding only calls its setup with the fragment.
 */
package com.zaltatro.hw.app.fragment.repo.hires2.cards.vipentry;

import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.hw.app.fragment.repo.view.VipEntryView;
import com.zaltatro.hw.app.support.multitypecard.CardData;
import com.zaltatro.hw.app.support.multitypecard.CardType;
import com.zaltatro.hw.app.support.multitypecard.CardViewHolder;

public class VipEntryCardAdapter implements CardType {
    private DelegateFragment delegateFragment;

    public VipEntryCardAdapter(DelegateFragment delegateFragment) {
        this.delegateFragment = delegateFragment;
    }

    @Override
    public CardViewHolder createViewHolder(ViewGroup parent, int viewType) {
        VipEntryView vipEntryView = new VipEntryView(parent.getContext());
        // Padding is 15dp left and right, 20dp top and 15dp bottom, each converted to pixels.
        vipEntryView.setPadding(DisplayUtils.dip2px(15f), DisplayUtils.dip2px(20f), DisplayUtils.dip2px(15f), DisplayUtils.dip2px(15f));
        return new VipEntryCardHolder(delegateFragment, vipEntryView);
    }

    /**
     * Position and data are ignored because the card carries no per-item data.
     */
    @Override
    public void bindViewHolder(CardViewHolder holder, int position, CardData data) {
        ((VipEntryCardHolder) holder).bindEntry();
    }

    /**
     * Fixed view type, distinct from the 4 that HiResCardAdapter returns.
     */
    @Override
    public int getViewType(int position, CardData data) {
        return 3;
    }
}
