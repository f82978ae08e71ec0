package com.zaltatro.android.netmusic.discovery.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.netmusic.discovery.DiscoveryResult.BannerItem;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

import java.util.List;

/**
 * The discovery page's banner pages: one image per banner, loaded through Glide.
 */
public class DiscoveryRecBannerAdapter extends PagerAdapter {

    private final Context context;
    private final List<BannerItem> items;
    private final RequestManager imageLoader;
    private final ImageView[] imageViews;

    public DiscoveryRecBannerAdapter(Context context, List<BannerItem> items, RequestManager imageLoader) {
        this.context = context;
        this.items = items;
        this.imageLoader = imageLoader;
        this.imageViews = new ImageView[items == null ? 0 : items.size()];
    }

    /** The banner at position; null when position is out of range. */
    public BannerItem getBannerItem(int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getCount() {
        return imageViews.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = imageViews[position];
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews[position] = imageView;
        }
        if (imageView.getParent() != null) {
            ((ViewGroup) imageView.getParent()).removeView(imageView);
        }
        String imageUrl = DisplayUtils.getImageUrl(context, items.get(position).imageUrl);
        imageLoader.load(imageUrl).placeholder(R.drawable.kg_discovery_recbanner_bg_default)
                .centerCrop().error(R.drawable.kg_discovery_recbanner_bg_default).into(imageView);
        container.addView(imageView);
        return imageView;
    }
}
