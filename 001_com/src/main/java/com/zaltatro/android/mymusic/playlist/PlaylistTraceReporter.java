/*
 * Sends playlist analytics events through BackgroundServiceUtil.trackTask, as EasyTraceTask
 * objects built on the application context. A lazily built singleton fills a static map from event
 * index 0 to 35 to EasyTraceIds values once. Each report method turns its playlist type and name
 * into a source path and looks up the event by index. It skips the report when no path was chosen.
 * The methods differ in how much of the path they build and whether they attach ivar1.
 */
package com.zaltatro.android.mymusic.playlist;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.HashMap;
import java.util.Map;

public class PlaylistTraceReporter {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile PlaylistTraceReporter instance;
    /**
     * Static but filled from the private constructor, which runs only inside getInstance's lock,
     * so the map is built once.
     */
    private static Map<Integer, EasyTraceIds> eventMap;

    private PlaylistTraceReporter() {
        initMap();
    }
    
    private void initMap() {
        if (eventMap == null) {
            eventMap = new HashMap<>();
            eventMap.put(0,  EasyTraceIds.PLAYLIST_EVENT_0);
            eventMap.put(1, EasyTraceIds.PLAYLIST_EVENT_1);
            eventMap.put(2, EasyTraceIds.PLAYLIST_EVENT_2);
            eventMap.put(3, EasyTraceIds.PLAYLIST_EVENT_3);
            eventMap.put(4, EasyTraceIds.PLAYLIST_EVENT_4);
            eventMap.put(5, EasyTraceIds.PLAYLIST_EVENT_5);
            eventMap.put(6, EasyTraceIds.PLAYLIST_EVENT_6);
            eventMap.put(7, EasyTraceIds.PLAYLIST_EVENT_7);
            eventMap.put(8, EasyTraceIds.PLAYLIST_EVENT_8);
            eventMap.put(9, EasyTraceIds.PLAYLIST_EVENT_9);
            eventMap.put(10, EasyTraceIds.PLAYLIST_EVENT_10);
            eventMap.put(11, EasyTraceIds.PLAYLIST_EVENT_11);
            eventMap.put(12, EasyTraceIds.PLAYLIST_EVENT_12);
            eventMap.put(13, EasyTraceIds.PLAYLIST_EVENT_13);
            eventMap.put(14, EasyTraceIds.PLAYLIST_EVENT_14);
            eventMap.put(15, EasyTraceIds.PLAYLIST_EVENT_15);
            eventMap.put(16, EasyTraceIds.PLAYLIST_EVENT_16);
            eventMap.put(17, EasyTraceIds.PLAYLIST_EVENT_17);
            eventMap.put(18, EasyTraceIds.PLAYLIST_EVENT_18);
            eventMap.put(19, EasyTraceIds.PLAYLIST_EVENT_19);
            eventMap.put(20, EasyTraceIds.PLAYLIST_EVENT_20);
            eventMap.put(21, EasyTraceIds.PLAYLIST_EVENT_21);
            eventMap.put(22, EasyTraceIds.PLAYLIST_EVENT_22);
            eventMap.put(23, EasyTraceIds.PLAYLIST_EVENT_23);
            eventMap.put(24, EasyTraceIds.PLAYLIST_EVENT_24);
            eventMap.put(25, EasyTraceIds.PLAYLIST_EVENT_25);
            eventMap.put(26, EasyTraceIds.PLAYLIST_EVENT_26);
            eventMap.put(27, EasyTraceIds.PLAYLIST_EVENT_27);
            eventMap.put(28, EasyTraceIds.PLAYLIST_EVENT_28);
            eventMap.put(29, EasyTraceIds.PLAYLIST_EVENT_29);
            eventMap.put(30, EasyTraceIds.PLAYLIST_EVENT_30);
            eventMap.put(31, EasyTraceIds.PLAYLIST_EVENT_31);
            eventMap.put(32, EasyTraceIds.PLAYLIST_EVENT_32);
            eventMap.put(33, EasyTraceIds.PLAYLIST_EVENT_33);
            eventMap.put(34, EasyTraceIds.PLAYLIST_EVENT_34);
            eventMap.put(35, EasyTraceIds.PLAYLIST_EVENT_35);
        }
    }

