/*
 * Drives rotating image banners in the slots of a scrolling list, posting its refresh work on the
 * main looper. Callers pass a list of BannerSlot objects to setItems, which holds it as pending.
 * About 500 ms later, one posted task drops shown slots missing from that list, merges the list
 * into shownSlots, then starts the slots that can play and drops the rest. Each BannerSlot owns a
 * ViewSwitcher added to its host: it pulses the current image for 3 s, fades to the next image and
 * preloads the one after, looping over its items. Scroll, pause, show and destroy stop and detach
 * slots, and isSupported, read from a config switch, gates setItems, onShow and onScroll.
 */
package com.zaltatro.android.app.fanxing.fxshortvideo.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zaltatro.android.app.fanxing.fxshortvideo.entity.ShortVideoOperateEntity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.fanxing.FxSwitchConfigManager;
import com.zaltatro.fanxing.banner.BannerHost;
import com.zaltatro.fanxing.holder.BannerSource;
import com.zaltatro.fanxing.util.ImageUrlUtil;
import com.zaltatro.fanxing.util.ImageUrlUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OperateBannerController implements OperateBanner {

    /**
     * Set by the caller. While false, setItems ignores input, scheduleRefresh posts nothing, and a
     * task already posted returns without work.
     */
    private boolean enabled = false;

    private int currentIndex = 0;
    /**
     * Set by cancelRefresh; a posted task that finds it set does nothing. scheduleRefresh clears
     * it when it posts again.
     */
    private boolean paused;
    /**
     * Keeps at most one refresh posted: further scheduleRefresh calls inside the 500 ms window
     * only replace pendingSlots, so the last list given wins.
     */
    private boolean refreshScheduled;
    private Handler handler;
    private Runnable refreshTask;
    /**
     * The list last passed to setItems, held by reference; mergeSlots empties it, which also
     * empties the caller's list.
     */
    private List<BannerSlot> pendingSlots;
    /**
     * Slots currently managed. They are looked up with equals, which compares slotId and host, not
     * object identity.
     */
    private List<BannerSlot> shownSlots = new ArrayList<>();

    public boolean isSupported() {
        return FxSwitchConfigManager.isShortVideoOperationAnimEnabled();
    }

    @Override
    public void onShow() {
        if (!isSupported()) {
            return;
        }
        // Cancels any pending refresh and resets every shown slot, so nothing plays until a new
        // setItems list arrives and its refresh runs.
        cancelRefresh();
        clearShown();
    }

    @Override
    public void onScroll(AbsListView view) {
        // With the feature off, a scroll only tears down what is shown.
        if (!isSupported()) {
            onPause();
            return;
        }
        //正在播放且需要停止的，停止后移除

        Iterator<BannerSlot> it = shownSlots.iterator();

        // Only slots that are playing and whose host now reports invisible are reset and dropped;
        // idle slots stay listed for the next refresh.
        while (it.hasNext()) {
            BannerSlot cur = it.next();
            if (cur == null) {
                it.remove();
                continue;
            }
            if (cur.tryStop()) {
                it.remove();
            }

        }
    }

    /**
     * Resets every slot, which detaches its switcher from its host, and empties shownSlots; null
     * entries are just removed.
     */
    public void clearShown() {
        Iterator<BannerSlot> it = shownSlots.iterator();

        while (it.hasNext()) {
            BannerSlot cur = it.next();
            if (cur == null) {
                it.remove();
                continue;
            }
            cur.reset();
            it.remove();

        }
    }

    /**
     * Starts each shown slot that can play and drops the rest. tryPlay fails when a slot has fewer
     * than two items, no host or an invisible host, and a slot already playing keeps running
     * because play returns early unless idle.
     */
    public void removeInvisible() {
        Iterator<BannerSlot> it = shownSlots.iterator();
        while (it.hasNext()) {
            BannerSlot cur = it.next();
            if (cur == null) {
                it.remove();
                continue;
            }
            if (!cur.tryPlay()) {
                it.remove();
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The handler and task are built on first use and then reused.
     */
    public void scheduleRefresh() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
            refreshTask = new Runnable() {
                @Override
                public void run() {
                    // Cleared first so a later setItems can post a new refresh even when this run
                    // returns early.
                    refreshScheduled = false;
                    if (paused || !enabled) {
                        return;
                    }
                    // An empty list means an earlier run has already merged it, since mergeSlots
                    // clears it, so nothing is redone.
                    if (pendingSlots == null || pendingSlots.isEmpty()) {
                        return;
                    }

                    //先去掉pendingSlots里面没有的，再合并，最后判断可见不可见
                    removeStale();
                    mergeSlots();
                    removeInvisible();

                }
            };
        }
        // Example: setItems at 0 ms and again at 200 ms posts only once, and the task runs at
        // about 500 ms with the second list.
        if (refreshScheduled == false && enabled) {
            refreshScheduled = true;
            paused = false;
            // Removing first guards against a second queued copy of the same task.
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, 500);
        }
    }

    /**
     * 移除之前显示的，但是pendingSlots中没有的slot
     */
    public void removeStale() {
        if (pendingSlots == null) {
            return;
        }
        Iterator<BannerSlot> it = shownSlots.iterator();

        while (it.hasNext()) {
            BannerSlot cur = it.next();
            if (cur == null) {
                it.remove();
                continue;
            }
            // indexOf uses BannerSlot.equals, so a new object with the same slotId and host counts
            // as still present and is kept.
            int index = pendingSlots.indexOf(cur);
            if (index <= -1) {
                cur.reset();
                it.remove();
            }

        }
    }

    /**
     * 在需要之前的基础上，刷新内容
     */
    public void mergeSlots() {
        if (pendingSlots == null) {
            return;
        }
        Iterator<BannerSlot> it = pendingSlots.iterator();

        while (it.hasNext()) {
            BannerSlot cur = it.next();
            if (cur == null) {
                it.remove();
                continue;
            }
            // A match keeps the existing, possibly playing switcher and only swaps its item list;
            // play is not rerun, so the new items apply from the next index lookup.
            int index = shownSlots.indexOf(cur);
            if (index > -1) {
                //刷新内容
                shownSlots.get(index).setVideoItems(cur.videoItems);
            } else {
                //新增
                shownSlots.add(cur);
            }
        }

        // Empties the shared pending list so a repeated task run finds nothing to merge.
        pendingSlots.clear();
    }

    public void cancelRefresh() {
        if (handler == null) {
            return;
        }
        if (paused) {
            //已经在pause的状态就不再处理，防止已经处于没有预约的状态，再取消
            return;
        }
        // Marks the controller paused so the task, if it still runs, skips its work.
        paused = true;
        refreshScheduled = false;
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public void onHide() {
        // Hiding only cancels a pending refresh; shown slots keep their switchers until pause,
        // show or a scroll stops them.
        if (enabled) {
            cancelRefresh();
        }
    }

    @Override
    public void onPause() {
        cancelRefresh();
        clearShown();
    }

    @Override
    public void onDestroy() {
        // Disabling first turns later setItems and scheduleRefresh calls into no-ops.
        enabled = false;
        cancelRefresh();
        clearShown();
        if (handler != null) {
            // Passing null drops everything queued on this handler, not only refreshTask.
            handler.removeCallbacksAndMessages(null);
        }

        refreshTask = null;
        if (pendingSlots != null) {
            pendingSlots.clear();
        }
    }

    @Override
    public void setItems(List<BannerSlot> items) {
        if (!isSupported()) {
            onPause();
            return;
        }
        if (!enabled) {
            return;
        }
        if (items == null || items.isEmpty()) {
            onPause(); // clear banners
            return;
        }

        // Stored by reference; the posted task will later clear this list.
        pendingSlots = items;
        scheduleRefresh();

    }

    /**
     * One banner position, which rotates the gif images of its video items inside a ViewSwitcher
     * placed in its host. Equality uses slotId and host, so a fresh instance built for the same
     * position matches the earlier one.
     */
    public static class BannerSlot {
        private int slotId;
        private Context context;
        private ViewSwitcher switcher;
        private List<ShortVideoOperateEntity.VideoItem> videoItems;
        private BannerHost host;
        private ScaleAnimation pulseAnimation;
        /**
         * Number of switches done; the item shown is cycleCount modulo the item count.
         */
        private int cycleCount = 0;
        /**
         * True while not playing; play only starts from this state and reset returns to it.
         */
        private boolean idle = true;

        public BannerSlot(int slotId, BannerSource host, List<ShortVideoOperateEntity.VideoItem> videoItems) {
            this.slotId = slotId;
            this.videoItems = videoItems;
            this.host = host;
            // The context comes from the host's root view and is later used to inflate the
            // switcher.
            context = host.root.getContext();
            cycleCount = 0;
        }

        public boolean tryPlay() {
            // Playing needs at least two items, since a single item gives nothing to rotate.
            if (videoItems != null && videoItems.size() > 1 && host != null) {
                if (host.isInvisible()) {
                    reset();
                    return false;
                }
                play();
                return true;
            }
            reset();
            return false;
        }

        public void play() {
            if (!idle) {
                return;
            }
            if (host == null) {
                return;
            }
            // Resets first to detach any switcher left in the host by an earlier run.
            reset();
            idle = false;
            ensureSwitcher();
            cycleCount = 0;
            // Example with three items: the current view gets item 0 and the hidden next view gets
            // item 1 % 3 = 1.
            final int count = videoItems.size();
            int pos = cycleCount % count;
            loadImage(videoItems.get(pos).gif);
            switcher.getNextView().setVisibility(View.INVISIBLE);
            loadImageAt(cycleCount + 1);
            // The switcher is added to the host only after both images have been requested.
            host.addSwitcher(switcher);
            startPulse();
        }

        /**
         * Loads into the switcher's hidden next view the gif of item index % size. An empty gif or
         * any exception while reading the item leaves temp empty, and the request still goes out
         * with the error drawable as fallback.
         */
        private void loadImageAt(int index) {
            if (switcher.getNextView() != null) {
                String temp = "";
                try {
                    if (videoItems != null && videoItems.size() > 0) {
                        final int count = videoItems.size();
                        int pos = index % count;
                        ShortVideoOperateEntity.VideoItem item = videoItems.get(pos);
                        if (!TextUtils.isEmpty(item.gif)) {
                            temp = item.gif;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Glide.with(KGCommonApplication.getContext())
                        .load(ImageUrlUtils.processVideoImage(ImageUrlUtil.toImageUrl(temp), "373x497")
                        ).priority(Priority.HIGH).error(R.drawable.fx_pub_label_img_mask_373x495).into((ImageView) switcher.getNextView());
            }

        }

        /**
         * Same lookup as loadImageAt but without high priority; advance uses it for the image
         * after the one now showing.
         */
        private void preloadImageAt(int index) {
            //预加载图片
            if (switcher.getNextView() != null) {
                String temp = "";
                try {
                    if (videoItems != null && videoItems.size() > 0) {
                        final int count = videoItems.size();
                        int pos = index % count;
                        ShortVideoOperateEntity.VideoItem item = videoItems.get(pos);
                        if (!TextUtils.isEmpty(item.gif)) {
                            temp = item.gif;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Glide.with(KGCommonApplication.getContext())
                        .load(ImageUrlUtils.processVideoImage(ImageUrlUtil.toImageUrl(temp), "373x497"))
                        .error(R.drawable.fx_pub_label_img_mask_373x495).into((ImageView) switcher.getNextView());
            }
        }

        /**
         * Works even when the switcher was never built, because each step checks for null.
         */
        public void reset() {
            idle = true;
            if (host != null && switcher != null) {
                host.removeSwitcher(switcher);
            }
            if (pulseAnimation != null) {
                pulseAnimation.cancel();
            }
            if (switcher != null) {
                switcher.reset();
            }
        }

        public boolean tryStop() {
            // Only a playing slot can be stopped here; an idle one returns false and stays listed.
            if (!idle && host != null) {
                if (host.isInvisible()) {
                    reset();
                    return true;
                }
            }
            return false;
        }

        /**
         * Does not restart play; a running switcher picks up the new list at its next index
         * lookup.
         */
        public void setVideoItems(List<ShortVideoOperateEntity.VideoItem> videoItems) {
            this.videoItems = videoItems;
        }

        private void loadImage(String url) {
            if (switcher == null) {
                return;
            }
            ImageView view = (ImageView) switcher.getCurrentView();
            if (view == null) {
                return;
            }
            if (host == null) {
                return;
            }
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // The current view takes the host's image size only when both width and height are
            // non-zero; otherwise its layout size stays as it is.
            if (host.getImageWidth() != 0 && host.getImageHeight() != 0) {
                params.width = host.getImageWidth();
                params.height = host.getImageHeight();
            }
            view.setLayoutParams(params);
            view.setVisibility(View.VISIBLE);
            // Both listener callbacks return true, so the listener sets the image itself instead
            // of Glide's target, and it calls onImageLoaded on the host on success and on failure.
            Glide.with(switcher.getContext())
                    .load(ImageUrlUtils.processVideoImage(ImageUrlUtil.toImageUrl(url), "373x497")
                    ).asBitmap().priority(Priority.HIGH).listener(new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String s, Target<Bitmap> target, boolean b) {
                    view.setImageResource(R.drawable.fx_pub_label_img_mask_373x495);
                    if (host != null) {
                        host.onImageLoaded();
                    }
                    return true;
                }

                @Override
                public boolean onResourceReady(Bitmap bitmap, String s, Target<Bitmap> target, boolean b, boolean b1) {
                    if (bitmap != null) {
                        view.setImageBitmap(bitmap);
                    } else {
                        view.setImageResource(R.drawable.fx_pub_label_img_mask_373x495);
                    }
                    if (host != null) {
                        host.onImageLoaded();
                    }
                    return true;
                }
            }).into(view);
        }


        private void ensureSwitcher() {
            if (switcher != null) {
                return;
            }
            if (host == null || context == null) {
                return;
            }

            // Inflated without a parent; play hands it to the host with addSwitcher.
            switcher = (ViewSwitcher) LayoutInflater.from(context).inflate(R.layout.fx_short_video_operation_switcher_layout, null);

            // The incoming view fades in over 500 ms while the outgoing view fades out over 500
            // ms.
            AlphaAnimation in = new AlphaAnimation(0.0f, 1.0f);
            in.setDuration(500);
            in.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (switcher == null || switcher.getCurrentView() == null) {
                        return;
                    }
                    View currentView = switcher.getCurrentView();
                    // Resets the scale of the incoming view, which was left at 1.2 when it last
                    // faded out.
                    currentView.setScaleY(1f);
                    currentView.setScaleX(1f);

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    //动画结束后，继续下一轮
                    advance();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            AlphaAnimation out = new AlphaAnimation(1.0f, 0.0f);
            out.setDuration(500);
            switcher.setInAnimation(in);
            switcher.setOutAnimation(out);

        }


        private void startPulse() {
            if (switcher == null) {
                return;
            }
            // The view captured here is the one that the listener below enlarges and switches away
            // from.
            final View currentView = switcher.getCurrentView();
            if (currentView == null) {
                return;
            }
            currentView.clearAnimation();
            currentView.setScaleY(1f);
            currentView.setScaleX(1f);

            if (pulseAnimation == null) {
                // Scales from 1 to 1.2 about the view's centre over 3 s; the same object is reused
                // across cycles.
                pulseAnimation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                pulseAnimation.setDuration(3000);
            }
            // The listener is replaced on every call so that it refers to this cycle's current
            // view.
            pulseAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Example with two children: displayed child 0 gives next = (0 + 1) % 2 = 1.
                    int next = (switcher.getDisplayedChild() + 1) % switcher.getChildCount();
                    // Holds the enlarged size on the outgoing view so it fades out without
                    // shrinking, since the animation alone does not keep its end state.
                    currentView.setScaleY(1.2f);
                    currentView.setScaleX(1.2f);
                    // Switching starts the fade-in animation, whose end calls advance and so
                    // begins the next pulse.
                    switcher.setDisplayedChild(next);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            currentView.startAnimation(pulseAnimation);

        }

        /**
         * One loop step: pulse the new current view, count the switch, then preload item
         * cycleCount + 1 into the now hidden view. With three items, the first switch makes
         * cycleCount 1 and preloads item 2.
         */
        private void advance() {
            if (switcher == null) {
                return;
            }
            startPulse();
            cycleCount++;
            preloadImageAt(cycleCount + 1);
        }


        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            BannerSlot item = (BannerSlot) o;
            if (slotId != item.slotId)
                return false;

            return host.equals(item.host);
        }

        @Override
        public int hashCode() {
            // Example: slotId 2 gives 62 plus the host's hash code; this matches equals, which
            // also compares slotId and host.
            return slotId * 31 + host.hashCode();
        }
    }


}
