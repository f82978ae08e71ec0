/*
 * Supplies a ViewPager with banner pages drawn from a held list of views, mapping each pager
 * position onto that list by modulo so the banner can scroll on without end once there are more
 * than two views. instantiateItem picks the view for a position, loads the matching banner image
 * through the held Glide request manager, moves the view into the pager and returns the view
 * itself as the page key. isViewFromObject relies on that identity, and destroyItem removes the
 * same view again.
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

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
   private Context context;
   private com.bumptech.glide.RequestManager glideManager;
   private List<RepoItem> banners;
   private List<View> views;
   private List<ImageView> imageViews;

   /**
    * POSITION_NONE makes the pager drop and re-instantiate every page after notifyDataSetChanged,
    * so each view is rebound to the current banner data.
    */
   @Override // androidx.viewpager.widget.PagerAdapter
   public int getItemPosition(Object object) {
      return POSITION_NONE;
   }

   @Override // androidx.viewpager.widget.PagerAdapter
   public int getCount() {
      // With two views or fewer the count is fixed at 2; with more, Integer.MAX_VALUE lets
      // positions keep growing while instantiateItem wraps them.
      if (this.views.size() <= 2) {
         return 2;
      }
      if (this.views.size() > 2) {
         return Integer.MAX_VALUE;
      }
      return 0;
   }

   @Override // androidx.viewpager.widget.PagerAdapter
   public boolean isViewFromObject(View view, Object object) {
      return view == object;
   }

   @Override // androidx.viewpager.widget.PagerAdapter
   public void destroyItem(ViewGroup container, int position, Object object) {
      DebugLog.debug("hch-memory", "destroyItem position = " + position);
      container.removeView((View) object);
   }

   @Override // androidx.viewpager.widget.PagerAdapter
   public Object instantiateItem(ViewGroup container, int position) {
      // Java's % keeps the sign of the dividend, so a negative remainder is shifted up: position
      // -1 with 3 views gives -1, then 2.
      int position2 = position % this.views.size();
      if (position2 < 0) {
         position2 += this.views.size();
      }
      DebugLog.debug("hch-memory", "instantiateItem position = " + position2);
      View viewItem = this.views.get(position2);
      // The image is loaded only when the wrapped index also fits both the banner and image view
      // lists; otherwise the view is added as it is.
      if (position2 < this.banners.size() && position2 < this.imageViews.size()) {
         String url = DisplayUtils.getImageUrl(this.context, this.banners.get(position2).imageUrl);
         this.glideManager.load(url).error(R.drawable.kg_discovery_recbanner_bg_default).into(this.imageViews.get(position2));
      }
      // A view may still sit in a container from an earlier position, and addView fails for a
      // child that already has a parent, so it is detached first.
      ViewParent parent = viewItem.getParent();
      if (parent != null) {
         ((ViewGroup) parent).removeView(viewItem);
      }
      container.addView(viewItem);
      return viewItem;
   }
}
