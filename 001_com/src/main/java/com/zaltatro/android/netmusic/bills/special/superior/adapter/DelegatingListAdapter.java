/*
 * Wraps a SpecialSongListAdapter and forwards each BaseAdapter query to it, including count,
 * items, ids, view types and row views, so a list view can hold this wrapper while the song
 * adapter builds the rows. On each refresh it first copies the result of
 * IpCheckHelper.isIpForbidden() into the delegate's network flag, then notifies this wrapper's own
 * observers.
 */
package com.zaltatro.android.netmusic.bills.special.superior.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.utils.ErrorReporter;

public class DelegatingListAdapter extends BaseAdapter {
    private SpecialSongListAdapter delegate;
    private Context context;

    public DelegatingListAdapter(Context context, SpecialSongListAdapter delegate) {
        // Every forwarding method dereferences delegate, so it is checked before being stored.
        ErrorReporter.checkNotNull(delegate);
        this.delegate = delegate;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The count always equals the delegate's song count, for example 0 for an empty list and
        // 12 for twelve songs.
        if (this.delegate.getCount() == 0) {
            return 0;
        }
        return this.delegate.getCount();
    }

    @Override
    public Object getItem(int position) {
        // getSong catches out-of-range access and returns null, so a bad position yields a null
        // item here rather than an exception.
        return this.delegate.getSong(position);
    }

    @Override
    public long getItemId(int position) {
        return this.delegate.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        return getInnerViewTypeCount();
    }

    private int getInnerViewTypeCount() {
        return delegate.getViewTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return this.delegate.getView(position, convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return this.delegate.getItemViewType(position);
    }

    @Override
    public void notifyDataSetChanged() {
        if (this.delegate != null) {
            // The delegate's flag must be set before the base notification, so that rows rebound
            // afterwards use the new value; the delegate's own notifyDataSetChanged is not called
            // here.
            this.delegate.setNetworkAvailable(IpCheckHelper.isIpForbidden());
        }
        super.notifyDataSetChanged();
    }

}
