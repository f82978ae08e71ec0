/*
 * Pager adapter base for this page, whose items may be Fragments or FrameLayouts. The host sets
 * visibilityMode, and showItem reveals a FrameLayout's content view only when that mode is 1.
 * showCurrentView and hideCurrentView toggle the primary item's content directly, and finishUpdate
 * commits pending fragment work right away.
 */
package com.zaltatro.android.app.fanxing;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zaltatro.common.base.MainFragmentPagerAdapter;

public abstract class KanMainPagerAdapter extends MainFragmentPagerAdapter {

    private int visibilityMode;

    public KanMainPagerAdapter(KanMainBaseFragment mainFragment, FragmentManager fm, Context context) {
        // Tab ids come from the host fragment at construction.
        super(fm, context, mainFragment.getTabIds());
    }

    @Override
    protected void showItem(Object object) {
        if (object == null) {
            return;
        }

        // A Fragment item gets both menu visibility and the user-visible hint; a FrameLayout item
        // is only ever shown here, never hidden.
        if (object instanceof Fragment) {
            Fragment fragment = (Fragment) object;
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
        } else if (object instanceof FrameLayout) {
            View bottomView = getContentView((FrameLayout) object);
            if (bottomView != null) {
                if (visibilityMode == 1) {
                    bottomView.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    @Override
    public void finishUpdate(ViewGroup container) {
        // Commits even after state is saved, then runs pending transactions at once. Nothing
        // happens without a pending transaction.
        if (curTransaction != null) {
            curTransaction.commitAllowingStateLoss();
            curTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    public void showCurrentView() {
        // Only FrameLayout primary items have a content view to toggle; Fragment items are
        // ignored.
        if (currentPrimaryItem != null && currentPrimaryItem instanceof FrameLayout) {
            View bottomView = getContentView((FrameLayout) currentPrimaryItem);
            if (bottomView != null && bottomView.getVisibility() != View.VISIBLE) {
                bottomView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setVisibilityMode(int mode) {
        this.visibilityMode = mode;
    }

    public void hideCurrentView() {
        if (currentPrimaryItem != null && currentPrimaryItem instanceof FrameLayout) {
            View bottomView = getContentView((FrameLayout) currentPrimaryItem);
            if (bottomView != null) {
                bottomView.setVisibility(View.GONE);
            }
        }
    }
}
