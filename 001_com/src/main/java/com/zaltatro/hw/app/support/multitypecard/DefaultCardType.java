/*
 * Fallback that does nothing: every card gets view type 0, createViewHolder returns null and
 * binding has no effect.
 */
package com.zaltatro.hw.app.support.multitypecard;

import android.view.ViewGroup;

/**
 * 默认卡片类型，即这个类型没有被找到后用的。
 * 这个类仅仅是作为默认实现
 */
public class DefaultCardType implements CardType {
    @Override
    public int getViewType(int position, CardData data) {
        return 0;
    }

    @Override
    public CardViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void bindViewHolder(CardViewHolder viewHolder, int position, CardData data) {

    }
}
