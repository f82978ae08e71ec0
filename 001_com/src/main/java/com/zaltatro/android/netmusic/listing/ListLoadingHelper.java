/*
 * Adds three footer rows to a fragment's list: a next-page loading row, a failure bar with retry,
 * and an empty notice. Four display states are switched by showing or hiding these rows. Each of
 * showContent, showFailed, showLoading and showEmpty sets all three footers, so every state call
 * fully replaces the previous one. The failure bar's visibility goes through a page state helper,
 * and a tap on it calls onRetry, which subclasses override to reload.
 */
package com.zaltatro.android.netmusic.listing;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.pagestate.PageStateHelperBuilder;
import com.zaltatro.common.pagestate.PageStateHelper;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.common.widget.loading.LoadingManager;

public class ListLoadingHelper implements SkinAware {
    
    protected KGLoadFailureCommonView1 refreshBar;
    protected View footerLoading;
    protected View emptyView;
    protected ListView listView;
    private TextView emptyText;

    private PageStateHelper mStateManager = null;
    
    public ListLoadingHelper(DelegateFragment fragment){
        super();
        // The fragment's view must already hold a ListView with id android.R.id.list, because
        // initViews adds footers to it right away.
        this.listView = (ListView) fragment.findViewById(android.R.id.list);
        initViews( fragment.getLayoutInflater());
    }
    
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {

        }
    };

    private void initViews(LayoutInflater inflater) {
        // 初始化loading页面

        View vLoadingLayout = inflater.inflate(ResourceIds.Layout.kg_list_loading_layout, null);
        footerLoading = vLoadingLayout.findViewById(ResourceIds.Id.progress_footer);
        
        // 初始化刷新页面
        View vRefreshLayout = inflater.inflate(ResourceIds.Layout.kg_list_refresh_layout, null);
        refreshBar =
                (KGLoadFailureCommonView1) vRefreshLayout.findViewById(ResourceIds.Id.refresh_bar_layout);

        View vEmptyListLayout = inflater.inflate(ResourceIds.Layout.kg_list_empty_layout, null);
        emptyView = vEmptyListLayout.findViewById(ResourceIds.Id.empty_bar_layout);
        emptyText = (TextView) vEmptyListLayout.findViewById(ResourceIds.Id.empty_bar_text);
        
        // 初始化state管理类
        mStateManager =
                PageStateHelperBuilder.getInstance().bind(refreshBar).build();

        // The no-op listener gives each footer container a click handler of its own, so taps on
        // the footers do nothing.
        vLoadingLayout.setOnClickListener(emptyClickListener);
        vRefreshLayout.setOnClickListener(emptyClickListener);
        vEmptyListLayout.setOnClickListener(emptyClickListener);
        
        // Footers are added once, in the order loading, failure, empty. Later states only hide
        // inner views, so the three rows stay in the list.
        listView.addFooterView(vLoadingLayout);
        listView.addFooterView(vRefreshLayout);
        listView.addFooterView(vEmptyListLayout);
        
        refreshBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetry();
            }
        });
        
        // Starts in the content state without calling mStateManager.showContent.
        hideFooterLoading();
        showNormalState();
        hideEmptyView();
    }
    
    public void showContent() {
        hideFooterLoading();
        showNormalState();
        hideEmptyView();
        
        // Only this state also tells the state helper to show content.
        mStateManager.showContent();
    }
    
    public void showFailed() {
        hideFooterLoading();
        showFailureState();
        hideEmptyView();
    }
    
    public void showLoading() {
        showFooterLoading();
        showNormalState();
        hideEmptyView();
    }
    
    public void showEmpty() {
        hideFooterLoading();
        showNormalState();
        showEmptyView();
    }

    protected void showFailureState() {
        mStateManager.showFailure();
    }

    protected void showNormalState() {
        mStateManager.hideFailure();
    }
    
    // 显示“加载下一页”提示
    protected void showFooterLoading() {
        footerLoading.setVisibility(View.VISIBLE);
        LoadingManager.getInstance().startLoading(footerLoading, ResourceIds.Id.progress_info);
    }
    
    protected void hideFooterLoading() {
        footerLoading.setVisibility(View.GONE);
    }
    
    protected void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }
    
    protected void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }
    
    // 点击刷新栏后重新载入数据
    protected void onRetry(){
        
    };

    @Override
    public void applySkin() {

    };

    public View getRefreshBar() {
        return refreshBar;
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * runnable is posted before scrollToTop posts its own, so on the list's queue it runs first,
     * before the jump to the top.
     */
    public void postScrollToTop(Runnable runnable) {
        if (listView != null && runnable != null)
            listView.post(runnable);
        scrollToTop();
    }

    /**
     * Posting runs the jump on the list's UI thread after messages already queued there;
     * setSelection(0) then brings the first row to the top.
     */
    public void scrollToTop() {
        if (listView != null)
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollBy(0, 0);
                    listView.setSelection(0);
                }
            });
    }

}
