/*
 * Binds MV search results to grid cells showing a cover image, an HTML title and subtitle, and a
 * formatted play count. On each bind, the stored highlight colour inside the HTML is swapped for
 * the current skin's headline colour when the two differ, and the cover is loaded through Glide
 * with a default image on error.
 */
package com.zaltatro.android.netmusic.search.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.viper.R;

/**
 * MV搜索用的adapter
 */
public class SearchMvAdapter extends AbstractKGAdapter<MV> {
    private Context context;
    private Fragment fragment;
    private String keyword;

    public SearchMvAdapter(Fragment fragment) {
        context = fragment.getActivity();
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v;
        MvViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.search_mv_result_item, null);
            holder = new MvViewHolder();
            holder.coverView = (KGImageView) v.findViewById(R.id.grid_item_image);
            holder.titleView = (TextView) v.findViewById(R.id.grid_item_text_title);
            holder.subtitleView = (TextView) v.findViewById(R.id.grid_item_text_small);
            holder.timeView = (TextView) v.findViewById(R.id.grid_item_mv_time);
            holder.coverView.setDefaultImageResource(R.drawable.kg_ic_mv_default_icon);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (MvViewHolder) v.getTag();
        }
        MV mv = (MV) getItem(position);
        if (mv != null) {
            int color = SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT);
            int color_org = mv.getHighlightColor();
            String title = mv.getTitleHtml().toString();
            String quote = mv.getSubtitleHtml().toString();

            // Every occurrence of the stored colour's decimal text in the HTML strings is replaced
            // with the current colour's, so highlights follow skin changes.
            if (color != color_org) {
                title = title.replaceAll(String.valueOf(color_org), String.valueOf(color));
                quote = quote.replaceAll(String.valueOf(color_org), String.valueOf(color));
            }

            holder.titleView.setText(Html.fromHtml(title));
            holder.subtitleView.setText(Html.fromHtml(quote));

            String cover = DisplayUtils.getSizedImageUrl(context, mv.getImageUrl(), 3, false);
            holder.timeView.setText(formatCount(mv.getPlayCount()));
            // The cover URL is also kept as the image view's tag. An OutOfMemoryError while
            // loading is caught, so the row is still returned, just without its cover.
            holder.coverView.setTag(cover);
            try {
                Glide.with(fragment).load(cover).error(R.drawable.kg_ic_mv_default_icon).into(holder.coverView);
            } catch (OutOfMemoryError e) {
            }
        }
        return v;
    }

    /**
     * Negative counts show "0", under 10000 are shown as is, then in units of 万 (10⁴) or 亿 (10⁸)
     * with one decimal. 123456 gives "12.3万". 99999600 rounds to 10000.0万, fails the second check,
     * and shows "1.0亿" instead.
     */
    private String formatCount(long count) {
        if (count < 0) {
            return "0";
        }
        if (count < 10000 && count >= 0) {
            return String.valueOf(count);
        } else if (count < 100000000 && roundOneDecimal((double) count / 10000) < 10000) {
            return String.valueOf(roundOneDecimal((double) count / 10000)) + "万";
        } else {
            return String.valueOf(roundOneDecimal((double) count / 100000000)) + "亿";
        }
    }


    /**
     * Rounds half up to one decimal place by scaling by ten. For example, 12.34 becomes 12.3.
     */
    public double roundOneDecimal(double num) {
        return Math.round(num * 10) / 10.0d;
    }

    private static class MvViewHolder {
        KGImageView coverView;
        TextView titleView;
        TextView subtitleView;
        TextView timeView;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
