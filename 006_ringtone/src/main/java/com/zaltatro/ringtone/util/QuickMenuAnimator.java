package com.zaltatro.ringtone.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

/**
 * Slides the quick menu of a ringtone row open or closed. The menu is the view with menuViewId
 * inside the row; only rows on screen are animated. While a row animates, isAnimating tells the
 * adapter to leave the menu's visibility alone when it binds the row again.
 */
public final class QuickMenuAnimator {
    private static final long DURATION = 200L;
    private static final Set<Integer> ANIMATING = new HashSet<Integer>();

    private QuickMenuAnimator() {
    }

    public static boolean isAnimating(int position) {
        return ANIMATING.contains(position);
    }

    /**
     * Opens the menu of row openPos and closes the one of row closePos; -1 skips either. Both may
     * be the same row only when it is to close.
     */
    public static void animate(int openPos, int closePos, ListView listView, int menuViewId) {
        if (listView == null) {
            return;
        }
        if (closePos >= 0) {
            View menu = findMenu(listView, closePos, menuViewId);
            if (menu != null && menu.getVisibility() == View.VISIBLE) {
                run(closePos, menu, false);
            }
        }
        if (openPos >= 0 && openPos != closePos) {
            View menu = findMenu(listView, openPos, menuViewId);
            if (menu != null && menu.getVisibility() != View.VISIBLE) {
                run(openPos, menu, true);
            }
        }
    }

    private static View findMenu(ListView listView, int position, int menuViewId) {
        int index = position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition();
        if (index < 0 || index >= listView.getChildCount()) {
            return null;
        }
        return listView.getChildAt(index).findViewById(menuViewId);
    }

    private static void run(final int position, final View menu, final boolean open) {
        final ViewGroup.LayoutParams params = menu.getLayoutParams();
        final int originalHeight = params.height;
        menu.setVisibility(View.VISIBLE);
        menu.measure(View.MeasureSpec.makeMeasureSpec(((View) menu.getParent()).getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int full = menu.getMeasuredHeight();
        ValueAnimator animator = open ? ValueAnimator.ofInt(0, full) : ValueAnimator.ofInt(full, 0);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.height = (Integer) animation.getAnimatedValue();
                menu.setLayoutParams(params);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                params.height = originalHeight;
                menu.setLayoutParams(params);
                menu.setVisibility(open ? View.VISIBLE : View.GONE);
                ANIMATING.remove(position);
            }
        });
        ANIMATING.add(position);
        animator.start();
    }
}
