package com.zaltatro.hw.app.fragment.repo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.entity.MagazineEntity;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐杂志列表：每期一行，封面和标题。
 */
public class MagazineAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final List<MagazineEntity> items = new ArrayList<>();

    public MagazineAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /** Adds a loaded page after the rows already shown. */
    public void appendList(List<MagazineEntity> list) {
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /** The issue at position, or null outside the list. */
    public MagazineEntity getEntity(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /** Drops the rows when the page goes away. */
    public void release() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntity(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.hw_magazine_list_item, parent, false);
            holder = new ViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.magazine_cover);
            holder.title = (TextView) convertView.findViewById(R.id.magazine_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MagazineEntity entity = items.get(position);
        holder.title.setText(entity.getTitle());
        String cover = entity.getImgurl();
        if (cover != null) {
            Glide.with(context).load(ViperUtils.applySizeToUrl(cover, 400))
                    .placeholder(R.drawable.viper_special_default_bg2).into(holder.cover);
        } else {
            holder.cover.setImageResource(R.drawable.viper_special_default_bg2);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView cover;
        TextView title;
    }
}
