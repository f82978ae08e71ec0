/*
 * Base holder for all cards; the adapter calls its empty recycle hook when the view is recycled.
 */
package com.zaltatro.hw.app.support.multitypecard;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CardViewHolder extends RecyclerView.ViewHolder {
    public CardViewHolder(View itemView) {
        super(itemView);
    }

    public void recycle() {
    }
}
