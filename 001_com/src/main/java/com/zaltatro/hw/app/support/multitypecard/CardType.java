/*
 * Describes one kind of card: picks its view type, creates holders for it and binds data into
 * them.
 */
package com.zaltatro.hw.app.support.multitypecard;

import android.view.ViewGroup;

/**
 * 卡片类型，负责ViewHolder
 */
public interface CardType {
    int getViewType(int position, CardData data);

    CardViewHolder createViewHolder(ViewGroup parent, int viewType);

    void bindViewHolder(CardViewHolder viewHolder, int position, CardData data);
}
