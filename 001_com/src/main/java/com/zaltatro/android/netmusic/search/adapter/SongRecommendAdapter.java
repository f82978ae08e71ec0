/*
 * Binds recommended playlist entries (BillsClassificationItem) into rows with a cover image, a
 * highlighted title and a remark line. The remark holds song count, nickname and play count. The
 * title is HTML, and the highlight colour inside it is swapped for the current skin's headline
 * colour before rendering. Cover images load through Glide with a default drawable on error.
 */
package com.zaltatro.android.netmusic.search.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.netmusic.bills.classfication.entity.BillsClassificationItem;
import com.zaltatro.android.netmusic.search.widget.SearchPlayListItemTextView;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.viper.R;

public class SongRecommendAdapter extends AbstractKGAdapter<BillsClassificationItem> {

    private Context context;
    private String keyword;

    private static class ViewHolder2 {
        KGImageView cover;
        TextView title;
        SearchPlayListItemTextView remark;
    }

    public SongRecommendAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder2 holder;
        // Rows are inflated without a parent and reused through the ViewHolder2 tag.
        if (contentView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(R.layout.search_song_recommend_result_item, null);
            holder = new ViewHolder2();
            holder.cover = (KGImageView) contentView.findViewById(R.id.grid_item_image1);
            // The default image is shown until the cover loads, and Glide falls back to the same
            // drawable on error.
            holder.cover.setDefaultImageResource(R.drawable.kg_playlist_default_item_icon);
            holder.title = (TextView) contentView.findViewById(R.id.grid_item_text_title1);
            holder.remark = (SearchPlayListItemTextView) contentView.findViewById(R.id.grid_item_text_remark);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder2) contentView.getTag();
        }

        // 设置显示内容
        BillsClassificationItem item = getItem(position);

        if (item != null) {
            // 搜索到此关键词的文字高亮
            int color = SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT);
            int highLightColor = item.getTextColor();
            if (!TextUtils.isEmpty(item.getHighlightName())) {
                String highLightTxt = item.getHighlightName().toString();
                // The item's colour appears in the HTML as its decimal int, and every occurrence
                // of that number is replaced by the skin colour's decimal int. Example: an item
                // colour of 255 and a skin colour of 65280 turn each "255" in the text into
                // "65280".
                if (color != highLightColor) {
                    highLightTxt = highLightTxt.replaceAll(String.valueOf(highLightColor),
                            String.valueOf(color));
                }
                holder.title.setText(Html.fromHtml(highLightTxt));
            }else{
                // Clearing the text keeps a recycled row from showing an earlier title.
                holder.title.setText("");
            }

            int songCount = item.getSongCount();
            String singerName = "";
            if (!StringUtils.isEmpty(item.getNickname())) {
                singerName = item.getNickname();
            }
            String play_count = "0";
            // Only whether the text is present is checked; the number shown comes from
            // getPlayCount.
            if (item.getPlayCountText() == null) {
                play_count = "0";
            } else {
                long Fplay_count = item.getPlayCount();
                play_count = formatCount(Fplay_count);
            }
            // All three parts are set on every bind, so recycled rows never show old values.
            holder.remark.setInfo(songCount+"", singerName, "" + play_count + "");
            // 歌单图片
            String imgUrl = item.getImageUrl();
            // Rewrites the URL for a size chosen by DisplayUtils for this context before loading.
            imgUrl = DisplayUtils.getSizedImageUrl(context, imgUrl, 2, false);
            holder.cover.setTag(imgUrl);
            Glide.with(context).load(imgUrl).error
            (R.drawable.kg_playlist_default_item_icon).into(holder.cover);
        }

        return contentView;
    }

    /**
     * 格式化数值
     */
    private String formatCount(long Fplay_count) {
        // Counts from 0 to 9999 are shown as they are. Below 100000000 they are shown in units of
        // ten thousand, and above that in units of a hundred million, rounded to one decimal with
        // no unit added. Example: 123456 becomes 12.3456, then 12.3; 250000000 becomes 2.5.
        // Negative counts fall into the ten-thousand branch.
        if (Fplay_count < 10000 && Fplay_count >= 0) {
            return String.valueOf(Fplay_count);
        } else if (Fplay_count < 100000000) {
            double temp = Fplay_count / 10000.0;
            return String.valueOf(roundOneDecimal(temp)) + "";
        } else {
            double temp = Fplay_count / 1E08;
            return String.valueOf(roundOneDecimal(temp)) + "";
        }
    }

    /**
     * 四舍五入保留一位小数
     */
    public double roundOneDecimal(double d) {
        // Rounds on the tenths with Math.round: 12.3456 becomes 123.456, which rounds to 123 and
        // returns 12.3.
        return Math.round(d * 10.0) / 10.0;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
