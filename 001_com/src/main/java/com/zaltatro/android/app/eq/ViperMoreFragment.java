/*
 * Hosts two swipe tabs under a fixed title: a recommend tab and a community download tab, plus an
 * upload button. The fragment arguments supply the recommend count, which is passed to the
 * recommend tab, and an optional starting tab position. On a state restore the tab fragments are
 * found again by tag instead of being rebuilt. Tab selection sends a trace event, and selecting
 * the recommend tab also posts a ViperRecentEvent. The upload button records a click and opens
 * EQEffectIntroFragment.
 */
package com.zaltatro.android.app.eq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.zaltatro.android.app.eq.event.ViperRecentEvent;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateListener;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

public class ViperMoreFragment extends DelegateFragment implements
        DelegateListener.OnDelegateListener {

    /**
     * Child fragment tags by tab position; the create methods use them to find existing children
     * after a restore.
     */
    private final String fragmentTags[] = new String[]{
            "ViperReCommendFragment",
            "ViperCommunityFragment"
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_viper_eq_more, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        enableSwipeDelegate(this);
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setTitleColor(getContext().getResources().getColor(R.color.kg_eq_title));
        getTitleDelegate().setTitle(getContext().getResources().getString(R.string.eq_viper_more));
        // A missing key gives 0; the value is passed on to the recommend tab as its own
        // "key_rec_count" argument.
        int recCount = getArguments().getInt("key_rec_count");
        SwipeDelegate.SwipeTabBuilder builder = new SwipeDelegate.SwipeTabBuilder();
        builder.addTab(createRecommendFragment(savedInstanceState, recCount), getResources().getString(R.string.viper_recommend), fragmentTags[0]);
        builder.addTab(createCommunityFragment(savedInstanceState), getResources().getString(R.string.viper_community_download), fragmentTags[1]);
        SwipeDelegate swipeDelegate = getSwipeDelegate();
        SwipeTabView swipeTabView = swipeDelegate.getTabView();
        swipeDelegate.setTabs(builder);
        swipeTabView.setTabStyle(R.color.kg_eq_tab, R.drawable.kg_viper_tab_text, 15);
        swipeTabView.setTabIndicatorColor(getResources().getColor(R.color.kg_viper_color_style));
        // Only position 1 causes an explicit tab switch; 0 or any other value leaves the default
        // tab selection from setTabs.
        int tabPosition = getArguments().getInt("key_tab_position");
        if (tabPosition == 1) {
            swipeDelegate.selectTab(tabPosition, false);
        }

        // The upload button is looked up from the inflated layout, so it only works after
        // onCreateView has run.
        findViewById(R.id.btn_viper_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUploadPage();
            }
        });
    }

    /**
     * Records the upload click and then opens EQEffectIntroFragment with the "key_url" and
     * "key_title" arguments both set to empty strings.
     */
    private void openUploadPage() {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.VIPER_UPLOAD_CLICK));
        Bundle bundle = new Bundle();
        bundle.putString("key_url", "");
        bundle.putString("key_title", "");
        startFragment(EQEffectIntroFragment.class, bundle);
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int index, float percent, int offset) {
    }

    @Override
    public void onPageSelected(int position) {
        if (position < 0 && position >= 2) return;
        // Returning to the recommend tab posts ViperRecentEvent(0, null) on the default EventBus,
        // the same event the recommend fragment posts when its recent tab is clicked.
        if (position == 0) {
            EventBus.getDefault().post(new ViperRecentEvent(0, null));
        }
        // Any position other than 0 is recorded as a community tab click.
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), position == 0 ?
                EasyTraceIds.VIPER_RECOMMEND_TAB_CLICK : EasyTraceIds.VIPER_COMMUNITY_TAB_CLICK));
        getSwipeDelegate().getTabView().setCurrentItem(position);
    }

    @Override
    public void onTabReselected(int position) {
        if (position < 0 && position >= 2) return;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    /**
     * On restore it reuses the child found by tag; otherwise it builds a new one whose only
     * argument is recCount.
     */
    private ViperReCommendFragment createRecommendFragment(Bundle savedInstanceState, int recCount) {
        ViperReCommendFragment fragment;
        if (savedInstanceState != null) {
            fragment = (ViperReCommendFragment) getChildFragmentManager().findFragmentByTag(
                    fragmentTags[0]);
        } else {
            fragment = new ViperReCommendFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("key_rec_count", recCount);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * Same restore-or-create rule as createRecommendFragment, but a new community fragment gets no
     * arguments.
     */
    private ViperCommunityDownloadFragment createCommunityFragment(Bundle savedInstanceState) {

        return savedInstanceState != null ? (ViperCommunityDownloadFragment) getChildFragmentManager().findFragmentByTag(
                fragmentTags[1]) : new ViperCommunityDownloadFragment();
    }

}
