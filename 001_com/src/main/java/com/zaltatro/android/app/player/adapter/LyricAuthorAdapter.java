/*
 * Binds lyric author entries to list rows, each showing a circle-cropped avatar, a nickname, a
 * date and a type badge whose style and label depend on the row's position. getView inflates a row
 * once and keeps its child views in a holder stored as the view's tag, so recycled rows skip the
 * lookups. Items and their count come from the base adapter through getItem and getCount.
 */
package com.zaltatro.android.app.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.app.player.view.LyricAuthorTypeLayout;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.lyric.protocol.LyricAuthorBean;
import com.zaltatro.glide.CircleCropTransformation;
import com.zaltatro.viper.R;

public class LyricAuthorAdapter extends AbstractKGAdapter<LyricAuthorBean> {
    /**
     * Used only to reach the layout inflater in getView; Glide is bound to the fragment instead,
     * so image loads follow the fragment's lifecycle.
     */
    private Context context;
    private Fragment fragment;

    public LyricAuthorAdapter(Fragment fragment) {
        this.context = fragment.getActivity();
        this.fragment = fragment;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new holder is filled only for a freshly inflated row; for a recycled row it is
        // replaced by the holder saved in the tag, which must have been set by this method.
        LyricAuthorViewHolder lyricAuthorViewHolder = new LyricAuthorViewHolder();
        if (view == null) {
            // The string is the standard layout inflater service name; inflating with no parent
            // means the root's layout params from the XML are not applied.
            view = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.lyric_author_item, null);
            lyricAuthorViewHolder.headImage = (ImageView) view.findViewById(R.id.lyric_head_img);
            lyricAuthorViewHolder.titleText = (TextView) view.findViewById(R.id.lyric_title_text);
            lyricAuthorViewHolder.timeText = (TextView) view.findViewById(R.id.lyric_time_text);
            lyricAuthorViewHolder.authorTypeLayout = (LyricAuthorTypeLayout) view.findViewById(R.id.lyric_author_type_ly);
            lyricAuthorViewHolder.authorTypeText = (TextView) view.findViewById(R.id.lyric_author_type_text);
            view.setTag(lyricAuthorViewHolder);
        } else {
            lyricAuthorViewHolder = (LyricAuthorViewHolder) view.getTag();
        }
        LyricAuthorBean item = getItem(i);
        // A null item leaves the row's views showing whatever was bound to them before.
        if (item != null) {
            // The avatar loads asynchronously and is cropped to a circle; if loading fails, the
            // default user icon is shown.
            Glide.with(this.fragment).load(item.getAvatar()).error(R.drawable.icon_user_image_default).transform(new BitmapTransformation[]{new CircleCropTransformation(this.fragment.getActivity())}).into(lyricAuthorViewHolder.headImage);
            lyricAuthorViewHolder.titleText.setText(item.getNickName());
            lyricAuthorViewHolder.timeText.setText(item.getDate());
            // The last entry is the creator, all others are contributors
            if (i == getCount() - 1) {
                lyricAuthorViewHolder.authorTypeLayout.setLyricType(0);
                lyricAuthorViewHolder.authorTypeText.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
                lyricAuthorViewHolder.authorTypeText.setText("创建者");
            } else {
                lyricAuthorViewHolder.authorTypeLayout.setLyricType(1);
                lyricAuthorViewHolder.authorTypeText.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
                lyricAuthorViewHolder.authorTypeText.setText("完善者");
            }
        }
        return view;
    }

    /**
     * Child views of one row, looked up once at inflation and reused each time the row is
     * recycled.
     */
    private static class LyricAuthorViewHolder {
        LyricAuthorTypeLayout authorTypeLayout;
        TextView authorTypeText;
        ImageView headImage;
        TextView timeText;
        TextView titleText;
    }
}
