/*
 * Runs the list, footers and load-state UI of an album detail page outside the fragment, taking
 * context, arguments and inflater from the AlbumDetailFragment it wraps. The constructor builds
 * the root through createView and runs onViewCreated. Subclasses then call initViews to find the
 * list and attach the loading, failure and empty footers, and initLoader to bind a PageLoader to
 * the failure bar. After that, reload, onLoadComplete, onLoadMore, showEmptyState and
 * showAlbumOffline switch which of those states is visible, and loadData is the subclass hook that
 * fetches content. The list also serves as the scrollable view for ScrollableHelper.
 */
package com.zaltatro.android.netmusic.album.detail.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.common.datacollect.view.KgListView;
import com.zaltatro.common.loading.LoadStateViewHelper;
import com.zaltatro.common.loading.PageLoader;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;
import com.zaltatro.viper.R;

abstract public class AlbumDetailBaseView
implements ScrollableHelper.ScrollableContainer{

    protected KGLoadFailureCommonViewBase refreshBar; //加载失败的时候的条目
    protected PageLoader loader;
    protected KgListView listView;
    protected View emptyLayout;
    protected TextView emptyText;
    protected View footerLoadingView; //底部加载更多视图

    protected View rootView;
    protected AlbumDetailFragment fragment;

    /**
     * The body is empty; attaching it to a view makes that view handle its own taps.
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    public AlbumDetailBaseView(AlbumDetailFragment fragment) {
        this.fragment = fragment;
        // createView and onViewCreated are called from this constructor, before any subclass field
        // initializers run, so overrides must not depend on subclass fields. Both receive null for
        // the container and the saved state.
        rootView = createView(fragment.getLayoutInflater(), null, null);
        onViewCreated(rootView, null);
    }

    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        // The base returns null. Subclasses must return their layout, because rootView keeps it
        // and findView searches inside it.
        return null;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {

    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onPauseHook() {
    }

    public void onStop() {

    }

    public void onDestroyView() {

    }

    public void onDestroy() {

    }

    protected void initViews() {
        // Requires a root layout that contains the android list id; with a null rootView, findView
        // throws.
        listView = (KgListView)findView(android.R.id.list);

        //初始化底部加载更多视图
        View footerLoading = getLayoutInflater().inflate(R.layout.kg_superior_special_loading_layout, null);
        footerLoadingView = footerLoading.findViewById(R.id.progress_footer);

        //初始化加载失败视图
        View topRefresh = getLayoutInflater().inflate(R.layout.kg_superior_special_refresh_layout, null);
        refreshBar = (KGLoadFailureCommonViewBase) topRefresh.findViewById(R.id.refresh_bar_layout);

        // This layout, like the other two footers, is inflated with a null parent because it is
        // attached to the list below rather than to a container.
        View emptyLoadingView = getLayoutInflater().inflate(R.layout.kg_discovery_special_empty_layout, null);
        emptyText = (TextView) emptyLoadingView.findViewById(R.id.empty_bar_text);
        emptyText.setText("抱歉，暂时找不到歌曲");
        emptyLayout = emptyLoadingView.findViewById(R.id.empty_bar_layout);

        // Only the loading and empty layouts get the empty listener; the failure layout gets the
        // retry listener below.
        footerLoading.setOnClickListener(emptyClickListener);
        emptyLoadingView.setOnClickListener(emptyClickListener);

        // Footer order is the loading footer first, then the failure bar, then the empty view.
        listView.addFooterView(footerLoading);
        listView.addFooterView(topRefresh);
        listView.addFooterView(emptyLoadingView);
        // Tapping the failure bar rebuilds the loader before calling loadData again.
        topRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                initLoader();
                loadData();
            }
        });

        // All three footers start hidden until a state method shows one.
        hideFooter();
        hideEmptyView();
    }

    protected void initLoader() {
        // Every state method below dereferences loader, so this must run before any of them. Each
        // call replaces the previous loader with a new one bound to refreshBar.
        loader = LoadStateViewHelper.builder().bind(refreshBar).build();
    }

    protected abstract void loadData();

    public void reload(){
        loader.hideLoadingView();
        loader.hideFailView();
        hideFooter();
        hideEmptyView();
    }

    public void onLoadComplete(){
        // Shows the failure bar through the loader while hiding the loading footer and the empty
        // view.
        loader.showFailView();
        hideFooter();
        hideEmptyView();
    }

    public void onLoadMore(){
        // Leaves the failure bar as it was and shows only the loading footer.
        loader.hideLoadingView();
        showFooter();
        hideEmptyView();
    }

    public void showEmptyState(){
        loader.hideLoadingView();
        loader.hideFailView();
        hideFooter();
        showEmptyView();
        // The message is reset here because showAlbumOffline reuses the same TextView with
        // different text.
        emptyText.setText("抱歉，暂时找不到歌曲");
    }



    /**
     * Same visibility as showEmptyState, but the empty view shows the offline message.
     */
    public void showAlbumOffline(){
        loader.hideLoadingView();
        loader.hideFailView();
        hideFooter();
        showEmptyView();
        emptyText.setText("此专辑已下架");
    }

    protected void showFooter(){
        footerLoadingView.setVisibility(View.VISIBLE);
    };

    protected void hideFooter(){
        footerLoadingView.setVisibility(View.GONE);
    };

    protected void showEmptyView(){
        emptyLayout.setVisibility(View.VISIBLE);
    };

    protected void hideEmptyView(){
        emptyLayout.setVisibility(View.GONE);
    };

    @Override
    public View getScrollableView() {
        return listView;
    }

    public void postToList(final Runnable runnable){
        // The runnable is skipped when the list or the runnable is null, but scrollToTop is still
        // called. Its own post is queued after the runnable, so the scroll runs once that work is
        // done.
        if(listView != null && runnable != null){
            listView.post(runnable);
        }
        scrollToTop();
    }

    public void scrollToTop() {
        if(listView != null){
            listView.post(new Runnable() {
                @Override
                public void run() {
                    // smoothScrollBy(0, 0) halts any fling in progress before the jump to the
                    // first row.
                    listView.smoothScrollBy(0, 0);
                    listView.setSelection(0);
                }
            });
        }
    }

    public void release(){
        // Both checks allow release before initViews or initLoader has run.
        if(loader != null){
            loader.release();
        }
        if(refreshBar != null){
            refreshBar.cancelMonitor();
        }
    }

    protected View findView(int viewId) {
        return rootView.findViewById(viewId);
    }

    public LayoutInflater getLayoutInflater() {
        return fragment.getLayoutInflater();
    }

    public String getSourcePath() {
        return fragment.getSourcePath();
    }

    public View getRootView(){
        return rootView;
    }

    public AbsBaseActivity getActivity() {
        return fragment.getContext();
    }

    public int getThisPage() {
        return fragment.getThisPage();
    }

    protected Bundle getArguments(){
        return fragment.getArguments();
    }

    public DelegateFragment getFragment(){
        return fragment;
    }
}