    /**
     * The first check avoids locking once the instance exists. The second, under the class lock,
     * stops two threads that both saw null from each building one.
     */
    public static PlaylistTraceReporter getInstance() {
        if (instance == null) {
            synchronized (PlaylistTraceReporter.class) {
                if (instance == null) {
                    instance = new PlaylistTraceReporter();
                }
            }
        }
        return instance;
    }

    /**
     * 上报歌单相关统计
     *
     * @param playlistType    歌单类型(0=自建歌单 1=收藏歌单 2=专辑收藏)
     * @param playlistName    归属歌单名称
     * @param eventIndex      事件类型
     */
    public void reportPlaylistTrace(int playlistType, String playlistName, int eventIndex) {
        // Stays null for any type other than 0, 1 or 2, and then the method reports nothing.
        String source = null;

        if (playlistType == 0) {
            // For self-built playlists only these two names get their own path; every other name
            // falls back to the shared path and is not reported. For example, type 0 named 我喜欢
            // gives /收藏/歌单/自建歌单/我喜欢.
            if ("我喜欢".equals(playlistName)) {
                source = "/收藏/歌单/自建歌单/我喜欢";
            } else if ("默认收藏".equals(playlistName)) {
                source = "/收藏/歌单/自建歌单/默认收藏";
            } else {
                source = "/收藏/歌单/自建歌单";
            }
        } else if (playlistType == 1) {
            // Collected playlists and albums append the raw name, so a null name ends the path
            // with the text null.
            source = "/收藏/歌单/收藏歌单/" + playlistName;
        } else if (playlistType == 2) {
            source = "/收藏/专辑/" + playlistName;
        }

        if (!TextUtils.isEmpty(source)) {
            // An index outside 0 to 35 is not in the map, so null is passed to EasyTraceTask.
            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), eventMap.get(eventIndex))
                    .setSource(source));
        }
    }

    /**
     * 上报歌单相关统计
     *
     * @param playlistType    歌单类型(0=自建歌单 1=收藏歌单)
     * @param playlistName    归属歌单名称
     * @param eventIndex      事件类型
     * @param ivar            ivar1 参数
     */
    public void reportPlaylistTraceWithIvar(int playlistType, String playlistName, int eventIndex, String ivar) {
        // Uses the same path rules as reportPlaylistTrace for type 0. A collected playlist reports
        // only the group path without its name, and type 2 is not handled, so it reports nothing.
        String source = null;

        if (playlistType == 0) {
            if ("我喜欢".equals(playlistName)) {
                source = "/收藏/歌单/自建歌单/我喜欢";
            } else if ("默认收藏".equals(playlistName)) {
                source = "/收藏/歌单/自建歌单/默认收藏";
            } else {
                source = "/收藏/歌单/自建歌单";
            }
        } else if (playlistType == 1) {
            source = "/收藏/歌单/收藏歌单";
        }

        if (!TextUtils.isEmpty(source)) {
            // ivar is attached as ivar1 on top of the source.
            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), eventMap.get(eventIndex))
                    .setSource(source).setIvar1(ivar));
        }
    }

    /**
     * 上报歌单栏目相关统计
     *
     * @param playlistType      栏目类型(0=自建歌单 1=收藏歌单)
     * @param eventIndex        事件类型
     */
    public void reportFolderTrace(int playlistType, int eventIndex) {
        // Reports at group level, so only the type decides the path, and any type except 0 or 1 is
        // dropped.
        String source = null;

        if (playlistType == 0) {
            source = "/收藏/歌单/自建歌单";
        } else if (playlistType == 1) {
            source = "/收藏/歌单/收藏歌单";
        }

        if (!TextUtils.isEmpty(source)) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), eventMap.get(eventIndex))
                    .setSource(source));
        }
    }

    /**
     * 上报歌单列表统计
     *
     * @param eventIndex 事件类型
     */
    public void reportFolderListTrace(int eventIndex) {
        // Has no type check, so every call reports, always under the playlists root path.
        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), eventMap.get(eventIndex))
                .setSource("/收藏/歌单"));
    }
}
