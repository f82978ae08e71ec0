/*
 * Hosts two swipeable upload-queue pages, local at index 0 and external at index 1, and passes
 * lifecycle calls and bus events on to them. initFragments runs from onActivityCreated. After a
 * state restore it recovers the children from the child fragment manager by tag; otherwise it
 * creates them by reflection, sharing this fragment's arguments, and hands them to the swipe
 * delegate as tabs. currentPage follows onPageSelected and decides which child receives resume,
 * pause and the general events, while the two external-upload events always go to index 1.
 */
package com.zaltatro.android.musiccloud.ui;

import com.zaltatro.framework.events.EventBusKeys;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateListener;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.helper.UmengUtils;
import com.zaltatro.android.musiccloud.MusicCloudEvent;
import com.zaltatro.android.musiccloud.MusicCloudRefreshEvent;
import com.zaltatro.android.musiccloud.MusicCloudUploadManager;
import com.zaltatro.android.musiccloud.bean.ExternalUploadReloadEvent;
import com.zaltatro.android.musiccloud.bean.ExternalUploadUpdateEvent;
import com.zaltatro.android.musiccloud.bean.PageInfo2;
import com.zaltatro.android.musiccloud.ui.presenter.CloudCapacityHelper;
import com.zaltatro.android.musiccloud.ui.uploading.MusicCloudUploadingBaseFragment;
import com.zaltatro.android.musiccloud.ui.uploading.MusicCloudUploadingExternalFragment;
import com.zaltatro.android.musiccloud.ui.uploading.MusicCloudUploadingLocalFragment;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the swipe delegate's listener in onActivityCreated, so page changes arrive in
 * onPageSelected.
 */
public class MusicCloudUploadingMainFragment extends DelegateFragment implements DelegateListener.OnDelegateListener {

    /**
     * Index of the visible page in fragments; onPageSelected only ever sets it to a valid index.
     */
    public int currentPage = 0;

    /**
     * fragmentClasses, fragments and fragmentTags are parallel arrays: index i gives a page's
     * class, its instance and its tag. fragments is sized from fragmentClasses and fragmentTags is
     * read with the same index, so the three must keep equal lengths.
     */
    private Class<MusicCloudUploadingBaseFragment>[] fragmentClasses =
            new Class[]{
                    MusicCloudUploadingLocalFragment.class,
                    MusicCloudUploadingExternalFragment.class
            };

    private MusicCloudUploadingBaseFragment[] fragments =
            new MusicCloudUploadingBaseFragment[fragmentClasses.length];

    private final String[] fragmentTags =
            new String[]{
                    "music_cloud_local_fragment",
                    "music_cloud_external_fragment"
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.music_cloud_uploading_main_fragment, container, false);
    }

    /**
     * Forwards the call only to the visible child. That slot stays null if creating the child
     * failed.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if(fragments[currentPage] != null){
            fragments[currentPage].onFragmentResume();
        }
        checkCurrentFragment(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        checkCurrentFragment(true);
        UmengUtils.onPageStart(getClass().getSimpleName());
    }

    /**
     * Pauses only the visible child, matching onFragmentResume.
     */
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if(fragments[currentPage] != null){
            fragments[currentPage].onFragmentPause();
        }
        clearState();
    }

    @Override
    public void onPause() {
        super.onPause();
        clearState();
        UmengUtils.onPageEnd(getClass().getSimpleName());
    }

    private void checkCurrentFragment(boolean isOnResume) {
        if (isOnResume && getCurrentFragment() != this) return;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Positions outside the fragments array are ignored, so currentPage always stays a usable
     * index.
     */
    @Override
    public void onPageSelected(int position) {
        if (position < 0 || position >= fragments.length)
            return;
        if (position != currentPage) {
            currentPage = position;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTabSelected(int position) {

    }

    /**
     * Forwards first start to every child that was created.
     */
    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null) {
                fragments[i].onFragmentFirstStart();
            }
        }
    }

    /**
     * The title and swipe delegates must be enabled before initDelegates, and initFragments relies
     * on getSwipeDelegate. Errors from registration are swallowed. With canSwipeExternal true in
     * the arguments, the external page is shown at once without animation.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        enableSwipeDelegate(this);
        initDelegates();
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setTitle("");

        initFragments(savedInstanceState);

        try {
            EventBusKeys.register(getContext().getClassLoader(), MusicCloudUploadingMainFragment.class.getName(), this);
        } catch (Exception e) {
        }

        if (getArguments() != null) {
            canSwipeExternal = getArguments().getBoolean("canSwipeExternal", false);
        }
        if (canSwipeExternal) {//自动开启滑动到外部列表
            getSwipeDelegate().setCurrentItem(1, false);
        }
    }

    /**
     * After a restore, the child manager already holds the children, so they are looked up by tag
     * to avoid creating duplicates. Missing ones are made with newInstance and get this fragment's
     * own arguments Bundle. A reflection failure is printed, leaves that slot null and skips
     * adding its tab.
     */
    private void initFragments(Bundle savedInstanceState) {
        SwipeDelegate.SwipeTabBuilder builder = new SwipeDelegate.SwipeTabBuilder();
        for (int i = 0; i < fragments.length; i++) {
            try {
                if (savedInstanceState != null) {
                    fragments[i] = (MusicCloudUploadingBaseFragment) getChildFragmentManager().findFragmentByTag(fragmentTags[i]);
                }
                if (fragments[i] == null) {
                    fragments[i] = fragmentClasses[i].newInstance();
                    fragments[i].setArguments(getArguments());
                }
                builder.addTab(fragments[i], i + "", fragmentTags[i]);
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        getSwipeDelegate().setTabsEnabled(true);
        getSwipeDelegate().setTabs(builder);
        setSwipeTitles();
    }

    /**
     * 设置SWIPE标题
     */
    private void setSwipeTitles() {
        // Supplies one title per page, in the same order as the tabs.
        if (getSwipeDelegate() != null) {
            List<String> titles = new ArrayList<String>();
            titles.add("");
            titles.add("");

            getSwipeDelegate().setTabTitles(titles);
        }
    }

    boolean canSwipeExternal = false;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }
    }


    private void clearState() {
    }

    /**
     * Applies the same rule as the single-list screen. When total is 2 and index is -3, a
     * logged-in user without a valid VIP has uploads paused and sees the capacity tip. The visible
     * child then reloads with true. Null events are ignored.
     */
    public void onEventMainThread(PageInfo2 pageInfo) {
        if (pageInfo != null) {
            if (pageInfo.total == 2 && pageInfo.index == -3) {
                if (UserVipHelper.hasLoginUser() && !UserVipHelper.isVipValid()) {
                    MusicCloudUploadManager.getInstance().pauseUpload(true, true);
                    CloudCapacityHelper.getInstance().showCapacityTip(this, 2);
                }
            }
            fragments[currentPage].reloadFiles(true);
        }
    }

    public void onEventMainThread(MusicCloudRefreshEvent event) {
        if (event != null) {
            fragments[currentPage].refreshAdapter();
        }
    }

    public void onEventMainThread(MusicCloudEvent event) {
        if (event != null) {
            fragments[currentPage].updateOneKeyStart();
        }
    }

    /**
     * Both external-upload events target index 1 whichever page is visible: an update reloads with
     * false and a reload event with true.
     */
    public void onEventMainThread(ExternalUploadUpdateEvent event) {
        if (event != null) {
            fragments[1].reloadFiles(false);
        }
    }

    public void onEventMainThread(ExternalUploadReloadEvent event) {
        if (event != null) {
            fragments[1].reloadFiles(true);
        }
    }
}
