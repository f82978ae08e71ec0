/*
 * Static helpers for the cloud backup screen: it opens the backup page or the login page depending
 * on login state, splits file names at the last dot, and checks a song list against local files.
 * checkLocalSongs records each song's result in the static localSongMap, which the backup list
 * adapter reads when drawing the downloaded icon, and posts ListRefreshEvent so the list redraws.
 * The static interrupted and checkFinished flags let another thread stop a running check and see
 * when it has ended.
 */
package com.zaltatro.android.mymusic.localmusic.backupRecovery.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.event.ListRefreshEvent;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.view.BackupAndRecoveryFragment;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.scan.ScanUtil;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class BackupPresenter {

    /**
     * Keyed by song key; true when a matching local file was found. Entries are only added or
     * overwritten here, never removed, so results from earlier checks persist.
     */
    public static ConcurrentHashMap<Long, Boolean> localSongMap = new ConcurrentHashMap<Long, Boolean>();
    /**
     * Checked before each song and cleared when honoured, so one set stops one run; a flag set
     * while no check is running stops the next check at its first song.
     */
    public static volatile boolean interrupted = false;
    /**
     * Cleared at the start of checkLocalSongs and set at its end, including when the loop was
     * interrupted.
     */
    public static volatile boolean checkFinished = false;

    /**
     * 启动云备份页面
     */
    public static void startBackupPage(DelegateFragment fragment, String string, String entranceSource) {
        // Only a logged-in user reaches the backup page, with the source tag carried in the bundle
        // under "entrance_source"; otherwise string is handed to the login fragment.
        if (UserVipHelper.hasLoginUser()) {
            Bundle bundle = new Bundle();
            bundle.putString("entrance_source", entranceSource);
            fragment.startFragment(BackupAndRecoveryFragment.class, bundle);
        } else {
            KGSystemUtil.startLoginFragment(fragment.getContext(), false, string);
        }
    }

    /**
     * Drops everything from the last dot: "song.mp3" gives "song", "a.b.mp3" gives "a.b", ".mp3"
     * gives "". A name with no dot comes back unchanged; null or empty gives null.
     */
    public static String stripExtension(String name) {
        String filename = null;
        if (!TextUtils.isEmpty(name)) {
            if (name.contains(".")) {
                filename = name.substring(0, Math.max(0, name.lastIndexOf(".")));
            } else {
                filename = name;
            }
        }
        return filename;
    }

    /**
     * Keeps what follows the last dot: "song.mp3" gives "mp3" and "song." gives "". A name with no
     * dot is returned whole, not as an empty string; null or empty gives null.
     */
    public static String getExtension(String name) {
        String result = null;
        if (!TextUtils.isEmpty(name)) {
            if (name.contains(".")) {
                result = name.substring(Math.max(0, name.lastIndexOf(".")) + 1, name.length());
            } else {
                result = name;
            }
        }
        return result;
    }

    /**
     * 判断歌曲是否本地歌曲
     *
     * @param curPosition 当前显示的列表项
     */
    public static void checkLocalSongs(List<KGSong> list, int curPosition) {
        if (list != null) {
            // Clamps the visible position to the last index, so a position past the end still
            // triggers one refresh on the last song; an empty list makes it -1, which matches no
            // index.
            curPosition = Math.min(curPosition, list.size() - 1);
        }
        checkFinished = false;
        for (int i = 0; list != null && i < list.size(); i++) {
            KGSong song = list.get(i);
            // Because this is checked before each song, an interruption leaves the later songs
            // with their old map entries and download fields.
            if (interrupted) {
                DebugLog.log("BackupAndRecoveryPresenter", "检查是否本地歌曲还没完成," +
                        "被迫中断,此时map的大小: " + localSongMap.size());
                interrupted = false;
                break;
            }
            if (song != null) {
                // A song counts as local if its own file entry exists; otherwise any database file
                // with the same file name will do, and the first hit ends the search.
                boolean localSong = ScanUtil.hasLocalFileEntry(song.getLocalFile());
                if (!localSong) {
                    List<KGFile> files = KGFileDao.queryMusicByName(song.getFileName());
                    if (files != null) {
                        for (KGFile file : files) {
                            localSong = ScanUtil.hasLocalFileEntry(file);
                            if (localSong) {
                                break;
                            }
                        }
                    }
                }
                // Written for every non-null song, overwriting any result from an earlier check.
                localSongMap.put(song.getKey(), localSong);
                if (localSong) {
                    song.setDownloaded(true);
                    song.setDownloadState(2);
                } else {
                    if (DebugLog.enabled) {
                        DebugLog.log("BackupAndRecoveryPresenter", "不是本地歌曲: " + song.getFileName());
                    }
                    song.setDownloaded(false);
                    song.setDownloadState(0);
                }
                // 如果是当前显示的列表项或者是列表的最后一项，通知刷新界面
                if (i == curPosition || i == list.size() - 1 && curPosition < list.size() - 1) {
                    EventBus.getDefault().post(new ListRefreshEvent());
                }
            }
        }
        checkFinished = true;
        if (DebugLog.enabled) {
            DebugLog.log("BackupAndRecoveryPresenter", "本次检查结束," +
                    "此时map的大小: " + localSongMap.size());
        }
    }
}
