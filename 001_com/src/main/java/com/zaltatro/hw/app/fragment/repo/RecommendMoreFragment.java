/*
 * Shows a three-column grid of recommended song lists and plays a chosen list. onActivityCreated
 * builds a UiHandler on the calling thread and a WorkHandler on the work looper, sets the title,
 * wires the grid and starts the first load. requestBills posts a load message to the WorkHandler,
 * which checks network and service flag, queries the repository and posts a state or list message
 * back to the UiHandler. playBill follows the same route: the worker fetches and converts a list's
 * songs into the shared songs field, then the UI handler passes them to the playback service. Both
 * handlers hold the fragment weakly and drop messages once it is gone or not alive.
 */
package com.zaltatro.hw.app.fragment.repo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.hw.app.fragment.repo.adapter.BillAdapter;
import com.zaltatro.hw.app.ui.view.ViperGridView;
import com.zaltatro.hw.biz.repo.entity.Bill;
import com.zaltatro.hw.biz.repo.entity.HifiSong;
import com.zaltatro.hw.biz.repo.HifiDataSource;
import com.zaltatro.hw.biz.repo.impl.HifiBillRepository;
import com.zaltatro.hw.biz.repo.impl.HifiProtocol;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 推荐歌单
 */
public class RecommendMoreFragment extends DelegateFragment{


    private View refreshLayout;
    private View loadingBar;
    private ViperGridView gridView;
    private View emptyView;

    /**
     * Songs of the last list fetched for playback; written on the worker in MSG_PLAY_BILLS and
     * read on the UI handler in MSG_DO_PLAY_BILL_SONGS, null when the query returned nothing.
     */
    private List<KGSong> songs;
    private UiHandler uiHandler;
    private WorkHandler workHandler;
    private BillAdapter adapter;

    private HifiDataSource songRepository;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hw_player_rec_more, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The no-argument Handler constructor binds to this thread's looper, where views may be
        // touched; it must exist before requestBills because the worker posts its results here.
        uiHandler = new UiHandler(this);

        // Worker messages run on the work looper, so repository queries stay off the thread that
        // owns the views.
        workHandler = new WorkHandler(getWorkLooper(), this);

        songRepository = new HifiBillRepository(getContext());
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(R.string.player_reccommend_special);

        getTitleDelegate().setRightButtonVisible(false);

