/*
 * Builds banner pages for a ViewPager from a list of album items, creating a fresh rounded layout
 * for each page and painting the album image onto it as a background. With two or more albums the
 * pager count is Integer.MAX_VALUE, and instantiateItem wraps each position onto the album list.
 * createItemView inflates the layout and starts loadBackground, which sets the background from a
 * Glide listener once the bitmap arrives. A touch listener on each page reports a release to the
 * RecAdapterCallback together with the source tag and the album for that page.
 */
package com.zaltatro.hw.app.fragment.repo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zaltatro.android.common.widget.RoundFrameLayout;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.hw.app.fragment.repo.RepoItem;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class BannerViewPagerAdapter extends PagerAdapter {
   private com.bumptech.glide.RequestManager glideManager;
   private RecommendAdapter.RecAdapterCallback listener;
   private Context context;
   private String sourceTag;
   private List<RepoItem> albums;
   private List<ImageView> imageViews;
   private LayoutInflater inflater;

   public BannerViewPagerAdapter(Context context, com.bumptech.glide.RequestManager glideManager, List<RepoItem> albums, RecommendAdapter.RecAdapterCallback listener, String sourceTag) {
      this.glideManager = glideManager;
      this.context = context;
      this.albums = albums;
      this.listener = listener;
      this.sourceTag = sourceTag;
      initViews();
   }

   /**
    * Inflater and image view list are created only when albums are present; with none,
    * createItemView returns null before touching the inflater, and getImageViews returns null.
    */
   private void initViews() {
      if (this.albums == null || this.albums.size() <= 0) {
         return;
      }
      this.inflater = LayoutInflater.from(this.context);
      this.imageViews = new ArrayList<>();
   }

   public List<ImageView> getImageViews() {
      return this.imageViews;
   }

   @SuppressLint("ClickableViewAccessibility")
   public View createItemView(final int position) {
      if (this.albums == null || this.albums.size() <= 0) {
         return null;
      }
      RoundFrameLayout layoutView = (RoundFrameLayout) this.inflater.inflate(R.layout.kg_discovery_rec_area_item, null);
      layoutView.setRound(DeviceUtils.dpToPx(this.context, 2.0f));
      RepoItem album = this.albums.get(position);
      loadBackground(layoutView, DisplayUtils.getImageUrl(this.context, album.imageUrl));
      return layoutView;
   }

   private void loadBackground(final View view, String url) {
      if (StringUtils.isEmpty(url)) {
         return;
      }
      // Glide's asBitmap request is sized with Integer.MIN_VALUE on both axes, which Glide treats
      // as the original image size. The bitmap is applied in the listener rather than by the
      // target.
      this.glideManager.load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener<String, Bitmap>() {
         @Override // com.bumptech.glide.request.RequestListener
         public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean fromMemoryCache, boolean isFirstResource) {
            if (BannerViewPagerAdapter.this.isValidBitmap(resource)) {
               view.setBackgroundDrawable(new BitmapDrawable(resource));
               return true;
            }
            return true;
         }

         @Override // com.bumptech.glide.request.RequestListener
         public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
            return true;
         }
      }).placeholder(R.drawable.viper_playlist_zone_default_icon).into(Integer.MIN_VALUE, Integer.MIN_VALUE);
   }

   private boolean isValidBitmap(Bitmap resource) {
      return resource != null && !resource.isRecycled();
   }

   @Override // androidx.viewpager.widget.PagerAdapter
   public int getItemPosition(Object object) {
      // -2 is POSITION_NONE: after notifyDataSetChanged the pager re-instantiates every page.
      return -2;
   }

   @Override // androidx.viewpager.widget.PagerAdapter
   public int getCount() {
      // Zero or one album gives a plain count of 0 or 1, so a single banner does not scroll. Two
      // or more switch to the endless count.
      if (this.albums.size() < 2) {
         return this.albums.size();
      }
      return Integer.MAX_VALUE;
   }

   @Override // androidx.viewpager.widget.PagerAdapter
   public boolean isViewFromObject(View view, Object object) {
      return view == object;
   }

   @Override // androidx.viewpager.widget.PagerAdapter
   public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
   }

   @Override // androidx.viewpager.widget.PagerAdapter
   public Object instantiateItem(ViewGroup container, int position) {
      // Wraps the position onto the album list, lifting negative remainders: -1 with 4 albums
      // gives 3.
      int realPosition = position % this.albums.size();
      if (realPosition < 0) {
         realPosition += this.albums.size();
      }
      final int position2 = realPosition;
      final View view = createItemView(position2);
      ViewParent parent = view.getParent();
      if (parent != null) {
         ((ViewGroup) parent).removeView(view);
      }
      view.setFocusable(true);
      view.setClickable(true);
      // Every touch event returns true, so the view consumes the whole touch sequence and its own
      // click handling does not run. Only ACTION_UP with both callback and albums present fires
      // onItemClickWithData, using the album index captured for this page.
      view.setOnTouchListener(new View.OnTouchListener() {
         @Override // android.view.View.OnTouchListener
         public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP && BannerViewPagerAdapter.this.listener != null && BannerViewPagerAdapter.this.albums != null) {
               BannerViewPagerAdapter.this.listener.onItemClickWithData(BannerViewPagerAdapter.this.sourceTag, view, BannerViewPagerAdapter.this.albums.get(position2));
               return true;
            }
            return true;
         }
      });
      container.addView(view);
      return view;
   }
}
