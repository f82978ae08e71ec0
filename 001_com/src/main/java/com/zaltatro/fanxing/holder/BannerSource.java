package com.zaltatro.fanxing.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.zaltatro.fanxing.banner.BannerHost;
import com.zaltatro.viper.R;

/**
 * The views of one card of the short-video grid (fx_short_video_list_item's left or right item): a
 * video shows its cover, title, author and counts; an operate entry shows its cover under a mask
 * with a label icon, cover text and subtitle, and may play a banner slot's gif cycle over its cover.
 */
public class BannerSource implements BannerHost {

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

    @Override
    public boolean isInvisible() {
        return root.getVisibility() != View.VISIBLE || !root.isShown();
    }

    /** The switcher goes right above the cover, under the mask and labels, and as big as it. */
    @Override
    public void addSwitcher(ViewSwitcher switcher) {
        if (switcher.getParent() != null) {
            return;
        }
        ViewGroup container = (ViewGroup) cover.getParent();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_TOP, cover.getId());
        params.addRule(RelativeLayout.ALIGN_BOTTOM, cover.getId());
        container.addView(switcher, container.indexOfChild(cover) + 1, params);
    }

    /** The static cover shows again once the switcher is gone. */
    @Override
    public void removeSwitcher(ViewSwitcher switcher) {
        ViewGroup container = (ViewGroup) cover.getParent();
        if (switcher.getParent() == container) {
            container.removeView(switcher);
        }
        cover.setVisibility(View.VISIBLE);
    }

    @Override
    public int getImageWidth() {
        return cover.getWidth();
    }

    @Override
    public int getImageHeight() {
        return cover.getHeight();
    }

    /** The switcher's image now covers the card, so the static cover under it is hidden. */
    @Override
    public void onImageLoaded() {
        cover.setVisibility(View.INVISIBLE);
    }
}
