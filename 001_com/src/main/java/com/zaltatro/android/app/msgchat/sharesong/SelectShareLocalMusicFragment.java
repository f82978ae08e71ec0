/*
 * Shows the user's local music in a list for picking a song to share, and loads and refreshes it
 * through two handlers. A work handler on the base class's work looper reads the list from
 * LocalMusicDao or refreshes item states. It then posts to a UI handler on the main thread, which
 * updates the adapter, the empty view and the loading indicator. Refreshes come from resume, skin
 * changes and event bus events, and PlayerManager reports selection results back through the
 * KuqunCallback methods. Both handlers hold the fragment weakly and drop messages once it is gone
 * or not alive.
 */
package com.zaltatro.android.app.msgchat.sharesong;

import com.zaltatro.framework.events.EventBusKeys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.kuqun.KuqunCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SelectShareLocalMusicFragment extends SelectSongChildBaseFragment implements
        AdapterView.OnItemClickListener, KuqunCallback {

    private LocalMusicAdapter adapter;
    /**
     * Starts empty so that the first onViewCreated triggers a load; the work handler later
     * replaces the whole list instead of filling it.
     */
    private List<LocalMusic> localMusics = new ArrayList<LocalMusic>();
    private boolean viewCreated = false;
    private ListView listView;

    private LoadHandler workHandler;
    private UiHandler uiHandler;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The handlers must exist before loadMusicIfEmpty runs, and the other refresh paths
        // null-check workHandler for calls made before it is set.
        workHandler = new LoadHandler(getWorkLooper(), this);
        uiHandler = new UiHandler(this);
        viewCreated = true;
        listView = (ListView) findViewById(R.id.local_list);
        adapter = new LocalMusicAdapter(getContext(), 1);
        adapter.setData(localMusics);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadMusicIfEmpty();
        EventBusKeys.register(getContext().getClassLoader(),
                SelectShareLocalMusicFragment.class.getName(), this);
    }

    /**
     * Removing any pending message 1 first keeps at most one load queued, and the loading
     * indicator shown here is hidden by UI message 1.
     */
    private void loadMusicIfEmpty() {
        if (localMusics.size() == 0) {
            showLoading();
            workHandler.removeMessages(1);
            workHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked song is taken from the row's view holder tag rather than from position, and
        // rows without such a tag are ignored.
        Object obj = view.getTag();
        if (obj != null && obj instanceof LocalMusicAdapter.LocalMusicViewHolder) {
            LocalMusicAdapter.LocalMusicViewHolder holder = (LocalMusicAdapter.LocalMusicViewHolder) obj;
            LocalMusic music = holder.localMusic;
            PlayerManager.getInstance().selectSong(music.getKGSong(), 2);
        }

    }

    private void setEmptyViewVisible(boolean visible) {
        findViewById(R.id.ll_empty).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_kuqun_select_song_localmusic_fragment, container, false);
    }

    @Override
    public int getTabIndex() {
        return SelectShareSongMainFragment.LOCAL_TAB_INDEX;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Registering as the PlayerManager callback on each resume routes onSuccess and onError to
        // this fragment.
        PlayerManager.getInstance().setCallback(this);
        if (workHandler != null) {
            workHandler.requestRefresh();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing both queues drops pending loads and UI updates that would touch the destroyed
        // view.
        workHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (workHandler != null) {
            workHandler.requestRefresh();
        }
    }

    /**
     * Both callbacks only post a code to the UI handler, which shows the toast: 9 gives the
     * no-result message on success, and 5 gives the network message on error.
     */
    @Override
    public void onSuccess(Object o) {
        uiHandler.sendEmptyMessage(9);
    }

    @Override
    public void onError(Object o) {
        uiHandler.sendEmptyMessage(5);
    }

    public void onEvent(RefreshEvent event) {
        if (workHandler != null) {
            workHandler.requestRefresh();
        }
    }

    public void onEvent(ShareSongEvent event) {
        // Only share events of type 2 refresh this list.
        if (event.type != 2) {
            return;
        }
        if (workHandler != null) {
            workHandler.requestRefresh();
        }
    }


    @Override
    public void onTabSelected() {

    }

    @Override
    public void onTabUnselected() {

    }

    @Override
    public ListView getSongListView() {
        return null;
    }

    static class LoadHandler extends Handler {

        private final WeakReference<SelectShareLocalMusicFragment> fragmentRef;

        public LoadHandler(Looper looper, SelectShareLocalMusicFragment fragment) {
            super(looper);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SelectShareLocalMusicFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }

            // Code 1 replaces localMusics with the DAO result and asks the UI handler to show it.
            // Code 2 refreshes item states only when the adapter has rows, then asks the UI
            // handler to redraw.
            switch (msg.what) {
                case 1:
                    fragment.localMusics = LocalMusicDao.getUserAddedMusics(3);
                    fragment.uiHandler.removeMessages(1);
                    fragment.uiHandler.sendEmptyMessage(1);
                    break;
                case 2:
                    if (fragment.adapter != null && fragment.adapter.getCount() > 0) {
                        fragment.adapter.refreshItemStates();
                        fragment.uiHandler.requestRefresh();
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Removing before sending merges a burst of refresh requests into one pending message.
         */
        public void requestRefresh() {
            this.removeMessages(2);
            this.sendEmptyMessage(2);
        }
    }

    private static class UiHandler extends Handler {

        private final WeakReference<SelectShareLocalMusicFragment> fragmentRef;

        public UiHandler(SelectShareLocalMusicFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SelectShareLocalMusicFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // An empty result shows the empty view and leaves the adapter's old data in
                    // place; either way the loading indicator is hidden.
                    if (fragment.localMusics.size() == 0) {
                        fragment.setEmptyViewVisible(true);
                    } else {
                        fragment.setEmptyViewVisible(false);
                        fragment.adapter.updateData(fragment.localMusics);
                        fragment.adapter.notifyDataSetChanged();
                    }
                    fragment.hideLoading();
                    break;
                case 2:
                    fragment.adapter.notifyDataSetChanged();
                    break;
                case 9:
                    if (DebugLog.isDebug) {
                        DebugLog.logInfo("devlog UIHandler", "handleMessage --- 搜索失败:9");
                    }
                    fragment.showToast(R.string.kuqun_search_no_result_when_add);
                    break;
                case 5:
                    fragment.showToast("网络不佳，请重试");
                    break;
                default:
                    break;
            }

        }

        public void requestRefresh() {
            this.removeMessages(2);
            this.sendEmptyMessage(2);
        }
    }
}
