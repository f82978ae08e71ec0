/*
 * Sizes and binds a two-tile card for a multi-type card list. The constructor works out a shared
 * tile size from the screen width. createViewHolder inflates the card and sizes its left and right
 * album tiles. bindViewHolder hands the pair of bills to HiResCardHoler.
 */
package com.zaltatro.hw.app.fragment.repo.hires2.cards.hires;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.utils.DeviceInfoUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.hw.app.support.multitypecard.CardData;
import com.zaltatro.hw.app.support.multitypecard.CardType;
import com.zaltatro.hw.app.support.multitypecard.CardViewHolder;
import com.zaltatro.viper.R;

public class HiResCardAdapter implements CardType {
    private final DelegateFragment delegateFragment;
    /**
     * Static, so the size is computed once and shared by every adapter instance; zero means it is
     * not yet computed.
     */
    private static int itemWidth;
    private static int itemHeight;

    public HiResCardAdapter(DelegateFragment delegateFragment) {
        this.delegateFragment = delegateFragment;
        if (itemWidth == 0 || itemHeight == 0) {
            // Fits two tiles per row after 40dp of total margins, with height at a 39:32 ratio;
            // e.g. a 1080px screen at density 3 gives (1080 - 120) / 2 = 480 wide and 480 * 39 /
            // 32 = 585 high.
            itemWidth = (DeviceInfoUtils.getScreenWidth(delegateFragment.getContext()) - DisplayUtils.dip2px(40.0F)) / 2;
            itemHeight = (itemWidth * 39) / 32;
        }
    }

    @Override
    public CardViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hw_viper_hires_hires_item_layout, parent, false);
        View albumLayout0 = view.findViewById(R.id.album_layout_0);
        // The cast needs each album layout to sit directly in a FrameLayout; the LEFT and RIGHT
        // gravities pin the two tiles to opposite sides.
        FrameLayout.LayoutParams albumLayoutLp0 = (FrameLayout.LayoutParams) albumLayout0.getLayoutParams();
        albumLayoutLp0.width = itemWidth;
        albumLayoutLp0.height = itemHeight;
        albumLayoutLp0.gravity = Gravity.LEFT;
        albumLayout0.setLayoutParams(albumLayoutLp0);

        View albumLayout1 = view.findViewById(R.id.album_layout_1);
        FrameLayout.LayoutParams albumLayoutLp1 = (FrameLayout.LayoutParams) albumLayout1.getLayoutParams();
        albumLayoutLp1.width = itemWidth;
        albumLayoutLp1.height = itemHeight;
        albumLayoutLp1.gravity = Gravity.RIGHT;
        albumLayout1.setLayoutParams(albumLayoutLp1);
        return new HiResCardHoler(delegateFragment, view);
    }

    @Override
    public void bindViewHolder(CardViewHolder holder, int position, CardData data) {
        HiResCardModel cardModel = (HiResCardModel) data;
        ((HiResCardHoler) holder).bindCard(cardModel);
    }

    @Override
    public int getViewType(int position, CardData data) {
        return 4;
    }
}
