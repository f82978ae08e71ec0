/*
 * Base for record list pages. It reads the category from the arguments, binds the retry bar,
 * loading bar and list, and attaches a footer and a subclass-built adapter. Three methods switch
 * between loading, failure and content through a PageStateHelper bound to the retry bar. Loads are
 * gated on network and login by checkNetworkAndLogin. The footer height follows the playback bar,
 * and a layout listener refreshes the adapter whenever the list width changes.
 */
package com.zaltatro.hw.app.fragment.record.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.common.datacollect.view.KgListView;
import com.zaltatro.common.pagestate.PageStateHelperBuilder;
import com.zaltatro.common.pagestate.PageStateHelper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.framework.netmusic.personalfm.NetRequestor;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.hw.app.fragment.ViperRecordFragment;
import com.zaltatro.hw.app.fragment.record.adapter.RecordAdapter;
import com.zaltatro.viper.R;

public abstract class ViperRecordChildFragment extends RecordSubFragmentBase {

    protected RequestManager requestManager;
    protected NetRequestor requestTask;
    protected ViperRecordFragment ownerFragment;
    protected int categoryId = 0;
    protected String categoryName;
    protected KGLoadFailureCommonViewBase statusHelper;
    protected View loadingBar;
    protected KgListView listView;
    private View footerView;
    protected RecordAdapter adapter;
    protected boolean refreshing;
    protected boolean loaded = false;
    private PageStateHelper statusHelper2 = null;
    protected int listHeight;
    protected boolean waitingRefresh = false;
    protected volatile boolean loading = false;
    protected int retryCount = 0;
    protected boolean attached = false;

    public void setOwnerFragment(ViperRecordFragment fragment) {
        ownerFragment = fragment;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (this.getArguments() != null) {
            // Without arguments, categoryId stays 0 and categoryName null.
            this.categoryId = this.getArguments().getInt("category_id");
            this.categoryName = this.getArguments().getString("category_name");
        }

        this.statusHelper = (KGLoadFailureCommonViewBase) view.findViewById(R.id.refresh_bar);
        this.loadingBar = view.findViewById(R.id.loading_bar);
        // A tap rebuilds the state helper first. If network or login is missing,
        // checkNetworkAndLogin reports it with a toast or login dialog and the failure view stays;
        // otherwise the page reloads.
        this.statusHelper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initStatusHelper();
                if (!isReadyToLoad()) {
                    showFailure();
                } else {
                    refreshing = true;
                    reloadData();
                }

            }
        });
        // showLoading, showFailure and showContent all dereference statusHelper2, so it must be
        // built before any of them runs.
        this.initStatusHelper();
        this.requestManager = Glide.with(this);
        this.listView = (KgListView) view.findViewById(R.id.record_list);

        // The footer is inflated without a parent, so its size comes only from the layout params
        // set in updateViewMargin.
        this.footerView = this.getContext().getLayoutInflater().inflate(R.layout.viper_bottom_tab_empty_view, null);
        this.initDelegates();
        // The footer is added before setAdapter, which older ListView versions require for footers
        // to appear.
        this.listView.addOnLayoutChangeListener(this.layoutChangeListener);
        this.listView.addFooterView(this.footerView);
        // Subclasses build adapter here; it must be non-null before setAdapter and before the
        // layout listener or onConfigurationChanged use it.
        this.createAdapter();
        this.listView.setAdapter(this.adapter);

        this.updateViewMargin();
    }

    public RecordAdapter getAdapter() {
        return this.adapter;
    }

    protected abstract void createAdapter();


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // listHeight is set to the screen width and the rows are redrawn.
        this.listHeight = DisplayUtils.getScreenWidth(this.getContext());
        this.adapter.notifyDataSetChanged();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.requestTask != null) {
            this.requestTask.release();
        }

        if (this.statusHelper2 != null) {
            this.statusHelper2.release();
        }

    }



    /**
     * Does nothing unless network and login are available. Otherwise it shows the loading view and
     * calls onRefreshChanged(true), which is empty here and left for subclasses.
     */
    public void reloadData() {
        if (this.isReadyToLoad()) {
            this.adapter.notifyDataSetChanged();
            this.showLoading();
            this.onRefreshChanged(true);
        }

    }

    public boolean isReadyToLoad() {
        return this.checkNetworkAndLogin(true);
    }

    protected void onRefreshChanged(boolean refresh) {
    }

    /**
     * Network is checked before login. With report false the check is silent, which suits
     * background checks.
     */
    public boolean checkNetworkAndLogin(boolean report) {
        if (!DisplayUtils.isNetworkAvailable(this.getContext())) {
            if (report) {
                ToastUtils.show(this.getContext(), R.string.no_network);
            }

            return false;
        } else if (!LoginManager.isLoggedIn()) {
            if (report) {
                DisplayUtils.showLoginDialog(this.getContext());
            }

            return false;
        } else {
            return true;
        }
    }

    private void initStatusHelper() {
        // Each call builds a new helper bound to the retry bar and replaces the field;
        // onDestroyView releases the one held at that time.
        this.statusHelper2 = PageStateHelperBuilder.getInstance().bind(this.statusHelper).build();
    }

    public void showLoading() {
        this.statusHelper2.hideFailure();
        this.listView.setVisibility(View.GONE);
        this.loadingBar.setVisibility(View.VISIBLE);
    }

    public void showFailure() {
        this.statusHelper2.showFailure();
        this.listView.setVisibility(View.GONE);
        this.loadingBar.setVisibility(View.GONE);
    }

    public void showContent() {
        this.statusHelper2.hideFailure();
        this.statusHelper2.showContent();
        this.listView.setVisibility(View.VISIBLE);
        this.loadingBar.setVisibility(View.GONE);
    }

    /**
     * Makes the list footer taller while the playback bar is shown.
     */
    @Override
    public void updateViewMargin() {
        // The footer is 120 dp tall while streaming with a non-empty queue, otherwise 100 dp.
        // Width -1 is MATCH_PARENT.
        if (this.footerView != null) {
            if (PlaybackServiceUtil.isStreaming() && PlaybackServiceUtil.getQueueSize() > 0) {
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(-1, DisplayUtils.dip2px(120.0F));
                this.footerView.setLayoutParams(lp);
            } else {
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(-1, DisplayUtils.dip2px(100.0F));
                this.footerView.setLayoutParams(lp);
            }
        }

    }

    protected View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // The adapter is refreshed only when the new width is positive and differs from both
            // the previous layout and the stored value. Going from 1080 to 720 px stores 720 and
            // refreshes once; a relayout that stays at 720 px does nothing.
            int newLayoutWidth = right - left;
            if (adapter != null) {
                if (newLayoutWidth > 0 && newLayoutWidth != oldRight - oldLeft && newLayoutWidth != listHeight) {
                    listHeight = newLayoutWidth;
                    adapter.notifyDataSetChanged();
                }
            }

        }
    };

    @Override
    public int getPriority() {
        // Returns the largest possible int.
        return Integer.MAX_VALUE;
    }

    @Override
    public void loadData() {

    }

}
