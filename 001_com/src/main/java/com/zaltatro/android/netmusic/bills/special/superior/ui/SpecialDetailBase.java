/*
 * Abstract view controller, not itself a fragment, that builds and switches the list views of a
 * SpecialDetailFragment page. Its constructor stores the fragment and then calls onCreateView and
 * onViewCreated, so subclasses supply the root view. When a subclass calls initViews, it finds the
 * list, adds loading, retry and empty footers, and creates a LoadHelper over the retry view. The
 * show* methods move the page between content, loading, failure, empty, deleted and private states
 * by toggling LoadHelper and the footers. The lifecycle methods are empty hooks, and release frees
 * the LoadHelper and stops the retry view's monitor.
 */
package com.zaltatro.android.netmusic.bills.special.superior.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.common.datacollect.view.KgListView;
import com.zaltatro.common.loading.LoadStateViewHelper;
import com.zaltatro.common.loading.LoadHelper;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;
import com.zaltatro.viper.R;

/**
 *
 * 歌单基类
 *
 *
 */
public abstract class SpecialDetailBase implements ScrollableHelper.ScrollableContainer {

    /**
     * Whatever onCreateView returned. findView dereferences it, so it must be non-null before
     * initViews runs.
     */
    protected View rootView;
    protected SpecialDetailFragment fragment;

    protected KgListView listView;
    protected LoadHelper loadHelper;

    protected KGLoadFailureCommonViewBase refreshView;
    protected TextView emptyText;
    protected View emptyLayout;
    protected View loadingView;

    /**
     * Attached to the loading and empty footers; its onClick does nothing.
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    /**
     * onCreateView and onViewCreated are called from this constructor, so subclass overrides run
     * before the subclass's own field initialisers. With the default onCreateView, rootView stays
     * null.
     */
    public SpecialDetailBase(SpecialDetailFragment fragment) {
        // Assigned before the hooks run, so overrides of onCreateView can already use getInflater
        // and the other fragment getters.
        this.fragment = fragment;
        rootView = onCreateView(fragment.getLayoutInflater(), null, null);
        onViewCreated(rootView, null);
    }

