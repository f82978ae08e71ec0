/*
 * A list adapter over recommended SingerAlbum entries for the album detail footer. Each row is the
 * footer layout as inflated, and getView binds no album data to it. The album list starts empty
 * and is private to this class.
 */
package com.zaltatro.android.netmusic.album.detail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @title AlbumRecFooterAdapter
 * @package com.zaltatro.android.netmusic.album.detail.adapter
 */
public class AlbumRecFooterAdapter extends BaseAdapter {

    private List<SingerAlbum> albums = new ArrayList<SingerAlbum>();
    private DelegateFragment fragment;
    private Context context;
    protected LayoutInflater inflater;

    public AlbumRecFooterAdapter(Context context, DelegateFragment delegateFragment) {
        this.fragment = delegateFragment;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position throws from ArrayList.get instead of returning null.
        return albums.get(position);
    }

    /**
     * Every item reports id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The layout is inflated with the parent for its layout params but not attached, and
            // it is inflated only when there is no view to reuse.
            convertView = inflater.inflate(R.layout.album_detail_rec_footer, parent, false);
        }
        return convertView;
    }
}
