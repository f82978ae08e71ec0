package com.zaltatro.ringtone.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.fragment.BaseSwipeTabFragment;
import com.zaltatro.moduleringtone.R;

/**
 * The ringtone module's main screen, which the app opens by class name once the module is loaded:
 * swipe tabs over the category grid, the search and the user's own ringtones ("我的"), in TAB_
 * order. A tab page that is a RingtoneSubFragmentBase is told each time the pager selects it.
 */
public class KGRingtoneMainFragment extends BaseSwipeTabFragment {

    public static final int TAB_CATEGORY = 0;
    public static final int TAB_SEARCH = 1;
    public static final int TAB_MANAGE = 2;

    private final Fragment[] subFragments = new Fragment[3];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ring_main_fragment, container, false);
    }

    @Override
    public SwipeDelegate.SwipeTabBuilder buildTabs() {
        subFragments[TAB_CATEGORY] = createTab(RingtoneCategoryFragment.class, "ring_tab_category");
        subFragments[TAB_SEARCH] = createTab(KGSearchFragment.class, "ring_tab_search");
        subFragments[TAB_MANAGE] = createTab(KGManageFragment.class, "ring_tab_manage");
        getSwipeDelegate().setOffscreenPageLimit(subFragments.length);
        return new SwipeDelegate.SwipeTabBuilder()
                .addTab(subFragments[TAB_CATEGORY], "分类", "ring_tab_category")
                .addTab(subFragments[TAB_SEARCH], "搜索", "ring_tab_search")
                .addTab(subFragments[TAB_MANAGE], "我的", "ring_tab_manage");
    }

    /** The page kept under tag, or a new one that shares this screen's arguments. */
    private Fragment createTab(Class<? extends Fragment> type, String tag) {
        Fragment page = findOrCreateFragment(type, tag);
        if (!page.isAdded() && page.getArguments() == null) {
            page.setArguments(getArguments());
        }
        return page;
    }

    @Override
    public void onPositionChanged(int position) {
        if (position >= 0 && position < subFragments.length
                && subFragments[position] instanceof RingtoneSubFragmentBase) {
            ((RingtoneSubFragmentBase) subFragments[position]).onFragmentShow();
        }
    }
}
