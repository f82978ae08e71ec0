/*
 * Fills a grid-styled list with albums from AlbumListLoader one page at a time, using the paging
 * state and footers from its base class. onViewCreated sets up the adapter and footers and then
 * loads page 1. Scrolling to the end calls onReachBottom, which loads the next page, and the
 * refresh bar resets paging and starts over. Each load cancels any pending subscription, and its
 * results are appended to the adapter and advance page until the end condition sets noMoreData.
 * Tapping an album opens its detail fragment, and the play control hands the album to the parent
 * fragment's loadAlbumSongs.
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

public class ViperHiResTagNewListFragment extends ViperHiResTagListSubFragment {

    /**
     * Created in setupGridView; it is null before the view exists, which onRefresh checks for.
     */
    private HifiAlbumAdapter2 albumAdapter;
    /**
     * Latest load request, kept so that a new load or the destruction of the view can cancel it.
     */
    private Subscription subscription;


    @Override
    public BaseAdapter getListAdapter() {
        // Exposes the album adapter through the base hook, which returns null by default.
        return getAlbumAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.viper_hires_tab_sort_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super creates listHelper, which initViews needs. The grid must be set up before
        // initFooter adds footers, and the first load comes last.
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // Loading reads parentFragment, so setParentFragment must be called before the view is
        // created.
        onFirstLoad();
    }

    public HifiAlbumAdapter2 getAlbumAdapter() {
        return albumAdapter;
    }

    private void initViews() {
        setupGridView();
        initFooter();
    }

    @Override
    protected void onReachBottom() {
        loadAlbums();
    }

    @Override
    protected void onFirstLoad() {
        // Offline, page is still 1, so loadMoreOrRefresh shows the helper's failed state; online,
        // page 1 is requested.
        if (!hasNetwork(true)) {
            loadMoreOrRefresh();
        } else {
            loadAlbums();
        }
    }

    @Override
    protected void onRefresh() {
        // A refresh while offline does nothing and keeps whatever is on screen.
        if (!hasNetwork(true)) {
            return;
        }
        // Resetting the paging state and clearing the adapter makes the next load append to an
        // empty list and lets onScroll page again.
        page = 1;
        lastItemCount = 0;
        loading = false;
        noMoreData = false;
        if (getAlbumAdapter() != null) {
            getAlbumAdapter().clearAlbums();
            getAlbumAdapter().notifyDataSetChanged();
        }
        showRefresh();
        onFirstLoad();
    }

    private void loadAlbums() {
        // Cancelling the previous request keeps a stale callback from appending a page out of
        // order.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // loadData chooses full-screen loading or the footer spinner from page before loading is
        // set.
        loadData();
        loading = true;
        // The arguments are the parent's recommendation flag and category id, a fixed 2 and the
        // page number. Results arrive on the first Action1 and errors on the second.
        subscription = AlbumListLoader.loadAlbums(parentFragment.recDataEnabled, parentFragment.categoryId, 2, page,
                new Action1() {
                    @Override
                    public void call(Object result) {
                        onAlbumsLoaded((List<HifiAlbum>) result);
                    }

                    public void onAlbumsLoaded(List<HifiAlbum> albums) {
                        // A null result is handled like a failure, while an empty list marks the
                        // end.
                        if(albums != null) {
                            if (!CollectionUtils.isEmpty(albums)) {
                                albumAdapter.addAlbums(albums);
                                albumAdapter.notifyDataSetChanged();
                                // page advances only after rows were added, so a failed or empty
                                // result retries the same page.
                                page++;
                                /**
                                 * 符合以下条件显示加载更多完毕
                                 * 1.总页码大于接口返回的最大页码
                                 * 2.列表中总条目数小于该页码规定的总条目数
                                 */
                                int lastPage = (int) Math.ceil((float) HifiProtocol.albumTotal / HifiProtocol.defaultPageSize);
                                // The float cast keeps the division from truncating before ceil.
                                // With 45 albums at 20 per page, ceil(2.25) is 3, so after page 3
                                // loads page is 4 and noMoreData is set. A first page of 12 rows
                                // with a page size of 20 also ends paging.
                                if (page > lastPage || albumAdapter.getAlbums().size() < HifiProtocol.defaultPageSize) {
                                    noMoreData = true;
                                }
                                showEmpty();
                            } else {
                                noMoreData = true;
                                loadMoreOrShowEnd();
                            }
                        } else {
                            loadMoreOrRefresh();
                        }
                        // This runs for every successful response: it clears the in-flight flag,
                        // removes the spinner and, at the end of the list, appends the end-of-list
                        // footer.
                        loading = false;
                        hideLoadingFooter();
                        if (noMoreData) {
                            showBottomFooter();
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object result) {
                            onLoadFailed((Throwable) result);
                    }

                    public void onLoadFailed(Throwable throwable) {
                        // An error leaves noMoreData unchanged, so scrolling to the bottom again
                        // retries the same page.
                        loading = false;
                        loadMoreOrRefresh();
                        hideLoadingFooter();
                    }

                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here keeps the callbacks from touching the adapter and footers after the view
        // is gone.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    private void onAlbumClicked(int position) {
        // Offline, a toast is shown and nothing else happens.
        if (!DisplayUtils.isNetworkConnected(getActivity())) {
            showToast(R.string.no_network);
            return;
        }
        // Out-of-range positions, such as taps on footer rows past the adapter count, are ignored,
        // and so are null items.
        if (position >= 0 && position < albumAdapter.getCount()) {
            HifiAlbum album = (HifiAlbum) albumAdapter.getItem(position);
            if (album == null) {
                return;
            }
            ViewUtils.hideSoftInput(getGridView());
            // The heat value is passed under the album_count key, and the album name is used for
            // both title keys.
            Bundle bundle = new Bundle();
            bundle.putInt("albumid", album.getAlbum_id());
            bundle.putString("time", album.getPublish_date());
            bundle.putString("singer", album.getSingername());
            bundle.putString("mTitle", album.getAlbum_name());
            bundle.putString("mTitleClass", album.getAlbum_name());
            bundle.putInt("singerid", album.getSingerid());
            bundle.putInt("album_count", album.getHeat());
            // The identifier is the parent's source path, a fixed segment and the album name,
            // joined with slashes.
            bundle.putString("key_identifier", parentFragment.getSourcePath() + "/" + "\u6700\u70ed" + "/" + album.getAlbum_name());
            startFragment(AlbumDetailFragment.class, bundle);
            // The play path is the parent's base path and the album name, followed by ## and the
            // category filter; it is set after the detail fragment is started.
            ViperUtils.setPlayPath(parentFragment.basePath + "/" + album.getAlbum_name() + "##" + parentFragment.categoryFilter);
            parentFragment.reportTrace(true, album.getAlbum_name());
        }
    }

    private void setupGridView() {
        // The adapter takes its context from the Android parent fragment and its source from the
        // current play path.
        albumAdapter = new HifiAlbumAdapter2(getParentFragment().getContext());
        albumAdapter.setSource5(ViperUtils.getPlayPath());
        // Both setAdapter and setAdapterWithMode receive the adapter; the grid uses one column,
        // with 8dp inner and 16dp outer margins.
        getGridView().setAdapter(albumAdapter);
        getGridView().setAdapterWithMode(albumAdapter, ViperGridView.LayoutMode.GRID);
        getGridView().setGridInnerMargin(DisplayUtils.dip2px(getContext(), 8f));
        getGridView().setGridOutMargin(DisplayUtils.dip2px(getContext(), 16f));
        getGridView().setNumColumns(1);
        getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onAlbumClicked(position);
            }
        });
        albumAdapter.setOnPlayClickListener(new HifiAlbumAdapter2.OnPlayClickListener() {
            @Override
            public void onPlayClick(HifiAlbum info, View playView, int index, String source) {
                // Play taps without an album are ignored; otherwise the parent fragment loads that
                // album's songs for the tapped view.
                if (info == null) {
                    return;
                }
                parentFragment.loadAlbumSongs(info, playView);
            }
        });
    }
}
