/*
 * Loads one playlist's metadata and then its songs on a worker thread, reporting each outcome to
 * the owning BasicMainFragment instead of returning data. loadPlaylist calls PlaylistRequest and
 * checks the status, data, privacy and publish state. It stores the Playlist and may replace
 * globalId and playlistId from it. loadSongs then uses those fields to page through
 * PlaylistSongLoader results in requestSongs, and buildSongList copies the playlist name, intro,
 * icon template and play mode onto each song. The instance holds mutable ids and the loaded
 * playlist, so songs get playlist values only when loadPlaylist has run first; otherwise only
 * playlistId is copied.
 */
package com.zaltatro.android.app.basic.data;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.WorkerThread;

import com.zaltatro.android.app.basic.BasicMainFragment;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BasicPlaylistLoader {
    private final BasicMainFragment fragment;
    /**
     * Mutable: loadPlaylist may overwrite both ids, and the later song request reads the updated
     * values.
     */
    private int playlistId;
    private String globalId;
    /**
     * Set after any successful fetch in loadPlaylist, even when the playlist then turns out
     * private or unpublished; buildSongList reads it for playlist attributes.
     */
    private Playlist playlist = null;

    public BasicPlaylistLoader(BasicMainFragment fragment, int playlistId, String globalId) {
        this.fragment = fragment;
        this.playlistId = playlistId;
        this.globalId = globalId;
    }

    @WorkerThread
    public boolean loadPlaylist() {
        // globalId和specialId都没有，直接报错
        if (TextUtils.isEmpty(globalId) && this.playlistId <= 0) {
            fragment.showEmpty(6);
            return false;
        }
        // A positive numeric id stands in for a missing globalId, e.g. globalId "" and playlistId
        // 42 give globalId "42"; both are then sent.
        if (TextUtils.isEmpty(globalId) && this.playlistId > 0) {
            globalId = String.valueOf(playlistId);
        }
        final String tmpGlobalId = globalId;

        PlaylistRequest request = new PlaylistRequest();
        BasicPlaylistResult result = null;
        try {
            // Blocking network call. An IOException shows empty state 3, while an HTTP failure
            // comes back as an empty result whose status 0 fails the next check and shows 4.
            result = request.fetchPlaylist(tmpGlobalId, playlistId);
        } catch (IOException e) {
            log("get playlist net fail,reason:" + e.getMessage());
            fragment.showEmpty(3);
            return false;
        }
        if (result == null || result.status != 1) {
            log("get playlist net fail,reason:result is null or status not 1");
            fragment.showEmpty(4);
            return false;
        }
        // Only the first entry of data is used; any further entries are ignored.
        if (CollectionUtils.isEmpty(result.data) || result.data.get(0) == null) {
            fragment.showEmpty(5);
            log("get playlist net fail, reason:data is null");
            return false;
        }
        Playlist playlist = result.data.get(0).transform2Playlist(tmpGlobalId);
        this.playlist = playlist;
        // From here on, globalId and playlistId take the server playlist's values whenever those
        // are non-empty or positive, and loadSongs uses them.
        if (!TextUtils.isEmpty(playlist.getExtraInfo())) {
            globalId = playlist.getExtraInfo();
        }
        if (playlist.getFollowCount() > 0) {
            playlistId = playlist.getFollowCount();
        }
        log("get playlist net ok."
                + (playlist.isSecret() ? "error: private!!!" : "")
                + (!playlist.isSyncFlag() ? "error: unpublished!!!" : ""));
        // Private is checked before unpublished, so a playlist that is both shows empty state 1
        // only.
        boolean canLoad = true;
        if (playlist.isSecret()) {
            canLoad = false;
            // 私有歌单
            fragment.showEmpty(1);
        } else if (!playlist.isSyncFlag()) {
            canLoad = false;
            // 未发布歌单
            fragment.showEmpty(2);
        }
        if (canLoad) {
            fragment.onPlaylistLoaded(playlist);
            return true;
        }
        return false;
    }


    @WorkerThread
    public void loadSongs() {
        // A null or empty song list goes to onRetry, not showEmpty; only an exception thrown here
        // shows empty state 101. On success, refresh runs before onSongsLoaded.
        try {
            List<KGMusicForUI> songs = buildSongList();
            if (songs == null || songs.isEmpty()) {
                log("get songs net fail");
                fragment.onRetry();
                return;
            }
            fragment.refresh();
            fragment.onSongsLoaded(true, songs);
            log("get playlist net success");
        } catch (Exception e) {
            log("get songs net fail" + Log.getStackTraceString(e));
            fragment.showEmpty(101);
        }
    }

    /**
     * Returns null unless the network was available and requestSongs gave a non-empty list, so
     * offline and failed fetches both reach onRetry in loadSongs. On success, each KGPlaylistMusic
     * becomes a KGMusicForUI carrying its sql id, weight and file id.
     */
    private List<KGMusicForUI> buildSongList() {
        List<KGPlaylistMusic> playlistMusics = new ArrayList<>();
        boolean onlineSuc = false;
        log("load from server");
        if (DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            List<KGPlaylistMusic> fetched = requestSongs(playlistId, globalId, "basic_model");
            if (fetched != null && !fetched.isEmpty()) {
                playlistMusics = fetched;
                onlineSuc = true;
            }
        }

        List<KGMusicForUI> songs = new ArrayList<>();
        // 将歌单信息填充到歌曲里面
        String intro = "";
        String iconUrlTemplate = "";
        String name = "";
        // -1 marks no play mode, so setPlaylistPlayMode is skipped when no playlist was loaded.
        int playMode = -1;
        if (playlist != null) {
            intro = playlist.getIntroduction();
            iconUrlTemplate = playlist.getIconUrlTemplate();
            name = playlist.getName();
            playMode = playlist.getPlayMode();
        }
        for (int i = 0; i < playlistMusics.size(); i++) {
            KGMusicForUI music = new KGMusicForUI(playlistMusics.get(i).getMusic());
            music.setMusicSqlId(playlistMusics.get(i).getMusic().getMusicSqlId());
            music.setWeight(playlistMusics.get(i).getWeight());
            music.setFileId(playlistMusics.get(i).getFileId());
            music.sourceType = 1013;

            // 设置歌单属性
            if (!TextUtils.isEmpty(intro)) {
                music.setPlaylistIntro(intro);
            }
            if (!TextUtils.isEmpty(iconUrlTemplate)) {
                music.setPlaylistIconUrlTemplate(iconUrlTemplate);
            }
            if (!TextUtils.isEmpty(name)) {
                music.setPlaylistName(name);
            }
            // A song's own positive playlist id is kept; only a zero or negative one takes the
            // loader's id.
            if (music.getPlaylistId() <= 0) {
                music.setPlaylistId(playlistId);
            }
            if (playMode != -1) {
                music.setPlaylistPlayMode(playMode);
            }
            songs.add(music);
        }
        if (onlineSuc) {
            return songs;
        } else {
            return null;
        }
    }

    /**
     * 获取歌单歌曲数据
     *
     * @param listId     这个参数有可能为0
     * @param searchFrom 来源界面名称
     */
    private List<KGPlaylistMusic> requestSongs(int listId, String globalId, String searchFrom) {
        // Returns an empty list when both ids are missing, null when an exception is thrown, and
        // otherwise the converted songs.
        List<KGPlaylistMusic> songs = new ArrayList<>();
        if (listId == 0 && TextUtils.isEmpty(globalId)) {
            log("get songs fail,reason:listId is 0 and globalId is null");
            return songs;
        }
        try {
            int page = 1;
            SongListResponse response = new PlaylistSongLoader().fetchPlaylist(-1, page, searchFrom, "1", listId);

            if (response == null || !response.isSuccess() || response.getSongs() == null || response.getSongs().isEmpty()) {
                if (response == null || !response.isSuccess()) {
                    log("get songs fail,reason:response is null");
                } else {
                    log("get songs fail,reason:songs is null");
                }
            } else {
                log("get songs response success");
                // 分页拉取，直到数量达到总数
                while (response.getSongs().size() < response.getTotalCount()) {
                    page++;
                    final SongListResponse response1 = new PlaylistSongLoader().fetchPlaylist(-1, page, searchFrom, "1", listId);
                    if (response1 == null || response1.getSongs() == null || response1.getSongs().isEmpty()) {
                        break;
                    }
                    response.getSongs().addAll(response1.getSongs());
                }
            }
            if (response != null) {
                List<KGSong> kgSongs = response.getSongs();
                for (int i = 0; i < kgSongs.size(); i++) {
                    // Each KGSong becomes a KGPlaylistMusic tagged with searchFrom, and its sql id
                    // and extra data are copied onto the inner music object.
                    final KGPlaylistMusic musicNew = kgSongs.get(i).toPlaylistMusic(searchFrom);
                    musicNew.getMusic().setMusicSqlId(kgSongs.get(i).getMusicSqlId());
                    musicNew.getMusic().setExtraData(kgSongs.get(i).getExtraData());
                    songs.add(musicNew);
                }
                return songs;
            }
        } catch (Exception e) {
            log("get songs fail,reason:" + e.getMessage());
        }
        return null;
    }

    /**
     * All messages go to DebugLog under the "basic" tag.
     */
    private static void log(String msg) {
        DebugLog.log("basic", msg);
    }

}
