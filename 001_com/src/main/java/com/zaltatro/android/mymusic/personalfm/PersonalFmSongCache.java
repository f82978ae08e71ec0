/*
 * Tracks hashes of songs already given to the personal FM so repeats can be filtered.
 * removeCachedSongs strips known hashes from an incoming list and, if any were stripped, queues a
 * CacheUpdateTask on TaskExecutor. That task asks RepeatSongFetcher for replacements and drops
 * them if the FM mode changed. It then either filters them and passes them to the middle-page
 * cache through reflection, or, while the FM channel plays, adds them to the playback queue,
 * optionally trimming it around the current song. The hash set is guarded by the instance monitor.
 */
package com.zaltatro.android.mymusic.personalfm;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.mymusic.FavPlaylistLoader;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.database.ChannelDao;
import com.zaltatro.framework.netmusic.channel.model.ChannelSongList;
import com.zaltatro.framework.service.entity.MusicConInfo;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class PersonalFmSongCache {
    /**
     * Every method that reads or changes this set is synchronized, so the caller's thread and the
     * executor thread see a consistent set.
     */
    private HashSet<String> songHashes = new HashSet<String>();
    /**
     * When false, removeCachedSongs returns its input untouched; it is neither volatile nor
     * written under the lock.
     */
    public boolean enabled = false;

    private static volatile PersonalFmSongCache instance;
    public static PersonalFmSongCache getInstance(){
        if(instance == null) {
            synchronized (PersonalFmSongCache.class) {
                if(instance == null) {
                    instance = new PersonalFmSongCache();
                }
            }
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized void clearCache() {
        songHashes.clear();
    }

    public synchronized void addSong(String hash) {
        songHashes.add(hash);
    }

    /**
     * A null collection throws NullPointerException; duplicates collapse because the store is a
     * set.
     */
    public synchronized void addSongs(Collection<String> hashes) {
        for(String hash:hashes) {
            songHashes.add(hash);
        }
    }

    /** Remembers the hashes of songs handed out; the context is the caller's, for symmetry with removeCachedSongs. */
    public synchronized void addSongs(Context context, List<KGSong> songs) {
        // Null lists and null songs are skipped; whatever getHash returns is stored.
        if (songs != null) {
            for (KGSong song : songs) {
                if (song != null) {
                    songHashes.add(song.getHash());
                }
            }
        }
    }

    /**
     * 从列表中移除哈希已在集合中的歌曲，并提交去重请求
     */
    public synchronized List<KGSong> removeCachedSongs(Context context, List<KGSong> songs){
        // Every path returns the same list object; filtering mutates it in place, so the caller's
        // list changes too.
        if(!enabled){
            return songs;
        }
        List<String> hashes;
        if(songs == null || songs.size() == 0) {
            return songs;
        }

        // With no known hashes nothing can match, so no task is queued.
        if (this.songHashes == null || songHashes.size() == 0 )
            return songs;

        KGSong lastRepeatItem = null;
        hashes = new ArrayList<String>();

        // The index advances only when a song is kept, because remove(i) shifts the next song into
        // slot i. Example: [A,B,C] with A and B known removes A at 0, then B at 0, keeps C, giving
        // [C] and hashes [A,B].
        for(int i = 0; i < songs.size();) {
            if(songHashes.contains(songs.get(i).getHash())) {
                hashes.add(songs.get(i).getHash());
                lastRepeatItem = songs.get(i);

                songs.remove(i);
            }else {
                i++;
            }
        }

        // If every song was a repeat, the last removed one is put back so a non-empty input never
        // comes back empty; [A,B] with both known becomes [B].
        if(songs.size() == 0){
            songs.add(lastRepeatItem);
        }

        if(hashes.size() > 0 ) {
            // The size after any re-added song is sent as the count the request falls back on when
            // FM is buffering or inactive.
            this.submitCacheTask(hashes, context, songs.size());
        }
        return songs;
    }

    /**
     * 提交去重请求
     * @param hashes 被移除的歌曲哈希
     */
    private void submitCacheTask(List<String> hashes, Context context, int songCount) {
        TaskExecutor.getInstance().execute(new CacheUpdateTask(context, hashes, songCount));
    }

    /**
     * Calls a static addSongsToCache(Object[]) on a class loaded by name; any failure, including a
     * missing class or method, is printed and swallowed.
     */
    public static void addSongsToFmCache(Object[] songs) {
        try {
            Class<?> helperProxyCls = Class.forName("com.zaltatro.android.app.personalfm.middlepage.MiddlePagePersonalFMHelperProxy");
            Method addSongsToCache = helperProxyCls.getDeclaredMethod("addSongsToCache", new Class[]{Object[].class});
            addSongsToCache.invoke(null, new Object[]{songs});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addSongConInfosToCache(Object[] conInfos) {
        try {
            Class<?> helperProxyCls = Class.forName("com.zaltatro.android.app.personalfm.middlepage.MiddlePagePersonalFMHelperProxy");
            // Same reflective pattern for control infos; the looked-up name must match the target
            // method's spelling exactly.
            Method addSongConInfosToChche = helperProxyCls.getDeclaredMethod("addSongsConInfosToChche", new Class[]{Object[].class});
            addSongConInfosToChche.invoke(null, new Object[]{conInfos});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the removed hashes and remaining count captured at submission; run does the whole
     * fetch-and-apply sequence on the executor thread.
     */
    static class CacheUpdateTask implements Runnable{
        Context context;
        List<String> songHashes;
        int songCount;

        public CacheUpdateTask(Context context, List<String> songHashes, int songCount)
        {
            this.context = context;
            this.songHashes = songHashes;
            this.songCount = songCount;
        }

        @Override
        public void run() {
            // The fetch never throws; on network or parse failure status stays 0, so only a reply
            // with status 1 goes further.
            RepeatSongFetcher.FetchResult result = RepeatSongFetcher.fetchRepeatSongs(context, songHashes, songCount);
            if(result.status == 1) {
                if(AudioSettingsPreferences.getInstance().getPersonalFmMode() != result.getModeCode()) {  // 如果用户已经切了模式，则丢弃
                    return;
                }
                if(DebugLog.isDebugEnabled()) {
                    DebugLog.debug("personal-repeat", "status:= " + result.status);
                }
                ChannelSongList playlist = result.playlist;
                Channel curChannel = PlaybackServiceUtil.getChannel();
                // With no channel or FM inactive, the new songs are filtered in place through
                // removeCachedSongs and handed to the middle-page cache along with their control
                // infos, not to the queue.
                if(curChannel == null || !FavPlaylistLoader.isFmActivated()) {
                    if(DebugLog.isDebugEnabled()) {
                        DebugLog.debug("personal-repeat", "当前不再猜你喜欢频道不做处理");
                    }
                    if(result.playlist.getSongs() != null && result.playlist.getSongs().size() > 0) {
                        getInstance().removeCachedSongs(context, result.playlist.getSongs());
                        addSongsToFmCache(result.playlist.getSongs().toArray());
                        addSongConInfosToCache(result.playlist.getConInfos().toArray());
                    }
                    return;
                }
                int channelId = curChannel.getChannelId();
                // Appending needs a non-empty playlist, radio playback, and the channel id read
                // above still matching the current channel; otherwise the result is dropped.
                if(playlist.getSongs() != null && playlist.getSongs().size() > 0
                        && PlaybackServiceUtil.isRadioPlaying()
                        && channelId == PlaybackServiceUtil.getChannel().getChannelId()) {

                    ArrayList<KGSong> songs = playlist.getSongs();
                    if (DebugLog.isDebug) DebugLog.info("burone", "追加歌曲数=" + songs.size());

                    KGSong kgSong = PlaybackServiceUtil.getCurrentSong();
                    // Without a current song the duplicate check below cannot run, so nothing is
                    // added.
                    if (kgSong == null) {
                        if(DebugLog.isDebugEnabled()) {
                            DebugLog.debug("personal-repeat", "获取不到当前正在播放歌曲不做处理");
                        }
                        return;
                    }
                    // A fetched song is dropped when both its display name and hash match the
                    // playing song; i-- keeps the index on the slot the next song shifted into.
                    for (int i = 0; i < songs.size(); i++) {//防止添加当前正在播放歌曲
                        KGSong song = songs.get(i);
                        if (song.getDisplayName().equals(kgSong.getDisplayName()) && song.getHash().equals(kgSong.getHash())) {
                            songs.remove(i);
                            i--;
                        }
                    }

                    // The return value is not needed because filtering mutates songs in place; if
                    // every song was known, one is put back, while an already empty list stays
                    // empty and fails the check below.
                    PersonalFmSongCache.getInstance().removeCachedSongs(context, songs);
                    if (songs != null && songs.size() > 0) {
                        ArrayList<MusicConInfo> conInfos = playlist.getConInfos();
                        if (conInfos != null && conInfos.size() > 0) {
                            // Control infos are saved before any queue change; if saving fails the
                            // songs are not added.
                            if (!PlaybackServiceUtil.saveControlInfos(conInfos.toArray(new MusicConInfo[conInfos.size()]))) {
                                return;
                            }
                        }
                        KGSong[] songArr = (KGSong[]) songs.toArray(new KGSong[songs.size()]);
                        // New songs are inserted right after the position from getQueuePosition(). Then
                        // the range before that position is passed to swapQueue, which the log
                        // treats as clearing the left side. The current song should then sit at
                        // index 0 with the new songs at 1..songs.size(). Example: current at 4
                        // with 3 new songs leaves the right-side range starting at index 4.
                        if (result.cleanMode) {
                            if (DebugLog.isDebug) DebugLog.info("burone", "要求清空，先插入列队当前播放位");
                            // Inserts at the slot after the current position, then removes the
                            // range from 0 to endIndex - 1 with removeRange.
                            PlaybackServiceUtil.checkFeesForSongsAt(PlaybackServiceUtil.getQueuePosition() + 1, songArr, PlaybackServiceUtil.getCurrentQuality(), null);
                            int endIndex = PlaybackServiceUtil.getQueuePosition();
                            // At position 0 there is nothing to the left, so no range is removed.
                            if(endIndex > 0) {
                                PlaybackServiceUtil.removeRange(0, endIndex - 1);
                            }

                            if (DebugLog.isDebug) DebugLog.info("burone", "清空左侧后，当前播放位=" + PlaybackServiceUtil.getQueuePosition());

                            //清空右侧
                            final int count = PlaybackServiceUtil.getQueueSize();
                            // Keeps the current song plus the new songs; e.g. 3 new songs and a
                            // queue of 7 after the left removal calls removeRange(4, 7).
                            if (count > songs.size() + 1) {
                                PlaybackServiceUtil.removeRange(songs.size() + 1, count);
                                if (DebugLog.isDebug) DebugLog.info("burone", "清空右侧");
                            }
                        } else {
                            // Without clean mode the queue is left as is and the songs go to
                            // checkFeesForSongs, which the log describes as appending at the end.
                            if (DebugLog.isDebug) DebugLog.info("burone", "直接追加到列队尾");
                            //直接追加歌曲到列队尾
                            PlaybackServiceUtil.checkFeesForSongs(songArr, PlaybackServiceUtil.getCurrentQuality(), null);
                        }
                        // Records the playlist's first song with its type, total and source, then
                        // broadcasts the done action.
                        ChannelDao.getInstance().saveChannelSong(playlist.getType(), playlist.getTotal(), playlist.getSource(), playlist.getSongs().get(0));
                        Intent intent = new Intent("com.zaltatro.android.action_get_channel_audio_done");
                        BroadcastUtils.send(intent);

                        if (DebugLog.isDebug)
                            DebugLog.info("burone", "追加数据完成，现在播放列表length = " + PlaybackServiceUtil.getQueue().length);
                    }
                }
            }
        }
    }
}
