/*
 * Feeds a ViewPager with one full-width image page per banner, building every page view once in
 * the constructor and reusing them for the adapter's lifetime. When the pager asks for a page, the
 * view gets its banner as tag, shows a cached bitmap or a placeholder, and is attached to the
 * container. A bitmap that arrives later is routed back to the same view by looking it up in the
 * container through that tag.
 */
package com.zaltatro.android.netmusic.bills.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.zaltatro.android.common.widget.ImageLoader;
import com.zaltatro.android.netmusic.bills.classfication.entity.BannerItem;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;

/**
 * 活动banner列表适配器
 */
public class BannerAdapter extends PagerAdapter {

	/**
	 * 图片控件对象列表
	 */
	private KGImageView[] imageViews;

	/**
	 * banner列表
	 */
	private ArrayList<BannerItem> banners;

	/**
	 * 上下文
	 */
	private Context context;

	private ImageLoader imageLoader;

	public BannerAdapter(Context context, ArrayList<BannerItem> banners) {
		this.context = context;
		this.imageLoader = new ImageLoader(context);
		this.banners = banners;
		// Must run after banners is assigned, because it sizes the view array from the list.
		createViews();
	}

	private void createViews() {
		int size = banners.size();
		imageViews = new KGImageView[size];
		for (int i = 0; i < size; i++) {
			imageViews[i] = new KGImageView(context);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			imageViews[i].setLayoutParams(params);
			imageViews[i].setScaleType(ImageView.ScaleType.FIT_XY);
			imageViews[i].setClickable(true);
		}
	}

	public void clearCache() {
		imageLoader.clearCache();
	}

	public BannerItem getBanner(int pos) {
		return banners.get(pos);
	}

	@Override
	public int getCount() {
		// Counts the views made at construction, so banners added to or removed from the list
		// later do not change the page count.
		return imageViews.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (View) object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// An out-of-range position is reported and gives a null page instead of throwing.
		if (imageViews == null || position < 0 || position >= imageViews.length) {
			ErrorReporter.report();
			return null;
		}

		final BannerItem banner = banners.get(position);
		ImageView iv = imageViews[position];
		// A view that still has a parent is already in the pager and is returned as is. After
		// destroyItem removes it, the next call loads the image and attaches it again.
		if (iv != null && iv.getParent() == null) {
			String imgUrl = banner.getImageUrl();

			imgUrl = DisplayUtils.getImageUrl(context, imgUrl);
			final String cachedFileName = CommonConstants.IMAGE_CACHE_PATH + StringUtils.toFileName(imgUrl);
			iv.setTag(banner);

			final Bitmap bitmap = imageLoader.loadBitmap(imgUrl, cachedFileName, new ImageLoader.BitmapCallback() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap, String imageUrl) {
					final ImageView iv = (ImageView) container.findViewWithTag(banner);
					if (iv != null && bitmap != null)
						iv.setImageBitmap(bitmap);
				}
			});
			if (bitmap == null) {
				iv.setImageResource(R.drawable.kg_banner_bg);
			} else {
				iv.setImageBitmap(bitmap);
			}
			container.addView(iv);
		}
		return iv;
	}

}
