/*
 * Loads a page of the music-zone feed and, when the stored report time is not today, sends the
 * user's listening data with it. fetchFeed sends a FeedRequest whose encrypted body holds the
 * offset and an optional info object with liked-playlist songs, finished downloads and recent
 * plays. The reply is parsed by MusicZoneResultResponse with reverseOrder set. On status 1,
 * fetchFeed updates the report and recommend timestamps in SettingPreferences, reading the static
 * isSyncing flag that putPlayInfo set while the body was built. That flag is written during
 * execute and read after it returns.
 */
package com.zaltatro.android.musiccircle.protocol;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.PlaylistEntry;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.musiccircle.bean.MusicZoneResult;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.RecentPlayDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.framework.mymusic.cloud.CloudRequest;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicZoneFeedProtocol {
    /**
     * Shared by every instance. putPlayInfo sets it to whether a playback queue existed, and
     * fetchFeed reads it to decide whether to stamp the report time. On days when the report is
     * skipped it keeps its previous value.
     */
    private static boolean isSyncing = false;

    private class FeedRequest extends CloudRequest {

        private long offset;

        public FeedRequest(long offset) {
            this.offset = offset;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject obj = new JSONObject();
                obj.put("offset", offset);
                obj.put("area_code", "1");
                // Adds the info object only on a day with no report yet; otherwise the body
                // carries just offset and area_code.
                putPlayInfo(obj);
                byte[] buffer = RequestEncryptor.encrypt(obj.toString(), "UTF-8", key, iv);
                ByteArrayBuffer postData = new ByteArrayBuffer(16);
                postData.append(buffer, 0, buffer.length);
                ByteArrayEntity entity = new ByteArrayEntity(postData.toByteArray());
                return entity;
            } catch (Exception e) {
                if (DebugLog.isEnabled()) {
                    e.printStackTrace();
                }
                return null;
            }
        }

        private void putPlayInfo(JSONObject obj) throws JSONException {
            // Skips the whole report, leaving isSyncing untouched, when the last report time falls
            // on the same day as now.
            if (DateFormatUtils.isSameDay(SettingPreferences.getInstance().getMusicZoneReportSongInfoLastTime(), System.currentTimeMillis())) {
                return;
            }

            long s = System.currentTimeMillis();
            if (DebugLog.isEnabled()) {
                DebugLog.print("MusicZoneRequest", "startTime-->," + s);
            }

            KGMusicWrapper[] list = PlaybackServiceUtil.getQueue();
            // Without a playback queue nothing is reported, and isSyncing becomes false, so
            // fetchFeed will not stamp the report time.
            if (list == null) {
                isSyncing = false;
                return;
            } else {
                isSyncing = true;
            }

            JSONObject sub = new JSONObject();

            String myFavorName = "我喜欢";
            Playlist playlist = KGPlayListDao.getPlaylistByName(myFavorName, 2);

            // Falls back to playlist id 1 both when the user id is 0 and when no playlist matched
            // the name lookup.
            if (UserVipHelper.getLoginUserId() == 0 || playlist == null) {
                playlist = KGPlayListDao.getPlaylistById(1L); //未登录拉取默认的“我喜欢"
            }

            List<KGPlaylistMusic> collectList = PlaylistSongDao.getSongsNotSyncedTo(playlist.getPlaylistId(), UserVipHelper.getLoginUserId(), "");

            int collectListSize = collectList.size();
            JSONArray subArray = new JSONArray();
            // At most the first 100 list positions are read. Null entries are skipped but still
            // use up a position, so 120 songs with 2 nulls among the first 100 send 98 entries.
            for (int i = 0; i < collectListSize && i < 100; i++) {
                KGPlaylistMusic item = collectList.get(i);
                if (item == null) {
                    continue;
                }
                JSONObject favObj = new JSONObject();
                favObj.put("hash", item.getHash());
                favObj.put("value", valueOrTimestamp(String.valueOf(item.getAddTime())));
                subArray.put(favObj);
            }

            sub.put("fav_info", subArray);

            List<DownloadTask> downloadTasks = DownloadTaskDao.queryFinishedTasksWithDetails(0);
            // dl_info is only considered when there are finished tasks; otherwise the key is
            // absent.
            if (downloadTasks != null && downloadTasks.size() > 0) {
                List<Long> kgFileIds = new ArrayList<Long>();
                for (DownloadTask child : downloadTasks) {
                    if (child == null) {
                        continue;
                    }
                    long kgFileId = child.getKgFileId();
                    // Only positive file ids are collected, then looked up in one batch call to
                    // DownloadFacade.
                    if (kgFileId > 0)
                        kgFileIds.add(kgFileId);
                }
                Map<Long, KGFile> fileMapping = null;
                if (kgFileIds.size() > 0) {
                    long[] ids0 = new long[kgFileIds.size()];
                    int size = kgFileIds.size();
                    for (int i = 0; i < size; i++)
                        ids0[i] = kgFileIds.get(i);
                    fileMapping = DownloadFacade.getFilesByIds(ids0);
                }
                JSONArray downloadArray = null;
                if (fileMapping != null) {
                    downloadArray = new JSONArray();
                    for (DownloadTask task : downloadTasks) {
                        if (task == null) {
                            continue;
                        }
                        KGFile file = fileMapping.get(task.getKgFileId());
                        // Tasks whose file id has no entry in the mapping are dropped from
                        // dl_info.
                        if (file == null) {
                            continue;
                        }
                        JSONObject downloadObj = new JSONObject();
                        downloadObj.put("hash", file.getHash());
                        downloadObj.put("value", valueOrTimestamp(String.valueOf(task.getDownloadTime())));
                        downloadArray.put(downloadObj);
                    }
                }

                // When no file mapping was obtained, downloadArray is null, and org.json drops a
                // key put with a null value, so dl_info is left out.
                sub.put("dl_info", downloadArray);
            }

            List<PlaylistEntry> localList = RecentPlayDao.getAllRecentPlays();
            int localListSize = 0;
            Map<Long, KGMusic> musicMap = null;
            // Recent plays with a positive song id are resolved to music records in one SongDao
            // batch lookup.
            if (localList != null && localList.size() > 0) {
                localListSize = localList.size();

                List<Long> ids = new ArrayList<Long>();
                for (PlaylistEntry et : localList) {
                    if (et == null) {
                        continue;
                    }
                    long audioId = et.getSongId();
                    if (audioId > 0)
                        ids.add(audioId);
                }

                if (ids.size() > 0) {
                    long[] ids2 = new long[ids.size()];
                    int idsSize = ids.size();
                    for (int i = 0; i < idsSize; i++)
                        ids2[i] = ids.get(i);
                    musicMap = SongDao.findByIds(ids2);
                }
            }

            JSONArray localArray = null;

            // play_info is written only when the lookup produced a map. Entries whose song id is
            // missing from that map are skipped.
            if (musicMap != null) {
                localArray = new JSONArray();
                PlaylistEntry entryItem;
                KGMusic kgMusic;
                for (int i = 0; i < localListSize; i++) {
                    entryItem = localList.get(i);
                    if (entryItem == null) {
                        continue;
                    }
                    JSONObject localObj = new JSONObject();
                    kgMusic = musicMap.get(entryItem.getSongId());
                    if(kgMusic != null) {
                        localObj.put("hash", kgMusic.getHash());
                        localObj.put("value", valueOrTimestamp(String.valueOf(entryItem.getLastPlayTime())));
                        localArray.put(localObj);
                    }
                }

                sub.put("play_info", localArray);
            }

            // Build time and the finished info object are logged only when DebugLog is enabled.
            if (DebugLog.isEnabled()) {
                long t = System.currentTimeMillis();
                DebugLog.print("MusicZoneRequest", "totalTime-->," + (t - s));
                DebugLog.print("MusicZoneRequest", "info-->" + sub.toString());
            }

            obj.put("info", sub);
        }

        @NonNull
        private String valueOrTimestamp(String value) {
            if (TextUtils.isEmpty(value)) {
                value = "" + (System.currentTimeMillis() / 1000);
            }
            return value;
        }

        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_MUSICHUB_URL_FEEDS);
        }

        @Override
        public String getMethod() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "KgMusicZone";
        }
    }

    public MusicZoneResult fetchFeed(long start) {
        FeedRequest request = new FeedRequest(start);
        // true makes the parser copy the page offset onto the last item and reverse the item list.
        MusicZoneResultResponse response = new MusicZoneResultResponse(request.key, request.iv, true);
        MusicZoneResult result = new MusicZoneResult();
        try {
            RequestExecutor2 requestExecutor = RequestExecutor2.create();
            requestExecutor.execute(request, (ResponseCallback) response);
            // Parsing fills result in place. If execute or parsing throws, result keeps whatever
            // fields were set so far.
            response.getResponseData(result);
            if (result.status == 1) {
                // The report time is stamped only if this body carried play info (isSyncing is
                // true) and it was not already stamped today.
                if (isSyncing) {
                    if (!DateFormatUtils.isSameDay(SettingPreferences.getInstance().getMusicZoneReportSongInfoLastTime(), System.currentTimeMillis())) {
                        SettingPreferences.getInstance().updateMusicZoneReportSongInfoLastTime();
                    }
                }
                // The recommend time is stamped at most once per day, on any successful reply.
                if (!DateFormatUtils.isSameDay(SettingPreferences.getInstance().getMusicZoneGetRecommendLastTime(), System.currentTimeMillis())) {
                    SettingPreferences.getInstance().updateMusicZoneGetRecommendLastTime();
                }
                // A refresh of 1 resets the report time. It runs after the stamping above, so the
                // reset is not overwritten within the same call.
                if (1 == result.refresh) {

                    SettingPreferences.getInstance().resetMusicZoneReportSongInfoLastTime();

                }
            }
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                e.printStackTrace();
            }
        }

        // netApmData is copied from the response even when the request failed.
        result.netApmData = response.netApmData;
        return result;

    }

}
