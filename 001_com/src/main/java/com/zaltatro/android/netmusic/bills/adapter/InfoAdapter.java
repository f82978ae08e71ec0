package com.zaltatro.android.netmusic.bills.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.adapter.holder.InfoHolder;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.InfoItem;
import com.zaltatro.common.widget.AbstractKGAdapter;

/**
 * Info rows of the old singer page, each shown by InfoHolder.
 */
public class InfoAdapter extends AbstractKGAdapter<InfoItem> {
    private final DelegateFragment fragment;

    public InfoAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InfoHolder holder;
        View v;
        if (convertView == null) {
            holder = new InfoHolder(fragment);
            v = holder.getRootView();
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (InfoHolder) v.getTag();
        }
        holder.bindInfo(getItem(position));
        return v;
    }
}
