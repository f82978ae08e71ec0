package com.zaltatro.android.app.player.domain.rec;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.entity.BillsClassificationItem;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.netmusic.bills.singer.SingerApi;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The player's "more" page of the popular playlists that hold a song (the song's hash comes under
 * "key_hash"): RelatedMvBillsLoader loads them 20 a page as the list scrolls, two to a row, and a
 * tap opens the playlist.
 */
public class PlayRecommendSpecialFragment extends DelegateFragment implements AbsListView.OnScrollListener {

    private static final int PAGE_SIZE = 20;
    private static final String NO_PLAYLIST = "暂无包含歌曲的热门歌单";

    private ListView listView;
    private View loadingBar;
    private TextView emptyView;
    private PlayerRecommendSpecialAdapter adapter;
    private final List<BillsClassificationItem> playlists = new ArrayList<>();
    private String hash;
    private String audioId;
    private int page;
    private boolean loading;
    private boolean reachedEnd;
    private Subscription subscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.player_recommend_special_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("包含歌曲的热门歌单");
        hash = getArguments() == null ? null : getArguments().getString("key_hash");
        // The page is opened from the song playing now, so its id goes with the hash.
        audioId = TextUtils.equals(hash, PlaybackServiceUtil.getCurrentHash())
                ? String.valueOf(PlaybackServiceUtil.getCurrentMixId()) : "0";
        listView = (ListView) findViewById(R.id.list);
        loadingBar = findViewById(R.id.loading_bar);
        emptyView = (TextView) findViewById(R.id.common_empty);
        adapter = new PlayerRecommendSpecialAdapter(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() instanceof BillsClassificationItem) {
                    openPlaylist((BillsClassificationItem) v.getTag());
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        page = 1;
        loadingBar.setVisibility(View.VISIBLE);
        loadPage();
    }

    private void loadPage() {
        if (TextUtils.isEmpty(hash)) {
            showEmpty(NO_PLAYLIST);
            return;
        }
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            if (playlists.isEmpty()) {
                showEmpty(getString(R.string.no_network));
            } else {
                page--;
            }
            return;
        }
        loading = true;
        final int pageNo = page;
        subscription = Observable.just(pageNo)
                .observeOn(Schedulers.io())
                .map(new Func1<Integer, SingerApi.BillsResponse>() {
                    @Override
                    public SingerApi.BillsResponse call(Integer p) {
                        return new RelatedMvBillsLoader(getContext(), audioId, hash, p).loadBills();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SingerApi.BillsResponse>() {
                    @Override
                    public void call(SingerApi.BillsResponse response) {
                        loading = false;
                        loadingBar.setVisibility(View.GONE);
                        if (!response.success) {
                            if (playlists.isEmpty()) {
                                showEmpty(TextUtils.isEmpty(response.error) ? getString(R.string.no_network) : response.error);
                            } else {
                                page = pageNo - 1;
                            }
                            return;
                        }
                        if (response.list != null) {
                            playlists.addAll(response.list);
                        }
                        reachedEnd = response.list == null || response.list.isEmpty()
                                || response.total <= pageNo * PAGE_SIZE;
                        if (playlists.isEmpty()) {
                            showEmpty(NO_PLAYLIST);
                        } else {
                            adapter.setData(toRows(playlists));
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        loading = false;
                        loadingBar.setVisibility(View.GONE);
                        if (playlists.isEmpty()) {
                            showEmpty(getString(R.string.no_network));
                        } else {
                            page = pageNo - 1;
                        }
                    }
                });
    }

    /** Two playlists to a row; the last row holds one when the count is odd. */
    private static List<BillsClassificationItem[]> toRows(List<BillsClassificationItem> items) {
        List<BillsClassificationItem[]> rows = new ArrayList<>((items.size() + 1) / 2);
        for (int i = 0; i < items.size(); i += 2) {
            rows.add(i + 1 < items.size()
                    ? new BillsClassificationItem[]{items.get(i), items.get(i + 1)}
                    : new BillsClassificationItem[]{items.get(i)});
        }
        return rows;
    }

    private void showEmpty(String text) {
        loadingBar.setVisibility(View.GONE);
        emptyView.setText(text);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void openPlaylist(BillsClassificationItem item) {
        Bundle args = new Bundle();
        args.putInt("activity_index_key", 19);
        args.putString("title_key", item.getCollectionName());
        args.putString("playlist_name", item.getCollectionName());
        args.putInt("source_type", 3);
        args.putString("source_net_detail", "player");
        args.putLong("list_user_id", item.getUserId());
        args.putInt("specialid", item.getCollectionId());
        args.putString("global_collection_id", item.getGlobalCollectionId());
        args.putInt("list_type", 2);
        args.putInt("play_count", (int) item.getHeat());
        args.putBoolean("flag_new_instance", true);
        startFragment(SpecialDetailFragment.class, args);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loading && !reachedEnd
                && !playlists.isEmpty() && listView.getLastVisiblePosition() >= view.getCount() - 2) {
            page++;
            loadPage();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
