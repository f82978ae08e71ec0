/*
 * Shows a paged three-column grid of Bill playlists, built like the HiFi list except that its
 * adapter is set to type 1. When the activity is created, it builds the listener, then the adapter
 * that needs it and the footer, then requests the first page. loadMore and the first load share
 * loadData, which cancels any request in flight, appends each batch and moves the inherited page
 * counter on. The end is reached when the page count passes the computed total or a batch comes
 * back short. Tapping a card opens the playlist detail screen, and the play button plays the bill.
 */
package com.zaltatro.hw.app.fragment.repo.playlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.hw.app.fragment.repo.playlist.adapter.BillAdapter;
import com.zaltatro.hw.app.fragment.repo.playlist.request.PlaylistRequests;
import com.zaltatro.hw.app.ui.view.ViperGridView;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.entity.Bill;
import com.zaltatro.hw.biz.repo.impl.HifiProtocol;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;
import com.zaltatro.viper.R;

import java.util.Collection;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class VIPPlayListFragment extends ViperPlayListSubFragment {

    protected BillAdapter.OnBillClickListener clickListener;
    /**
     * Held so that a newer load or onDestroyView can cancel the request in flight.
     */
    private Subscription loadTask;
    private BillAdapter adapter;


    /**
     * Returns the adapter created in initAdapter, which is null before onActivityCreated.
     */
    @Override
    public AbstractKGAdapter getAdapter() {
        return initMoreView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters, because initAdapter passes clickListener into the adapter, and
        // loadFirstPage's callback appends to that adapter.
        createClickListener();
        setupViews();
        loadFirstPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.viper_playlist_data_layout, null);

    }

    public BillAdapter initMoreView() {

        return adapter;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadTask != null) {
            loadTask.unsubscribe();
        }
    }

    private void setupViews() {
        initAdapter();
        setupFooter();
    }

    @Override
    protected void loadMore() {
        loadData();
    }

    @Override
    protected void loadFirstPage() {
        // Without network, the empty state is shown and no request is made.
        if (!isNetworkAvailable(true)) {
            onLoadEmpty();
            return;
        }
        loadData();
    }

    private void loadData() {
        // Cancelling the previous subscription keeps an older response from appending after a
        // newer request starts.
        if (loadTask != null) {
            loadTask.unsubscribe();
        }

        onLoadStart();
        loading = true;

        loadTask = PlaylistRequests.loadBills(playListFragment.repository, "", page, new Action1<List<Bill>>() {
            @Override
            public void call(List<Bill> data) {
                if (data != null) {
                    if (!CollectionUtils.isEmpty((Collection) data)) {
                        adapter.appendItems(data);
                        adapter.notifyDataSetChanged();
                        // page grows only after a non-empty batch.
                        page++;

                        // Example: albumTotal 45 and defaultSortType 20 give ceil(2.25) = 3 pages;
                        // a batch of 5 items also ends paging, since 5 < 20.
                        int totalPage = (int) Math.ceil((float) HifiProtocol.albumTotal / HifiProtocol.defaultSortType);
                        if (page > totalPage || data.size() < HifiProtocol.defaultSortType) {
                            endReached = true;
                        }
                        stopRefreshing();
                    } else {
                        // Empty and null results both stop paging, the first showing the error
                        // state and the second the empty state.
                        endReached = true;
                        onLoadError();
                    }
                } else {
                    endReached = true;
                    onLoadEmpty();

                }

                loading = false;
                hideFooterLoading();
                if (endReached) showMoreView();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // An error leaves page and endReached untouched, so a later loadMore retries the
                // same page.
                loading = false;
                onLoadEmpty();
                hideFooterLoading();
            }
        });
    }


    private void createClickListener() {
        clickListener = new BillAdapter.OnBillClickListener() {
            @Override
            public void onPlayClick(View view, Bill bill, int position) {
                playBill("", bill, view, true);
            }

            @Override
            public void onItemClick(Bill bill, int position) {
                // Network and login are checked before navigating, and each failure shows its own
                // prompt and returns.
                if (!DisplayUtils.isNetworkAvailable(getContext())) {
                    showToast(R.string.no_network);
                    return;
                }

                if (!LoginManager.isLoggedIn()) {
                    DisplayUtils.showLoginDialog(getContext());
                    return;
                }

                if (bill == null) {
                    return;
                }

                Bundle data = new Bundle();
                data.putInt("title_key", 19);
                data.putInt("activity_index_key", 39);
                data.putInt("list_id", bill.getCollectionId());
                data.putString("playlist_name", bill.getCollectionName());
                data.putInt("source_type", 3);
                data.putString("source_net_detail", "search");
                data.putLong("list_user_id", bill.getUserId());
                data.putInt("list_type", 2);
                data.putInt("specialid", bill.getCollectionId());
                data.putString("global_collection_id", bill.getGlobalCollectionId());
                data.putBoolean("from_discovery", true);
                // The play count and the collect count both take the bill's heat value.
                data.putInt("play_count", bill.getHeat());
                data.putInt("collect_count", bill.getHeat());
                // Writes into this fragment's arguments, not into the Bundle sent to the detail
                // screen.
                getArguments().putString("key_custom_identifier", "");


                // The storage path is turned into a string by concatenation, giving "null" if it
                // is unset.
                ViperUtils.setPlayPath(playListFragment.storagePath + "");

                startFragment(SpecialDetailFragment.class, data);
                statBillShow("", bill.getCollectionName());

            }
        };
    }

    private void initAdapter() {
        adapter = new BillAdapter(getContext(), clickListener);
        // setType(1) is the one setting that separates this adapter from the HiFi grid's otherwise
        // identical setup, and it is applied before the adapter is attached to the grid view.
        adapter.setType(1);
        getAlbumGridView().setAdapter(adapter);
        getAlbumGridView().setAdapterWithMode(adapter, ViperGridView.LayoutMode.GRID);
        // The outer margin is 16 dp and the margin between cells 8 dp, each converted to pixels
        // for this display.
        getAlbumGridView().setGridInnerMargin(DisplayUtils.dip2px(getContext(), 8.0F));
        getAlbumGridView().setGridOutMargin(DisplayUtils.dip2px(getContext(), 16.0F));
        getAlbumGridView().setNumColumns(3);

    }

}
