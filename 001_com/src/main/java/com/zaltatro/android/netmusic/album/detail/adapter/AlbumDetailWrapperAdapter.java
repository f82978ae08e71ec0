/*
 * Wraps an AlbumDetailAdapter and forwards count, items, ids, views and view types to it, so each
 * row comes out exactly as the inner adapter builds it. getItem goes through getSong, so it also
 * stamps the inner source type and gives null for positions outside the list.
 */
package com.zaltatro.android.netmusic.album.detail.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.utils.ErrorReporter;

/**
 * @title AlbumDetailWrapperAdapter
 * @package com.zaltatro.android.netmusic.album.detail.adapter
 */
public class AlbumDetailWrapperAdapter extends BaseAdapter {

    private Context context;
    private AlbumDetailAdapter adapter;
    private AlbumRecFooterAdapter footerAdapter;

    public AlbumDetailWrapperAdapter(Context context,
                                     AlbumDetailAdapter adapter, AlbumRecFooterAdapter footerAdapter) {
        // The inner adapter is required because every forwarding method calls it directly.
        ErrorReporter.requireNonNull(adapter);
        this.adapter = adapter;
        this.footerAdapter = footerAdapter;
        this.context = context;
    }

    @Override
    public int getCount() {
        if (adapter.getCount() == 0) {
            return 0;
        }

        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getSong(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return adapter.getView(position, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return getInnerViewTypeCount();
    }

    private int getInnerViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public void notifyDataSetChanged() {
        // The inner adapter's normalMode takes the IP-check result before this wrapper's observers
        // are notified. The inner adapter's own notifyDataSetChanged is not called here; when it
        // is, it sets the flag again.
        if (adapter != null)
            adapter.setNormalMode(IpCheckHelper.isIpForbidden());
        super.notifyDataSetChanged();
    }

}
