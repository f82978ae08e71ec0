/*
 * Feeds a swipeable pager with a list of music page views and tells each page whether it is the
 * visible one. A TabBuilder collects pages with a label and a title. setPages copies the pages
 * into the ViewPageAdapter and jumps to a start page. A page selection both notifies the
 * SwipeTabSource listener and resets every page's user-visible hint. The adapter is created by the
 * SwipeDelegateHost base in bind(), so bind must run before setPages or any page selection.
 */
package com.zaltatro.android.app.player.musicpage.delegate;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.zaltatro.android.app.player.musicpage.MusicPageView;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;

public class PlayerPageSwipeDelegate extends SwipeDelegateHost {

    public PlayerPageSwipeDelegate(SwipeTabSource listener){
        super(listener);
    }

    @Override
    protected PagerAdapter createAdapter(){
        return new ViewPageAdapter();
    }

    /**
     * Shows the given pages starting at the first one.
     */
    public void setPages(TabBuilder pages){
        setPages(pages,0);
    }

    public void setPages(TabBuilder pages, int currentPage){
        // The cast holds because createAdapter always returns a ViewPageAdapter; getAdapter is
        // null until bind has run.
        ViewPageAdapter adapter = (ViewPageAdapter) getAdapter();
        adapter.setPages(pages.getPages(), pages.getTitles(), currentPage);
        // The jump is not animated, and it runs after the adapter update so the target index
        // already exists in the pager.
        getViewPager().setCurrentItem(currentPage, false);
    }

    @Override
    public void onPageSelected(int index, boolean fromUser) {
        if(DebugLog.enabled){
            DebugLog.log("PlayerPageSwipeDelegate","onPageSelected");
        }
        super.onPageSelected(index, fromUser);
        // Scrolls smoothly only when the user picked the page.
        getViewPager().setCurrentItem(index, fromUser);
        SwipeTabSource listener = getListener();
        if (listener != null) {
            listener.onPageSelected(index);
        }

        // Exactly one page gets a true visible hint: with three pages and index 1 the hints become
        // false, true, false.
        int len = getAdapter().getCount();
        for (int i = 0; i < len; i++) {
            ((ViewPageAdapter) getAdapter()).getPage(i).setUserVisibleHint(i == index);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);
    }

    @Override
    public void onTabSelected(int index) {
        super.onTabSelected(index);
    }

    public static class TabBuilder{
        private ArrayList<CharSequence> labels= new ArrayList<CharSequence>();
        private ArrayList<String> titles=new ArrayList<String>();
        private ArrayList<MusicPageView> pages=new ArrayList<MusicPageView>();

        /**
         * A page is kept only with a non-empty label and title, and all three lists grow together
         * or not at all, so one index names a page, its label and its title.
         */
        public void addPage(MusicPageView page, CharSequence label, String title){
            if(page!=null && !TextUtils.isEmpty(label) && !TextUtils.isEmpty(title)){
                pages.add(page);
                labels.add(label);
                titles.add(title);
            }
        }


        /**
         * Returns the live list, not a copy; ViewPageAdapter.setPages makes its own copy of the
         * pages.
         */
        public ArrayList<String> getTitles() {
            return titles;
        }


        public ArrayList<MusicPageView> getPages() {
            return pages;
        }
    }

    /**
     * Adapter over MusicPageView objects: instantiateItem adds the page's view to the container
     * and hands the page itself back as the item key.
     */
    public static class ViewPageAdapter extends PagerAdapter {
        private MusicPageView currentPage;
        private ArrayList<MusicPageView> pages= new ArrayList<MusicPageView>();



        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if(DebugLog.enabled){
                DebugLog.log("PlayerPageSwipeDelegate","destroyItem: object=" + object +", position=" + position);
            }
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // An index outside the list adds nothing and returns null after logging.
            if(position >= 0 && position < pages.size()){
                if(DebugLog.enabled){
                    DebugLog.log("PlayerPageSwipeDelegate","instantiateItem: object=" + pages.get(position) +", position=" + position);
                }
                container.addView(pages.get(position).getView());
                return pages.get(position);
            }else {
                if (DebugLog.enabled) {
                    DebugLog.log("PlayerPageSwipeDelegate", "position = " + position + " mListViews.size() " + pages.size());
                }
            }
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // A known page reports its current index, so a page that moved after setPages is
            // repositioned. A MusicPageView no longer in the list gets -2,
            // PagerAdapter.POSITION_NONE, so the pager drops it. Any other object falls back to
            // the default.
            return object instanceof MusicPageView ?pages.contains(object)? pages.indexOf(object):-2: super.getItemPosition(object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Records the item the pager currently treats as primary.
            currentPage=(MusicPageView) object;
        }

        public MusicPageView getPage(int index){
            return pages.get(index);
        }

        public void setPages(ArrayList<MusicPageView> pages, ArrayList<String> labels, int currentPage) {
            // The old list is emptied before the new one is stored. The new list is stored as a
            // copy, so the TabBuilder's list is never emptied by a later call.
            if(this.pages!=null){
                this.pages.clear();
            }
            this.pages=new ArrayList<MusicPageView>(pages);
            //TODO 设置 label
            notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity check between the view and the item returned by instantiateItem.
            return arg0 == arg1;
        }
    }
}
