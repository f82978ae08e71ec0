package com.zaltatro.android.scan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.viper.R;

import java.util.ArrayList;

/**
 * The local songs of one scanned folder, opened from the scan page's folder list: "title_key" is the
 * folder's name and "key_data_uri" its path. When the scan ran over single files, "filter" holds their
 * paths and only those songs are listed.
 */
public class BoswerLocalMusicInDirActivity extends KGSwipeBackActivity {

    private SongAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_browse_local_music_in_dir);
        enableTitleDelegate(null);
        enableListDelegate(listCallback);
        initDelegates();
        getTitleDelegate().setTitle(getIntent().getStringExtra("title_key"));
        getTitleDelegate().setSearchVisible(false);
        adapter = new SongAdapter();
        getListDelegate().setAdapter(adapter);
        loadSongs(getIntent().getStringExtra("key_data_uri"), getIntent().getStringArrayListExtra("filter"));
    }

    private void loadSongs(final String folderPath, final ArrayList<String> filter) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Sort type 1, as the scan page reads a folder's songs.
                ArrayList<LocalMusic> folderSongs = LocalMusicDao.getMusicsByParentPath(folderPath, 1);
                final ArrayList<LocalMusic> songs = new ArrayList<LocalMusic>();
                for (LocalMusic music : folderSongs) {
                    if (filter == null || (music.getFileInfo() != null
                            && filter.contains(music.getFileInfo().getFilePath()))) {
                        songs.add(music);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        adapter.setData(songs);
                        adapter.notifyDataSetChanged();
                        findViewById(R.id.empty_view).setVisibility(songs.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
    }

    private final ListDelegate.ListDelegateCallback listCallback = new ListDelegate.ListDelegateCallback() {
        @Override
        public void onItemClick(ListView listView, View view, int position, long id) {
        }

        @Override
        public void onMenuItemClick(MenuItem item, int position, View view) {
        }
    };

    /** One row a song: its name over its singer. */
    private class SongAdapter extends AbstractKGAdapter<LocalMusic> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(BoswerLocalMusicInDirActivity.this)
                        .inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            LocalMusic music = getItem(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(music.getSongName());
            String singer = music.getSingerName();
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(TextUtils.isEmpty(singer) ? "" : singer);
            return convertView;
        }
    }
}
