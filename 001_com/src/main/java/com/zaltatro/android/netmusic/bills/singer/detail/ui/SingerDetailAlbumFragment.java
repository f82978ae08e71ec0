/*
 * Shows a singer's albums as a paged list with a sort popup, taking the singer id and info from
 * the enclosing detail page through detailFragment. onViewCreated builds the adapter, footers,
 * click handlers and popup, then loadData asks for the first page. loadAlbums fetches the current
 * pageIndex with the chosen sort, appends the albums, moves pageIndex on, and sets finished once
 * the adapter holds result.total albums. loadMore and a sort change both go through loadAlbums,
 * and a sort change clears the list first with resetList. Each new load and onDestroyView cancel
 * the previous request, so only the latest one delivers results.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltatro.android.netmusic.bills.SingerAlbumSortPopup;
import com.zaltatro.android.netmusic.bills.adapter.SingerAlbumAdapter;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.loader.SingerDetailFetcher;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.impl.HifiProtocol;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;
import com.zaltatro.viper.R;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 歌手专辑
 */
public class SingerDetailAlbumFragment extends SingerDetailSubFragment {
    private SingerAlbumAdapter adapter;
    /**
     * Starts at 3, the quality option, so picking quality before any other sort does nothing.
     */
    private int sortType = 3;
    /**
     * Taken from the last successful page and shown with the tab title.
     */
    private int totalAlbumCount;
    /**
     * The current request, kept so it can be cancelled before a new load or when the view is
     * destroyed.
     */
    private Subscription albumSubscription;
    private SingerAlbumSortPopup sortPopup;
    private TextView sortText;
    private View sourceLayout;
    private SingerAlbumSortPopup.SingerAlbumSortListener sortListener = new SingerAlbumSortPopup.SingerAlbumSortListener() {
        @Override
        public void onSortTypeSelected(int type) {
            // Without a network the choice is dropped: sortType, the list and the label stay as
            // they were.
            if (!NetworkUtils.isNetworkReady(getContext())) {
                return;
            }
            switch (type) {
                case 1:
                    // Picking the sort that is already active returns early, so the list is not
                    // cleared and fetched again.
                    if (sortType == type) {
                        return;
                    }
                    sortType = type;
                    // resetList must run before loadAlbums so the new request starts at page 1
                    // with an empty adapter.
                    resetList();
                    loadAlbums();
                    sortText.setText(R.string.singer_album_hot);
                    break;

                case 2:
                    if (sortType == type) {
                        return;
                    }
                    sortType = type;
                    resetList();
                    loadAlbums();
                    sortText.setText(R.string.singer_album_newest);
                    break;

                case 3:
                    if (sortType == type) {
                        return;
                    }
                    sortType = type;
                    resetList();
                    loadAlbums();
                    sortText.setText(R.string.singer_album_quality);
                    break;
            }
        }
    };

    @Override
    public AbstractKGAdapter getListAdapter() {
        return getAlbumAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.singer_detail_album_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        loadData();
    }

    public SingerAlbumAdapter getAlbumAdapter() {
        return adapter;
    }

    public String getTabTitle() {
        return getString(R.string.singer_album);
    }

