/*
 * Assigns albums to songs in the local library by sorting them into match strategies and querying
 * album services in batches of 45. startCheck runs on a TaskExecutor thread: it loads local music
 * and normalises each song's album id through checkMatchAlbum. It then splits the songs into a
 * file-name group, a hash group, an album-id group and a group whose album is already stored
 * locally. Each remote group has its album ids cleared in the database, then goes through
 * matchInBatches and requestByType, and updateLocalAlbumAndMusic writes the results to
 * LocalMusicDao and AlbumInfoDao. The static checking flag makes startCheck do nothing while a run
 * is in progress, and MatchCallback is told after each batch that returned results.
 */
package com.zaltatro.android.mymusic.localmusic;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.SongEntity;
import com.zaltatro.android.mymusic.localmusic.albummatch.AlbumDetailFetcher;
import com.zaltatro.android.mymusic.localmusic.albummatch.AlbumMatcher;
import com.zaltatro.android.mymusic.localmusic.albummatch.LocalMusicAlbumMatcher;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.database.AlbumInfoDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.statistics.kpi.LocalCountStat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlbumMatchChecker {
    /**
     * Static, so shared by every instance: while true, startCheck returns without scheduling work;
     * the background task clears it at its end.
     */
    private static boolean checking = false;
    /**
     * Static; matchInBatches stops taking new batches once this is true, and startCheck resets it
     * to false at each start.
     */
    private static boolean stopped = false;
    /**
     * May be null; every call site checks it before use.
     */
    private MatchCallback callback;
    /**
     * 专辑匹配分页
     */
    private int pageCount;


    public AlbumMatchChecker(MatchCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns at once; the scan, the database writes and all requests happen on the TaskExecutor
     * thread.
     */
    public void startCheck() {
        if (!checking) {
            checking = true;
            stopped = false;
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (DebugLog.isDebug) {
                        DebugLog.e("TIMON", "startCheck--->");
                    }
                    // May be null; then every bucket stays empty and the task only clears the
                    // checking flag.
                    ArrayList<LocalMusic> musics = LocalMusicDao.getLocalMusicWithFile(-1);
                    ArrayList<LocalMusic> musicArrayList0 = new ArrayList<>();//从未请求过且无 hash，用文件名进行匹配
                    ArrayList<LocalMusic> musicArrayList1 = new ArrayList<>();//从未请求过且有 hash，用 hash 进行匹配
                    ArrayList<LocalMusic> musicArrayList2 = new ArrayList<>();//已有 albumId 但本地没有此专辑，用 albumId 进行匹配
                    ArrayList<LocalMusic> musicArrayListNoLongerMatched = new ArrayList<>();//之前匹配过但未匹配到专辑的
                    ArrayList<LocalMusic> musicArrayListExist = new ArrayList<>();//已经在数据库中存在

                    if (musics != null) {
                        boolean remainder = musics.size() % 45 != 0;
                        pageCount = remainder && pageCount > 0 ? 1 : 0;
                        pageCount = musics.size() / 45 + 1 + pageCount;

                        for (LocalMusic m : musics) {//遍历此批次
                            // Only album candidates with either a positive song id and a positive
                            // album id, or a non-empty hash, are considered; an album id that
                            // fails to parse counts as 0.
                            if (m.isAlbumCandidate() && ((m.getSongId() > 0 && StringUtils.parseLong(m.getAlbumId(), 0) > 0) || !TextUtils.isEmpty(m.getHash()))) {
                                String id;
                                // The cloud fee album id takes priority; songs without cloud info
                                // use their music name as the id instead.
                                if (m.getCloudInfo() != null) {
                                    id = m.getCloudInfo().getFeeAlbumId();
                                } else {
                                    id = m.getMusicName();
                                }
                                if (!TextUtils.isEmpty(id)) {
                                    // Runs before setFeeAlbumId below, so it still sees the fee
                                    // album id the song had when loaded; it may overwrite the
                                    // album id or turn an expired -1 into 0.
                                    checkMatchAlbum(m);

                                    //之前匹配未成功的，不进入匹配流程。
                                    if (StringUtils.parseLong(m.getAlbumId(), 0) == -1) {
                                        musicArrayListNoLongerMatched.add(m);
                                        continue;
                                    }

                                    m.setFeeAlbumId(id);
                                    if (AlbumInfoDao.getAlbumById(StringUtils.parseLong(m.getAlbumId(), 0)) == null) { //本地是否存在此专辑
                                        // 0 means never requested: songs with a hash go to the
                                        // hash group and the rest to the file-name group, while
                                        // any other id missing from AlbumInfoDao is fetched again
                                        // by album id.
                                        if (StringUtils.parseLong(m.getAlbumId(), 0) == 0) {
                                            //从没请求过  检测fileName
                                            if (!TextUtils.isEmpty(m.getHash())) {
                                                musicArrayList1.add(m);
                                            } else {
                                                musicArrayList0.add(m);
                                            }
                                        } else {
                                            //之前有过匹配
                                            musicArrayList2.add(m);
                                        }
                                    } else {
                                        musicArrayListExist.add(m);
                                    }
                                }
                            }
                        }
                    }

                    // With no work to do, the callback fires with true only if some songs were
                    // skipped as previously unmatched; if nothing qualified at all, there is no
                    // callback.
                    if (musicArrayList0.isEmpty() && musicArrayList1.isEmpty() && musicArrayList2.isEmpty() && musicArrayListExist.isEmpty()) {
                        if (musicArrayListNoLongerMatched.size() > 0) {
                            if (callback != null) {
                                callback.onMatchFinished(true);
                            }
                        }
                    } else {
                        // Each group first has its album ids reset to 0 with an empty name in the
                        // database and is then matched; the groups run one after another on this
                        // thread, file name first, then hash, then album id.
                        if (!musicArrayList0.isEmpty()) {
                            for (int i = 0; i < musicArrayList0.size(); i++) {
                                resetAlbumId(musicArrayList0.get(i).getFileId());
                            }
                            matchInBatches(musicArrayList0, 1);
                        }
                        if (!musicArrayList1.isEmpty()) {
                            for (int i = 0; i < musicArrayList1.size(); i++) {
                                resetAlbumId(musicArrayList1.get(i).getFileId());
                            }
                            matchInBatches(musicArrayList1, 2);
                        }
                        if (!musicArrayList2.isEmpty()) {
                            for (int i = 0; i < musicArrayList2.size(); i++) {
                                resetAlbumId(musicArrayList2.get(i).getFileId());
                            }
                            matchInBatches(musicArrayList2, 3);
                        }
                        // Songs whose album is already stored locally need no request; their
                        // current album id and name are written straight to the database.
                        if (!musicArrayListExist.isEmpty()) {
                            updateAlbumIdLocal(musicArrayListExist);
                        }
                    }
                    // Reached only after every group has been processed, so a new startCheck can
                    // begin only after this run's requests are done.
                    checking = false;
                }
            });
        }
    }

    /**
     * Resets one file to album id 0 with an empty name, the never-requested state that startCheck
     * routes to file-name or hash matching.
     */
    private void resetAlbumId(long fileId) {
        LocalMusicDao.updateAlbumInfo(fileId, 0L, "");
    }

    public interface MatchCallback {
        void onMatchFinished(boolean v8ToV7);
    }

    /**
     * If the song's fee album id is a number other than 0 that differs from the album id, it
     * becomes the new album id; a non-numeric value is ignored after its stack trace is printed.
     */
    private void checkMatchAlbum(LocalMusic m) {
        String id = m.getFeeAlbumId();
        long albumid = StringUtils.parseLong(m.getAlbumId(), 0);
        if (DebugLog.isDebug) {
            DebugLog.e("AlbumMatch", "checkMatchAlbum "
                    + " feeAlbumId: " + id
                    + " albumId: " + albumid
                    + " musicName: " + m.getSongName());
        }
        if (!TextUtils.isEmpty(id) && !"0".equals(id)
                && !id.equals(String.valueOf(albumid))) {
            try {
                albumid = Long.valueOf(id);
                m.setAlbumId(albumid);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // -1 表示之前未匹配到，超过30天后设为0以便重新匹配
        if (albumid == -1) {
            // Whole days since the last failed match, truncated by integer division: a match time
            // 30 days and 5 hours ago gives 30, so the id becomes 0 and the song is matched again.
            long interval = (System.currentTimeMillis() - m.getAlbumMatchTime()) / 1000 / 60 / 60 / 24;
            if (interval >= 30)
                m.setAlbumId(0);
        }
    }

    /**
     * Empties the given list batch by batch: each pass takes up to the first 45 entries, skips any
     * equal to one already taken, sends them through requestByType and removes them. For 100 songs
     * that gives requests of 45, 45 and 10.
     */
    private void matchInBatches(List<LocalMusic> all, int type) {
        ArrayList<LocalMusic> musicArrayList = null;
        List<SongEntity> list = null;
        int count = all.size();
        // Together the two conditions are true whenever count is above 0.
        while (!stopped && (count / 45 > 0 || count % 45 > 0)) {
            musicArrayList = new ArrayList<>();
            if (count / 45 > 0) {
                for (int i = 0; i < all.size(); i++) {
                    if (i < 45 && !musicArrayList.contains(all.get(i))) {
                        musicArrayList.add(all.get(i));
                    }
                }
            } else {
                for (int i = 0; i < all.size(); i++) {
                    if (!musicArrayList.contains(all.get(i))) {
                        musicArrayList.add(all.get(i));
                    }
                }
            }

            // A null result skips the database update and the callback, but the batch is still
            // removed, so the loop moves on.
            list = requestByType(musicArrayList, type);
            if (list != null) {
                updateLocalAlbumAndMusic(list);
                if (callback != null) {
                    callback.onMatchFinished(false);
                }
            }
            // removeAll also drops any later entries equal to ones in this batch.
            all.removeAll(musicArrayList);
            count = all.size();
        }
    }


    /**
     * Type 1 matches by file name, 2 by hash and 3 by album id, the same groups startCheck builds;
     * any other type gives null.
     */
    private List<SongEntity> requestByType(ArrayList<LocalMusic> all, int type) {
        switch (type) {
            case 1:
                //从没请求过 调用fileName
                return requestDataByFileName(all);
            case 2:
                //使用hash检索
                return requestDataByHash(all);
            case 3:
                //使用albumId检索
                return requestDataByAlbumId(all);
        }
        return null;
    }

    /**
     * LocalMusicAlbumMatcher collects file names along with the request. When the result has one
     * entry per file name, the names are copied onto the results by index, which assumes both
     * lists are in the same order; on a size mismatch the results come back without names.
     */
    private List<SongEntity> requestDataByFileName(ArrayList<LocalMusic> localMusics) {
        if (DebugLog.isDebug) {
            DebugLog.e("AlbumMatch", "requestDataByFileName:  size: " + localMusics.size());
        }
        ArrayList<SongEntity> list = null;
        if (localMusics != null && localMusics.size() > 0) {
            LocalMusicAlbumMatcher matcher = new LocalMusicAlbumMatcher(
                    KGCommonApplication.getContext(), localMusics);
            list = matcher.requestAlbumInfo();
            if (list != null && list.size() > 0) {
                if (list.size() != matcher.fileNames.size()) {
                    return list;
                }
                for (int j = 0; j < matcher.fileNames.size(); j++) {
                    list.get(j).setFileName(matcher.fileNames.get(j));
                }
            }
        }
        return list;
    }

    /**
     * No request is made: each song's current album id (0 if it fails to parse) and album name are
     * stored for its file id.
     */
    private void updateAlbumIdLocal(List<LocalMusic> list) {
        if (DebugLog.isDebug) {
            DebugLog.e("AlbumMatch", "updateAlbumIdLocal:  size: " + list.size());
        }
        for (LocalMusic single : list) {
            if (DebugLog.isDebug) {
                DebugLog.e("AlbumMatch", "updateAlbumIdLocal:  MusicName: " + single.getMusicName());
            }
            LocalMusicDao.updateAlbumInfo(single.getFileId(), StringUtils.parseLong(single.getAlbumId(), 0), single.getAlbumName());
        }
    }

    private List<SongEntity> requestDataByHash(List<LocalMusic> all) {
        if (DebugLog.isDebug) {
            DebugLog.e("AlbumMatch", "requestDataByHash:  size: " + all.size());
        }
        if (all != null && all.size() > 0) {
            return new AlbumMatcher().fetchAlbumMatches(all);
        }
        return null;
    }

    private List<SongEntity> requestDataByAlbumId(ArrayList<LocalMusic> list) {
        if (DebugLog.isDebug) {
            DebugLog.e("AlbumMatch", "requestDataByAlbumId:  size: " + list.size());
        }
        if (list == null || list.isEmpty()) {
            return null;
        }
        return AlbumDetailFetcher.matchAlbums(list);
    }

    /**
     * Match status 0 stores album id -1 and stamps the match time by hash, which starts the 30-day
     * wait that checkMatchAlbum enforces; any other status stores the returned album id. Songs
     * with a non-zero album id not yet in AlbumInfoDao have their album inserted, with the artist
     * name taken from local music when it is missing.
     */
    private void updateLocalAlbumAndMusic(List<SongEntity> list) {
        if (list != null && list.size() > 0) {
            int total = list.size();
            int match = 0;
            for (SongEntity song : list) {
                DebugLog.printMessage("updateLocalAlbumAndMusic===" + song.getHash() + "," + song.getAlbumId() + "," + song.getAlbumName());
                if (song.getMatchStatus() == 0) {
                    LocalMusicDao.updateAlbumInfo(song.getLocalId(), -1L, song.getAlbumName());
                    //更新匹配时间
                    LocalMusicDao.updateMatchTime(song.getHash(), System.currentTimeMillis());
                } else {
                    match++;
                    LocalMusicDao.updateAlbumInfo(song.getLocalId(), song.getAlbumId(),
                            song.getAlbumName());
                }
                if (song.getAlbumId() != 0) {
                    if (AlbumInfoDao.getAlbumById(song.getAlbumId()) == null) {
                        if (TextUtils.isEmpty(song.getArtistName())) {
                            String name = LocalMusicDao.getArtistNameByAlbumId(song.getAlbumId());
                            song.setArtistName(name);
                        }
                        AlbumInfoDao.insertAlbums(Collections.singletonList(song));
                    }
                }
            }
            if (DebugLog.isDebug) {
                DebugLog.e("TIMON", "total:" + total + ",match:" + match);
            }
            // Reports the batch totals: for example, 45 results of which 30 matched give total 45
            // and match 30.
            StatisticsDispatcher.dispatch(new LocalCountStat(KGCommonApplication.getContext(), total, match));
        }
    }


}
