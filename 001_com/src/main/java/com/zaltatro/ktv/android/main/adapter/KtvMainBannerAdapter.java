/*
 * Feeds banner pages to a ViewPager from a list of KtvMainBanner. initItemViews inflates one view
 * per page ahead of time. instantiateItem maps a page index back to a banner, loads that banner's
 * image with Glide and attaches the view, and destroyItem only detaches it. When there are two or
 * three banners the page count is doubled and the second half of the pages repeats the banners.
 */
package com.zaltatro.ktv.android.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.dto.sing.main.KtvMainBanner;
import com.zaltatro.ktv.android.common.misc.UrlUtils;

import java.util.List;

/**
 * banner adapter
 */
public class KtvMainBannerAdapter extends PagerAdapter {

    private Context context;
    private Fragment fragment;
    private int defaultImageRes;

    private List<KtvMainBanner> banners;

    /**
     * Parallel arrays indexed by page position, sized by getPageCount and rebuilt together in
     * initItemViews.
     */
    private View[] itemViews; // item
    private ImageView[] imageViews; // image
    private LayoutInflater inflater;

    public KtvMainBannerAdapter(Fragment fragment, List<KtvMainBanner> banners) {
        // The context comes from the fragment's activity, so the fragment must be attached when
        // the adapter is built, or the inflater lookup below fails.
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.defaultImageRes = ResourceIds.DrawableRes2.ktv_main_banner_def_bg;
        this.banners = banners;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initItemViews();
    }

    /**
     * Rebuilds every page view for the new list; this method does not call notifyDataSetChanged
     * itself.
     */
    public void setBanners(List<KtvMainBanner> banners) {
        this.banners = banners;
        initItemViews();
    }

    private void initItemViews() {
        int pageCount = getPageCount();
        this.imageViews = new ImageView[pageCount];
        this.itemViews = new View[pageCount];
        for (int p = 0; p < pageCount; p++) {
            View item = inflater.inflate(ResourceIds.Layout2.ktv_songbanner_item,
                                         null);
            ImageView iv = (ImageView)item
                                          .findViewById(ResourceIds.Id.ktv_song_banner);
            itemViews[p] = item;
            imageViews[p] = iv;
        }
    }

    public KtvMainBanner getBanner(int pos) {
        return banners.get(pos);
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    public int getPageCount() {
        // Two or three banners are doubled to four or six pages, while zero, one, or four or more
        // banners are used as they are. For example, 3 banners give 6 pages and 4 give 4.
        if (getCount() < 4 && getCount() > 1) {
            return getCount() * 2;
        }
        return getCount();
    }

    /**
     * 是否已包装过
     */
    private boolean isWrapped() {
        // True only in the doubled case, where pages outnumber banners.
        return getCount() != getPageCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View)object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in itemViews, and instantiateItem adds it again later.
        container.removeView((View)object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int pagePosition) {

        // With no banners there is no page to build, and null is returned.
        if (this.itemViews.length == 0 || banners == null
                || banners.size() == 0) {
            return null;
        }
        int position = pagePosition;
        // In the doubled case, page indices at or past the banner count wrap back. With 3 banners,
        // page 4 shows banner 4 - 3 = 1.
        if (isWrapped() && pagePosition >= getCount()) {// 复制出来的
            position = pagePosition - getCount();
        }
        KtvMainBanner banner = this.banners.get(position);
        View view = this.itemViews[pagePosition];
        final ImageView image = this.imageViews[pagePosition];
        // A view that still has a parent is returned without reloading or re-adding it, because
        // addView on a view that already has a parent throws.
        if (view != null && view.getParent() == null) {
            try {

                String bannerUrl = DisplayUtils.getImageUrl(context,
                                                  StringUtils.isEmpty(banner.getUrl2()) ? ""
                                                          : UrlUtils
                                                                    .resolveImageUrl(banner.getUrl2()));
                // Glide.with(fragment) ties the request to the fragment's lifecycle; a failed load
                // shows the default banner background.
                Glide.with(fragment).load(bannerUrl).error(defaultImageRes).into(image);
            } catch (Exception e) {
            }catch (OutOfMemoryError e) {
            }
            container.addView(view);
        }
        return view;

    }
}
