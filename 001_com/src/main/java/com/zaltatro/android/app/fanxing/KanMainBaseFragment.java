/*
 * Hosts a swipeable pager of child fragment pages with a matching tab strip, three tabs unless a
 * subclass overrides getTabCount. onViewCreated registers this fragment as listener on the tab
 * view and pager, creates the adapter and sets the offscreen limit to the tab count. bindAdapter
 * must be called afterwards to attach the adapter. Tab taps move the pager, and pager movement
 * updates the tab indicator. Page selection feeds a lazy-load path that waits until the fragment
 * is first visible to the user. Subclasses supply the page fragments through createFragment.
 */
package com.zaltatro.android.app.fanxing;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.viper.R;

import java.util.Collections;
import java.util.List;

public class KanMainBaseFragment extends DelegateFragment implements ViewPager.PageChangeListener, SwipeTabView.TabSelectedListener, SwipeViewPage.EdgeListener {
    private static final List<AbsFrameworkFragment> emptyFragments = Collections.emptyList();
    protected SwipeTabView tabView;
    /**
     * 当前Fragment的位置
     */
    private int currentPosition;
    /**
     * Set the first time setUserVisibleHint reports visible and never cleared; it gates loading on
     * page selection.
     */
    private boolean userVisibleReached;
    /**
     * Records that a page was selected before the fragment became visible, so setUserVisibleHint
     * can replay it.
     */
    private boolean hasPendingSelect;
    protected ViewPageAdapter pagerAdapter;

    private SwipeViewPage swipePager;

    public int getTabCount(){
        return 3;
    }

    /**
     * Maps each index up to 5 to its tab resource id; indexes above 5 stay 0.
     */
    private int[] buildTabIds(){
        int[] tabIds = new int[getTabCount()];
        for(int i=0; i<tabIds.length; i++){
            if(i == 0){
                tabIds[i] = R.id.kan_main_tab_0;
            }else if(i==1){
                tabIds[i] = R.id.kan_main_tab_1;
            }else if(i==2){
                tabIds[i] = R.id.kan_main_tab_2;
            }else if(i==3){
                tabIds[i] = R.id.kan_main_tab_3;
            }else if(i==4){
                tabIds[i] = R.id.kan_main_tab_4;
            }else if(i==5){
                tabIds[i] = R.id.kan_main_tab_5;
            }
        }

        return tabIds;
    }

    protected int tabIds[] = new int[]{
            R.id.kan_main_tab_0,
            R.id.kan_main_tab_1,
            R.id.kan_main_tab_2
    };

    public int[] getTabIds() {
        return tabIds;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabView = (SwipeTabView) findViewById(R.id.tab_view);
        tabView.setOnTabSelectedListener(this);
        // Replaces the default three ids so that getTabCount decides the tab count;
        // setOffscreenLimit below uses the new length.
        tabIds = buildTabIds();

        pagerAdapter = new ViewPageAdapter(getChildFragmentManager(), getContext());
        swipePager = (SwipeViewPage) findViewById(R.id.swipe_viewpage);
        swipePager.setAnimationCacheEnabled(true);
        swipePager.setOnPageChangeListener(this);
        swipePager.setEdgeListener(this);
        // Must follow the swipePager assignment, since setOffscreenLimit calls into it.
        setOffscreenLimit(tabIds.length);

    }

    /**
     * The adapter is created in onViewCreated but attached only here, so the pager has no adapter
     * until this is called.
     */
    protected void bindAdapter() {
        if (swipePager != null) {
            swipePager.setAdapter(pagerAdapter);
        }

    }

    /**
     * Looks up the child by a tag made from tabIds[pos], a resource id, not from pos itself; for
     * example, pos 0 gives "kanMainPager:" followed by the id of kan_main_tab_0.
     */
    protected Fragment getFragmentAt(int pos) {
        return pagerAdapter != null ?
                getChildFragmentManager().findFragmentByTag(
                        pagerAdapter.getFragmentTag(tabIds[pos])) : null;
    }

