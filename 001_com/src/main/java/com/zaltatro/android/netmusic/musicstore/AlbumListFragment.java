/*
 * Shows a paged list of store albums: the first page loads when the activity is created, or a
 * refresh panel appears when offline, and later pages load when scrolling settles at the bottom.
 * LoadHandler runs each fetch on the work looper, asking for 20 albums per page, filling each
 * album's fee status from a fee query, and posting the result to UiHandler, which was created on
 * the thread that ran onActivityCreated. Both handlers hold the fragment weakly and act only while
 * it is alive. The shared isLoading flag keeps one fetch in flight, and loadGeneration tags each
 * result so a refresh discards older ones. Purchase broadcasts mark bought albums; login and
 * logout replay the refresh button.
 */
package com.zaltatro.android.netmusic.musicstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.musicstore.adapter.AlbumListAdapter;
import com.zaltatro.android.netmusic.musicstore.album.AlbumListProtocol;
import com.zaltatro.android.netmusic.musicstore.entity.AlbumInfo;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.framework.musicfees.ListUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.viper.R;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音乐商城 - 专辑列表
 */
public class AlbumListFragment extends DelegateFragment {
    public static final String SOURCE_KEY = CommonConstants.ALBUM_LIST_SOURCE;

    /**
     * Set on the work thread before a fetch and cleared on the UI thread when a current result is
     * handled; the refresh button also clears it.
     */
    public boolean isLoading;
    /**
     * One-based page to fetch next; appendAlbums advances it only when albums are added.
     */
    private int page = 1;
    /**
     * Becomes true once the adapter already holds totalSize albums; while true, scrolling no
     * longer arms nearBottom and the count footer is not added again.
     */
    private boolean isLoadingMore = false;
    /**
     * Read on the work thread and incremented on the UI thread; each refresh increments it so
     * results tagged with an older value are dropped.
     */
    private volatile int loadGeneration;
    private LoadHandler workHandler;
    private UiHandler uiHandler;
    private AlbumListAdapter adapter;

