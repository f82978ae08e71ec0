/*
 * Shows a paged, single-column grid of albums for the parent fragment's category. Albums are
 * fetched page by page through AlbumListLoader. onViewCreated builds the adapter and footer, then
 * onFirstLoad requests the first page. onReachBottom requests each following page, and onRefresh
 * resets the paging state and reloads. The fields page, loading and noMoreData are shared with the
 * inherited base, and subscription holds the single request in flight. Tapping an album opens its
 * detail page, and its play button hands the album to the parent fragment.
 */
package com.zaltatro.hw.app.fragment.repo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.hw.app.fragment.repo.adapter.HifiAlbumAdapter2;
import com.zaltatro.hw.app.fragment.repo.loader.AlbumListLoader;
import com.zaltatro.hw.app.ui.view.ViperGridView;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.hw.biz.repo.impl.HifiProtocol;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;
import com.zaltatro.viper.R;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class ViperHiResTagHotListFragment extends ViperHiResTagListSubFragment {
    /**
     * Created once in setupAdapter2 and kept for the view's life, so each loaded page is appended
     * to the albums already shown; null until initViews runs.
     */
    private HifiAlbumAdapter2 hotAdapter;
    /**
     * Latest album request, cancelled before each new request and when the view is destroyed.
     */
    private Subscription subscription;

    @Override
    public BaseAdapter getListAdapter() {
        // Returns the album adapter, or null before setupAdapter2 has run.
        return createBottomFooter();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.viper_hires_tab_sort_fragment, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Views must be set up before the first load, because the load callback writes straight
        // into hotAdapter.
        initViews();
        onFirstLoad();
    }

    private void initViews() {
        setupAdapter2();
        initFooter();
    }

    public HifiAlbumAdapter2 createBottomFooter() {
        return this.hotAdapter;
    }

    @Override
    protected void onReachBottom() {
        requestHotAlbums();
    }

    @Override
    protected void onFirstLoad() {
        // With no network no request is made and only loadMoreOrRefresh is shown.
        if (!hasNetwork(true)) {
            loadMoreOrRefresh();
        } else {
            requestHotAlbums();
        }
    }

    @Override
    protected void onRefresh() {
        // Without a network a refresh does nothing at all, and the shown albums stay.
        if (hasNetwork(true)) {
            this.page = 1;
            this.lastItemCount = 0;
            this.loading = false;
            this.noMoreData = false;
            if (createBottomFooter() != null) {
                // Old albums are cleared so the reloaded page 1 is not appended after them.
                createBottomFooter().clearAlbums();
                createBottomFooter().notifyDataSetChanged();
            }
            showRefresh();
            onFirstLoad();
        }
    }

    private void requestHotAlbums() {
        // Cancelling the previous request keeps a late reply for an older page from being appended
        // after a newer one.
        if (this.subscription != null) {
            this.subscription.unsubscribe();
        }
        loadData();
        this.loading = true;
        // Passes the parent's recDataEnabled and categoryId, a fixed 3 and the current page; one
        // callback handles the albums and one handles errors.
        this.subscription = AlbumListLoader.loadAlbums(this.parentFragment.recDataEnabled, this.parentFragment.categoryId, 3, this.page, new Action1() {

            @Override
            public void call(Object obj) {
                onAlbumsLoaded((List<HifiAlbum>) ((List) obj));
            }

            public void onAlbumsLoaded(List<HifiAlbum> list) {
                if (list != null) {
                    if (!CollectionUtils.isEmpty(list)) {
                        ViperHiResTagHotListFragment.this.hotAdapter.addAlbums(list);
                        ViperHiResTagHotListFragment.this.hotAdapter.notifyDataSetChanged();
                        // Page advances only after a non-empty result. For example, albumTotal 45
                        // and defaultPageSize 20 give ceil(2.25) = 3, so after page 3 loads page
                        // becomes 4 and paging stops; a page of 5 albums also stops it.
                        ViperHiResTagHotListFragment.this.page = ViperHiResTagHotListFragment.this.page + 1;
                        // Stop paging past the last page or after a short page
                        if (ViperHiResTagHotListFragment.this.page > ((int) Math.ceil((float) HifiProtocol.albumTotal / HifiProtocol.defaultPageSize)) || list.size() < HifiProtocol.defaultPageSize) {
                            ViperHiResTagHotListFragment.this.noMoreData = true;
                        }
                        ViperHiResTagHotListFragment.this.loadMoreOrShowEnd();
                    } else {
                        // An empty page ends paging and shows the empty state, even if earlier
                        // pages were added.
                        ViperHiResTagHotListFragment.this.noMoreData = true;
                        ViperHiResTagHotListFragment.this.showEmpty();
                    }
                } else {
                    // A null result is also treated as the end of the data.
                    ViperHiResTagHotListFragment.this.noMoreData = true;
                    ViperHiResTagHotListFragment.this.loadMoreOrRefresh();
                }
                // Reached from all three branches, so loading is cleared and the end footer is
                // shown whenever paging has ended.
                ViperHiResTagHotListFragment.this.loading = false;
                ViperHiResTagHotListFragment.this.hideLoadingFooter();
                if (ViperHiResTagHotListFragment.this.noMoreData) {
                    ViperHiResTagHotListFragment.this.showBottomFooter();
                }
            }
        }, new Action1() {

            @Override
            public void call(Object obj) {
                onAlbumsError((Throwable) obj);
            }

            public void onAlbumsError(Throwable th) {
                // page and noMoreData stay unchanged, so reaching the bottom again retries the
                // same page.
                ViperHiResTagHotListFragment.this.loading = false;
                ViperHiResTagHotListFragment.this.loadMoreOrRefresh();
                ViperHiResTagHotListFragment.this.hideLoadingFooter();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a pending reply from updating the adapter after the view is gone.
        if (this.subscription != null) {
            this.subscription.unsubscribe();
        }
    }

    private void openAlbumDetail(int i) {
        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
            showToast(R.string.no_network);
        } else if (i >= 0 && i < this.hotAdapter.getCount()) {
            HifiAlbum hifiAlbum = (HifiAlbum) this.hotAdapter.getItem(i);
            if (hifiAlbum != null) {
                ViewUtils.hideSoftInput(getGridView());
                Bundle bundle = new Bundle();
                bundle.putInt("albumid", hifiAlbum.getAlbum_id());
                bundle.putString("time", hifiAlbum.getPublish_date());
                bundle.putString("singer", hifiAlbum.getSingername());
                bundle.putString("mTitle", hifiAlbum.getAlbum_name());
                bundle.putString("mTitleClass", hifiAlbum.getAlbum_name());
                bundle.putInt("singerid", hifiAlbum.getSingerid());
                // The album's heat value is sent under the album_count key.
                bundle.putInt("album_count", hifiAlbum.getHeat());
                // Identifier is built from the parent's source path, a fixed tab label and the
                // album name.
                bundle.putString("key_identifier", this.parentFragment.getSourcePath() + "/" + "最热" + "/" + hifiAlbum.getAlbum_name());
                startFragment(AlbumDetailFragment.class, bundle);
                // Play path is recorded as basePath/album name, then "##", then the parent's
                // categoryFilter.
                ViperUtils.setPlayPath(this.parentFragment.basePath + "/" + hifiAlbum.getAlbum_name() + "##" + this.parentFragment.categoryFilter);
                this.parentFragment.reportTrace(true, hifiAlbum.getAlbum_name());
            }
        }
    }

    private void setupAdapter2() {
        this.hotAdapter = new HifiAlbumAdapter2(getParentFragment().getContext());
        // The adapter's source is taken from the play path current at setup time, not at the time
        // of a click.
        this.hotAdapter.setSource5(ViperUtils.getPlayPath());
        getGridView().setAdapter(this.hotAdapter);
        getGridView().setAdapterWithMode(this.hotAdapter, ViperGridView.LayoutMode.GRID);
        getGridView().setGridInnerMargin(DisplayUtils.dip2px(getContext(), 8.0f));
        getGridView().setGridOutMargin(DisplayUtils.dip2px(getContext(), 16.0f));
        // One column, so the grid shows one album per row.
        getGridView().setNumColumns(1);
        getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                ViperHiResTagHotListFragment.this.openAlbumDetail(i);
            }
        });
        this.hotAdapter.setOnPlayClickListener(new HifiAlbumAdapter2.OnPlayClickListener() {

            @Override
            public void onPlayClick(HifiAlbum hifiAlbum, View view, int i, String str) {
                // Null albums are ignored; otherwise the parent loads the album's songs, given the
                // clicked view.
                if (hifiAlbum != null) {
                    ViperHiResTagHotListFragment.this.parentFragment.loadAlbumSongs(hifiAlbum, view);
                }
            }
        });
    }
}
