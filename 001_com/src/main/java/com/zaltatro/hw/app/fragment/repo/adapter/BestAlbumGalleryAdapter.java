/*
 * Drives a scaling album carousel: an endless ViewPager over a pool of reused page views.
 * setAlbums builds the pool, and instantiateItem binds a page to its album's cover and quality
 * badge, tagging it with the album and the raw position. As the adapter's ViewPager page-change
 * listener, it scales the page being left and the one arriving while the user drags, then snaps
 * neighbours to baseScale and the centre to baseScale + scaleRange when a selection settles.
 * onPageSelected keeps currentAlbum in step and reports the album index, and onClick passes a
 * page's album to AlbumClickListener.
 */
package com.zaltatro.hw.app.fragment.repo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.hw.app.fragment.repo.TestFrameLayout;
import com.zaltatro.hw.app.ui.view.BorderRounImageView;
import com.zaltatro.hw.biz.repo.entity.HiFiRepoRecommBestAlbum;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class BestAlbumGalleryAdapter extends PagerAdapter implements View.OnClickListener, ViewPager.PageChangeListener {
   public static int PAGE_SIZE = 20;
   public static int PREFETCH_COUNT = 20;
   private Context context;
   private List<HiFiRepoRecommBestAlbum> albums;
   private List<FrameLayout> pageViews;
   private AlbumClickListener albumClickListener;

   /**
    * Set when a drag begins (state 1) and cleared when the pager stops (state 0); onPageScrolled
    * scales pages only while it is set.
    */
   private boolean autoScaleEnabled;
   private float baseScale;
   private float scaleRange;
   /**
    * pivotX and pivotY are scratch values holding the last pivot computed; each scaling step
    * recomputes them from the view it is about to scale.
    */
   private int pivotX;
   private int pivotY;

   /**
    * The four badge bitmaps are decoded once in the constructor and shared by the quality view of
    * every page.
    */
   private Bitmap qualityDefaultBitmap;
   private Bitmap qualityLevel2Bitmap;
   private Bitmap qualityLevel3Bitmap;
   private Bitmap qualityLevel4Bitmap;

   // 用于记录ViewPager当前的显示位置
   private int currentPosition;

   // 用于记录ViewPager当前的Album对象，这个对象是跟随ViewPager滑动而变化的
   private HiFiRepoRecommBestAlbum currentAlbum;
   private PageSelectedListener pageListener;

   /**
    * Side pages show at baseScale, the centre one at baseScale + scaleRange. The quality badges
    * are the album-quality icons of the album lists.
    */
   public BestAlbumGalleryAdapter(Context context) {
      this.context = context;
      this.albums = new ArrayList<>();
      this.pageViews = new ArrayList<>();
      this.baseScale = 0.85f;
      this.scaleRange = 0.15f;
      this.qualityDefaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_quality_album_lq);
      this.qualityLevel2Bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_quality_album_cd);
      this.qualityLevel3Bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_quality_album_hires);
      this.qualityLevel4Bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_quality_album_dsd);
   }

   public void setPageListener(PageSelectedListener listener) {
      this.pageListener = listener;
   }

   public void setClickListener(AlbumClickListener listener) {
      this.albumClickListener = listener;
   }

   /**
    * One page view per album, repeated until there are at least 10: the gallery keeps four pages
    * on each side of the current one, and no view may stand on two of them.
    */
   public void setAlbums(List<HiFiRepoRecommBestAlbum> albums) {
      this.albums = albums;
      this.pageViews.clear();
      int count = albums.size();
      // The count grows in whole multiples of the album count: 3 albums give 12 views, 4 give 12,
      // 10 stay 10, and an empty list gives none.
      while (count > 0 && count < 10) {
         count += albums.size();
      }
      LayoutInflater inflater = LayoutInflater.from(this.context);
      for (int i = 0; i < count; i++) {
         FrameLayout page = (FrameLayout) inflater.inflate(R.layout.hw_best_album_gallery_item, null);
         page.setOnClickListener(this);
         // New pages start at the side scale; only the scroll and selection callbacks raise one to
         // the centre scale.
         page.setScaleX(this.baseScale);
         page.setScaleY(this.baseScale);
         this.pageViews.add(page);
      }
      // currentAlbum is only seeded when still unset, so a later call keeps the previously
      // selected album object.
      if (this.currentAlbum == null && albums.size() > 0) {
         this.currentAlbum = albums.get(0);
      }
      notifyDataSetChanged();
   }

   public List<HiFiRepoRecommBestAlbum> getAlbums() {
      return this.albums;
   }

   public int getCurrentPosition() {
      return this.currentPosition;
   }

   public HiFiRepoRecommBestAlbum getCurrentAlbum() {
      return this.currentAlbum;
   }

   public void refresh() {
      notifyDataSetChanged();
   }

   @Override // androidx.viewpager.widget.PagerAdapter
   public int getItemPosition(Object object) {
      return POSITION_NONE;
   }

   @Override // androidx.viewpager.widget.PagerAdapter
   public void setPrimaryItem(ViewGroup container, int position, Object object) {
      this.currentPosition = position;
   }

   @Override // androidx.viewpager.widget.PagerAdapter
   public int getCount() {
      return Integer.MAX_VALUE;
   }

   @Override // androidx.viewpager.widget.PagerAdapter
   public boolean isViewFromObject(View view, Object object) {
      return view == object;
   }

   @Override // androidx.viewpager.widget.PagerAdapter
   public void destroyItem(ViewGroup container, int position, Object object) {
      // Only logs: the view stays in its container until instantiateItem detaches it for reuse.
      DebugLog.e(BestAlbumGalleryAdapter.class.getSimpleName(), "BestAlbumGalleryAdapter destroyItem position: " + position);
   }

   @Override // androidx.viewpager.widget.PagerAdapter
   public Object instantiateItem(ViewGroup container, int position) {
      if (this.pageViews.size() == 0) {
         return null;
      }
      int viewPosition = getRealPosition(position);
      View view = this.pageViews.get(viewPosition);
      // The cast requires the inflated item layout to be a TestFrameLayout, which supplies the
      // cover and quality child views.
      TestFrameLayout frameLayout = (TestFrameLayout) view;
      BorderRounImageView imageView = frameLayout.getImageView();
      ViewParent parent = view.getParent();
      if (parent != null) {
         ((ViewGroup) parent).removeView(view);
      }

      // The pool size is a multiple of the album count, so each view always shows the same album:
      // with 3 albums and 12 views, view 7 maps to album 1.
      int dataPosition = getDataPosition(viewPosition);
      HiFiRepoRecommBestAlbum album = this.albums.get(dataPosition);

      view.setTag(R.id.recommend_bestalbum_data_id, album);
      // 把未取模的原始位置也放进view的tag里面
      view.setTag(R.id.recommend_bestalbum_postion, Integer.valueOf(position));

      com.bumptech.glide.Glide.with(this.context)
           .load(DisplayUtils.getSizedImageUrl(this.context, album.imgUrl, 2, false))
           .error(R.drawable.viper_playlist_zone_default_icon)
           .into(imageView);

      ImageView qualityView = frameLayout.getQualityView();
      int quality = album.quality;
      // Quality 2, 3 and 4 get their own badges; any other value, including 0 or 1, falls back to
      // the default badge.
      switch (quality) {
         case 2:
            qualityView.setImageBitmap(this.qualityLevel2Bitmap);
            break;
         case 3:
            qualityView.setImageBitmap(this.qualityLevel3Bitmap);
            break;
         case 4:
            qualityView.setImageBitmap(this.qualityLevel4Bitmap);
            break;
         default:
            qualityView.setImageBitmap(this.qualityDefaultBitmap);
            break;
      }

      container.addView(view);
      return view;
   }

   /**
    * Wraps a pager position onto the page pool, lifting negative remainders: 23 with 12 views
    * gives 11, and -1 gives 11.
    */
   public int getRealPosition(int position) {
      int index = position % this.pageViews.size();
      if (index < 0) {
         return index + this.pageViews.size();
      }
      return index;
   }

   /**
    * Takes a view index, not a raw pager position; indexes at or past the album count wrap.
    */
   public int getDataPosition(int position) {
      int dataIndex = position;
      if (dataIndex >= this.albums.size()) {
         return dataIndex % this.albums.size();
      }
      return dataIndex;
   }

   // 左右滑动的时候会响应
   @Override // com.zaltatro.common.base.ViewPager.PageChangeListener
   public void onPageScrolled(int position, float positionOffset, int positionValue) {
      // position is the page on the left while positionOffset runs from 0 toward 1 as the next
      // page moves in.
      int newPosition = getRealPosition(position);

      if(this.pageViews.size() > 0 && newPosition < this.pageViews.size()){
         if(this.autoScaleEnabled){
            // Example with offset 0.4: delta is 0.06, so the current page shrinks to 1.0 - 0.06 =
            // 0.94 and the next grows to 0.85 + 0.06 = 0.91.
            float delta = this.scaleRange * positionOffset;

            //缩小左边
            View rightView = this.pageViews.get(newPosition);
            // A pivot of 0 on either axis is replaced by half the measured size, so scaling
            // happens around the page centre.
            if (rightView.getPivotX() == 0 || rightView.getPivotY() == 0) {
               pivotX = rightView.getMeasuredWidth() / 2;
               pivotY = rightView.getMeasuredHeight() / 2;
               rightView.setPivotY(pivotY);
               rightView.setPivotX(pivotX);
            }

            float leftValue = this.baseScale + this.scaleRange - delta;
            rightView.setScaleX(leftValue);//以控件中心为原点进行x轴缩放
            rightView.setScaleY(leftValue);//以控件中心为原点进行y轴缩放

            //放大新的中心
            int centerPos = (newPosition + 1) == pageViews.size() ? 0 : (newPosition + 1);
            View centerView = this.pageViews.get(centerPos);
            if (centerView.getPivotX() == 0 || centerView.getPivotY() == 0) {
               pivotX = centerView.getMeasuredWidth() / 2;
               pivotY = centerView.getMeasuredHeight() / 2;
               centerView.setPivotX(pivotX);
               centerView.setPivotY(pivotY);
            }
            float rightValue = this.baseScale + delta;
            centerView.setScaleX(rightValue);
            centerView.setScaleY(rightValue);

            DebugLog.e(BestAlbumGalleryAdapter.class.getSimpleName(), "onPageScrolled--->position: " + newPosition + " | positionOffset: " + positionOffset + "" + leftValue + "" + rightValue);
         }
      }
   }

   // 选中page的回调
   @Override // com.zaltatro.common.base.ViewPager.PageChangeListener
   public void onPageSelected(int position, boolean fromScroll) {
      // Without pages there are no albums either, and the modulo in getRealPosition would divide
      // by zero.
      if (this.pageViews.size() == 0) {
         return;
      }
      // The raw position is first wrapped onto the pool, then onto the albums; the listener
      // receives the album index, not the pager position.
      int dataPostion = getDataPosition(getRealPosition(position));
      this.currentAlbum = this.albums.get(dataPostion);
      if (this.pageListener != null) {
         this.pageListener.onBestAlbumSelected(dataPostion);
      }
   }

   // 选中某个page后动画结束的回调
   @Override // com.zaltatro.common.base.ViewPager.PageChangeListener
   public void onPageSelectedAfterAnimation(int position) {
      DebugLog.e(BestAlbumGalleryAdapter.class.getSimpleName(), "onPageSelectedAfterAnimation position:" + getRealPosition(position));
      int newPosition = getRealPosition(position);

      // Snaps the three visible pages to their resting sizes, so a drag that ended partway never
      // leaves them half scaled: neighbours go to 0.85 and the centre to 1.0.
      if(this.pageViews.size() > 0 && newPosition < this.pageViews.size()) {
         //将两边的View都缩放到baseScale,恢复初始的状态，中间的按照scaleRange进行缩放
         float leftValue = baseScale;
         //缩小左边
         int leftPos = (newPosition - 1) < 0 ? (pageViews.size() - 1) : (newPosition - 1);
         View leftView = this.pageViews.get(leftPos);
         if (leftView.getPivotX() == 0 || leftView.getPivotY() == 0) {
            pivotX = leftView.getMeasuredWidth() / 2;
            pivotY = leftView.getMeasuredHeight() / 2;
            leftView.setPivotY(pivotY);
            leftView.setPivotX(pivotX);
         }
         leftView.setScaleX(leftValue);//以控件中心为原点进行x轴缩放
         leftView.setScaleY(leftValue);//以控件中心为原点进行y轴缩放

         //还原右边
         int rightPos = (newPosition + 1) == pageViews.size() ? 0 : (newPosition + 1);
         View rightView = this.pageViews.get(rightPos);
         if (rightView.getPivotX() == 0 || rightView.getPivotY() == 0) {
            pivotX = rightView.getMeasuredWidth() / 2;
            pivotY = rightView.getMeasuredHeight() / 2;
            rightView.setPivotX(pivotX);
            rightView.setPivotY(pivotY);
         }
         rightView.setScaleX(leftValue);
         rightView.setScaleY(leftValue);

         //还原中间
         View centerView = this.pageViews.get(newPosition);
         if (centerView.getPivotX() == 0 || centerView.getPivotY() == 0) {
            pivotX = centerView.getMeasuredWidth() / 2;
            pivotY = centerView.getMeasuredHeight() / 2;
            centerView.setPivotY(pivotY);
            centerView.setPivotX(pivotX);
         }
         float finalValue = baseScale + this.scaleRange;
         centerView.setScaleX(finalValue);
         centerView.setScaleY(finalValue);
      }
   }

   // scrollState改变的监听事件
   @Override // com.zaltatro.common.base.ViewPager.PageChangeListener
   public void onPageScrollStateChanged(int state) {
      // State 2 (settling) leaves the flag as it is, so scaling set during a drag carries on while
      // the pager settles.
      switch (state) {
         case 0:
            // 0: 停止，1: 正在滑动，2: 惯性滑动
            this.autoScaleEnabled = false;
            break;
         case 1:
            this.autoScaleEnabled = true;
            break;
      }
   }

   @Override // android.view.View.OnClickListener
   public void onClick(View view) {
      if (this.albumClickListener != null) {
         // The tag is set in instantiateItem, so a page reports its album only after it has been
         // bound.
         HiFiRepoRecommBestAlbum album = (HiFiRepoRecommBestAlbum) view.getTag(R.id.recommend_bestalbum_data_id);
         this.albumClickListener.openBestAlbumDetail(album);
      }
   }

   public interface AlbumClickListener {
      void openBestAlbumDetail(HiFiRepoRecommBestAlbum album);
   }

   public interface PageSelectedListener {
      void onBestAlbumSelected(int position);
   }
}
