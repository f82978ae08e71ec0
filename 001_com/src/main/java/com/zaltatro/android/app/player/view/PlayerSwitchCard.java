package com.zaltatro.android.app.player.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.zaltatro.android.app.player.runmode.PlayerRunReadyView;

/**
 * The player page's two cards: item 1 is the content (the cover and lyric pager), item 0 the
 * right menu card, which slides in over the content from the right, by a leftward drag or by
 * switchTo. Between them a blur layer shows the blurred player background. In run mode the
 * run-ready view covers the content.
 * <p>
 * The page-change listener hears the drag (onPageScrolled, with the menu's open fraction), the
 * scroll state (0 idle, 1 dragging, 2 settling) and, as onPageSelected with card 0, each time the
 * right menu card has opened or closed.
 */
public class PlayerSwitchCard extends FrameLayout {

    public static final int ITEM_MENU = 0;
    public static final int ITEM_CONTENT = 1;

    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;
    private static final int SCROLL_STATE_SETTLING = 2;
    private static final long SWITCH_DURATION = 300L;

    /** Hears the cards move; every hook does nothing unless overridden. */
    public static class SimpleOnPageChangeListener {
        public void onPageScrolled(PlayerSwitchCard view, int index, float offset, int pixels) {
        }

        public void onPageSelected(PlayerSwitchCard view, int index) {
        }

        public void onScrollStateChanged(PlayerSwitchCard view, int index, int state) {
        }
    }

    private final FrameLayout contentSlot;
    private final ImageView blurLayer;
    private final FrameLayout menuSlot;
    private PlayerRunReadyView runReadyView;

    private View content;
    private ViewPager.PageTransformer contentTransformer;
    private SimpleOnPageChangeListener listener;

    private int currentItem = ITEM_CONTENT;
    /** 0 with the menu closed, 1 with it fully open. */
    private float openFraction = 0f;
    private boolean slidingEnabled = true;
    private ValueAnimator switchAnimator;

    private final int touchSlop;
    private float downX;
    private float downY;
    private float downFraction;
    private boolean dragging;

    public PlayerSwitchCard(Context context) {
        this(context, null);
    }

