/*
 * Supplies the list adapter for a singer detail page, which draws three kinds of row from a list
 * of SingerDetailItem values. Each item reports its own view type: 0 for a title, 1 for info and 2
 * for similar singers. getView dispatches on that type to a matching builder. On first use each
 * builder creates a holder and stores it as the root view's tag, and on reuse it takes the holder
 * back from the tag and binds it again. The fragment passed to the constructor goes to every
 * holder, which uses it to inflate layouts and to start navigation.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.adapter.holder.InfoHolder;
import com.zaltatro.android.netmusic.bills.singer.detail.adapter.holder.SimilarSingerHolder;
import com.zaltatro.android.netmusic.bills.singer.detail.adapter.holder.TitleHolder;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.InfoItem;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.SimilarSingerItem;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.SingerDetailItem;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.TitleItem;
import com.zaltatro.android.netmusic.bills.singer.detail.ui.SingerDetailIndexFragment;
import com.zaltatro.common.widget.AbstractKGAdapter;

public class SingerDetailAdapter extends AbstractKGAdapter<SingerDetailItem> {
    private DelegateFragment fragment;

    public SingerDetailAdapter(SingerDetailIndexFragment fragment) {
        this.fragment = fragment;
    }

    private DelegateFragment getFragment() {
        return this.fragment;
    }

    @Override
    public int getViewTypeCount() {
        // Every value returned by getItemViewType must be below this count; the item types in use
        // are 0, 1 and 2.
        return 19;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the item itself, so the position must be within the bounds of
        // getDataList.
        SingerDetailItem item = (SingerDetailItem) getDataList().get(position);
        return item.getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // Any other type matches no case and returns convertView exactly as it was passed in.
        switch (type) {
            case 0:
                convertView = getTitleView(position, convertView, parent);
                break;
            case 1:
                convertView = getInfoView(position, convertView, parent);
                break;
            case 2:
                convertView = getSimilarSingerView(position, convertView, parent);
                break;
        }
        return convertView;
    }

    protected View getTitleView(int position, View convertView, ViewGroup parent) {
        View v;
        TitleHolder holder;
        // A recycled view only comes back for the same view type, so its tag is a TitleHolder and
        // the cast below relies on that.
        if (convertView == null) {
            holder = new TitleHolder(getFragment());
            v = holder.getRootView();
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (TitleHolder) v.getTag();
        }
        // Binding runs on new and recycled views alike, so content left over from an earlier row
        // is overwritten.
        holder.bindTitle((TitleItem) getItem(position));
        return v;
    }

    private View getInfoView(int position, View convertView, ViewGroup parent) {
        InfoHolder holder;
        View v;
        if (convertView == null) {
            holder = new InfoHolder(getFragment());
            v = holder.getRootView();
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (InfoHolder) v.getTag();
        }
        holder.bindInfo((InfoItem) getItem(position));
        return v;
    }

    private View getSimilarSingerView(int position, View convertView, ViewGroup parent) {
        View v;
        SimilarSingerHolder holder;
        if (convertView == null) {
            holder = new SimilarSingerHolder(getFragment());
            v = holder.getRootView();
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (SimilarSingerHolder) v.getTag();
        }
        SimilarSingerItem item = (SimilarSingerItem) getItem(position);
        // The adapter's fragment is passed again; the holder keeps it for its click handling.
        holder.bindSingers(this.fragment, item.getSingers());
        return v;
    }
}