    protected void initViews() {
        // The root view must contain a KgListView with id android.R.id.list, or this cast fails.
        listView = (KgListView) findView(android.R.id.list);
        View loadingFooterLayout = getInflater().inflate(R.layout.kg_superior_special_loading_layout, null);
        loadingView = loadingFooterLayout.findViewById(R.id.progress_footer);

        View refreshFooterLayout = getInflater().inflate(R.layout.kg_superior_special_refresh_layout, null);
        refreshView = (KGLoadFailureCommonViewBase) refreshFooterLayout.findViewById(R.id.refresh_bar_layout);

        View emptyFooterLayout = getInflater().inflate(R.layout.kg_discovery_special_empty_layout, null);
        emptyText = (TextView) emptyFooterLayout.findViewById(R.id.empty_bar_text);
        emptyText.setText("歌单里没有歌曲");
        emptyLayout = emptyFooterLayout.findViewById(R.id.empty_bar_layout);

        loadingFooterLayout.setOnClickListener(emptyClickListener);
        emptyFooterLayout.setOnClickListener(emptyClickListener);

        // Footers are added in the order loading, retry, empty. The retry view's visibility is
        // left to LoadHelper, not to hideFooter or hideEmptyView.
        listView.addFooterView(loadingFooterLayout);
        listView.addFooterView(refreshFooterLayout);
        listView.addFooterView(emptyFooterLayout);
        // Created here as AlbumDetailBaseView does; a retry re-creates it.
        createLoadHelper();

        // The helper is rebuilt first, so onRetryClick starts from a new LoadHelper.
        refreshFooterLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // re-create load helper before loading again
                createLoadHelper();
                onRetryClick();
            }
        });

        hideFooter();
        hideEmptyView();
    }

    protected void createLoadHelper() {
        // Releases the previous helper before replacing it, so only one helper is bound to
        // refreshView.
        if (loadHelper != null) {
            loadHelper.release();
        }
        loadHelper = LoadStateViewHelper.builder().setView(refreshView).build();
    }

    protected abstract void onRetryClick();

    public void onShow() {

    }

    public void onHide() {

    }

    /**
     * Like every show* method and hideLoading, this dereferences loadHelper, loadingView and
     * emptyLayout, so initViews must have run first.
     */
    public void showContentView() {
        loadHelper.hideFailure();
        loadHelper.hideLoading();
        hideFooter();
        hideEmptyView();
    }

    public void showRefreshView() {
        loadHelper.showFailure();
        hideFooter();
        hideEmptyView();
    }

    /**
     * Loading shows through the footer's progress view; LoadHelper only has its failure state
     * cleared here.
     */
    public void showLoadingView() {
        loadHelper.hideFailure();
        showFooter();
        hideEmptyView();
    }

    /** Ends the loading state that showLoadingView started (the loading footer goes). */
    public void hideLoading() {
        loadHelper.hideLoading();
        hideFooter();
    }

    public void showEmptySongs() {
        loadHelper.hideFailure();
        loadHelper.hideLoading();
        hideFooter();
        showEmptyView();
        // Reset each time, because showDeleted and showPrivate write other texts into the same
        // view.
        emptyText.setText("歌单里没有歌曲");
    }

    public void showDeleted() {
        loadHelper.hideFailure();
        loadHelper.hideLoading();
        hideFooter();
        showEmptyView();
        emptyText.setText("此歌单已被创建者删除");
    }

    /**
     * 歌单被设置成隐私，不可见
     */
    public void showPrivate() {
        loadHelper.hideFailure();
        loadHelper.hideLoading();
        hideFooter();
        showEmptyView();
        emptyText.setText("此歌单已被创建者设为隐私");

    }

    protected void showFooter() {
        loadingView.setVisibility(View.VISIBLE);
    }

    protected void hideFooter() {
        loadingView.setVisibility(View.GONE);
    }

    protected void showEmptyView() {
        emptyLayout.setVisibility(View.VISIBLE);
    }

    protected void hideEmptyView() {
        emptyLayout.setVisibility(View.GONE);
    }


    public void onDestroy() {
    }

    public void onFragmentPause() {
    }

    public void onFragmentStop() {
    }

    public void onFragmentResume() {
    }

    @Override
    public View getScrollableView() {
        return listView;
    }

    public void onDestroyView() {
    }

    /**
     * r is posted before the reset runnable that resetScroll posts, so r runs first. With no list
     * view neither is posted.
     */
    public void postAndResetScroll(Runnable r) {
        if (listView != null && r != null) {
            listView.post(r);
        }
        resetScroll();
    }

    public void resetScroll() {
        if (listView != null) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    // A zero-distance smooth scroll halts any fling in progress before the jump to
                    // the first row.
                    listView.smoothScrollBy(0, 0);
                    listView.setSelection(0);
                }
            });

        }
    }

    /**
     * The null checks let this run even if initViews never ran.
     */
    public void release() {
        if (loadHelper != null) {
            loadHelper.release();

        }
        if (refreshView != null) {
            refreshView.cancelMonitor();
        }
    }

    protected View findView(int id) {
        return rootView.findViewById(id);
    }

    public LayoutInflater getInflater() {
        return fragment.getLayoutInflater();
    }

    public String getSourcePath() {
        return fragment.getSourcePath();
    }

    public View getRootView() {
        return rootView;
    }

    public AbsBaseActivity getActivityContext() {
        return fragment.getContext();
    }

    protected Bundle getFragmentArguments() {
        return fragment.getArguments();
    }

    public DelegateFragment getFragment() {
        return fragment;
    }

    public int getCurrentPage() {
        return fragment.getThisPage();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onRestoreState(@Nullable Bundle savedInstanceState) {
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onInit() {
    }

}
