/*
 * Signs in through AuthManager and, after a valid login, builds the user's recently played songs
 * as KGSong objects, caches them and reports the outcome. The OpenApiRetrofit recent-play reply is
 * ranked by listenCount and matched to song ids by SongIdFetcher. The ids are then sent through
 * ListUtils.fetchFees and converted by FeeChecker.buildSongs, with the chain subscribed on the io
 * scheduler and observed on the main thread. These stages share the errorCode and errorMessage
 * fields of the login callback. RecentPlayCallback is told of success only when errorCode is still
 * empty at the end. Songs are cached per login user id, announced on EventBus as a SongListResult
 * with type 2, and read back by loadRecentPlaySongs.
 */
package com.zaltatro.hw.biz.repo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.common.songmap.SongIdFetcher;
import com.zaltatro.common.songmap.SongIdResult;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.FeeRequestUtils;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.framework.common.utils.EmptyUtils;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.ListUtils;
import com.zaltatro.common.utils.StringUtils;
import com.tencent.qqmusic.third.api.AuthCallback;
import com.tencent.qqmusic.third.api.AuthManager;
import com.tencent.qqmusic.third.api.OpenApiRetrofit;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 从QQ音乐获取最近播放歌单的服务
 *
 */
public class QqRecentPlay {

    /**
     * Returns at once, and every outcome arrives later through callback. When callback is null,
     * reporting is skipped.
     */
    public static void fetchQqRecentPlay(final Context context, final RecentPlayCallback callback) {
        AuthManager.getInstance().qqMusicLogin(context, new AuthCallback() {
            // The stages write these fields and the main-thread callbacks read them. A stage that
            // records a failure here still returns a value, so the chain continues to onSongs.
            private String errorCode = "";
            private String errorMessage = "";

            @Override
            public void result(int code, String openId, String accessToken, String exprie) {
                // Expiry is compared in whole seconds. For example, with exprie "1000", a login at
                // 999 s proceeds and one at 1000 s goes to the failure branch.
                long currentTimeStamp = System.currentTimeMillis() / 1000L;
                if (code == 0 && !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken)
                        && !TextUtils.isEmpty(exprie) && currentTimeStamp < Long.parseLong(exprie)) {
                    //进行查询
                    OpenApiRetrofit.getInstance().getRecentPlay(context, openId, accessToken, 2).
                            map(new Func1<JsonObject, SongIdResult>() {
                                @Override
                                public SongIdResult call(JsonObject jsonObject) {
                                    return parseRecentSongIds(jsonObject);
                                }

                                /**
                                 * 包括排序，根据matching获取 songId SongIdResult
                                 * @param jsonObject
                                 * @return
                                 */
                                public SongIdResult parseRecentSongIds(JsonObject jsonObject) {
                                    // Starts empty, so a null reply or a JSONException sends an
                                    // empty id list to SongIdFetcher.
                                    List<Long> songIds = new ArrayList<>();
                                    if(jsonObject != null) {
                                        try {
                                            // Re-parses the Gson tree from its text so the
                                            // org.json opt readers can be used.
                                            JSONObject jsonRoot = new JSONObject(jsonObject.toString());
                                            int resultCode = jsonRoot.optInt("");//返回0成功，非零则失败。
                                            int code = jsonRoot.optInt("");

                                            JSONObject data = jsonRoot.optJSONObject("data");
                                            //mapping关系，key songId ,value 播放量
                                            Map<Long, Integer> idAndCountHashMap = new ConcurrentHashMap<>();
                                            if(resultCode == 0) {
                                                if (data != null) {
                                                    JSONArray songArray = data.optJSONArray("song");
                                                    if (songArray != null) {
                                                        for (int i = 0; i < songArray.length(); i++) {
                                                            JSONObject obj = songArray.optJSONObject(i);
                                                            if (obj != null) {
                                                                long id = obj.optLong("");
                                                                int listenCount = obj.optInt("listenCount");
                                                                // A repeated id keeps the listenCount of its last
                                                                // occurrence.
                                                                idAndCountHashMap.put(id, listenCount);
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                errorCode = code +"";
                                                errorMessage = "";
                                            }
                                            // Sorting runs in both branches. After a failure
                                            // result code the map is empty, so the id list is
                                            // empty too.
                                            songIds = sortSongIdsByPlayCount(idAndCountHashMap);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            errorCode = "";
                                            errorMessage = "";
                                        }
                                    } else {
                                        errorCode = "";
                                        errorMessage = "";
                                    }
                                    // fetchSongIds is called directly inside this map step, and
                                    // its SongIdResult feeds buildSongs.
                                    return SongIdFetcher.getInstance().fetchSongIds(songIds);
                                }
                            }).map(new Func1<SongIdResult, List<KGSong>>() {
                        @Override
                        public List<KGSong> call(SongIdResult songIdResult) {
                            //matching获取到的songIds
                            return buildSongs(songIdResult);
                        }

                        // Songs are built only when the mapping status is 1 with non-empty ids and
                        // the fee reply has status 1. Every other path returns the empty list, and
                        // the failure branches below also write errorCode and errorMessage.
                        public List<KGSong> buildSongs(SongIdResult songIdResult) {
                            List<KGSong> kgSongs = new ArrayList<>();
                            if(songIdResult != null) {
                                if (songIdResult.getStatus() == 1) {
                                    if (EmptyUtils.isNotEmpty(songIdResult.getSongIds())) {
                                        // buildSongEntities drops ids of 0 or below, so fetchFees
                                        // receives only positive ids.
                                        List<MediaItemEntity> mediaItemEntityList = buildSongEntities(songIdResult.getSongIds());
                                        MusicFeesResponse musicFeesResponse = new ListUtils().fetchFees(mediaItemEntityList, "", "play", 1,
                                                FeeRequestUtils.getRequestId());
                                        if (musicFeesResponse != null) {
                                            if (musicFeesResponse.getStatus() == 1) {
                                                List<FeeSong> datas = musicFeesResponse.getFeeSongs();
                                                kgSongs = FeeChecker.buildSongs(datas, "", 0);
                                            } else {
                                                errorCode = musicFeesResponse.getErrorCode()+"";
                                                errorMessage = "";
                                            }
                                        } else {
                                            errorCode = "";
                                            errorMessage = "";
                                        }
                                    }
                                } else {
                                    errorCode = songIdResult.getErrorCode()+"";
                                    errorMessage = "";
                                }
                            }
                            return kgSongs;
                        }
                    })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<List<KGSong>>() {
                                @Override
                                public void call(List<KGSong> songs) {
                                    onSongs(songs);
                                }

                                // The cache write and EventBus post happen before the callback is
                                // scheduled.
                                public void onSongs(List<KGSong> songs) {
                                    //缓存起来
                                    saveRecentPlaySongs(songs);

                                    // The subscriber already runs on the main thread, but the
                                    // callback is posted to the main looper, so it runs on a later
                                    // turn of that looper.
                                    Handler mainHandler = new Handler(Looper.getMainLooper());
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (callback != null) {
                                                //区分成功跟失败
                                                callback.onResult(StringUtils.isEmpty((CharSequence) errorCode), errorCode, errorMessage);
                                            }
                                        }
                                    });
                                }
                            }, new SimpleErrorAction1() {
                                @Override
                                public void call(Throwable throwable) {
                                    // Any throwable from the chain reports failure, with the
                                    // throwable's message as the error code and whatever
                                    // errorMessage the stages left.
                                    super.call(throwable);
                                    Handler mainHandler = new Handler(Looper.getMainLooper());
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (callback != null) {
                                                callback.onResult(false, throwable.getMessage(), errorMessage);
                                            }
                                        }
                                    });
                                }
                            });
                } else {
                    //授权失败
                    errorCode = ""+code;
                    errorMessage = "qq client";
                    // Reached on a non-zero code, a missing openId, token or expiry, or a past
                    // expiry. For example, code 0 with an expired token reports errorCode "0".
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(false, errorCode, errorMessage);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 根据播放量降序排列songIds
     *
     * @param idAndCountHashMap
     * @return
     */
    private static List<Long> sortSongIdsByPlayCount(Map<Long, Integer> idAndCountHashMap) {
        // Orders ids by play count, highest first. For example, {10→3, 20→7, 30→5} gives [20, 30,
        // 10]. Ids with equal counts keep the map's iteration order, which is unspecified.
        List<Long> ids = new ArrayList<>();
        List<Map.Entry<Long, Integer>> entryList = new ArrayList<Map.Entry<Long, Integer>>(idAndCountHashMap.entrySet());
        Collections.sort(entryList, new Comparator<Map.Entry<Long, Integer>>() {
            @Override
            public int compare(Map.Entry<Long, Integer> o1, Map.Entry<Long, Integer> o2) {
                return (o2.getValue()).compareTo(o1.getValue());
            }
        });
        for (Map.Entry<Long, Integer> entry : entryList) {
            ids.add(entry.getKey());
        }
        return ids;
    }

    /**
     * 组装查询音乐信息用的实体
     *
     * @param songIds
     * @return
     */
    private static List<MediaItemEntity> buildSongEntities(List<Long> songIds) {
        // Creates one entity per positive id, e.g. [5, 0, -2, 9] gives two entities, for 5 and 9.
        // The id goes into the album audio id, and the other identity fields are set to zero or
        // empty values.
        List<MediaItemEntity> mediaItemEntityList = new ArrayList<>();
        for (Long songId : songIds) {
            if (songId <= 0) {
                continue;
            }
            MediaItemEntity mediaItemEntity = new MediaItemEntity();
            mediaItemEntity.setSongId(0);
            mediaItemEntity.setHash("");
            mediaItemEntity.setSongName("");
            mediaItemEntity.setAlbumId("");
            mediaItemEntity.setAlbumAudioId(songId.longValue());
            mediaItemEntity.setType(ListUtils.TYPE_PLAY);
            mediaItemEntityList.add(mediaItemEntity);
        }
        return mediaItemEntityList;
    }


    /**
     * 缓存最近播放歌单
     *
     * @param songs
     */
    private static void saveRecentPlaySongs(List<KGSong> songs) {
        // Each song is stored in its toJsonObject form inside {"data": [...]}, the layout
        // loadRecentPlaySongs reads. A JSONException skips both the cache write and the EventBus
        // post.
        JSONArray array = new JSONArray();
        for (int i = 0; i < songs.size(); i++) {
            array.put(songs.get(i).toJsonObject());
        }
        try {
            // The key includes the login user id, so each user's list is cached separately.
            String cacheKey = "QQMusicRecentPlaySongs-" + UserVipHelper.getLoginUserId();
            JSONObject object = new JSONObject();
            object.put("data", array);
            CacheManager.getInstance(KGCommonApplication.getContext()).putString(cacheKey, object.toString());
            EventBus.getDefault().post(new SongListResult(2, songs));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取缓存最近播放歌单
     *
     * @return
     */
    public static List<KGSong> loadRecentPlaySongs() {
        // Uses the current login user's key. A missing or empty entry yields an empty list, and a
        // JSONException returns the songs parsed before it.
        List<KGSong> favSongs = new ArrayList<>();
        try {
            String cacheKey = "QQMusicRecentPlaySongs-" + UserVipHelper.getLoginUserId();
            String content = CacheManager.getInstance(KGCommonApplication.getContext()).getString(cacheKey);
            if (!StringUtils.isEmpty((CharSequence) content)) {
                JSONObject object = new JSONObject(content);
                JSONArray playlistArray = object.optJSONArray("data");
                if (playlistArray != null && playlistArray.length() > 0) {
                    for (int i = 0; i < playlistArray.length(); i++) {
                        favSongs.add(KGSong.fromJsonObject(playlistArray.getJSONObject(i)));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return favSongs;
    }

    /**
     * Every call from this class is posted to the main looper. succeed is false after a login
     * failure, a chain error, or any stage that left a non-empty errorCode.
     */
    public interface RecentPlayCallback {
        void onResult(boolean succeed, String errorCode, String errorMessage);
    }
}
