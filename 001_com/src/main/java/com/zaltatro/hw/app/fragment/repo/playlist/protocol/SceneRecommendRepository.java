/*
 * Implements SceneRecommendSource by combining remote requests with local HifiDataSource queries.
 * The scene methods delegate to SceneListProtocol and SceneDetailProtocol, and getSceneSongs also
 * stores each detail reply through ScenePlayListCacheHelper. The HiFi method maps recommended
 * playlist ids to locally stored songs, and the Viper method keeps only themes with enough local
 * bills. None of the methods returns null.
 */
package com.zaltatro.hw.app.fragment.repo.playlist.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.hw.app.fragment.repo.playlist.dao.ScenePlayListsEnity;
import com.zaltatro.hw.app.fragment.repo.playlist.dao.ScenePlaylist;
import com.zaltatro.hw.app.fragment.repo.playlist.dao.ViperThemePlayList;
import com.zaltatro.hw.biz.repo.HifiDataSource;
import com.zaltatro.hw.biz.repo.entity.Bill;
import com.zaltatro.hw.biz.repo.entity.HiFiRepoRecommPlayList;
import com.zaltatro.hw.biz.repo.entity.HifiSong;
import com.zaltatro.hw.biz.repo.request.RecommendAlbumRequest;
import com.zaltatro.hw.biz.repo.response.JsonFlagResponse;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

public class SceneRecommendRepository implements SceneRecommendSource {
    @Override
    public List<HiFiRepoRecommPlayList> getHiFiRecommendLists(HifiDataSource dataSource, int startIndex, int endIndex) {
        List<HiFiRepoRecommPlayList> playLists = new ArrayList<>();
        RecommendAlbumRequest recommendAlbumRequest = new RecommendAlbumRequest();
        JsonFlagResponse jsonFlagResponse = new JsonFlagResponse();
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("version", 0);
        params.put("plat", 0);
        recommendAlbumRequest.setParams(params);
        try {
            RequestExecutor2.create().execute(recommendAlbumRequest, jsonFlagResponse);
            jsonFlagResponse.getResponseData(null);
            String resultJson = jsonFlagResponse.data;
            if (jsonFlagResponse.status == 1) {
                JSONArray infoJSONArray = new JSONObject(resultJson).getJSONArray("info");
                if (infoJSONArray.length() > 0) {
                    if (infoJSONArray.length() <= startIndex) {
                        return playLists;
                    }
                    for (int i = startIndex; i <= endIndex; i++) {
                        String playListId = infoJSONArray.optString(i);
                        if (!TextUtils.isEmpty(playListId)) {
                            HiFiRepoRecommPlayList recommPlaylist = new HiFiRepoRecommPlayList(playListId);

                            // Each playlist's songs come from the local data source, looked up by
                            // its specialId.
                            List<HifiSong> hifiSongList = dataSource.queryHifiSongs(0, 0, -1, recommPlaylist.specialId);
                            recommPlaylist.hifiSongs.addAll(hifiSongList);
                            playLists.add(recommPlaylist);
                        }
                    }
                }
            }

        } catch (SocketTimeoutException st) {
            st.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return playLists;
    }

    @Override
    public List<ViperThemePlayList.ThemePlayListItem> getViperThemeLists(HifiDataSource dataSource, long clientTime) throws ConnectTimeoutException {
        List<ViperThemePlayList.ThemePlayListItem> playLists = new ArrayList<>();
        ViperThemePlayList viperThemePlayList;
        viperThemePlayList = new ThemePlayListProtocol().getThemePlayList();
        if (viperThemePlayList == null) {
            viperThemePlayList = new DefaultThemePlayListLoader().loadDefault();
        }
        if (viperThemePlayList != null && viperThemePlayList.getData() != null) {
            for (ViperThemePlayList.ThemePlayListItem playList : viperThemePlayList.getData()) {
                List<Bill> hifiBillDetailedList = dataSource.queryBillsDetailed(1, "" + playList.getPlayListTagId(), "1", 1, 1, null, clientTime, 4);
                // Themes with a null result or fewer than four bills are dropped; kept themes get
                // their bills attached in place.
                if (hifiBillDetailedList != null && hifiBillDetailedList.size() >= 4) {
                    playList.setBills(hifiBillDetailedList);
                    playLists.add(playList);
                }
            }
        }
        return playLists;
    }

    @Override
    public List<ScenePlaylist> getScenePlaylists() {
        List<ScenePlaylist> scenePlaylists = new ArrayList<>();
        SceneListProtocol protocol = new SceneListProtocol(0);
        ScenePlayListsEnity entity = protocol.fetchScenePlaylists();
        if (entity != null && entity.scenePlaylists != null) {
            scenePlaylists = entity.scenePlaylists;
        }
        return scenePlaylists;
    }

    @Override
    public List<KGSong> getSceneSongs(Context context, int themeId, String sourceTag) {
        List<KGSong> songs = new ArrayList<>();
        SceneDetailProtocol protocol = new SceneDetailProtocol();
        SceneDetailProtocol.SceneDetailResponse response = protocol.fetchSceneDetail(context, themeId, sourceTag);
        if (response != null && response.songs != null) {
            songs.addAll(response.songs);
            cacheDetail(themeId, response);
        }
        return songs;
    }

    /**
     * The new cache model takes the current time as its requestTime, so the entry is keyed to
     * today.
     */
    private void cacheDetail(int themeId, SceneDetailProtocol.SceneDetailResponse sceneDetailResponse) {
        if (sceneDetailResponse != null) {
            ScenePlayListCacheHelper.saveSceneCache(themeId, new ScenePlayListCacheHelper.SceneCacheModel(sceneDetailResponse.songs, sceneDetailResponse.signature, sceneDetailResponse.playlist));
        }
    }
}
