package com.zaltatro.common.base;

import android.content.Context;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Pager adapter of a main page's tabs. Each page is a FrameLayout whose id is its tab's id; the
 * page's fragment goes into it under getFragmentTag(tab id), so the host finds it by that tag.
 * Adds, attaches and detaches of one pager update are batched into one transaction, committed in
 * finishUpdate.
 */
public abstract class MainFragmentPagerAdapter extends PagerAdapter {

    protected final FragmentManager fragmentManager;
    protected final Context context;
    protected final int[] tabIds;
    protected FragmentTransaction curTransaction;
    protected Object currentPrimaryItem;
    private final SparseArray<FrameLayout> pages = new SparseArray<>();

    public MainFragmentPagerAdapter(FragmentManager fm, Context context, int[] tabIds) {
        this.fragmentManager = fm;
        this.context = context;
        this.tabIds = tabIds;
    }

    /** The fragment of the page at position; null leaves the page empty. */
    public abstract Fragment createItemFragment(int position);

    public abstract String getFragmentTag(int tabId);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FrameLayout page = pages.get(position);
        if (page == null) {
            page = new FrameLayout(context);
            page.setId(tabIds[position]);
            pages.put(position, page);
        }
        if (page.getParent() == null) {
            container.addView(page);
        }
        String tag = getFragmentTag(tabIds[position]);
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            if (fragment.isDetached()) {
                transaction().attach(fragment);
            }
        } else {
            fragment = createItemFragment(position);
            if (fragment != null) {
                transaction().add(page.getId(), fragment, tag);
            }
        }
        if (fragment != null && page != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = fragmentManager.findFragmentByTag(getFragmentTag(tabIds[position]));
        if (fragment != null) {
            transaction().detach(fragment);
        }
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (object == currentPrimaryItem) {
            return;
        }
        Fragment previous = fragmentOf(currentPrimaryItem);
        if (previous != null) {
            previous.setMenuVisibility(false);
            previous.setUserVisibleHint(false);
        }
        Fragment fragment = fragmentOf(object);
        if (fragment != null) {
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
        }
        currentPrimaryItem = object;
        showItem(object);
    }

    /** Shows the page that became current or settled: its content view becomes visible. */
    protected void showItem(Object object) {
        if (object instanceof FrameLayout) {
            View content = getContentView((FrameLayout) object);
            if (content != null) {
                content.setVisibility(View.VISIBLE);
            }
        }
    }

    /** The pager settled on position once the user's drag ended. */
    public void onPageSettled(int position) {
        showItem(getPageView(position));
    }

    /** The page at position, or null when it is out of range or not created yet. */
    public View getPageView(int position) {
        return position < 0 || position >= getCount() ? null : pages.get(position);
    }

    /** The view of the fragment that a page holds; null while it has none. */
    protected View getContentView(FrameLayout page) {
        return page.getChildCount() > 0 ? page.getChildAt(0) : null;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            curTransaction.commitAllowingStateLoss();
            curTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    private FragmentTransaction transaction() {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        return curTransaction;
    }

    private Fragment fragmentOf(Object page) {
        if (page instanceof Fragment) {
            return (Fragment) page;
        }
        if (!(page instanceof FrameLayout)) {
            return null;
        }
        int index = pages.indexOfValue((FrameLayout) page);
        return index < 0 ? null : fragmentManager.findFragmentByTag(getFragmentTag(tabIds[pages.keyAt(index)]));
    }
}