    private LinearLayout loadingBar;
    private LinearLayout refreshBar;
    private TextView progressInfo;
    private ImageView headImage;
    /**
     * Image view used as the sliding list header.
     */
    private View headView;
    /**
     * Footer showing the album count, swapped in once every album is loaded.
     */
    private View footView;
    /**
     * Holds the "more" loading footer built by createFootView, shown until the list is complete.
     */
    private View header;
    /**
     * Both values are overwritten by every fetch, even one that returns no list.
     */
    private int totalSize;
    private String imageUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.musicstore_album_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Handlers are created in registerReceivers, so this must run before requestLoad sends to
        // workHandler.
        registerReceivers();
        showLoading();
        if (SystemUtils.isNetworkAvailable(getContext())) {
            page = 1;
            requestLoad();
        } else {
            showRefresh();
        }
    }

    private void requestLoad() {
        // Dropping a pending request first means several quick calls queue just one fetch.
        workHandler.removeMessages(1);
        workHandler.sendEmptyMessage(1);
    }

    private void initViews(View view) {
        enableDelegates();
        loadingBar = (LinearLayout) view.findViewById(R.id.loading_bar);
        refreshBar = (LinearLayout) view.findViewById(R.id.refresh_bar);
        refreshBar.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.ensureNetworkAvailable(getContext())) {
                    showLoading();
                    page = 1;

                    // If a completed list had switched to the count footer, the "more" footer is
                    // restored before reloading.
                    if (header != null && getKGPullListDelegate() != null && footView != null) {
                        if (!isLoading && isLoadingMore) {
                            getKGPullListDelegate().removeFooterView(footView);
                            getKGPullListDelegate().addFooterView(header, null, false);
                        }
                    }
                    setLoadingMore(false);

                    AlbumListFragment.this.isLoading = false;
                    // UiHandler drops stale results without clearing isLoading, so it is reset
                    // here and the generation bumped, letting the new request run while any fetch
                    // already in flight is ignored.
                    loadGeneration++;
                    if (adapter != null) {
                        adapter.clearData();
                    }
                    requestLoad();
                } else {
                    showRefresh();
                }
            }
        });

        adapter = new AlbumListAdapter(getContext());

        // Count footer, kept ready for updateListSize.
        footView = getContext().getLayoutInflater().inflate(R.layout.playlist_list_foot, null);
        header = createFootView();
        // The "more" footer is shown first.
        getKGPullListDelegate().addFooterView(header, null, false);

        getTitleDelegate().setTitle(R.string.musicstore_hot_album_title);
        getTitleDelegate().setTitleClickable(true);

        headView = createHeadView();
        getKGPullListDelegate().getListView().setSlideHeaderBackground(R.drawable.ic_billsdetail_bg_default);
        getKGPullListDelegate().getListView().setSlideHeaderView(headView);
        getKGPullListDelegate().setAdapter(adapter);
        // Header height is two thirds of the screen width, e.g. 1080 px wide gives 720 px.
        getKGPullListDelegate().getListView().setDefaultSlideHeaderViewHeight(SystemUtils.getScreenWidth() * 2 / 3);
        getKGPullListDelegate().getListView().setSlideEnable(false);

        getKGPullListDelegate().getListView().setOnScrollListener(scrollListener);

        getKGPullListDelegate().getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The offline prompt is a dialog, so it needs the activity.
                if (NetworkUtils.ensureNetworkAvailable(getContext())) {
                    // List positions include header rows, so they are subtracted; e.g. with one
                    // header, position 3 is adapter item 2.
                    int pos = position - getKGPullListDelegate().getListView().getHeaderViewsCount();
                    AlbumInfo albumInfo = (AlbumInfo) adapter
                            .getItem(pos);
                    if (albumInfo != null) {
                        Bundle bundle = new Bundle();
                        // These bundle keys are what AlbumDetailFragment is started with; the
                        // album name fills both title keys.
                        bundle.putInt("albumid", albumInfo.albumId);
                        bundle.putString("singer", albumInfo.singerName);
                        bundle.putString("description", albumInfo.description);
                        bundle.putString("mTitle", albumInfo.albumName);
                        bundle.putString("mTitleClass", albumInfo.albumName);
                        bundle.putInt("singerid", albumInfo.singerId);
                        bundle.putString("imageurl", albumInfo.imageUrl);
                        startFragment(AlbumDetailFragment.class, bundle);
                    }
                }
            }
        });
        getTitleDelegate().setTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title jumps to the top when the list has any rows.
                if (getKGPullListDelegate() != null && getKGPullListDelegate().getListView() != null) {
                    if (getKGPullListDelegate().getListView().getCount() > 0)
                        getKGPullListDelegate().getListView().setSelection(0);
                }
            }
        });
    }

    private void enableDelegates() {
        // Delegates must be enabled and initialised before initViews uses the pull list and title
        // delegates.
        enableKGPullListDelegate(null);
        enableSongSourceDelegate();
        enableTitleDelegate(null);
        enablePlayModeDelegate();
        initDelegates();
    }

    private void registerReceivers() {
        uiHandler = new UiHandler(this);
        // The work looper keeps the network and fee requests off the thread that updates views.
        workHandler = new LoadHandler(getWorkLooper(), this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_music_fees_buy_success");
        filter.addAction("com.zaltatro.viper.user_login_success");
        filter.addAction("com.zaltatro.viper.user_logout");
        BroadcastUtils.registerLocal(actionReceiver, filter);
    }

    public void setLoadingMore(boolean loadingMore) {
        this.isLoadingMore = loadingMore;
    }

    private static class LoadHandler extends Handler {
        private WeakReference<AlbumListFragment> fragmentRef;

        public LoadHandler(Looper paramLooper, AlbumListFragment fragment) {
            super(paramLooper);
            fragmentRef = new WeakReference<AlbumListFragment>(
                    fragment);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            AlbumListFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAlive()) {
                if (msg.what == 1) {
                    // The generation is captured before the fetch so the result can later be
                    // matched against any refresh made meanwhile.
                    int generation = fragment.loadGeneration;
                    // 如果正在加载,跳过
                    if (fragment.isLoading) {
                        return;
                    } else {
                        fragment.isLoading = true;
                    }

                    AlbumListProtocol webApi = new AlbumListProtocol();

                    // Synchronous request of 20 albums for the current page.
                    ArrayList<AlbumInfo> albumList = webApi
                            .request(fragment.getPage(), 20);
                    fragment.setTotalSize(webApi.getTotal());
                    fragment.setImageUrl(webApi.getImageUrl());
                    if (albumList != null) {
                        ListUtils helper = new ListUtils();
                        ArrayList<SingerAlbum> list = new ArrayList<SingerAlbum>();
                        for (int i = 0; i < albumList.size(); i++) {
                            list.add(albumList.get(i).toSingerAlbum());
                        }
                        MusicFeesResponse price = helper
                                .queryAlbumFees(list, fragment.getSourcePath());
                        if (price != null) {
                            List<FeeSong> listPrice = price.getFeeSongs();
                            // Fees are matched by index only when their count equals the album
                            // count; e.g. 20 albums with 19 fees sets no fee status, and null
                            // entries are skipped.
                            if (listPrice != null && listPrice.size() == albumList.size()) {
                                for (int i = 0; i < listPrice.size(); i++) {
                                    if (listPrice.get(i) != null) {
                                        albumList.get(i).feeStatus = listPrice.get(i).getFeeStatus();
                                    }
                                }
                            }
                        }
                    }

                    if (albumList != null) {
                        // Success is sent as code 1 with the list and failure as code 2, both
                        // carrying the generation in arg1; an undelivered message of the same code
                        // is removed first so only the latest result is shown.
                        Message newMsg = new Message();
                        newMsg.obj = albumList;
                        newMsg.what = 1;
                        newMsg.arg1 = generation;
                        // Waits for the fragment's first start before posting, so the UI updates
                        // go to started views.
                        fragment.waitForFragmentFirstStart();
                        fragment.getUiHandler().removeMessages(1);
                        fragment.getUiHandler().sendMessage(newMsg);
                    } else {
                        fragment.waitForFragmentFirstStart();
                        fragment.getUiHandler().removeMessages(2);
                        fragment.getUiHandler().sendMessage(fragment.getUiHandler().obtainMessage(2, generation, 0));
                    }
                }
            }
        }
    }

    private static class UiHandler extends Handler {
        WeakReference<AlbumListFragment> fragmentRef;

        public UiHandler(AlbumListFragment fragment) {
            fragmentRef = new WeakReference<AlbumListFragment>(fragment);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            AlbumListFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAlive()) {
                // Codes 1 and 2 from an older generation are ignored; codes 3 and 4 are handled
                // regardless of generation.
                if ((msg.what == 1 || msg.what == 2) && msg.arg1 != fragment.loadGeneration) {
                    return;
                }
                if (msg.what == 1) {
                    @SuppressWarnings("unchecked")
                    ArrayList<AlbumInfo> albumList = (ArrayList<AlbumInfo>) msg.obj;
                    if (albumList != null) {
                        fragment.appendAlbums(albumList);
                    }
                    // The list becomes visible even when the result was not appended.
                    fragment.showList();
                    fragment.isLoading = false;
                } else if (msg.what == 2) {
                    // A failed fetch shows the refresh panel and frees the loader for another try.
                    fragment.showRefresh();
                    fragment.isLoading = false;
                } else if (msg.what == 3) {
                    fragment.updateListSize();
                }else if(msg.what == 4){
                    fragment.notifyAdapterChanged();
                }
            }
        }
    }

    public UiHandler getUiHandler() {
        return uiHandler;
    }

    private void showLoading() {
        // The loading bar, refresh panel and list are shown one at a time, each helper showing its
        // own and hiding the other two.
        getKGPullListDelegate().getListView().setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        refreshBar.setVisibility(View.GONE);
    }

    private void showRefresh() {
        getKGPullListDelegate().getListView().setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.VISIBLE);
    }

    private void showList() {
        getKGPullListDelegate().getListView().setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.GONE);
    }

    private View createHeadView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(
                R.layout.musicstore_songlist_head_img_layout, null);
        headImage = (ImageView) view.findViewById(R.id.imageView_head);
        // Default header image until loadHeadImage has a URL.
        headImage.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.ic_billsdetail_bg_default));
        return view;

    }

    private View createFootView() {
        View footView = LayoutInflater.from(getContext()).inflate(R.layout.loading_layout2, null);
        progressInfo = (TextView) footView.findViewById(R.id.progress_info);
        // The footer text invites loading more.
        progressInfo.setText(R.string.more);
        return footView;
    }

    private void updateListSize() {
        // Swaps the "more" footer for the count footer; e.g. with 45 albums it reads "共有45张专辑".
        if (adapter == null || footView == null || header == null)
            return;
        TextView textView = (TextView) this.footView.findViewById(R.id.list_size_text);
        textView.setText("共有" + adapter.getCount() + "张专辑");
        getKGPullListDelegate().removeFooterView(header);
        getKGPullListDelegate().addFooterView(footView, null, false);
    }

    private void notifyAdapterChanged() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void appendAlbums(ArrayList<AlbumInfo> self) {
        if (adapter == null) return;
        // Albums are added only while the count before adding is below totalSize. With a total of
        // 45: counts 0, 20 and 40 each add a page, moving page to 4 and the count to 45; the next
        // fetch finds 45 not below 45, adds nothing, shows the count footer and marks the list
        // complete.
        if (adapter.getCount() < totalSize) {
            page++;
            if (adapter != null) {
                adapter.addData(self);
                adapter.notifyDataSetChanged();
            }
        } else {
            if (!isLoadingMore) {
                updateListSize();
            }
            setLoadingMore(true);
        }
        loadHeadImage();
    }

    public int getPage() {
        return page;
    }

    public void loadHeadImage() {
        // Glide loads the URL from the latest fetch into the header, tied to this fragment's
        // lifecycle; an empty URL keeps the current image.
        if (headImage != null && !TextUtils.isEmpty(imageUrl)) {
            Glide.with(this)
                    .load(imageUrl)
                    .into(headImage);
        }
    }

    public void setImageUrl(String url) {
        this.imageUrl = url;
    }

    public void setTotalSize(int size) {
        this.totalSize = size;
    }

    /**
     * Set by onScroll and consumed when scrolling stops.
     */
    private boolean nearBottom = false;
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 0 is SCROLL_STATE_IDLE; a load is requested only once scrolling stops with the end
            // of the list visible.
            if (scrollState == 0 && scrollState == 0) {
                if (nearBottom)
                    requestLoad();
            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // The end is visible when first plus visible rows reach the total, headers and footers
            // included; e.g. 10 + 8 >= 18.
            if (firstVisibleItem + visibleItemCount >= totalItemCount && !isLoadingMore) {
                nearBottom = true;
            } else {
                nearBottom = false;
            }
        }
    };

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("action_music_fees_buy_success".equals(action)) {
                // Only purchases whose "type" extra equals "Album" are handled; each resource is a
                // JSON string, and those typed "album" add their id.
                if (intent.hasExtra("type") ){
                    Serializable type = null;
                    try {
                        type = intent.getSerializableExtra("type");
                    } catch (Exception e) {

                    }
                    if ("Album".equals(type)){
                        ArrayList<String> resources = intent.getStringArrayListExtra("RESOURSE_LIST");
                        if (resources != null && resources.size() > 0) {
                            ArrayList<Integer> alubmIDs = new ArrayList<Integer>();
                            for (String resource : resources) {
                                try {
                                    JSONObject jsonObject = new JSONObject(resource);
                                    if (jsonObject.has("type") && "album".equals(jsonObject.getString("type"))) {
                                        alubmIDs.add(jsonObject.getInt("id"));
                                    }
                                    // The adapter is updated after each resource with the ids
                                    // gathered so far; malformed JSON entries are logged and
                                    // skipped.
                                    if (adapter != null) {
                                        adapter.updateBoughtAlbums(alubmIDs);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } else if (action.equals("com.zaltatro.viper.user_login_success") || action.equals("com.zaltatro.viper.user_logout")) {
                // Login and logout reuse the refresh button's path, including its network check
                // and data reset.
                refreshBar.findViewById(R.id.btn_refresh).performClick();
            }
        }
    };

    @Override
    public String getSourcePath() {
        // Builds "<key_identifier>/音乐商城/<title>", using an empty identifier when absent; e.g. no
        // identifier and title T give "/音乐商城/T".
        if (getTitleDelegate() != null) {
            String path = "";
            path += getArguments().getString("key_identifier") == null ? "" : getArguments().getString("key_identifier");
            path += "/音乐商城/" + getTitleDelegate().getTitleText();
            return path;
        } else {
            return "未知来源";
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the local registration made in onActivityCreated.
        BroadcastUtils.unregisterReceiver(actionReceiver);
    }

    @Override
    protected boolean isFromMusicStore() {
        // Marks this fragment as part of the music store.
        return true;
    }

}
