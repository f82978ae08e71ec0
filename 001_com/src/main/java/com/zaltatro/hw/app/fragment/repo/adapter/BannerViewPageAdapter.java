/*
 * Shows banner images in a ViewPager that appears endless and reports taps on them. setBanners
 * builds a pool of image views sized to a multiple of the banner count. instantiateItem wraps a
 * pager position onto that pool with getRealPosition, maps the view index to a banner with
 * getDataPosition, tags the view with that banner and loads its image. onClick reads the tag back
 * and hands the banner to the registered BannerClickListener.
 */
package com.zaltatro.hw.app.fragment.repo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.hw.app.fragment.repo.RepoItem;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class BannerViewPageAdapter extends PagerAdapter implements View.OnClickListener {
   private List<ImageView> imageViews;
   private Context context;
   public List<RepoItem> banners;
   private BannerClickListener clickListener;

   public BannerViewPageAdapter(Context context) {
      this.context = context;
      this.imageViews = new ArrayList<>();
      this.banners = new ArrayList<>();
   }

   public void setBannerListener(BannerClickListener listener) {
      this.clickListener = listener;
   }

   /**
    * One image view per banner, repeated until there are at least 4, so the pages the pager keeps
    * beside the current one never need the same view twice.
    */
   public void setBanners(List<RepoItem> banners) {
      this.banners = banners;
      this.imageViews.clear();
      int count = banners.size();
      // The count grows in whole multiples of the banner count: 1 banner gives 4 views, 2 give 4,
      // 3 give 6, 5 stay 5. An empty list skips the loop and leaves no views.
      while (count > 0 && count < 4) {
         count += banners.size();
      }
      for (int i = 0; i < count; i++) {
         ImageView imageView = new ImageView(this.context);
         imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
         imageView.setOnClickListener(this);
         this.imageViews.add(imageView);
      }
      notifyDataSetChanged();
   }

   public void refresh() {
      notifyDataSetChanged();
   }

   @Override // androidx.viewpager.widget.PagerAdapter
   public int getItemPosition(Object object) {
      return POSITION_NONE;
   }

   /**
    * A fixed Integer.MAX_VALUE lets the pager scroll without end; every position is folded back
    * onto the view pool.
    */
   @Override // androidx.viewpager.widget.PagerAdapter
   public int getCount() {
      return Integer.MAX_VALUE;
   }

   @Override // androidx.viewpager.widget.PagerAdapter
   public boolean isViewFromObject(View view, Object object) {
      return view == object;
   }

   /**
    * Views are not removed here; each stays in its container until instantiateItem detaches it
    * before reusing it.
    */
   @Override // androidx.viewpager.widget.PagerAdapter
   public void destroyItem(ViewGroup container, int position, Object object) {
   }

   @Override // androidx.viewpager.widget.PagerAdapter
   public Object instantiateItem(ViewGroup container, int position) {
      DebugLog.e("", "BannerViewPageAdapter instantiateItem position ---> " + position);
      // With no banners there is no view to return, and the modulo in getRealPosition would divide
      // by zero.
      if (this.imageViews.size() == 0) {
         return null;
      }
      int viewPosition = getRealPosition(position);
      ImageView imageView = this.imageViews.get(viewPosition);
      ViewParent parent = imageView.getParent();
      if (parent != null) {
         ((ViewGroup) parent).removeView(imageView);
      }
      // Because the pool size is a multiple of the banner count, each view always shows the same
      // banner: with 3 banners and 6 views, view 4 maps to banner 1.
      int dataPostion = getDataPosition(viewPosition);
      RepoItem data = this.banners.get(dataPostion);
      // The tag is what onClick reads, so a view only reports a banner after it has been
      // instantiated at least once.
      imageView.setTag(R.id.recommend_banner_data_id, data);
      com.bumptech.glide.Glide.with(this.context).load(DisplayUtils.getImageUrl(this.context, data.imageUrl)).error(R.drawable.viper_playlist_zone_default_icon).into(imageView);
      container.addView(imageView);
      return imageView;
   }

   /**
    * Wraps a pager position onto the view pool, lifting negative remainders: position 7 with 6
    * views gives 1, and -1 gives 5.
    */
   public int getRealPosition(int position) {
      int index = position % this.imageViews.size();
      if (index < 0) {
         return index + this.imageViews.size();
      }
      return index;
   }

   /**
    * Takes a view index, not a raw pager position; indexes at or past the banner count wrap, so 4
    * with 3 banners gives 1.
    */
   public int getDataPosition(int position) {
      int dataIndex = position;
      if (dataIndex >= this.banners.size()) {
         return dataIndex % this.banners.size();
      }
      return dataIndex;
   }

   @Override // android.view.View.OnClickListener
   public void onClick(View view) {
      if (this.clickListener != null) {
         RepoItem data = (RepoItem) view.getTag(R.id.recommend_banner_data_id);
         this.clickListener.onBannerClick(data);
      }
   }

   public interface BannerClickListener {
      void onBannerClick(RepoItem item);
   }
}
