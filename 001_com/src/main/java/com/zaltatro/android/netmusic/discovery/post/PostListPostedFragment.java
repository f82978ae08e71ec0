/*
 * Lists the logged-in user's published playlists, ten per page. onViewCreated sets up the title,
 * the list, the adapter and the listeners, then loads page 1 through the base class. Scrolling
 * near the end calls loadNextPage, which requests the next page and appends it. fetchPlaylists
 * turns upload history tasks into Playlist items, marks the end when a page comes back short, and
 * returns null on failure. page, noMoreData and loading are written on both the io and main
 * threads, and loading keeps first-page and next-page fetches from overlapping.
 */
package com.zaltatro.android.netmusic.discovery.post;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.RecyclerViewScrollListener;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.android.ugc.enity.UgcCollectionsEnity;
import com.zaltatro.android.ugc.history.UgcHistoryPage;
import com.zaltatro.android.ugc.history.remote.SongListHistoryFetcher;
import com.zaltatro.android.ugc.task.SongListUploadTask;
import com.zaltatro.android.ugc.task.UgcTask;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.skinpro.entity.SkinPage;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PostListPostedFragment extends PostListBaseFragment implements RecyclerViewDelegate.RecyclerViewCallback {
    /**
     * The last page requested; it starts at 1 to match the base class's first load.
     */
    private int page = 1;
    /**
     * Set once a fetched page has fewer than 10 entries; after that, loadNextPage stops all
     * further paging.
     */
    private boolean noMoreData = false;
    /**
     * Footer shown below the rows while a next page is loading; it is added and removed only by
     * loadNextPage.
     */
    private View loadingFooter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_post_list_posted_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enableTitleDelegate();
        enableRecyclerViewDelegate(this);
        initDelegates();

        adapter = new PostListAdapter(this);
        getRecyclerViewDelegate().setAdapter(adapter);
        // Loads more when the last visible row is within four of the end while scrolling down.
        // Example: with 20 rows and last visible index 16, 16 >= 16, so a load starts. Repeated
        // scroll events are then dropped by the loading check.
        getRecyclerViewDelegate().getRecyclerView().addOnScrollListener(
                new RecyclerViewScrollListener(Glide.with(this)) {
                    @Override
                    public void onScrolled(RecyclerView view, int dx, int dy) {
                        super.onScrolled(view, dx, dy);
                        // Assumes the list is a KGRecyclerView with a LinearLayoutManager; any
                        // other manager would throw on the cast.
                        KGRecyclerView kgRcv = (KGRecyclerView) view;
                        RecyclerView.LayoutManager mgr = kgRcv.getLinearLayoutManager();
                        int itemCount = mgr.getItemCount();
                        int lastVisible = ((LinearLayoutManager) mgr).findLastVisibleItemPosition();
                        if (lastVisible >= itemCount - 4 && dy > 0) {
                            loadNextPage();
                        }
                    }
                }
        );
        getRecyclerViewDelegate().getRecyclerView().setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(KGRecyclerView kgRecyclerView, View view, int position, long id) {
                if (adapter != null) {
                    // A null item opens nothing; otherwise the fixed bundle values and the item's
                    // special id are passed to SpecialDetailFragment.
                    Playlist specialInfo = adapter.getItem(position);
                    if (specialInfo != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("activity_index_key", 19);
                        bundle.putInt("specialid", specialInfo.getSpecialId());
                        bundle.putInt("source_type", 3);
                        bundle.putInt("list_time", 2);
                        startFragment(SpecialDetailFragment.class, bundle);
                    }
                }
            }
        });

        getTitleDelegate().setTitle("已发布的歌单");
        getTitleDelegate().setMenuVisible(false);
        findViewById(R.id.common_title_bar).setVisibility(View.VISIBLE);
        View content = findViewById(R.id.ll_content);
        content.setBackgroundDrawable(SkinEngine.getInstance().getPageBackground(SkinPage.MAIN));

        // Page 1 comes from the base class, so page stays 1 and the first scroll load asks for
        // page 2.
        loadPlaylists(false);
        loadingFooter = getLayoutInflater().inflate(R.layout.loading_layout2, null);
    }

    /**
     * A null list means failure and only shows the refresh bar. An empty list shows the empty
     * layout. Otherwise the list replaces the adapter data. The header is hidden after any
     * non-null result.
     */
    @Override
    public void onPlaylistsLoaded(List<Playlist> list) {
        if (list == null) {
            setRefreshVisibility(View.VISIBLE);
            return;
        }
        if (list.isEmpty()) {
            setEmptyVisibility(View.VISIBLE);
        } else {
            setEmptyVisibility(View.GONE);
            adapter.setList(list);
            getRecyclerViewDelegate().refreshAdapter(adapter);
        }
        findViewById(R.id.rl_header).setVisibility(View.GONE);
    }

    private void loadNextPage() {
        // Offline fails quietly here, unlike the first load, which shows the refresh bar.
        if (!NetworkUtils.ensureNetworkAvailable(getContext())) {
            return;
        }

        if (!UserVipHelper.hasLoginUser()) {
            KGSystemUtil.startLoginFragment(getContext(), false, false);
            return;
        }

        if (noMoreData || loading)
            return;
        // page is incremented before the fetch so that the io thread reads the new value.
        page++;
        loading = true;
        getRecyclerViewDelegate().addFooterView(loadingFooter);

        loadSubscription = Observable.just(null).subscribeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return fetchPage(o);
                    }

                    public List<Playlist> fetchPage(Object arg) {
                        return fetchPlaylists(page);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        appendPlaylists((List<Playlist>) o);
                    }

                    public void appendPlaylists(List<Playlist> arg) {
                        loading = false;
                        // The footer is removed on both success and failure.
                        getRecyclerViewDelegate().removeFooterView(loadingFooter);
                        // On failure the page is stepped back, from 3 to 2 for example, so the
                        // next scroll asks for page 3 again.
                        if (arg == null) {
                            page--;
                            showToast("请检查网络连接");
                            return;
                        }
                        // addData does not notify, so this refresh is needed for the new rows to
                        // appear.
                        adapter.addData(arg);
                        getRecyclerViewDelegate().refreshAdapter(adapter);
                    }
                });
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        View content = findViewById(R.id.ll_content);
        content.setBackgroundDrawable(SkinEngine.getInstance().getPageBackground(SkinPage.MAIN));
    }

    /**
     * These delegate callbacks do nothing; row clicks are handled by the listener set on the
     * recycler view in onViewCreated.
     */
    @Override
    public boolean onItemLongClick(int position) {
        return false;
    }

    @Override
    public void onMenuItemClick(MenuItem menuItem, int position, View view) {

    }

    @Override
    public void onItemClick(KGRecyclerView kgRecyclerView, View view, int position, long id) {

    }

    @Override
    public void onItemSelected(int position) {

    }

    @Override
    public List<Playlist> fetchPlaylists(int page) {
        List<Playlist> list = new ArrayList<>();
        UgcHistoryPage historyPage = SongListHistoryFetcher.fetchSongList(page, 1, 10);

        if (historyPage.tasks != null) {
            for (UgcTask task : historyPage.tasks) {
                SongListUploadTask sTask = (SongListUploadTask) task;
                UgcCollectionsEnity info = sTask.getCollection();
                Playlist playlist = new Playlist();
                playlist.setName(info.getName());
                playlist.setMusicLibId((int) sTask.getCollection().getSongListId());
                playlist.setNickname(info.getAuthorName());
                playlist.setCreateTime(info.getCreateTime());
                playlist.setIconUrlTemplate(info.getImg());
                playlist.setFollowCount((int) info.getFollowCount());
                playlist.setCoverImage(info.getCoverImage());
                playlist.setTypeCode(info.getTypeCode());
                list.add(playlist);
            }
            if (list.size() < 10) {
                noMoreData = true;
            }
        }

        if (historyPage.success == 1) {
            return list;
        }
        return null;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }
}
