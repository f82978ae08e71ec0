package com.zaltatro.android.mv.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.viper.R;

/**
 * The rows of an MV list page (hot, new, by category): each MV's cover, name and singer.
 */
public class MvListAdapter extends AbstractKGAdapter<MV> {

    private final DelegateFragment fragment;
    private final Context context;

    /** The list pages show one kind of row, whatever the second argument. */
    public MvListAdapter(DelegateFragment fragment, boolean listPage) {
        super();
        this.fragment = fragment;
        this.context = fragment.getActivity();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.kg_mv_list_item, null);
            holder = new ViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.mv_item_image);
            holder.title = (TextView) convertView.findViewById(R.id.mv_item_text_title);
            holder.singer = (TextView) convertView.findViewById(R.id.mv_item_text_small);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MV mv = getItem(position);
        holder.title.setText(mv.getFileName());
        holder.singer.setText(mv.getSingerName());
        holder.title.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
        holder.singer.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
        String cover = DisplayUtils.getSizedImageUrl(context, mv.getImgUrl(), 3, false);
        try {
            Glide.with(fragment).load(cover).error(R.drawable.kg_ic_mv_default_icon).into(holder.cover);
        } catch (OutOfMemoryError e) {
            // the row keeps the default picture
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView cover;
        TextView title;
        TextView singer;
    }
}
