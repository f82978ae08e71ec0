/*
 * Immutable pair of hi-res bills shown side by side on one card; either side may be null, and the
 * holder then hides that tile.
 */
package com.zaltatro.hw.app.fragment.repo.hires2.cards.hires;

import com.zaltatro.hw.app.support.multitypecard.CardData;
import com.zaltatro.hw.biz.repo.entity.HiResBill;

public class HiResCardModel implements CardData {
    private final HiResBill leftBill;
    private final HiResBill rightBill;

    public HiResCardModel(HiResBill leftBill, HiResBill rightBill) {
        this.leftBill = leftBill;
        this.rightBill = rightBill;
    }

    public HiResBill getLeftBill() {
        return leftBill;
    }

    public HiResBill getRightBill() {
        return rightBill;
    }
}
