/*
 * Shows a list of users to follow, built on AbsRelativeListFragment, with SpecialMasterAdapter and
 * SpecialMasterPresenter supplying rows and data. onViewCreated logs a trace event, sets up the
 * title bar and registers for events; onActivityCreated then triggers the first refresh, guarded
 * by dataLoaded. Follow changes go to applyUserChange, and a row click opens the user page for the
 * id stored in the row's tag.
 */
package com.zaltatro.android.netmusic.discovery.special.master.fragment;

import com.zaltatro.framework.events.EventBusKeys;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.netmusic.discovery.relativelist.AbsRelativeListFragment;
import com.zaltatro.android.netmusic.discovery.relativelist.adapter.RelativeListAdapter;
import com.zaltatro.android.netmusic.discovery.relativelist.presenter.RelativeListContract;
import com.zaltatro.android.netmusic.discovery.relativelist.presenter.RelativeListPresenter;
import com.zaltatro.android.netmusic.discovery.special.master.adapter.SpecialMasterAdapter;
import com.zaltatro.android.netmusic.discovery.special.master.presenter.SpecialMasterPresenter;
import com.zaltatro.common.userCenter.FollowChangedEvent2;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

public class SpecialMasterFragment extends AbsRelativeListFragment {
    /**
     * Becomes true after the first refresh(true), and keeps onLogin from refreshing again.
     */
    private boolean dataLoaded = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.XC));
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("关注更多");
        getTitleDelegate().setSearchListener(new TitleBarDelegate.SearchListener() {
            @Override
            public void onSearchClick(View v) {
                NavigationUtils.startSearchFragment(SpecialMasterFragment.this, "/关注更多/搜索");
            }
        });
        getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {
            @Override
            public void onTitleMultiTap(View view) {
                scrollToTop();
            }
        });
        // Enables onEventMainThread; paired with the unregister in onDestroyView.
        EventBusKeys.register(getClass().getClassLoader(), getClass().getName(), this);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onLogin();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void onLogin() {
        if (dataLoaded) {
            return;
        }
        // If contentLayout exists, the refresh is posted through runOnUITread and dataLoaded stays
        // false until that runnable runs. Otherwise the refresh is called directly. In both paths
        // the flag is set only after refresh returns.
        if (contentLayout != null) {
            runOnUITread(new Runnable() {
                @Override
                public void run() {
                    refresh(true);
                    dataLoaded = true;
                }
            });
        } else {
            refresh(true);
            dataLoaded = true;
        }
    }

    public void onEventMainThread(FollowChangedEvent2 event) {
        applyUserChange(event);
    }

    @Override
    public RelativeListAdapter createMasterAdapter() {
        return new SpecialMasterAdapter();
    }

    @Override
    public RelativeListPresenter createPresenter(RelativeListContract.RelativeListConfig c) {
        return new SpecialMasterPresenter(c);
    }

    @Override
    public void onMasterItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tag is cast to Integer, so rows must set Integer tags. MIN_VALUE is ignored
        // silently, null or 0 shows a toast, and any other value opens that user with source
        // "歌单达人".
        Object tag = view.getTag();
        if (tag != null && ((Integer) tag) == Integer.MIN_VALUE) {
            return;
        }
        if (tag == null || ((Integer) tag) == 0) {
            showToast("数据异常");
            return;
        }
        NavigationUtils.startUserCenterOrZone(this, (Integer) tag, 0, 0, "歌单达人");
    }

    @Override
    public void onPreFollow() {
        BackgroundServiceUtil.trackEvent(EasyTraceIds.XA);
    }

    @Override
    public void onTextUpdate(final String ft) {
        EasyTraceTask trackTask = new EasyTraceTask(getContext(), EasyTraceIds.XB);
        // The text passed in is attached to the trace event before it is sent.
        trackTask.setFt(ft);
        BackgroundServiceUtil.trackTask(trackTask);
    }

    @Override
    public int getLayoutId() {
        return R.layout.kg_special_master;
    }

    @Override
    public String getSourcePath() {
        // Source path reported for this page.
        return "/歌单/歌单达人/";
    }

}
