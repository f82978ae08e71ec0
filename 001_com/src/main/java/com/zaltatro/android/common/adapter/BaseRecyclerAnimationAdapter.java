package com.zaltatro.android.common.adapter;

import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A KGRecyclerView adapter over a list of T whose rows open and close with animations (quick
 * menus, removals). Positions are data positions, without the recycler's headers.
 */
public abstract class BaseRecyclerAnimationAdapter<T> extends KGRecyclerView.Adapter {

    protected final ArrayList<T> datas = new ArrayList<>();

    /** Null outside the rows. */
    public T getItem(int position) {
        return position >= 0 && position < datas.size() ? datas.get(position) : null;
    }

    @Override
    public int getDataCount() {
        return datas.size();
    }
}
