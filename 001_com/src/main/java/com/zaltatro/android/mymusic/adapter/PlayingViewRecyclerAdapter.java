/*
 * Recycler adapter base holding only a nested holder type, whose protected constructor passes a
 * null item view to the parent holder.
 */
package com.zaltatro.android.mymusic.adapter;

import com.zaltatro.android.common.adapter.AbstractRecyclerEditModeAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public abstract class PlayingViewRecyclerAdapter<T> extends AbstractRecyclerEditModeAdapter<T> {

    public class PlayingItemContainerViewHolder extends KGRecyclerView.ViewHolder {

        protected PlayingItemContainerViewHolder(){
            super(null);
        }
    }
}
