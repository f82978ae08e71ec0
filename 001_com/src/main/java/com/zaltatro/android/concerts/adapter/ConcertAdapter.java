package com.zaltatro.android.concerts.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.zaltatro.android.concerts.entity.Concert;
import com.zaltatro.viper.R;

import java.util.ArrayList;

/**
 * 线下演出列表。点击一项交给 setOnConcertClickListener 的监听，视图的 tag 是该项的位置
 */
public class ConcertAdapter extends BaseAdapter {
    private final Fragment fragment;
    private final LayoutInflater inflater;
    private ArrayList<Concert> concerts = new ArrayList<Concert>();
    private View.OnClickListener concertClickListener;

    public ConcertAdapter(Fragment fragment) {
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(fragment.getActivity());
    }

    public void setConcerts(ArrayList<Concert> concerts) {
        this.concerts = concerts == null ? new ArrayList<Concert>() : concerts;
    }

    public void setOnConcertClickListener(View.OnClickListener listener) {
        this.concertClickListener = listener;
    }

    @Override
    public int getCount() {
        return concerts.size();
    }

    @Override
    public Concert getItem(int position) {
        return concerts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.kg_concert_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(R.id.kg_concert_item_name, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.kg_concert_item_name);
        }
        Concert concert = getItem(position);
        holder.name.setText(concert.getItemName());
        holder.time.setText(concert.getShowTime());
        holder.venue.setText(concert.getVenueName());
        holder.price.setText(TextUtils.isEmpty(concert.getPriceStr())
                ? "¥" + concert.getMinPrice() : concert.getPriceStr());
        Glide.with(fragment).load(concert.getPosterUrl()).placeholder(R.drawable.default_album)
                .into(holder.poster);
        convertView.setTag(position);
        convertView.setOnClickListener(concertClickListener);
        return convertView;
    }

    private static class ViewHolder {
        final ImageView poster;
        final TextView name;
        final TextView time;
        final TextView venue;
        final TextView price;

        ViewHolder(View view) {
            poster = (ImageView) view.findViewById(R.id.kg_concert_item_poster);
            name = (TextView) view.findViewById(R.id.kg_concert_item_name);
            time = (TextView) view.findViewById(R.id.kg_concert_item_time);
            venue = (TextView) view.findViewById(R.id.kg_concert_item_venue);
            price = (TextView) view.findViewById(R.id.kg_concert_item_price);
        }
    }
}
