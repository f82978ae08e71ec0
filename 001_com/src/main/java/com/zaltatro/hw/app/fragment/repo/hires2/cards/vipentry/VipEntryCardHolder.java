/*
 * Holds a VipEntryView and sets it up with the hosting fragment on each bind.
 */
package com.zaltatro.hw.app.fragment.repo.hires2.cards.vipentry;

import android.view.View;

import androidx.annotation.NonNull;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.hw.app.fragment.repo.view.VipEntryView;
import com.zaltatro.hw.app.support.multitypecard.CardViewHolder;

public class VipEntryCardHolder extends CardViewHolder {
    private final DelegateFragment delegateFragment;

    public VipEntryCardHolder(DelegateFragment delegateFragment, @NonNull View itemView) {
        super(itemView);
        this.delegateFragment = delegateFragment;
    }

    public void bindEntry() {
        // itemView must be a VipEntryView, as VipEntryCardAdapter creates it; any other view makes
        // this cast throw.
        VipEntryView vipEntryView = (VipEntryView) itemView;
        vipEntryView.setup(delegateFragment);
    }
}