    private void initViews() {
        adapter = new SingerAlbumAdapter(this);
        adapter.setFolderPath(ViperUtils.getPlayPath());
        // The adapter takes the detail page's pending-load flag, which that page reads from its
        // arguments.
        adapter.setFromMyFav(detailFragment.isPendingLoad());
        // Footers go on before the adapter; initFooters also hooks up load-more on scroll.
        initFooters();
        getListView().setAdapter(adapter);

        adapter.setSingerInfo(detailFragment.getSingerInfo());
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                openAlbum(i);
            }
        });
        sourceLayout = findViewById(R.id.singer_detail_album_source_layout);
        sortText = (TextView) findViewById(R.id.singer_detail_album_sort_text);
        // The popup opens with the current sortType already selected.
        sourceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sortPopup != null) {
                    sortPopup.showWithSelection(sourceLayout, sortType);
                }
            }
        });
        initSortPopup();
    }

    private void initSortPopup() {
        sortPopup = new SingerAlbumSortPopup(getContext(), sortListener);
        final ImageButton arrow = (ImageButton) findViewById(R.id.singer_album_sort_arrow);
        sortPopup.setArrowButton(arrow);
        SingerAlbumSortPopup.fixPopupScrollListener(sortPopup);
        // Only highlights the arrow while a finger is down; returning false lets the click
        // listener above still open the popup.
        sourceLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        arrow.setSelected(true);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        arrow.setSelected(false);
                        break;

                    default:
                        break;
                }
                return false;
            }
        });
    }

    /** A page has been added: show the list, and the no-more view once every album is in. */
    private void updateFooter() {
        showContent();
        hideFooterLoading();
        // Once finished is set, the end view replaces further paging.
        if (finished) {
            showEndView();
        } else {
            hideEndView();
        }
    }

    /** Only the footer spinner; the page state (content, empty, failed) is left as set. */
    private void hideLoading() {
        hideFooterLoading();
    }

    /**
     * Back to page 1 with an empty adapter and finished cleared, ready to load a different sort
     * order.
     */
    public void resetList() {
        pageIndex = 1;
        finished = false;
        adapter.clearData();
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void loadMore() {
        loadAlbums();
    }

    @Override
    protected void loadData() {
        // Offline, the failed state shows and no request is made.
        if (!isNetworkReady(true)) {
            showFailed();
            return;
        }
        loadAlbums();
    }

    private void loadAlbums() {
        // Cancelling the earlier request keeps a slow reply from a previous sort or page from
        // being appended after this one.
        if (albumSubscription != null) {
            albumSubscription.unsubscribe();
        }

        showLoading();

        // loading is cleared in both the result and the error callback, so paging can go on after
        // success or failure.
        loading = true;
        // 排序方式转换为请求参数
        int type = sortType == 1 ? 3 : sortType == 2 ? 1 : 2;
        albumSubscription = SingerDetailFetcher.loadSingerPage(detailFragment.getSingerId(), pageIndex, type, new Action1<HifiProtocol.SingerAlbumResult>() {
            @Override
            public void call(HifiProtocol.SingerAlbumResult result) {
                if (result != null && result.success) {
                    totalAlbumCount = result.total;
                    updateTitle(totalAlbumCount, getTabTitle());
                    // A page with no albums shows the empty state and leaves pageIndex as it was.
                    if (!CollectionUtils.isEmpty(result.albums)) {
                        adapter.addData(result.albums);
                        adapter.notifyDataSetChanged();
                        pageIndex++;
                        // If result.total is 25 and the adapter holds 25 albums after this page,
                        // finished is set and the end view shows.
                        if (adapter.getDatas().size() >= result.total) {
                            finished = true;
                        }
                        updateFooter();
                    } else {
                        showEmpty();
                    }
                } else {
                    showFailed();
                }
                loading = false;
                hideLoading();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On an error pageIndex stays the same, so the next load asks for the same page
                // again.
                loading = false;
                showFailed();
                hideLoading();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the pending request so its callbacks do not touch views that are gone.
        if (albumSubscription != null) {
            albumSubscription.unsubscribe();
        }
    }

    private void openAlbum(int position) {
        if (!NetworkUtils.isAvailable(getActivity())) {
            showToast(R.string.no_network);
            return;
        }
        // List positions count header views, so they are subtracted to get the adapter index; with
        // one header, tapping position 3 opens adapter item 2.
        position -= getListView().getHeaderViewsCount();
        SingerAlbum album = getAlbumAdapter().getItem(position);
        SingerInfo singerInfo = detailFragment.getSingerInfo();
        // Nothing opens when the adapter has no album at that index or the detail page has no
        // singer info.
        if (album != null && singerInfo != null) {
            Bundle bundle = new Bundle();
            // The album id and the singer id are narrowed to int for the album page's arguments.
            bundle.putInt("albumid", (int) album.getAlbumId());
            bundle.putString("time", album.getPublishTime());
            bundle.putString("singer", album.getSingerName());
            bundle.putString("mTitle", album.getAlbumName());
            bundle.putString("mTitleClass", album.getAlbumName());
            bundle.putInt("singerid", (int) singerInfo.id);
            bundle.putInt("album_charge", album.getAlbumCharge());
            bundle.putInt("album_count", album.getSongCount());
            // The pending-load flag goes on under the same key the base fragment reads it from.
            bundle.putBoolean("", detailFragment.isPendingLoad());
            bundle.putBoolean("is_from_singer", true);
            startFragment(AlbumDetailFragment.class, bundle);
        }
    }
}
