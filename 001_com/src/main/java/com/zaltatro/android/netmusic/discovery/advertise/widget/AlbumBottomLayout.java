/*
 * Album or playlist page bottom card view. setAdData keeps the first entry of the list, marks the
 * card as having content and loads its image. Taps on the close button or the card go to an
 * optional AlbumBottomListener. A card tap also opens the entry's link in the in-app web page when
 * a link is set.
 */
package com.zaltatro.android.netmusic.discovery.advertise.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.netmusic.discovery.advertise.model.AlbumBottomAdInfo;
import com.zaltatro.viper.R;

import java.util.ArrayList;

/**
 * 专辑、歌单页面底部卡片
 */
public class AlbumBottomLayout extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private AlbumBottomAdInfo adInfo;
    private ImageView imageView;
    /**
     * Set true by setAdData once an entry is accepted and never cleared here.
     */
    private boolean hasData;

    /**
     * 开放自定义接口，可设置背景色
     *
     * @param color 十六进制ARGB
     */
    public void setLayoutBackgroudColor(int color) {
        findViewById(R.id.album_ad_root_view).setBackgroundColor(color);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.album_ad_close_btn:
                if (listener != null) {
                    listener.onCloseClicked();
                }
                break;
            case R.id.album_ad_root_view:
                if (listener != null) {
                    listener.onAdClicked();
                }
                // The link opens after the listener is notified, and only when an entry is present
                // and its link is non-null.
                if (adInfo != null && adInfo.getLink() != null) {
                    KugouWebUtils.startWebActivity(getContext(), adInfo.getTitle(), adInfo.getLink());
                }
                break;
        }
    }

    public interface AlbumBottomListener {
        void onCloseClicked();

        void onAdClicked();
    }

    public void setAdData(ArrayList<AlbumBottomAdInfo> adDatas) {
        // A null or empty list returns early, leaving any earlier entry and hasData unchanged.
        if (adDatas == null || adDatas.size() <= 0) return;
        this.adInfo = adDatas.get(0);
        hasData = true;
        // A null image URL skips loading entirely. The drawable is only the fallback used when a
        // load fails.
        if (adInfo.getImageUrl() != null) {
            loadImage(adInfo.getImageUrl(), R.drawable.album_ad_top_shadow);
        }
    }


    public void loadImage(String url, int defaultResource) {
        Glide.with(context)
                .load(url)
                .error(defaultResource)
                .into(imageView);
    }

    /** Whether an ad was set to show (setAdData with at least one entry). */
    public boolean hasContent() {
        return hasData;
    }

    public void setAlbumBottomAdListener(AlbumBottomListener listener) {
        this.listener = listener;
    }

    private AlbumBottomListener listener;

    protected AlbumBottomLayout() {
        super(null);
    }

}
