/*
 * Supplies ViewPager pages of recommended albums, each showing a cover, a second image that gets
 * the same loaded bitmap, and a quality badge. Lifting a finger on a page reports an album click
 * to the callback. With two or more albums, getCount reports Integer.MAX_VALUE, and
 * instantiateItem maps each position back into the list by modulo, so the pager wraps around.
 * Every page is inflated fresh and removed in destroyItem. getItemPosition returns POSITION_NONE,
 * so a data-set change rebuilds all pages.
 */
package com.zaltatro.hw.app.fragment.repo.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.hw.app.util.QualityUtils;
import com.zaltatro.hw.biz.repo.entity.HiFiRepoRecommBestAlbum;
import com.zaltatro.viper.R;

import java.util.List;

public class RecForYouAlbumsViewPagerAdapter extends PagerAdapter {

    private RequestManager glide;

    private LayoutInflater inflater;

    private String pageKey;

    private RecommendAdapter.RecAdapterCallback listener;

    private List<HiFiRepoRecommBestAlbum> items;

    @SuppressLint("ClickableViewAccessibility")
    public View createPageView(int position) {
        if (items == null || items.isEmpty())
            return null;
        View page = inflater.inflate(
                R.layout.hw_rec_for_you_layout_album_cover, null);
        HiFiRepoRecommBestAlbum cover = items.get(position);
        bindPage(page, cover);
        return page;
    }

    private void bindPage(View page, final HiFiRepoRecommBestAlbum cover) {
        final ImageView coverView = page
                .findViewById(R.id.iv_for_you_album_cover);
        final ImageView cdView = page
                .findViewById(R.id.iv_for_you_album_cover_cd);
        final ImageView resView = page
                .findViewById(R.id.iv_for_you_album_res);

        QualityUtils.setQualityBadge(resView, cover.quality);
        page.setFocusable(true);
        page.setClickable(true);
        // Every event is consumed, and ACTION_UP fires the album click; a touch sequence that ends
        // on the page counts as a click whatever happened before.
        page.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (listener != null) {
                        listener.onAlbumClick(pageKey, v, cover);
                    }
                }
                return true;
            }
        });
        String coverUrl = cover.imgUrl;
        if (!StringUtils.isEmpty((CharSequence) coverUrl)) {
            // The URL template's size placeholder is filled with 400; an empty URL is passed to
            // Glide unchanged.
            coverUrl = coverUrl.replace("{size}", "400");
        }

        glide.load(coverUrl)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)//让 Glide 既缓存全尺寸又缓存修改后的图片
                .placeholder(R.drawable.viper_special_default_bg2)
                .error(R.drawable.viper_special_default_bg2)
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The cd image receives the same bitmap. Returning false lets Glide still
                        // place it into coverView as usual.
                        cdView.setImageBitmap(resource);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(coverView);

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Maps the virtual pager position into the list. For example, with 3 albums, position 7
        // becomes 1; the sign fix only matters for negative positions.
        position %= items.size();
        if (position < 0) {
            position = items.size() + position;
        }
        View view = createPageView(position);
        // Detaches the page from any existing parent before adding it, since a view can have only
        // one parent.
        ViewParent vp = view.getParent();
        if (vp != null) {
            ViewGroup parent = (ViewGroup) vp;
            parent.removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        // Zero or one album is shown as is, without wrapping; two or more give an effectively
        // endless pager.
        return items.size() < 2 ? items.size() : Integer.MAX_VALUE;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // No page is reported as unchanged, so notifyDataSetChanged destroys and recreates every
        // page.
        return POSITION_NONE;
    }

}
