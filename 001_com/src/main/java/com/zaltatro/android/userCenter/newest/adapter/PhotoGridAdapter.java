/*
 * Backs a grid of photos from a list of image URLs, with one cell per URL and the position used as
 * the item id. Each cell loads its URL with Glide and shows a default status image if loading
 * fails. The list is held by reference, so changes to it appear only after the adapter is
 * notified.
 */
package com.zaltatro.android.userCenter.newest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zaltatro.viper.R;

import java.util.ArrayList;

public class PhotoGridAdapter extends BaseAdapter {
    private ArrayList<String> photoUrls;
    private LayoutInflater inflater;
    private Context context;

    public PhotoGridAdapter(Context context, ArrayList<String> datas) {
        this.photoUrls = datas;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return photoUrls.size();
    }

    @Override
    public Object getItem(int i) {
        return photoUrls.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // A new cell is inflated on every call, replacing the view argument; the layout must
        // contain the photo ImageView id looked up below.
        view = inflater.inflate(R.layout.kg_newest_ucenter_status_photos, null);
        final ImageView photo = (ImageView) view.findViewById(R.id.kg_ucenter_grid_item_photos);
        Glide.with(context).load(photoUrls.get(position)).error(R.drawable.kg_ucenter_status_default).into(photo);

        return view;
    }

}