        // initViews must run before requestBills: the state methods dereference the views it looks
        // up, and load results go into the adapter it creates.
        initViews();
        requestBills();

    }



    private void initViews() {

        gridView = (ViperGridView) findViewById(R.id.bill_gridview);

        adapter = new BillAdapter(getContext(), this);

        gridView.setAdapterWithMode(adapter, ViperGridView.LayoutMode.GRID);

        gridView.setNumColumns(3);

        gridView.setMarginRes(R.dimen.hw_bill_margin_left);

        gridView.setOnGridItemClickListener(new ViperGridView.OnGridItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Bill bill = (Bill) adapter.getItem(position);
                if(bill == null)return;

            }
        });

        findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry reuses the initial load path, including arg1 = 1, so the loading state is
                // shown again.
                requestBills();
            }
        });

        loadingBar = findViewById(R.id.loading_bar);
        // Visible from the start so progress shows even before MSG_SHOW_LOADING is handled.
        loadingBar.setVisibility(View.VISIBLE);
        refreshLayout = findViewById(R.id.refresh_layout);
        emptyView = findViewById(R.id.common_empty);
    }



    private void requestBills() {
        // A load still queued is dropped, so repeated taps collapse into one request; arg1 = 1
        // asks the worker to show the loading state first.
        workHandler.removeMessages(MSG_LOAD_ALBUM_LIST);
        Message.obtain(workHandler,
                MSG_LOAD_ALBUM_LIST,
                1,0).sendToTarget();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            // A failure while releasing the adapter is only logged and does not interrupt
            // teardown.
            if(adapter != null)adapter.release();
        }catch (Exception e){
            DebugLog.error(e.getMessage());
        }
    }

    private void showEmptyState() {
        refreshLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        // In the empty state the grid stays visible next to the empty view, while retry and
        // progress are hidden.
        gridView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        gridView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    private void showRetry() {
        refreshLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
    }

    private void showGridContent() {
        refreshLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);

    }

    /**
     * 播放歌单
     * @param collectionId 歌单Id
     */
    public void playBill(int collectionId, View view) {
        DebugLog.debug("devuser", "collectionId:"+collectionId);
        // Only the latest play request is kept: a pending one is removed before this one is
        // queued, and the view travels as obj to the follow-up UI message.
        Message msg = new Message();
        msg.what = MSG_PLAY_BILLS;
        msg.obj = view;
        msg.arg1 = collectionId;
        workHandler.removeMessages(MSG_PLAY_BILLS);
        workHandler.sendMessage(msg);

        if(getContext()!=null){
            showToast(R.string.more);
        }
    }

    private List<KGSong> convertSongs(List<HifiSong> hifiSongs) {
        // Null and empty input both give null, which the UI handler treats as nothing to play;
        // e.g. an empty query leaves songs null and MSG_DO_PLAY_BILL_SONGS does nothing.
        if(hifiSongs==null||hifiSongs.size()==0) return null;
        List<KGSong> list = new ArrayList<>();
        for (HifiSong song : hifiSongs) {
            list.add(HifiProtocol.hifiSongToKGSong(song));
        }
        return list;
    }


    private static final int MSG_SHOW_LOADING = 2;
    private static final int MSG_SHOW_RETRY = 4;
    private static final int MSG_SHOW_ALBUM_LIST = 1;

    private static final int MSG_SHOW_EMPTY_VIEW = 5;

    private static final int MSG_SHOW_GRID_CONTENT = 10;
    /**
     * Shares the value 1 with MSG_SHOW_ALBUM_LIST; each is only handled by its own handler, the
     * worker here and the UI handler there.
     */
    private static final int MSG_LOAD_ALBUM_LIST = 1;
    private static final int MSG_PLAY_BILLS = 6;
    private static final int MSG_DO_PLAY_BILL_SONGS = 12;


    /**
     * Applies UI state on the view thread; the weak reference lets the fragment be collected while
     * messages are queued, and the isAlive check skips messages after it has died.
     */
    private static class UiHandler extends Handler {

        private final WeakReference<RecommendMoreFragment> fragmentRef;

        public UiHandler(RecommendMoreFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            RecommendMoreFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive())
                return;
            switch (msg.what) {
                case MSG_SHOW_ALBUM_LIST:
                    fragment.showGridContent();
                    // obj is the non-empty list the worker built; after adding it the grid is
                    // scrolled back to its first item.
                    List<Bill> bills = (List<Bill>) msg.obj;
                    fragment.adapter.addBills(bills);

                    if (fragment.gridView != null) {
                        fragment.gridView.setSelectionFromTop(0, 0);
                    }

                    break;
                case MSG_SHOW_LOADING:
                    fragment.showLoading();
                    break;
                case MSG_SHOW_RETRY:
                    fragment.showRetry();
                    break;
                case MSG_SHOW_EMPTY_VIEW:
                    fragment.showEmptyState();
                    break;

                case MSG_SHOW_GRID_CONTENT:
                    fragment.showGridContent();
                    break;

                case MSG_DO_PLAY_BILL_SONGS:
                    // Playback needs songs plus both a context and an activity, otherwise the
                    // request is dropped; the list is copied to an array and played from index 0.
                    if(fragment.songs!=null&&fragment.songs.size()>0&&fragment.getContext()!=null&&fragment.getActivity()!=null){
                        KGSong []array=new KGSong[fragment.songs.size()];
                        fragment.songs.toArray(array);
                        PlaybackServiceUtil.playAll(fragment.getContext(),array, 0, -3L, fragment.getContext().getPagePath(), fragment.getContext().getMusicFeesDelegate(),true);
                    }
            }
        }
    }

    /**
     * Does the blocking work on the work looper and reports back only through uiHandler messages.
     */
    private static class WorkHandler extends Handler {

        private final WeakReference<RecommendMoreFragment> fragmentRef;

        public WorkHandler(Looper looper, RecommendMoreFragment fragment) {
            super(looper);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            RecommendMoreFragment fragment = fragmentRef.get();

            if (fragment == null || !fragment.isAlive()) return;
            switch (msg.what) {
                case MSG_LOAD_ALBUM_LIST:
                    DebugLog.debug("devuser", "MSG_LOAD_ALBUM_LIST");
                    // requestBills always sends 1; any other value skips the loading state and
                    // goes straight to the checks.
                    if (msg.arg1 == 1) {
                        fragment.uiHandler.removeMessages(MSG_SHOW_LOADING);
                        fragment.uiHandler.sendEmptyMessage(MSG_SHOW_LOADING);
                    }
                    // Without network a toast and the retry state are shown and no query is made.
                    if(!DisplayUtils.isNetworkAvailable(fragment.getActivity())){
                        fragment.showToast(R.string.no_network);
                        fragment.uiHandler.removeMessages(MSG_SHOW_RETRY);
                        fragment.uiHandler.sendEmptyMessage(MSG_SHOW_RETRY);
                        return;
                    }

                    // With the service flag off the retry state and the unavailable notice are
                    // shown; an exception from them is printed, and the load ends either way.
                    if(!UserVipHelper.isServiceFlag()) {
                        try{
                            fragment.uiHandler.removeMessages(MSG_SHOW_RETRY);
                            fragment.uiHandler.sendEmptyMessage(MSG_SHOW_RETRY);
                            DisplayUtils.showServiceUnavailable(fragment.getActivity());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        return;
                    }

                    // Synchronous query on the worker thread, passed the hash currently reported
                    // by the playback service.
                    List<Bill> list = fragment.songRepository.queryBills(-1, PlaybackServiceUtil.getCurrentHash(), 1,1000, false);
                    if (list != null && list.size() > 0) {
                        DebugLog.debug("devuser", "加载列表返回 count" + list.size());
                        fragment.uiHandler.removeMessages(MSG_SHOW_ALBUM_LIST);
                        Message mMessage_t = new Message();
                        mMessage_t.what = MSG_SHOW_ALBUM_LIST;
                        mMessage_t.obj = list;
                        fragment.uiHandler.sendMessage(mMessage_t);
                    }else{
                        // No results: with no adapter or an empty one the empty view shows,
                        // otherwise earlier bills are kept; e.g. a retry returning nothing after a
                        // successful load keeps the old grid.
                        if (fragment.adapter == null||fragment.adapter.getCount()==0) {
                            fragment.uiHandler.removeMessages(MSG_SHOW_EMPTY_VIEW);
                            fragment.uiHandler.sendEmptyMessage(MSG_SHOW_EMPTY_VIEW);
                        } else {
                            fragment.uiHandler.removeMessages(MSG_SHOW_GRID_CONTENT);
                            fragment.uiHandler.sendEmptyMessage(MSG_SHOW_GRID_CONTENT);
                        }
                    }
                    break;

                case MSG_PLAY_BILLS:
                    int id = msg.arg1;
                    DebugLog.debug("devuser", "MSG_PLAY_BILLS id:"+id);
                    if(fragment.songRepository!=null){
                         // The converted songs are stored before the UI message is sent, so the UI
                         // handler plays this query's result; a newer request replaces a pending
                         // UI message.
                         List<HifiSong> hifiSongs = fragment.songRepository.queryHifiSongs(0,0,-1,id);
                        fragment.songs = fragment.convertSongs(hifiSongs);

                        Message doPlayMsg = new Message();
                        doPlayMsg.what = MSG_DO_PLAY_BILL_SONGS;
                        doPlayMsg.obj = msg.obj;
                        fragment.uiHandler.removeMessages(MSG_DO_PLAY_BILL_SONGS);
                        fragment.uiHandler.sendMessage(doPlayMsg);

                    }


            }
        }
    }
}
