/*
 * Drives an endlessly scrolling channel gallery over a fixed set of reusable page views. The pager
 * is told there are Integer.MAX_VALUE pages: getRealPosition folds any pager position onto an
 * index in pageViews, and getChannelIndex folds that onto the channel list. Because of this
 * folding, instantiateItem reuses and refills the same FrameLayout whenever positions repeat. As
 * the pager's page-change listener, the adapter tracks dragging, centres the pivots of the current
 * and neighbouring pages, and reports the selected channel index to the listener.
 */
package com.zaltatro.hw.app.fragment.repo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.hw.app.fragment.repo.TestFrameLayout;
import com.zaltatro.hw.app.ui.view.BorderRounImageView;
import com.zaltatro.viper.R;

import java.util.List;

public class ChannelGalleryAdapter extends PagerAdapter implements View.OnClickListener, ViewPager.PageChangeListener {
    private List<Channel> channels;
    private Context context;
    /**
     * Hold the pivot computed most recently, for whichever page was adjusted last.
     */
    private int pivotX;
    private int pivotY;
    private int currentPosition;
    private float scrollOffset;
    private float settleOffset;
    private Channel currentChannel;
    private List<FrameLayout> pageViews;
    public static int pageGapX = 20;
    public static int pageGapY = 20;
    private BestAlbumGalleryAdapter.PageSelectedListener pageChangeListener;
    /**
     * Set by onPageScrollStateChanged; onPageScrolled adjusts pivots only while this is true.
     */
    private boolean isDragging;

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        // The page view stays where it is; instantiateItem detaches it from any parent before
        // adding it again.
        DebugLog.e("ChannelGalleryAdapter", "ChannelGalleryAdapter destroyItem position: " + position);
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (pageViews.size() == 0) return null;
        int realposition = getRealPosition(position);
        // The cast requires every entry in pageViews to be a TestFrameLayout.
        TestFrameLayout frameLayout = (TestFrameLayout) pageViews.get(realposition);
        BorderRounImageView imageView = frameLayout.getImageView();
        ViewParent parent = frameLayout.getParent();
        // Positions that differ by a multiple of pageViews.size() share one view object, so it may
        // still be attached for an earlier position, and addView would throw.
        if (parent != null)
            ((ViewGroup) parent).removeView(frameLayout);
        int channelIndex = getChannelIndex(realposition);
        Channel channel = channels.get(channelIndex);
        // The view carries its channel and its unfolded pager position, so later handlers can read
        // both from the view alone.
        frameLayout.setTag(R.id.recommend_bestalbum_data_id, channel);
        frameLayout.setTag(R.id.recommend_bestalbum_postion, position);
        String url = channel.getImageUrl();
        url = DisplayUtils.getSizedImageUrl(context, url, 2, false);
        Glide.with(context)
                .load(url)
                .error(R.drawable.viper_playlist_zone_default_icon)
                .into(imageView);

        container.addView(frameLayout);
        return frameLayout;
    }

    public int getRealPosition(int position) {
        // Java's % keeps the sign of the dividend, so negative results are shifted back into
        // range: with 5 views, 12 → 2 and -1 → 4. A pageViews size of zero makes the modulo throw
        // ArithmeticException.
        position = position % pageViews.size();
        return position < 0 ? position + pageViews.size() : position;
    }

    public int getChannelIndex(int realIndex) {
        // When there are more page views than channels the index wraps: with 3 channels, view 4
        // shows channel 1. Otherwise view and channel indexes match.
        if (realIndex >= channels.size()) {
            return realIndex % channels.size();
        } else {
            return realIndex;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int rPosition = getRealPosition(position);
        // Only while dragging, the left page and the next page (wrapping from the last view to
        // view 0) get their pivots set to their measured centre, and only if either pivot
        // coordinate is still 0.
        if (pageViews.size() > 0 && rPosition < pageViews.size()) {
            if (isDragging) {
                float offset = scrollOffset;
                View leftView = pageViews.get(rPosition);
                if (leftView.getPivotX() == 0 || leftView.getPivotY() == 0) {
                    pivotX = leftView.getMeasuredWidth() / 2;
                    pivotY = leftView.getMeasuredHeight() / 2;
                    leftView.setPivotY(pivotY);
                    leftView.setPivotX(pivotX);
                }
                int rightPosition = rPosition + 1;
                if (rightPosition == pageViews.size()) {
                    rightPosition = 0;
                }
                View rightView = pageViews.get(rightPosition);
                if (rightView.getPivotX() == 0 || rightView.getPivotY() == 0) {
                    pivotX = rightView.getMeasuredWidth() / 2;
                    pivotY = rightView.getMeasuredHeight() / 2;
                    rightView.setPivotX(pivotX);
                    rightView.setPivotY(pivotY);
                }
            }
        }
    }


    @Override
    public void onPageSelected(int position, boolean fromUser) {
        if (pageViews.size() == 0) return;
        int realIndex = getRealPosition(position);
        int index = getChannelIndex(realIndex);
        // The listener receives the channel index, not the raw pager position. With 3 channels and
        // 5 views, position 12 gives view 2 and channel 2, while position 14 gives view 4 and
        // channel 1.
        position = index;
        currentChannel = channels.get(index);
        if (null != pageChangeListener) pageChangeListener.onBestAlbumSelected(position);
    }


    @Override
    public void onPageSelectedAfterAnimation(int position) {
        DebugLog.e("ChannelGalleryAdapter", "onPageSelectedAfterAnimation position:" + getRealPosition(position));
        position = getRealPosition(position);
        // Once the page settles, the previous, current and next views (wrapping at both ends) get
        // centred pivots, again only where a pivot coordinate is still 0.
        if (pageViews.size() > 0 && position < pageViews.size()) {
            float offset = settleOffset;
            int leftPosition = position - 1;
            if (leftPosition < 0) {
                leftPosition = pageViews.size() - 1;
            }
            View leftView = pageViews.get(leftPosition);
            if (leftView.getPivotX() == 0 || leftView.getPivotY() == 0) {
                pivotX = leftView.getMeasuredWidth() / 2;
                pivotY = leftView.getMeasuredHeight() / 2;
                leftView.setPivotY(pivotY);
                leftView.setPivotX(pivotX);
            }
            int rightPosition = position + 1;
            if (rightPosition == pageViews.size()) {
                rightPosition = 0;
            }
            View rightView = pageViews.get(rightPosition);
            if (rightView.getPivotX() == 0 || rightView.getPivotY() == 0) {
                pivotX = rightView.getMeasuredWidth() / 2;
                pivotY = rightView.getMeasuredHeight() / 2;
                rightView.setPivotX(pivotX);
                rightView.setPivotY(pivotY);
            }
            View curView = pageViews.get(position);
            if (curView.getPivotX() == 0 || curView.getPivotY() == 0) {
                pivotX = curView.getMeasuredWidth() / 2;
                pivotY = curView.getMeasuredHeight() / 2;
                curView.setPivotY(pivotY);
                curView.setPivotX(pivotX);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Any other state leaves isDragging unchanged.
        switch (state) {
            // idle
            case 0: {
                isDragging = false;
                //have settled
            }
            break;
            // dragging
            case 1: {
                isDragging = true;
            }
            break;
            default:
                break;
        }
    }



    @Override
    public int getCount() {
        // An effectively endless count lets the user keep swiping, and getRealPosition folds every
        // position back.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Reports every page as changed, so the pager recreates its pages on notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public void onClick(View view) {

    }


    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Records the raw pager position of the page currently in front.
        currentPosition = position;
    }

}
