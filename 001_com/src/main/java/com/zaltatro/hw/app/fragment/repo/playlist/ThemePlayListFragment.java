/*
 * Shows a two-column grid of theme playlist items, loaded in a single request from the parent
 * screen's protocol and repository. When the activity is created, it builds the listener, then the
 * adapter and the footer, then starts the first load. The first non-empty result is treated as the
 * whole list and ends loading. Tapping an item, after network and login checks, hands that item to
 * the theme detail screen and opens it. This listener has no play-button handler.
 */
package com.zaltatro.hw.app.fragment.repo.playlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.hw.app.fragment.repo.playlist.adapter.ThemePlaylistAdapter;
import com.zaltatro.hw.app.fragment.repo.playlist.dao.ViperThemePlayList;
import com.zaltatro.hw.app.fragment.repo.playlist.request.PlaylistRequests;
import com.zaltatro.hw.app.ui.view.ViperGridView;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;
import com.zaltatro.viper.R;

import java.util.Collection;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class ThemePlayListFragment extends ViperPlayListSubFragment {

    protected ThemePlaylistAdapter.OnThemePlaylistClickListener clickListener;
    private Subscription loadTask;
    private ThemePlaylistAdapter adapter;


    @Override
    public AbstractKGAdapter getAdapter() {
        return initMoreView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        createClickListener();
        setupViews();
        loadFirstPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.viper_playlist_data_layout, null);
    }

    public ThemePlaylistAdapter initMoreView() {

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
        if (!isNetworkAvailable(true)) {
            onLoadEmpty();
            return;
        }
        loadData();
    }

    private void loadData() {
        if (loadTask != null) {
            loadTask.unsubscribe();
        }

        onLoadStart();
        loading = true;

        // Both the protocol and the repository are read from the parent playlist fragment at call
        // time.
        loadTask = PlaylistRequests.loadThemePlaylists(playListFragment.protocol, playListFragment.repository, new Action1<List<ViperThemePlayList.ThemePlayListItem>>() {
            @Override
            public void call(List<ViperThemePlayList.ThemePlayListItem> data) {
                if (data != null) {
                    if (!CollectionUtils.isEmpty((Collection) data)) {
                        adapter.appendItems(data);
                        adapter.notifyDataSetChanged();
                        // All items arrive at once, so the end is marked after the first non-empty
                        // batch.
                        endReached = true;
                        stopRefreshing();
                    } else {
                        // An empty result shows the error state and a null one shows the empty
                        // state; neither sets endReached.
                        onLoadError();
                    }
                } else {

                    onLoadEmpty();
                }

                loading = false;
                hideFooterLoading();
                if (endReached) showMoreView();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A failed request clears the loading flag and shows the empty state without
                // marking the end.
                loading = false;
                onLoadEmpty();
                hideFooterLoading();
            }
        });
    }


    private void createClickListener() {
        clickListener = new ThemePlaylistAdapter.OnThemePlaylistClickListener() {

            @Override
            public void onItemClick(ViperThemePlayList.ThemePlayListItem bill, int position) {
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

                // This Bundle stays empty; the selected item reaches the detail screen through the
                // static setter below.
                Bundle data = new Bundle();

                // Called before startFragment, so the item is stored before the detail screen
                // opens.
                ViperThemeDetailFragment.setPlayListItem(bill);
                ViperUtils.setPlayPath(playListFragment.storagePath + "");

                startFragment(ViperThemeDetailFragment.class, data);

            }
        };
    }

    private void initAdapter() {
        adapter = new ThemePlaylistAdapter(getContext(), clickListener);
        getAlbumGridView().setAdapter(adapter);
        getAlbumGridView().setAdapterWithMode(adapter, ViperGridView.LayoutMode.GRID);
        getAlbumGridView().setGridInnerMargin(DisplayUtils.dip2px(getContext(), 8.0F));
        getAlbumGridView().setGridOutMargin(DisplayUtils.dip2px(getContext(), 16.0F));
        // Two columns here, with 8 dp between cells and 16 dp at the outer edges, both converted
        // to pixels.
        getAlbumGridView().setNumColumns(2);

    }


}
