package com.zaltatro.framework.lyric;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.lyric.utils.LyricLoader;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.framework.lyric.entiy.LyricNetInfo;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * The player's lyric around a song switch: the lyric of the song being left is dropped
 * (LyricManager.reset, "for a song about to begin"), so that it is not shown against the next
 * song until that one's is loaded. The lyric views are driven on the main thread.
 * The playing song's lyric loads (load) when the service tells of its song (auto_change_lyr) or a
 * page asks for it again (change_lyr): kept on the device, else found on the lyric server; the
 * pages hear lyrstartload, then lyrloadsuccess or lyrloadfail.
 */
public class LyricLoadManager {

    private static final LyricLoadManager instance = new LyricLoadManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LyricLoader loader = new LyricLoader();
    /** the hash of the song whose lyric LyricManager holds or loads */
    private String loadedHash;

    public static LyricLoadManager getInstance() {
        return instance;
    }

    /** direction is "previous" or "next". */
    public void onSongSwitch(String direction) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LyricManager.getInstance().reset();
            }
        });
    }

    /**
     * A page whose views show no lyric asks for it (SYNC_LYRIC_DATA): the lyric held for the playing song is handed
     * to the views again; a song not loaded yet loads.
     */
    public void sync() {
        String hash = PlaybackServiceUtil.getCurrentHash();
        if (TextUtils.isEmpty(hash) || hash.equals(loadedHash)) {
            LyricManager.getInstance().refresh();
        } else {
            load();
        }
    }

    /** Loads the lyric of the song playing now and hands it to LyricManager. */
    public void load() {
        final KGSong song = PlaybackServiceUtil.getCurrentSong();
        final String hash = PlaybackServiceUtil.getCurrentHash();
        if (song == null || TextUtils.isEmpty(hash)) {
            return;
        }
        song.setHashValue(hash);
        if (!hash.equals(loadedHash)) {
            loadedHash = hash;
            LyricManager.getInstance().reset();
        }
        BroadcastUtils.send(new Intent("com.zaltatro.android.music.lyrstartload"));
        String name = TextUtils.isEmpty(song.getDisplayName()) ? song.getSongName() : song.getDisplayName();
        loader.loadLyric(name, song.getDuration(), null, null, 0, song, true, new LyricLoader.Callback() {
            @Override
            public void onLyricLoaded(LyricResult result) {
                if (hash.equals(PlaybackServiceUtil.getCurrentHash())) {
                    LyricManager.getInstance().setLyricData(result.lyricData);
                    LyricManager.getInstance().syncLyric();
                    BroadcastUtils.send(new Intent("com.zaltatro.android.music.lyrloadsuccess"));
                }
            }

            @Override
            public void onLoadFailed(Exception e, LyricNetInfo netInfo) {
                if (hash.equals(PlaybackServiceUtil.getCurrentHash())) {
                    // no error: the server has no lyric for the song
                    BroadcastUtils.send(new Intent("com.zaltatro.android.music.lyrloadfail").putExtra("lyrc_empty", e == null));
                }
            }

            @Override
            public void onLoadSucceeded(LyricResult result) {
            }

            @Override
            public void onRequestInfo(LyricNetInfo netInfo) {
            }
        });
    }
}
