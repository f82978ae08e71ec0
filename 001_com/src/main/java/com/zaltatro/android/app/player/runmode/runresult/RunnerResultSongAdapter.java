/*
 * Backs the run-result song list. Each KGMusicWrapper becomes a RunnerResultSongItem in dataList,
 * and each row shows two texts and an icon. The icon follows the item's selected flag in select
 * mode and its playing flag otherwise. Playing flags are recomputed by comparing each song's hash
 * with the hash the playback service reports as current. setPlayingSongs also checks a queue and
 * scrolls to the first playing row, which needs setRecyclerView to have been called first.
 */
package com.zaltatro.android.app.player.runmode.runresult;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

public class RunnerResultSongAdapter extends AbstractKGRecyclerAdapter<RunnerResultSongItem> {

    private Context context;
    private LayoutInflater inflater;
    private boolean selectMode;
    private KGRecyclerView recyclerView;

    public RunnerResultSongAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces all rows, and a null array leaves the list empty. A null entry still gets a row,
     * which binds with both texts set to null.
     */
    public void setSongs(KGMusicWrapper[] songs) {
        clearData();
        if (songs != null) {
            for (KGMusicWrapper song : songs) {
                dataList.add(new RunnerResultSongItem(song));
            }
        }
        notifyDataSetChanged();
    }

    public void setRecyclerView(KGRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public int getCount() {
        return getItemCount();
    }

    /**
     * Returns null when getItem gives no item or the item holds no wrapper.
     */
    public KGMusicWrapper getSong(int position) {
        RunnerResultSongItem item = getItem(position);
        return item != null ? item.getWrapper() : null;
    }

    /**
     * Builds a new array in list order, with a null entry wherever a row has no wrapper.
     */
    public KGMusicWrapper[] getSongs() {
        KGMusicWrapper[] songs = new KGMusicWrapper[dataList.size()];
        for (int i = 0; i < songs.length; i++) {
            songs[i] = dataList.get(i).getWrapper();
        }
        return songs;
    }

    /** Marks the row of the song the player is on as playing or not; the other rows as not playing. */
    public void setPlaying(boolean playing) {
        String current = PlaybackServiceUtil.getCurrentHash();
        for (RunnerResultSongItem item : dataList) {
            KGMusicWrapper wrapper = item.getWrapper();
            // For example, if the current hash equals row 2's hash, setPlaying(true) marks only
            // row 2, or every row sharing that hash; a null current hash marks none, and
            // setPlaying(false) clears them all.
            item.setPlaying(playing && wrapper != null && current != null && current.equals(wrapper.getHash()));
        }
        notifyDataSetChanged();
    }

    /**
     * After the screen is recreated: when the play queue holds the song the player is on, its row
     * shows as playing and is scrolled into view.
     */
    public void setPlayingSongs(KGMusicWrapper[] queue) {
        String current = PlaybackServiceUtil.getCurrentHash();
        boolean inQueue = false;
        // With a null queue or a null current hash, inQueue stays false, so setPlaying receives
        // false and clears every row.
        if (queue != null && current != null) {
            for (KGMusicWrapper wrapper : queue) {
                if (wrapper != null && current.equals(wrapper.getHash())) {
                    inQueue = true;
                    break;
                }
            }
        }
        // This also needs the service to report that playback is running, so a current song that
        // is paused shows no playing row.
        setPlaying(inQueue && PlaybackServiceUtil.isPlaying());
        // Only the first playing row is scrolled to. Without a recycler view set, the flags still
        // change but nothing scrolls.
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).isPlaying() && recyclerView != null) {
                recyclerView.scrollToPosition(i);
                break;
            }
        }
    }

    static class SongViewHolder extends KGRecyclerView.ViewHolder {
        private ImageView playIcon;
        private TextView songName;
        private TextView singerName;

        public SongViewHolder(View itemView) {
            super(itemView);
            playIcon = (ImageView) itemView.findViewById(R.id.play_iv);
            songName = (TextView) itemView.findViewById(R.id.song_name_tv);
            singerName = (TextView) itemView.findViewById(R.id.singer_name_tv);
        }
    }

    @Override
    public KGRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with a null parent, so the root layout params in the item layout are
        // not applied from the list.
        SongViewHolder holder = new SongViewHolder(inflater.inflate(R.layout.kg_runmode_result_songlist_item, null));
        return holder;
    }

    @Override
    public void onBindViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        SongViewHolder songViewHolder = (SongViewHolder) holder;

        RunnerResultSongItem item = getItem(position);

        KGMusicWrapper wrapper = item.getWrapper();
        String sname = null;
        String singerName = null;
        if (wrapper != null) {
            String filePath = wrapper.getDisplayName();
            // If the wrapper has no song and the music file's singer name equals the
            // unknown-artist string, that string becomes sname and the file's song name becomes
            // singerName. Otherwise getAllHosts splits the display name, and its first two entries
            // are used.
            if (!wrapper.hasSong() && wrapper.getMusicFile().getSingerName().equals(
                    this.context.getResources().getString(R.string.unknown_artist_name))) {
                sname = this.context.getResources().getString(R.string.unknown_artist_name);
                singerName = wrapper.getMusicFile().getSongName();
            } else {
                String[] hosts = BackgroundServiceUtil.getAllHosts(filePath);
                sname = hosts[0];
                singerName = hosts[1];
            }
        }
        // The values cross over: sname fills the singerName view and singerName fills the songName
        // view.
        songViewHolder.singerName.setText(sname);
        songViewHolder.songName.setText(singerName);

        if (selectMode) {
            if (item.isSelected()) {
                songViewHolder.playIcon.setImageResource(R.drawable.kg_runmode_result_selected_icon);
            } else {
                songViewHolder.playIcon.setImageResource(R.drawable.kg_runmode_result_select_normal_icon);
            }
        } else {
            // A playing row shows the play drawable and every other row shows the pause drawable.
            if (item.isPlaying()) {
                songViewHolder.playIcon.setImageResource(R.drawable.kg_runmode_result_play_icon);
            } else {
                songViewHolder.playIcon.setImageResource(R.drawable.kg_runmode_result_pause_icon);
            }
        }
    }
}
