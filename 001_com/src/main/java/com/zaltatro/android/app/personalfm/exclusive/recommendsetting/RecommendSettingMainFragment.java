package com.zaltatro.android.app.personalfm.exclusive.recommendsetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateListener;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.viper.R;

/**
 * The personal FM's "推荐设置" page: two tabs, the songs that the recommendations start from (page
 * 0) and the songs not to be recommended again (page 1). The "page" argument picks the tab shown
 * first; leaving a tab ends its edit mode.
 */
public class RecommendSettingMainFragment extends DelegateFragment implements DelegateListener.OnDelegateListener {
    private static final String[] TAGS = {"recommend_setting_song", "recommend_setting_abandon"};
    private static final String[] TITLES = {"推荐来源", "不再推荐"};

    private final RecommendSettingChildBaseFragment[] pages = new RecommendSettingChildBaseFragment[2];
    private int currentPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_personal_fm_recommend_setting_main_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        enableSwipeDelegate(this);
        initDelegates();
        getTitleDelegate().setTitle("推荐设置");

        Bundle args = getArguments();
        currentPage = args == null ? 0 : Math.max(0, Math.min(args.getInt("page", 0), 1));
        SwipeDelegate.SwipeTabBuilder tabBuilder = new SwipeDelegate.SwipeTabBuilder();
        for (int i = 0; i < pages.length; i++) {
            tabBuilder.addTab(getOrCreatePage(savedInstanceState, i), TITLES[i], TAGS[i]);
        }
        getSwipeDelegate().setTabs(tabBuilder);
        getSwipeDelegate().selectTab(currentPage, false);
        getSwipeDelegate().setOffscreenPageLimit(pages.length);
    }

    private RecommendSettingChildBaseFragment getOrCreatePage(Bundle savedInstanceState, int index) {
        if (savedInstanceState != null) {
            pages[index] = (RecommendSettingChildBaseFragment) getChildFragmentManager().findFragmentByTag(TAGS[index]);
        }
        if (pages[index] == null) {
            pages[index] = index == 0 ? new RecommendSettingChildSongFragment() : new RecommendSettingChildAbandonFragment();
            pages[index].setArguments(getArguments());
        }
        return pages[index];
    }

    @Override
    public void onPageSelected(int position) {
        if (position != currentPage && pages[currentPage] != null) {
            pages[currentPage].exitEditMode();
        }
        currentPage = position;
    }
}