    public PlayerSwitchCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        contentSlot = new FrameLayout(context);
        addView(contentSlot, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        blurLayer = new ImageView(context);
        blurLayer.setScaleType(ImageView.ScaleType.CENTER_CROP);
        blurLayer.setVisibility(GONE);
        addView(blurLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        menuSlot = new FrameLayout(context);
        menuSlot.setVisibility(INVISIBLE);
        addView(menuSlot, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContent(View view) {
        content = view;
        contentSlot.removeAllViews();
        if (view != null) {
            detach(view);
            contentSlot.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (runReadyView != null) {
            contentSlot.addView(runReadyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        applyFraction(openFraction);
    }

    public void setRightMenu(View view) {
        menuSlot.removeAllViews();
        if (view != null) {
            detach(view);
            menuSlot.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        applyFraction(openFraction);
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void setContentTransformer(ViewPager.PageTransformer transformer) {
        contentTransformer = transformer;
        applyFraction(openFraction);
    }

    public void setOnPageChangeListener(SimpleOnPageChangeListener listener) {
        this.listener = listener;
    }

    /** Shows item 0 (the right menu) or item 1 (the content) at once. */
    public void setCurrentItem(int item) {
        switchTo(item, false);
    }

    public void switchTo(int item, boolean animate) {
        cancelSwitch();
        float target = item == ITEM_MENU ? 1f : 0f;
        if (!animate || getWidth() == 0) {
            applyFraction(target);
            settle(item);
            return;
        }
        animateTo(target);
    }

    /** Back to the content with the menu closed, at once. */
    public void resetCard() {
        switchTo(ITEM_CONTENT, false);
    }

    private boolean downloadLyricFail;

    public boolean isRightMenuShowing() {
        return currentItem == ITEM_MENU;
    }

    /** Whether the cards stand away from the content (the right menu card is out). */
    public boolean isSwitched() {
        return currentItem != ITEM_CONTENT;
    }

    public boolean isCardShown() {
        return currentItem == ITEM_MENU;
    }

    public boolean isExpanded() {
        return currentItem == ITEM_MENU;
    }

    /** True while the cards are dragged or settle. */
    public boolean isSwitching() {
        return dragging || (switchAnimator != null && switchAnimator.isRunning());
    }

    /** Whether the song's lyric failed to download, as the page last said. */
    public void setDownloadLyricFail(boolean fail) {
        downloadLyricFail = fail;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
        if (!enabled && dragging) {
            dragging = false;
            animateTo(openFraction >= 0.5f ? 1f : 0f);
        }
    }

    public void setBlurLayoutAlpha(float alpha) {
        blurLayer.setAlpha(alpha);
        blurLayer.setVisibility(alpha > 0f && blurLayer.getDrawable() != null ? VISIBLE : GONE);
    }

    public void setBlurLayoutVisible(boolean visible) {
        blurLayer.setVisibility(visible && blurLayer.getDrawable() != null ? VISIBLE : GONE);
    }

    public void setPlayerBlurBg(Bitmap bitmap) {
        blurLayer.setImageBitmap(bitmap);
        if (bitmap == null) {
            blurLayer.setVisibility(GONE);
        }
    }

    /** The run-ready view over the content, made the first time it is asked for. */
    public PlayerRunReadyView getRunReadyContainer() {
        if (runReadyView == null) {
            runReadyView = new PlayerRunReadyView(getContext());
            runReadyView.setVisibility(GONE);
            contentSlot.addView(runReadyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return runReadyView;
    }

    /** Run mode: the run-ready view covers the content, and the menu closes. */
    public void enterRunMode() {
        resetCard();
        getRunReadyContainer().setVisibility(VISIBLE);
    }

    public void exitRunMode() {
        if (runReadyView != null) {
            runReadyView.setVisibility(GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slidingEnabled || menuSlot.getChildCount() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downFraction = openFraction;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // A horizontal drag towards the menu's other state takes the touch.
                boolean towards = currentItem == ITEM_CONTENT ? dx < 0 : dx > 0;
                if (towards && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    startDrag();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int width = Math.max(1, getWidth());
                float fraction = downFraction - (ev.getX() - downX) / width;
                applyFraction(Math.max(0f, Math.min(1f, fraction)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                animateTo(openFraction >= 0.5f ? 1f : 0f);
                return true;
            default:
                return true;
        }
    }

    private void startDrag() {
        cancelSwitch();
        dragging = true;
        getParent().requestDisallowInterceptTouchEvent(true);
        notifyState(SCROLL_STATE_DRAGGING);
    }

    private void animateTo(final float target) {
        cancelSwitch();
        notifyState(SCROLL_STATE_SETTLING);
        switchAnimator = ValueAnimator.ofFloat(openFraction, target);
        switchAnimator.setDuration((long) (SWITCH_DURATION * Math.abs(target - openFraction)) + 1L);
        switchAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyFraction((Float) animation.getAnimatedValue());
            }
        });
        switchAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    settle(target >= 1f ? ITEM_MENU : ITEM_CONTENT);
                }
            }
        });
        switchAnimator.start();
    }

    private void cancelSwitch() {
        if (switchAnimator != null) {
            switchAnimator.cancel();
            switchAnimator = null;
        }
    }

    /** Places the menu card and the content for a menu open by fraction (0 closed, 1 open). */
    private void applyFraction(float fraction) {
        openFraction = fraction;
        int width = getWidth();
        menuSlot.setTranslationX(width * (1f - fraction));
        menuSlot.setVisibility(fraction > 0f ? VISIBLE : INVISIBLE);
        if (content != null && contentTransformer != null) {
            contentTransformer.transformPage(content, -fraction);
        }
        if (listener != null) {
            listener.onPageScrolled(this, ITEM_MENU, fraction, (int) (width * fraction));
        }
    }

    private void settle(int item) {
        boolean changed = item != currentItem;
        currentItem = item;
        notifyState(SCROLL_STATE_IDLE);
        if (changed && listener != null) {
            listener.onPageSelected(this, ITEM_MENU);
        }
    }

    private void notifyState(int state) {
        if (listener != null) {
            listener.onScrollStateChanged(this, currentItem, state);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyFraction(openFraction);
    }
}
