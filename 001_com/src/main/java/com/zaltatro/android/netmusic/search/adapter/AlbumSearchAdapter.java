package com.zaltatro.android.netmusic.search.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.viper.R;

import java.util.Locale;

/**
 * 专辑搜索结果的adapter: cover, album name and singer, with the searched keyword in the skin's
 * headline colour, and the publish time.
 */
public class AlbumSearchAdapter extends AbstractKGAdapter<SingerAlbum> {
    private final Context context;
    private final Fragment fragment;
    private String keyword;

    public AlbumSearchAdapter(Fragment fragment) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.kg_search_album_result_item, parent, false);
            holder = new ViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.search_album_cover);
            holder.name = (TextView) convertView.findViewById(R.id.search_album_name);
            holder.singer = (TextView) convertView.findViewById(R.id.search_album_singer);
            holder.time = (TextView) convertView.findViewById(R.id.search_album_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SingerAlbum album = getItem(position);
        if (album != null) {
            holder.name.setText(highlight(album.getAlbumName()));
            holder.singer.setText(highlight(album.getSingerName()));
            holder.time.setText(album.getPublishTime());
            String cover = DisplayUtils.getSizedImageUrl(context, album.getImageUrl(), 3, false);
            try {
                Glide.with(fragment).load(cover).error(R.drawable.default_album).into(holder.cover);
            } catch (OutOfMemoryError e) {
                holder.cover.setImageResource(R.drawable.default_album);
            }
        }
        return convertView;
    }

    /** text with each case-insensitive occurrence of the keyword in the headline colour. */
    private CharSequence highlight(String text) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return text == null ? "" : text;
        }
        SpannableString spannable = new SpannableString(text);
        String lowerText = text.toLowerCase(Locale.getDefault());
        String lowerKey = keyword.toLowerCase(Locale.getDefault());
        int color = SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT);
        int from = lowerText.indexOf(lowerKey);
        while (from >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), from, from + lowerKey.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = lowerText.indexOf(lowerKey, from + lowerKey.length());
        }
        return spannable;
    }

    private static class ViewHolder {
        ImageView cover;
        TextView name;
        TextView singer;
        TextView time;
    }
}
