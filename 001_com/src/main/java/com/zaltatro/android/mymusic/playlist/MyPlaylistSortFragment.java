/*
 * Shows the user's playlists in a RecyclerView and lets them reorder the list by dragging.
 * loadPlaylists queries and filters playlists on an io thread according to the playlist_type
 * argument, then hands them to the adapter on the main thread. During a drag, DragCallback passes
 * each move to moveItem, which swaps the two playlists' weights and list positions. When the drag
 * ends, onDragEnd sets orderChanged. The save button writes the order through a cloud task for
 * logged-in users or straight to the local database otherwise, then closes. A local broadcast
 * receiver reloads the list on cloud save, login or logout, and recounts downloaded songs when a
 * download completes.
 */
package com.zaltatro.android.mymusic.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.EditModeDelegate2;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistSortTask;
import com.zaltatro.framework.mymusic.cloudtool.CloudTaskDispatcher;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MyPlaylistSortFragment extends DelegateFragment implements View.OnClickListener {
    private MyCloudPlayListSortAdapter adapter;
    private View loadingView;
    private View emptyView;
    private View saveView;
    private ArrayList<Playlist> playlists;
    private ItemTouchHelper itemTouchHelper;
    private Handler handler;
    /**
     * Becomes true after any drag that ends at a different position and is never reset; save
     * writes nothing while it is false.
     */
    private boolean orderChanged = false;
    /**
     * 1, 3 and any other value choose the title, the DAO list-type argument and the filter applied
     * in loadPlaylists.
     */
    private int playlistType;
    private Subscription refreshSubscription;
    private Subscription loadSubscription;
    private MyCloudPlayListSortAdapter.OnDragStartListener dragListener = new MyCloudPlayListSortAdapter.OnDragStartListener() {
        @Override
        public void onStartDrag(MyCloudPlayListSortAdapter.PlaylistViewHolder viewHolder) {
            if (itemTouchHelper != null) {
                itemTouchHelper.startDrag(viewHolder);
            }
        }
    };
    /**
     * The download-complete action only refreshes song counts in place; the three other registered
     * actions rebuild the whole list.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zaltatro.viper.action.download_complete".equals(intent.getAction())) {
                reloadCounts();
            } else {
                loadPlaylists();
            }
        }
    };

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_my_cloud_playlist_sort_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() must be non-null here; a missing key falls back to type 1.
        playlistType = getArguments().getInt("playlist_type", 1);
        handler = new Handler(Looper.getMainLooper());

        // Views are looked up before the receiver is registered, because its callbacks end in
        // showEmpty/hideStatusViews, which use them.
        initViews(view);
        registerReceiver();

        enableTitleDelegate();
        enableRecyclerViewDelegate(new RecyclerViewDelegate.RecyclerViewCallback() {
            @Override
            public void onItemClick(KGRecyclerView kgRecyclerView, View view, int i, long l) {
            }

            @Override
            public boolean onItemLongClick(int i) {
                return false;
            }

            @Override
            public void onMenuItemClick(MenuItem menuItem, int i, View view) {
            }

            @Override
            public void onItemSelected(int i) {
            }
        });
        enableRecyclerEditModeDelegate(new EditModeDelegate2.EditModeCallback() {

            @Override
            public void onToggle() {

            }

            @Override
            public void onTitleChanged(String s) {

            }

            @Override
            public void onSelectAllChanged(boolean b) {

            }

            @Override
            public void onExit() {

            }

            @Override
            public void onDownload(KGSong[] kgSongs, String s) {

            }

        });
        // The delegates must be set up before the RecyclerView is fetched from the delegate below
        // to attach the ItemTouchHelper.
        initDelegates();
        getTitleDelegate().setMenuEnabled(false);
        if (playlistType == 1) {
            getTitleDelegate().setTitle("自建歌单排序");
        } else if (playlistType == 3) {
            getTitleDelegate().setTitle("收藏专辑排序");
        } else {
            getTitleDelegate().setTitle("收藏歌单排序");
        }
        itemTouchHelper = new ItemTouchHelper(new MyPlaylistSortFragment.DragCallback(this));
        itemTouchHelper.attachToRecyclerView(getRecyclerViewDelegate().getRecyclerView());

        // playlists is still null at this point because loading is asynchronous; the adapter gets
        // the real list through setData once loadPlaylists delivers.
        adapter = new MyCloudPlayListSortAdapter(this, playlists, dragListener);

        // The loading view stays up until a result arrives; on error it is not hidden.
        showLoading();
        loadPlaylists();

        getRecyclerViewDelegate().setAdapter(adapter);
        getRecyclerViewDelegate().notifyDataChanged(adapter);
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void showEmpty() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideStatusViews() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.viper.cloud_music_saved");
        intentFilter.addAction("com.zaltatro.viper.user_login_success");
        intentFilter.addAction("com.zaltatro.viper.user_logout");
        intentFilter.addAction("com.zaltatro.viper.action.download_complete");
        BroadcastUtils.registerLocal(receiver, intentFilter);
    }

    private void loadPlaylists() {
        // An earlier load still in flight is cancelled, so its older result cannot overwrite a
        // newer one.
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
        loadSubscription = rx.Observable.just("")
                .observeOn(Schedulers.io())
                .map(new Func1<String, ArrayList<Playlist>>() {
                    @Override
                    public ArrayList<Playlist> call(String s) {
                        //首先获取所有歌单
                        ArrayList<Playlist> all = KGPlayListDao.getVisiblePlaylistsByListType(playlistType == 1 ? 0 : 1,
                                UserVipHelper.hasLoginUser() ? 2 : 1,
                                true, false);
                        // all was queried with list type 0 for type 1 and 1 otherwise, and with 2
                        // or 1 depending on whether a user is logged in. Type 3 then keeps only
                        // list type 2, type 2 drops list type 2, and type 1 keeps everything.
                        ArrayList<Playlist> filterLists = new ArrayList<>();
                        if (playlistType == 3) {
                            //如果是收藏专辑排序，需要做一下过滤处理
                            for (Playlist playlist : all) {
                                if (playlist.getListType() == 2) {
                                    filterLists.add(playlist);
                                }
                            }
                            all = filterLists;
                        } else if (playlistType == 2) {
                            for (Playlist playlist : all) {
                                if (playlist.getListType() != 2) {
                                    filterLists.add(playlist);
                                }
                            }
                            all = filterLists;
                        }
                        // This is called on the io thread before the result is returned, so
                        // delivery to the main thread follows it.
                        waitForFragmentFirstStart();
                        return all;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<Playlist>>() {
                    @Override
                    public void call(ArrayList<Playlist> ps) {
                        playlists = ps;
                        // On an empty result the adapter is not updated, so it keeps whatever it
                        // showed before.
                        if (playlists == null || playlists.isEmpty()) {
                            showEmpty();
                        } else {
                            hideStatusViews();
                            adapter.setData(playlists);
                            getRecyclerViewDelegate().notifyDataChanged(adapter);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only printed; the views stay in whatever state they were in.
                        throwable.printStackTrace();
                    }
                });
    }

    private void initViews(View view) {
        loadingView = view.findViewById(R.id.loading_bar);
        emptyView = view.findViewById(R.id.common_empty);
        saveView = view.findViewById(R.id.save_textview);
        saveView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save_textview) {
            //发起保存，然后退出界面
            if (orderChanged) saveOrder(adapter.getDatas());
            // The screen closes whether or not anything was saved.
            finish();
        }
    }

    @SuppressWarnings("unchecked")
    private void saveOrder(ArrayList<Playlist> showPlaylists) {
        // The list already carries the swapped weights from moveItem, so both paths persist the
        // adapter's current order.
        CloudPlaylistSortTask task = new CloudPlaylistSortTask(playlistType);
        task.addPlaylists(showPlaylists);
        // Logged-in users go through the cloud dispatcher with task code 4; otherwise weights are
        // written locally and a sort-success broadcast is sent directly.
        if (UserVipHelper.hasLoginUser()) {
            CloudTaskDispatcher.getInstance().dispatch(4, task);
        } else {
            KGPlayListDao.batchUpdateWeights(showPlaylists);
            BroadcastUtils.send(new Intent("com.zaltatro.viper.myplaylist_sort_success"));
        }
    }

    @SuppressWarnings("SuspiciousMethodCalls")
    private boolean moveItem(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        KGRecyclerView rv = (KGRecyclerView) recyclerView;
        // Adapter positions include header rows; topMargin is the index of the last header, or -1
        // when there are none.
        int headerCount = rv.getHeaderCount();
        int fotterStartPosition = recyclerView.getAdapter().getItemCount() - rv.getFooterCount();
        int topMargin = headerCount - 1;
        // The dragged row must lie strictly between headers and footers, but the target may be the
        // last header or the first footer position; those two edge targets are clamped by one
        // position below.
        if (viewHolder.getAdapterPosition() > topMargin && target.getAdapterPosition() >= topMargin
                && (viewHolder.getAdapterPosition() < fotterStartPosition)
                && (target.getAdapterPosition() <= fotterStartPosition
        )) {
            // For example, with one header, five playlists and one footer, the item count is 7,
            // fotterStartPosition is 6 and topMargin is 0. Dragging position 2 onto 0 gives
            // fromPos 1 and toPos 0 - 1 + 1 = 0, the first playlist.
            int fromPos = viewHolder.getAdapterPosition() - headerCount;
            int toPos = target.getAdapterPosition() - headerCount -
                    (target.getAdapterPosition() >= fotterStartPosition ? 1 : 0)
                    + (target.getAdapterPosition() <= topMargin ? 1 : 0);

            // Swap the sort indexes of the two playlists
            Playlist fromPlaylist = adapter.getItem(fromPos);
            Playlist toPlaylist = adapter.getItem(toPos);
            // The weights are swapped together with the list entries, so each list slot keeps its
            // weight: with weights 10 and 20 on A and B, the result is [B(10), A(20)], and saving
            // stores the new order.
            int fromSortIndex = fromPlaylist.getWeight();
            fromPlaylist.setWeight(toPlaylist.getWeight());
            toPlaylist.setWeight(fromSortIndex);

            DebugLog.print("wwhLog", "on move -- from :" + fromPos + "---- to :" + toPos + "" +
                    "target.getAdapterPosition() :" + target.getAdapterPosition() + "---footerAreaStartPos :" + fotterStartPosition);
            Collections.swap(adapter.getDatas(), fromPos, toPos);
            // The target passed to notifyItemMoved uses the same header/footer clamp as toPos, so
            // the animation matches the data swap.
            adapter.notifyItemMoved(viewHolder.getAdapterPosition(),
                    target.getAdapterPosition() - (target.getAdapterPosition() >= fotterStartPosition ? 1 : 0) + (target.getAdapterPosition() <= topMargin ? 1 : 0));
            return true;
        }
        DebugLog.print("wwhLog", "on move failed ,return");
        // Returning false tells ItemTouchHelper that no move happened, so the dragged row stays
        // where it is.
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Teardown stops broadcasts, posted callbacks and both pending rx subscriptions, so none
        // of them reach the views after they are destroyed.
        BroadcastUtils.unregisterReceiver(receiver);
        handler.removeCallbacksAndMessages(null);
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
        if (refreshSubscription != null && !refreshSubscription.isUnsubscribed()) {
            refreshSubscription.unsubscribe();
        }
    }

    private void enableItemAnimator(RecyclerView.ViewHolder viewHolder) {
        // An animator is set only while a drag is active; onDragEnd removes it again.
        getRecyclerViewDelegate().getRecyclerView().setItemAnimator(new DefaultItemAnimator());
    }

    private void onDragEnd(RecyclerView.ViewHolder viewHolder, int start, int end) {
        //不管怎样，都要关闭动画
        try {
            // An IndexOutOfBoundsException from removing the animator is printed and ignored, so
            // orderChanged is still updated below.
            getRecyclerViewDelegate().getRecyclerView().setItemAnimator(null);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // start is the raw adapter position and end is already clamped; for example, with one
        // header, dragging from 2 onto header 0 gives end 1, which differs from 2, so the order
        // counts as changed.
        if ((start != -1) && (end != -1) && (start != end)) {
            orderChanged = true;
        }
    }

    private void reloadCounts() {
        if (refreshSubscription != null && !refreshSubscription.isUnsubscribed()) {
            refreshSubscription.unsubscribe();
        }
        // The counts are recomputed on the io thread and only the adapter refresh runs on the main
        // thread; this subscription has no error handler.
        refreshSubscription = rx.Observable.just("")
                .observeOn(Schedulers.io())
                .map(new Func1<String, Object>() {

                    @Override
                    public Object call(String s) {
                        // The copy is of the list only, so updateSongCounts changes the same
                        // Playlist objects the adapter shows.
                        ArrayList<Playlist> ps = new ArrayList<>(adapter.getDatas());
                        updateSongCounts(ps);
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        getRecyclerViewDelegate().notifyDataChanged(adapter);
                    }
                });
    }

    // Updates each playlist's count of songs that have a local file
    private void updateSongCounts(ArrayList<Playlist> ps) {
        for (Playlist playlist : ps) {
            int listId = playlist.getPlaylistId();
            // Negative playlist ids are skipped and keep their previous count.
            if (listId < 0) {
                continue;
            }
            // Null rows and rows without a music entry are dropped before the local-file check.
            List<KGPlaylistMusic> localPlaylist = PlaylistSongDao.getPlaylistSongs(listId, getSourcePath());
            List songs = new ArrayList<>();
            for (KGPlaylistMusic music : localPlaylist) {
                if (music != null && music.getMusic() != null) {
                    songs.add(music.getMusic());
                }
            }
            List<KGSong> localSongs = ScanUtil.markLocalSongs(KGMusic.toSongList(songs));
            int downloadCount = 0;
            for (KGSong music : localSongs) {
                if (music.hasLocalFile()) {
                    downloadCount++;
                }
            }
            // A count is written only when it is between 1 and the number of rows; for example, 3
            // local files out of 10 rows stores 3, but 0 leaves the old value unchanged.
            if (downloadCount > 0 && downloadCount <= localPlaylist.size()) {
                playlist.setDownloadSongNum(downloadCount);
            }
        }
    }

    /**
     * Handles vertical drag only and passes moves and drag end to the fragment. It holds the
     * fragment weakly, and every callback does nothing once the fragment is gone or no longer
     * alive.
     */
    private static class DragCallback extends ItemTouchHelper.Callback {

        private WeakReference<MyPlaylistSortFragment> fragmentRef;
        /**
         * -1 means no drag position has been recorded yet; both positions are set back to -1 after
         * each drag in clearView.
         */
        private int startPos = -1;
        private int endPos = -1;

        public DragCallback(MyPlaylistSortFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        private MyPlaylistSortFragment getFragment() {
            if (fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                return fragmentRef.get();
            }
            return null;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // The swipe flags are 0, so swiping never starts and onSwiped only logs.
            int drags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            return makeMovementFlags(drags, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            if (DebugLog.isDebug) {
                DebugLog.e("wwhLog", "isLongPressDragEnabled");
            }
            // Long-press dragging works only in edit mode; outside it, drags start only through
            // dragListener calling startDrag.
            return getFragment() != null && getFragment().getRecyclerEditModeDelegate() != null &&
                    getFragment().getRecyclerEditModeDelegate().isEditMode();
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            if (DebugLog.isDebug) {
                DebugLog.e("wwhLog", "onSwiped");
            }
        }


        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            if (getFragment() != null) {
                // This is overwritten on every move, so when the drag ends it holds the last
                // target position.
                endPos = target.getAdapterPosition();
                if (DebugLog.isDebug) {
                    DebugLog.e("wwhLog", "onMove end pos : " + endPos);
                }
                return getFragment().moveItem(recyclerView, viewHolder, target);
            }
            return false;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                if (getFragment() != null) {
                    // The start position is captured once, when the drag begins, before any move
                    // shifts the row.
                    startPos = viewHolder.getAdapterPosition();
                    if (DebugLog.isDebug) {
                        DebugLog.e("wwhLog", "onSelectedChanged + start pos :" + startPos);
                    }
                    getFragment().enableItemAnimator(viewHolder);
                }
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            if (DebugLog.isDebug) {
                DebugLog.e("wwhLog", "clearView");
            }
            if (getFragment() != null) {
                int headerCount = ((KGRecyclerView) recyclerView).getHeaderCount();
                int fotterCount = ((KGRecyclerView) recyclerView).getFooterCount();
                int topMargin = headerCount - 1;
                int fotterStartPosition = recyclerView.getAdapter().getItemCount() - fotterCount;
                // The -1 guard keeps an unmoved drag at -1: without it, -1 <= topMargin is true
                // for topMargin 0 or -1, and the +1 would turn it into 0.
                getFragment().onDragEnd(viewHolder, startPos, endPos - (endPos >= fotterStartPosition ? 1 : 0)
                        + (endPos != -1 && endPos <= topMargin ? 1 : 0));
                startPos = -1;
                endPos = -1;
            }
            super.clearView(recyclerView, viewHolder);
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

            // Rows at adapter position 1 or lower cannot be drawn moving upward.
            if (viewHolder.getAdapterPosition() <= 1) {
                if (dY < 0) {
                    dY = 0;
                }
            }
            if (viewHolder.getAdapterPosition() >= ((MyCloudPlayListSortAdapter) recyclerView.getAdapter()).getLastPosition()) {
                if (dY > 0) {
                    dY = 0;
                }
            }

            // The downward offset is capped at row height times the number of rows to the last
            // position; for example, a row 100px tall at position 6, with 8 as the last position,
            // can move at most 200px down.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY > viewHolder.itemView.getMeasuredHeight() * (((MyCloudPlayListSortAdapter) recyclerView.getAdapter())
                    .getLastPosition() - viewHolder.getAdapterPosition()) ? viewHolder.itemView.getMeasuredHeight() * (((MyCloudPlayListSortAdapter) recyclerView.getAdapter())
                    .getLastPosition() - viewHolder.getAdapterPosition()) : dY, actionState, isCurrentlyActive);
        }
    }
}
