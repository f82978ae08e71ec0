package com.zaltatro.android.common.widget.infiniteloopvp;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Shows the pages of another adapter over and over: page i of this adapter is page i % realCount of
 * the wrapped one, for loopTimes rounds, so a pager can keep turning forwards.
 */
public class InfiniteLoopViewPagerAdapter extends PagerAdapter {
    private static final int DEFAULT_LOOP_TIMES = 1000;

    private final PagerAdapter adapter;
    private int loopTimes = DEFAULT_LOOP_TIMES;
    private View currentView;

    public InfiniteLoopViewPagerAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    /** How many rounds of the wrapped pages there are. */
    public void setLoopTimes(int loopTimes) {
        if (loopTimes > 0) {
            this.loopTimes = loopTimes;
            notifyDataSetChanged();
        }
    }

    public int getRealCount() {
        return adapter.getCount();
    }

    /** The pages over all rounds: what the pager sees. */
    public int getVirtualCount() {
        return getCount();
    }

    @Override
    public int getCount() {
        int real = getRealCount();
        // a single page doesn't loop
        return real <= 1 ? real : real * loopTimes;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return adapter.instantiateItem(container, position % getRealCount());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        adapter.destroyItem(container, position % getRealCount(), object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        adapter.setPrimaryItem(container, position % getRealCount(), object);
        currentView = object instanceof View ? (View) object : null;
    }

    /** The page the pager shows now, when the wrapped adapter's pages are views. */
    public View getCurrentView() {
        return currentView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        adapter.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        adapter.finishUpdate(container);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        return adapter.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        adapter.restoreState(state, loader);
    }
}
