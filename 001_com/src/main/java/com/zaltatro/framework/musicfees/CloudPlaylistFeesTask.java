package com.zaltatro.framework.musicfees;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.musicfees.framework.FeeTask;
import com.zaltatro.common.musicfees.framework.FeeTaskInfo;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Fee task for collecting songs (a paid album's) into a cloud playlist. It is always queued, so
 * the fee dialog sees the songs' fee data first; the songs that no fee binds are then added.
 */
public class CloudPlaylistFeesTask extends FeeTask<KGSong> {
    private final CloudMusicModel model;
    private final Playlist playlist;
    private final ArrayList<KGSong> songs;

    public CloudPlaylistFeesTask(CloudMusicModel model, Playlist playlist, ArrayList<KGSong> songs) {
        this.model = model;
        this.playlist = playlist;
        this.songs = songs;
        FeeTaskInfo info = new FeeTaskInfo();
        info.setSource("cloud");
        info.setCount(songs.size());
        info.setName("CloudPlaylist");
        setInfo(info);
    }

    /** Songs saved to the playlist keep the playable state that their fee data gives. */
    public boolean needSyncPlayable() {
        return true;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    /** Run without the fee dialog: only the songs that need no fee handling are added. */
    @Override
    public void execute() {
        convertStatus(0);
    }

    @Override
    public int convertStatus(int status) {
        List<KGSong> allowed = new ArrayList<KGSong>();
        for (FeeTaskItem<KGSong> item : getItems()) {
            if (!isItemValid(item)) {
                allowed.add(item.getValue());
            }
        }
        addSongs(allowed);
        return 0;
    }

    /** An item needs fee handling unless its fee data is there and carries no fee or pay flag. */
    @Override
    public boolean isItemValid(FeeTaskItem<KGSong> item) {
        FeeSong song = item.getSong();
        return song == null || song.getFeeFlag() != 0 || song.getPayFlags() != 0 || FeeChecker.isPayBlocked(song);
    }

    @Override
    public MediaItemEntity createRecord(KGSong song) {
        return FeeChecker.mediaItemFromMusic(song.toKGMusic());
    }

    @Override
    public List<FeeTaskItem<KGSong>> loadItems() {
        ArrayList<FeeTaskItem<KGSong>> list = new ArrayList<FeeTaskItem<KGSong>>(songs.size());
        for (KGSong song : songs) {
            list.add(new FeeTaskItem<KGSong>(song));
        }
        return list;
    }

    @Override
    public boolean checkComplete() {
        return true;
    }

    private void addSongs(List<KGSong> list) {
        if (!list.isEmpty()) {
            CloudFavoriteTool.getInstance().addToPlaylist(KGMusic.fromSongs(list), playlist, model);
        }
    }
}
