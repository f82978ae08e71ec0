package com.zaltatro.android.scan.activity;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.scan.adapter.DeleteMusicAdapter;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * The songs of the scanned folders that were deleted from local music. It asks the scan page for
 * them, and the checked songs are restored to local music; the scan page hears of them through a
 * SongsChangedEvent of type 1.
 */
public class LocalLogicDeleteActivity extends KGSwipeBackActivity {

    /**
     * Asks the scan page for its deleted songs; it answers with a DeletedSongsEvent.
     */
    public static class DeletedSongsRequestEvent {
        public final boolean requested;

        public DeletedSongsRequestEvent(boolean requested) {
            this.requested = requested;
        }
    }

    /**
     * The deleted songs of the scan page.
     */
    public static class DeletedSongsEvent {
        public final ArrayList<LocalMusic> songs;

        public DeletedSongsEvent(ArrayList<LocalMusic> songs) {
            this.songs = songs;
        }
    }

    /**
     * Songs whose deleted state changed: type 1 were restored to local music.
     */
    public static class SongsChangedEvent {
        public final int type;
        public final ArrayList<LocalMusic> songs;

        public SongsChangedEvent(int type, ArrayList<LocalMusic> songs) {
            this.type = type;
            this.songs = songs;
        }
    }

    private DeleteMusicAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_local_logic_delete_activity);
        enableTitleDelegate(null);
        enableListDelegate(listCallback);
        initDelegates();
        getTitleDelegate().setTitle("已删除的歌曲");
        getTitleDelegate().setSearchVisible(false);
        adapter = new DeleteMusicAdapter(this);
        getListDelegate().setAdapter(adapter);
        findViewById(R.id.logic_delete_restore_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreCheckedSongs();
            }
        });
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new DeletedSongsRequestEvent(true));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(DeletedSongsEvent event) {
        if (event == null || event.songs == null) {
            return;
        }
        // Check state is kept by row position, so it starts over with a new list.
        adapter.getCheckedPositions().clear();
        adapter.setData(event.songs);
        adapter.notifyDataSetChanged();
    }

    private final ListDelegate.ListDelegateCallback listCallback = new ListDelegate.ListDelegateCallback() {
        @Override
        public void onItemClick(ListView listView, View view, int position, long id) {
            SparseArray<Boolean> checked = adapter.getCheckedPositions();
            Boolean isChecked = checked.get(position);
            checked.put(position, isChecked == null || !isChecked);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onMenuItemClick(MenuItem item, int position, View view) {
        }
    };

    private void restoreCheckedSongs() {
        final ArrayList<LocalMusic> songs = new ArrayList<LocalMusic>();
        SparseArray<Boolean> checked = adapter.getCheckedPositions();
        for (int i = 0; i < adapter.getCount(); i++) {
            Boolean isChecked = checked.get(i);
            if (isChecked != null && isChecked) {
                songs.add(adapter.getItem(i));
            }
        }
        if (songs.isEmpty()) {
            showToast("请选择要恢复的歌曲");
            return;
        }
        ArrayList<LocalMusic> remaining = new ArrayList<LocalMusic>(adapter.getDatas());
        remaining.removeAll(songs);
        checked.clear();
        adapter.setData(remaining);
        adapter.notifyDataSetChanged();
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LocalMusicDao.restoreMusics(songs);
                EventBus.getDefault().post(new SongsChangedEvent(1, songs));
            }
        });
    }
}