    /**
     * 当前选中的页面位置
     */
    public void setCurrentPage(int position, boolean smoothScroll) {
        // The position is kept even before the view exists, so a later selection or load uses it;
        // the widgets update only once swipePager is set.
        currentPosition = position;
        if (swipePager != null) {
            tabView.setCurrentItem(position);
            swipePager.setCurrentItem(currentPosition, smoothScroll);
        }
    }
    private boolean firstStartLoad = true;

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        tabView.scrollIndicator(i, v, i1);
    }

    @Override
    public void onPageSelected(int i, boolean smooth) {
        // Every selection marks a pending select. The page loads now only if the fragment has
        // already been visible and lazy loading is on.
        currentPosition = i;
        tabView.setCurrentItem(i);
        hasPendingSelect = true;
        if(userVisibleReached && lazyLoadEnabled){
            loadFragment(currentPosition);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs once, on the first visible hint, and replays the latest pending selection using
        // currentPosition.
        if(!userVisibleReached && isVisibleToUser){
            userVisibleReached = true;
            if(hasPendingSelect){
                onPageSelected(currentPosition,false);
            }
        }
    }

    private boolean lazyLoadEnabled = true;

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        if(lazyLoadEnabled){
            // firstStartLoad starts true and nothing in this class clears it, so the first start
            // loads the current page.
            if (firstStartLoad) {
                loadFragment(currentPosition);
            } else {
                List<AbsFrameworkFragment> list = emptyFragments;
                if (list != null) {
                    for (AbsFrameworkFragment o : list) {
                        startFragment((AbsFrameworkFragment) o);
                    }
                }
            }
        }
    }

    private void loadFragment(int pos) {
        List<AbsFrameworkFragment> list = emptyFragments;
        // The bounds check keeps an out-of-range position from reaching get.
        if (list != null && pos < emptyFragments.size()) {
            Object v = emptyFragments.get(pos);
            startFragment((AbsFrameworkFragment) v);
        }
    }


    private void startFragment(AbsFrameworkFragment v) {
        // Skips fragments whose first start already ran, so reselecting a page does not start it
        // twice.
        if (v != null && !v.isFragmentFirstStartInvoked()) {
            v.onFragmentFirstStart();
        }
    }

    protected boolean isDragging = false;

    @Override
    public void onPageSelectedAfterAnimation(int i) {
        // Forwards the settled page to the adapter only while isDragging is true; this class never
        // sets it.
        if (isDragging) {
            if (pagerAdapter != null) {
                pagerAdapter.onPageSettled(i);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        try {
            // During a drag the neighbouring pages on both sides show their progress_info view,
            // and when scrolling stops they hide it again. Any exception, such as a neighbour
            // without that view, is swallowed.
            if (i == 1) { //开始滑动
                View leftPage = pagerAdapter.getPageView(currentPosition - 1);
                if (leftPage != null) {
                    leftPage.findViewById(R.id.progress_info).setVisibility(View.VISIBLE);
                }

                View rightPage = pagerAdapter.getPageView(currentPosition + 1);
                if (rightPage != null) {
                    rightPage.findViewById(R.id.progress_info).setVisibility(View.VISIBLE);
                }
            } else if (i == 0) { //滑动结束
                View leftPage = pagerAdapter.getPageView(currentPosition - 1);
                if (leftPage != null) {
                    leftPage.findViewById(R.id.progress_info).setVisibility(View.GONE);
                }

                View rightPage = pagerAdapter.getPageView(currentPosition + 1);
                if (rightPage != null) {
                    rightPage.findViewById(R.id.progress_info).setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean canScrollPrevious() {
        // Queried through the edge listener; with three tabs, position 0 refuses previous and
        // position 2 refuses next.
        return currentPosition > 0;
    }

    @Override
    public boolean canScrollNext() {
        return currentPosition < pagerAdapter.getCount() - 1;
    }

    protected class ViewPageAdapter extends KanMainPagerAdapter {


        public ViewPageAdapter(FragmentManager fragmentManager, Context context) {
            super(KanMainBaseFragment.this,fragmentManager,context);
        }

        @Override
        public int getCount() {
            // The page count follows tabIds, so it matches the tab strip after onViewCreated
            // rebuilds it.
            return tabIds.length;
        }

        @Override
        public Fragment createItemFragment(int pos) {
            return createFragment(pos);
        }

        public void release() {

        }

        @Override
        public String getFragmentTag(int pos) {
            return makeFragmentTag(pos);
        }
    }

    /**
     * Returns null here; subclasses override it to supply the fragment for each position.
     */
    protected AbsFrameworkFragment createFragment(int pos){
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both fields are assigned in onViewCreated, which must have run before destroy.
        pagerAdapter.release();
        swipePager.clearEdgeListener();
    }

    public String makeFragmentTag(int pos) {
        return "kanMainPager:" + pos;
    }

    public void setOffscreenLimit(int limit) {
        offscreenLimit = limit;
        // Requires swipePager to be set already.
        swipePager.setOffscreenPageLimit(offscreenLimit);
    }

    private int offscreenLimit = 1;

    @Override
    public void onTabSelected(int i) {
        // Moves the pager to the tapped tab, animated because smoothScroll is true and nothing
        // here changes it.
        swipePager.setCurrentItem(i, smoothScroll);
    }

    private boolean smoothScroll = true;
}
