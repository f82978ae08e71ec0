package com.zaltatro.fanxing.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.viper.R;

/**
 * The views of one card of the short-video grid (fx_short_video_list_item's left or right item): a
 * video shows its cover, title, author and counts; an operate entry shows its cover under a mask
 * with a label icon, cover text and subtitle.
 */
public class BannerSource {

    public final View root;
    public final ImageView cover;
    public final View mask;
    public final ImageView labelIcon;
    public final TextView coverText;
    public final TextView subtitle;
    public final TextView extraLabel;
    public final TextView likes;
    public final TextView views;
    public final TextView title;
    public final View userInfoLayout;
    public final ImageView avatar;
    public final TextView nickName;

    public BannerSource(View root) {
        this.root = root;
        cover = (ImageView) root.findViewById(R.id.fx_short_video_cover_photo_iv);
        mask = root.findViewById(R.id.fx_short_video_cover_mask);
        labelIcon = (ImageView) root.findViewById(R.id.fx_short_video_type_icon_iv);
        coverText = (TextView) root.findViewById(R.id.fx_short_video_type_name_tv);
        subtitle = (TextView) root.findViewById(R.id.fx_short_video_type_title_tv);
        extraLabel = (TextView) root.findViewById(R.id.fx_short_video_geo_distance_tv);
        likes = (TextView) root.findViewById(R.id.fx_short_video_like_nums_tv);
        views = (TextView) root.findViewById(R.id.fx_short_video_play_nums_tv);
        title = (TextView) root.findViewById(R.id.fx_short_video_title_tv);
        userInfoLayout = root.findViewById(R.id.fx_short_video_user_info_layout);
        avatar = (ImageView) root.findViewById(R.id.fx_short_video_author_avatar_iv);
        nickName = (TextView) root.findViewById(R.id.fx_short_video_author_name_tv);
    }
}
