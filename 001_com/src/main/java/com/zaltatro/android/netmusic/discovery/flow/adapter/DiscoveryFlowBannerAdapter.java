/*
 * Builds the image pages for a discovery banner pager from a list of tag items. setItems stores
 * the list and immediately rebuilds one reusable ImageView per page, so it must run before the
 * pager asks for pages. Counting is capped at eight items, and two or three items are doubled into
 * extra pages that map back onto the same items. instantiateItem picks the item, reuses the
 * prebuilt view for that page, loads the image into it and attaches it to the container. A static
 * flag shared by every adapter instance in the process decides whether page 0 shows a placeholder
 * while loading.
 */
package com.zaltatro.android.netmusic.discovery.flow.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.TagExtra;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;

public class DiscoveryFlowBannerAdapter extends PagerAdapter {

    private Context context;

    private RequestManager imageLoader;

    private ImageView[] imageViews;

    private ArrayList<TagExtra> items;
    /**
     * Upper bound on how many items getCount reports; a list of 12 items still yields 8.
     */
    private final int pageLimit = 8;

    /**
     * Static, so it is shared by all instances and is cleared by whichever adapter loads first.
     */
    private static boolean firstLoad = true;

    public DiscoveryFlowBannerAdapter(Context context, RequestManager imageLoader) {
        super();
        this.context = context;
        this.imageLoader = imageLoader;

    }

    /**
     * Replaces the list and rebuilds every page view, so views made for an earlier list are
     * discarded.
     */
    public void setItems(ArrayList<TagExtra> items) {
        this.items = items;
        createImageViews(context);
    }

    /**
     * Sizes the array from getPageCount, so for 3 items it holds 6 views; each view fills the
     * width and crops its image.
     */
    private void createImageViews(Context context) {
        // 初始化ImageView
        int pageCount = getPageCount();

        imageViews = new ImageView[pageCount];

        for (int i = 0; i < pageCount; i++) {
            ImageView imageView = new ImageView(context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setClickable(true);
            imageViews[i] = imageView;
        }

    }

    public TagExtra getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages; otherwise this is the list size capped at pageLimit.
        return (null == items) ? 0 : Math.min(items.size(), pageLimit);
    }

    /**
     * Example: 1 item gives 1, 2 gives 4, 3 gives 6, and 4 or more gives the capped count
     * unchanged.
     */
    public int getPageCount() {
        // 只有 2~3 项时页数加倍
        return (getCount() < 4 && getCount() > 1) ? getCount() * 2 : getCount();
    }

    /**
     * 页数是否被加倍
     */
    private boolean isLooping() {
        return getCount() != getPageCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only logs: the view stays in the container, and instantiateItem detaches it later if it
        // is reused.
        if (DebugLog.isDebug)
            DebugLog.e("DiscoveryFlowBannerAdapter", "destroyItem position:" + position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        if (DebugLog.isDebug)
            DebugLog.e("DiscoveryFlowBannerAdapter", "instantiateItem position:" + position);

        // 对ViewPager页号求模取出要显示的数据项
        int itemPosition = isLooping() && position >= getCount() ? position - getCount() : position;

        // With 3 items and looping, position 4 gives itemPosition 1, so pages 1 and 4 show the
        // same item.
        TagExtra item = items.get(itemPosition);

        // Views are indexed by page position, not item position, so each page owns its own view.
        ImageView v = imageViews[position];
        if (v == null) {
            if (DebugLog.isDebug)
                DebugLog.e("DiscoveryFlowBannerAdapter", "ImageView item is Null, mImageView.length:" + imageViews.length
                        + " position:" + position);
            // Returning null here means no view is added for this page.
            return null;
        }
        // A reused view may still be attached from an earlier instantiation, and adding a view
        // that already has a parent would throw.
        if (v.getParent() != null) {
            if (DebugLog.isDebug)
                DebugLog.e("DiscoveryFlowBannerAdapter", "ImageView has parent.");
            container.removeView(v);
        }
        // The item's name is passed to DisplayUtils as the image source, not a ready URL.
        String imageUrl = DisplayUtils.getImageUrl(KGApplication.getContext(), item.getName());

        // After the first load, page 0 uses the chain without the placeholder(default) call. Every other
        // page, and the very first load in the process, uses the other chain, which also clears
        // firstLoad.
        if (!firstLoad && position == 0) {
            imageLoader.load(imageUrl).centerCrop().error(R.drawable.kg_discovery_recbanner_bg_default).into(v);
        } else {
            imageLoader.load(imageUrl).placeholder(R.drawable.kg_discovery_recbanner_bg_default).centerCrop().error(R.drawable.kg_discovery_recbanner_bg_default).into(v);
            firstLoad = false;
        }

        // The view is attached before it is returned, so isViewFromObject can match it by
        // identity.
        container.addView(v);

        return v;

    }

}
