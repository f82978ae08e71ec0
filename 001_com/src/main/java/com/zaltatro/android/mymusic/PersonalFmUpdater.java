/*
 * Turns personal FM actions (refresh, like, dislike, recommendation weights, singer blocking) into
 * a request parameter set and runs it on a background task. The task updates the local trash can,
 * fetches new songs and feeds them into the play queue. Each public entry point initialises the
 * shared PersonalFmRequestHelper singleton, usually reads its hash list, lets one prepare method
 * fill a fresh FmTaskParams, then executes a PersonalFmTask. The task reads params.type to choose
 * its trash-can branch and its request class, then drops the playing song and trash-can songs from
 * the result before queueing. State shared across calls lives in the helper singleton, the
 * trash-can store, the song cache and the playback service.
 */
package com.zaltatro.android.mymusic;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.personalfm.exclusive.garbage.GarbageItems;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts;
import com.zaltatro.android.app.personalfm.middlepage.PersonalFmManager;
import com.zaltatro.android.app.player.trashcan.TrashCanStore;
import com.zaltatro.android.app.player.trashcan.model.TrashCanData;
import com.zaltatro.android.app.player.trashcan.model.TrashCanSong;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.SingerInfo;
import com.zaltatro.android.mymusic.personalfm.PersonalFmRecommendRequest;
import com.zaltatro.android.mymusic.personalfm.PersonalFmSongCache;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.database.ChannelDao;
import com.zaltatro.framework.netmusic.channel.model.ChannelSongList;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.entity.MusicConInfo;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私人FM更新调度
 */
public class PersonalFmUpdater {

    /**
     * Log tag for the info lines that PersonalFmTask writes when DebugLog.isDebug is set.
     */
    private final static String TAG = "f";

    /**
     * 开启全局的私人FM调度， 可用于网络请求
     */
    public static void refresh() {
        // 非VIP不得更新参数
        if (!UserVipHelper.isVipValid()) {
            return;
        }

        // Every entry point calls init on the shared helper before it reads the hash list or calls
        // a prepare method; new entry points should keep that order.
        PersonalFmRequestHelper.getInstance().init(KGCommonApplication.getContext());
        // The helper's current hash list goes to the prepare call along with the new params
        // object.
        ArrayList<String> hashs = PersonalFmRequestHelper.getInstance().getHashList();
        FmSongFetcher.FmTaskParams param = new FmSongFetcher.FmTaskParams();
        PersonalFmRequestHelper.getInstance().prepareRefresh(param, hashs);
        // A new task is built on each call because an AsyncTask instance can be executed only
        // once.
        new PersonalFmTask(param).execute();
    }

    /**
     * 喜欢/不喜欢当前歌曲, 把私人FM返回的数据集，以及调度后的数据注入到列表中
     */
    public static void updateLikeState(boolean isLike) {
        // 非VIP不得更新参数
        if (!UserVipHelper.isVipValid()) {
            return;
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("fmlog", "猜你喜欢电台-->点红心, 喜欢 == " + isLike);
        }

        PersonalFmRequestHelper.getInstance().init(KGCommonApplication.getContext());
        ArrayList<String> hashs = PersonalFmRequestHelper.getInstance().getHashList();
        FmSongFetcher.FmTaskParams param = new FmSongFetcher.FmTaskParams();
        // isLike is passed through to prepareLike. Because of the VIP check above, a non-VIP tap
        // sends nothing.
        PersonalFmRequestHelper.getInstance().prepareLike(param, isLike, hashs);
        new PersonalFmTask(param).execute();
    }

    /**
     * 提交对一首歌曲的操作并刷新私人FM
     */
    public static void syncMusic(KGMusic music) {
        PersonalFmRequestHelper.getInstance().init(KGCommonApplication.getContext());
        ArrayList<String> hashs = PersonalFmRequestHelper.getInstance().getHashList();
        FmSongFetcher.FmTaskParams param = new FmSongFetcher.FmTaskParams();
        PersonalFmRequestHelper.getInstance().prepareMusic(music, param, hashs);
        PersonalFmTask task = new PersonalFmTask(param);
        // Only syncMusic hands the song to the task. In the garbage branch it is compared with the
        // playing track so that track can be skipped. The other entry points leave music null, so
        // no skip happens for them.
        if (music != null) {
            task.setMusic(music);
        }
        task.execute();
    }

    /**
     * 不喜欢音乐
     */
    public static void dislikeMusic(KGMusic music) {
        PersonalFmRequestHelper.getInstance().init(KGCommonApplication.getContext());
        ArrayList<String> hashs = PersonalFmRequestHelper.getInstance().getHashList();
        FmSongFetcher.FmTaskParams param = new FmSongFetcher.FmTaskParams();
        PersonalFmRequestHelper.getInstance().prepareDislike(param, hashs, music);
        new PersonalFmTask(param).execute();
    }

    /**
     * 猜你喜欢不喜欢此歌曲, 仅限于当前播放歌曲hash
     *
     * @param hash 不喜欢的hash
     */
    public static void dislikeCurrentSong(String hash) {
        // A null or empty hash returns at once. A hash that differs from the current personal FM
        // song also does nothing, so only the song FM is on now can be disliked this way.
        if (TextUtils.isEmpty(hash)) {
            return;
        }

        KGSong currentSong = PersonalFmManager.getInstance().getCurPersonalSong();
        if (currentSong != null && currentSong.getKGMusic() != null) {
            KGMusic currentKGMusic = currentSong.getKGMusic();
            if (hash.equals(currentKGMusic.getHash())) {
                PersonalFmRequestHelper.getInstance().init(KGCommonApplication.getContext());
                ArrayList<String> hashs = PersonalFmRequestHelper.getInstance().getHashList();
                FmSongFetcher.FmTaskParams param = new FmSongFetcher.FmTaskParams();
                PersonalFmRequestHelper.getInstance().prepareDislikeCurrent(currentKGMusic, param, hashs);
                new PersonalFmTask(param).execute();
            }
        }
    }

    /**
     * FM推荐设置更新
     *
     * @param data 猜你喜欢设置项目列表
     */
    public static void syncRecommendSettings(ArrayList<ItemContracts.RecommendSettingSongCommonItem> data) {
        if (data == null || data.size() <= 0) { // 如果没有数据，则不更新
            return;
        }

        PersonalFmRequestHelper.getInstance().init(KGCommonApplication.getContext());
        ArrayList<String> hashs = PersonalFmRequestHelper.getInstance().getHashList();
        FmSongFetcher.FmTaskParams param = new FmSongFetcher.FmTaskParams();
        JSONArray weights = new JSONArray();
        // Each item becomes an object with keys h (hash), w (weight) and t (fromType). If any put
        // throws, only that item is left out and the rest are still sent, in list order.
        for (int i = 0; i < data.size(); i++) {
            ItemContracts.RecommendSettingSongCommonItem item = data.get(i);
            JSONObject jsonItem = new JSONObject();
            try {
                jsonItem.put("h", item.getSongHash());
                jsonItem.put("w", item.getWeight());
                jsonItem.put("t", item.getFromType());
                weights.put(jsonItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The task reads these weights back through getRecommendSource only when params.type is
        // update_recommend_source.
        param.setRecommendSource(weights);

        PersonalFmRequestHelper.getInstance().prepareRecommendSettings(param, hashs);
        new PersonalFmTask(param).execute();
    }

    /**
     * 黑名单歌手
     *
     * @param singerInfo 被黑名单歌手
     */
    public static void blockSinger(SingerInfo singerInfo) {

        // No hash list is read here; prepareBlockSinger gets only the params and the singer. When
        // the task sees type black_singer, it records the first entry of params.singers as a
        // trash-can tag.
        PersonalFmRequestHelper.getInstance().init(KGCommonApplication.getContext());
        FmSongFetcher.FmTaskParams param = new FmSongFetcher.FmTaskParams();
        PersonalFmRequestHelper.getInstance().prepareBlockSinger(param, singerInfo);
        new PersonalFmTask(param).execute();
    }

    /**
     * 取消歌手的黑名单
     *
     * @param singerInfo 被取消黑名单歌手
     */
    public static void unblockSinger(SingerInfo singerInfo) {

        // Mirrors blockSinger. The task changes the trash can only for the garbage and
        // black_singer types, so any other type set here goes straight to the request and queue
        // update.
        PersonalFmRequestHelper.getInstance().init(KGCommonApplication.getContext());
        FmSongFetcher.FmTaskParams param = new FmSongFetcher.FmTaskParams();
        PersonalFmRequestHelper.getInstance().prepareUnblockSinger(param, singerInfo);
        new PersonalFmTask(param).execute();
    }


    /**
     * Runs one FM action off the main thread in this order: trash-can update, recommend-changed
     * notice, network fetch, then queue update. Every path returns null; results reach the
     * playback service, the song cache and a broadcast instead.
     */
    static class PersonalFmTask extends AsyncTask<Void, Void, Void> {
        /**
         * Filled by a prepare method before construction; the constructor then overwrites its
         * mode.
         */
        FmSongFetcher.FmTaskParams params;
        /**
         * Stays null unless setMusic is called, which only syncMusic does.
         */
        KGMusic music;

        public PersonalFmTask(FmSongFetcher.FmTaskParams params) {
            this.params = params;
            // The mode is read from preferences after the prepare call, so it replaces any mode
            // the prepare method set. Later it picks the service path.
            params.mode = AudioSettingsPreferences.getInstance().getPersonalFmMode();
        }

        public void setMusic(KGMusic music) {
            this.music = music;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Kept as a separate method so the work can be called without the AsyncTask wrapper.
            return runInBackground(params);
        }

        protected Void runInBackground(Void... params) {
            // The same store instance is used for the trash-can write here and for the load before
            // filtering below.
            TrashCanStore store = new TrashCanStore();
            if (this.params.type.equals("garbage")) {// 记录到垃圾桶
                try {
                    // 正在播放的正是这首歌时切到下一首
                    if (PersonalFmRequestHelper.isPersonalFmMode()) {
                        // Skips to the next track only when FM mode is on, the player is playing,
                        // and the current hash equals music's hash. With music null, the song is
                        // recorded but never skipped.
                        KGMusicWrapper kGMusicWrapper = PlaybackServiceUtil.getCurrentWrapper();
                        if (kGMusicWrapper != null && kGMusicWrapper.getMusic() != null && music != null
                                && kGMusicWrapper.getMusic().getHash().equals(music.getHash())
                                && PlaybackServiceUtil.isPlaying()) {
                            PlaybackServiceUtil.next();
                        }
                    }
                    // 首先获取垃圾桶数据
                    TrashCanData trashCanData;

                    // A null load is treated as an empty trash can so the song can still be saved.
                    trashCanData = store.load();
                    // 初始化垃圾桶数据
                    if (trashCanData == null) {
                        trashCanData = new TrashCanData();
                    }
                    // 创建一首垃圾桶歌曲
                    GarbageItems.GarbageSong garbageSong = new GarbageItems.GarbageSong(
                            this.params.songName, this.params.getHash());
                    // 设置garbageSong的时间
                    garbageSong.setTime(System.currentTimeMillis());
                    // 设置garbageSong的album
                    garbageSong.setAlbumName(this.params.albumName);
                    // 设置garbageSong的artist
                    garbageSong.setArtistName(this.params.getArtistName());
                    // 检验garbageSong中的name和hash是否合法
                    if (!StringUtils.isBlank(garbageSong.getSongName())
                            && !StringUtils.isBlank(garbageSong.getHash())) {
                        // 判断garbageSong是否已经被添加在list中
                        boolean already = false;
                        // Linear scan for an existing GarbageSong with the same hash. Tags and
                        // other item kinds are ignored here, so the same song is not appended
                        // twice. A blank name or hash skips the add, but the unchanged data is
                        // still saved.
                        for (int i = 0; i < trashCanData.getGarbageList().size(); i++) {
                            if (trashCanData.getGarbageList().get(i) instanceof GarbageItems.GarbageSong &&
                                    ((GarbageItems.GarbageSong) trashCanData.getGarbageList().get(i)).getHash().equals(garbageSong.getHash())) {
                                already = true;
                                break;
                            }
                        }
                        // 如果没有，加入尾部
                        if (!already) {
                            trashCanData.getGarbageList().add(garbageSong);
                        }
                    }
                    // 存储trashCanData
                    store.save(trashCanData);
                } catch (Exception e) {
                    // Any failure in this block, including the skip or the save, is only printed;
                    // the request below still runs.
                    e.printStackTrace();
                }
            } else if ("black_singer".equals(this.params.type)) {
                // 拉黑歌手的时候添加到垃圾桶
                // 首先获取垃圾桶数据
                try {
                    TrashCanData trashCanData;
                    // As in the garbage branch, a null load starts a new, empty trash can.
                    trashCanData = store.load();
                    if (trashCanData == null) {
                        trashCanData = new TrashCanData();
                    }
                    // 创建一个tag并获取数据
                    GarbageItems.GarbageTag garbageTag = new GarbageItems.GarbageTag();
                    // 设置当前时间
                    garbageTag.setTime(System.currentTimeMillis());
                    // 设置名字
                    garbageTag.setName(this.params.singers[0].getName());
                    // 设置id
                    garbageTag.setTagId(this.params.singers[0].getId());
                    // 尝试添加Tag
                    if (!StringUtils.isBlank(garbageTag.getName())
                            && garbageTag.getTagId() != 0
                            && !TextUtils.isEmpty(garbageTag.getName())) {
                        // 判断garbageTag是否已经被添加在list中
                        boolean already = false;
                        // Tags are deduplicated by tag id alone. A blank name or a tag id of 0
                        // skips the add, but the data is saved either way.
                        for (int i = 0; i < trashCanData.getGarbageList().size(); i++) {
                            if (trashCanData.getGarbageList().get(i) instanceof GarbageItems.GarbageTag &&
                                    ((GarbageItems.GarbageTag) trashCanData.getGarbageList().get(i)).getTagId() == garbageTag.getTagId()) {
                                already = true;
                                break;
                            }
                        }
                        // 如果没有，加入尾部
                        if (!already) {
                            trashCanData.getGarbageList().add(garbageTag);
                        }
                    }
                    // 存储trashCanData
                    store.save(trashCanData);
                } catch (Exception e) {
                    // A failure here is only printed as well, so the recommend-changed notice and
                    // the fetch below still happen.
                    e.printStackTrace();
                }
            }
            // Reached for every type, whether or not a trash-can branch ran, and before the
            // network request.
            PlaybackServiceUtil.onRecommendChanged();

            if (DebugLog.isDebug) {
                DebugLog.info(TAG, "点击action时获取新网络歌曲：" + "new RedClickTask(" + this.params.type + ").execute()");
            }

            String servicePath;
            // A mode of 1282 chooses the -1 service path; any other value chooses -0.
            if (this.params.mode == 1282) {
                servicePath = "/私人FM-1";
            } else {
                servicePath = "/私人FM-0";
            }

            // 发送网络请求
            FmSongFetcher.FmFetchResult result;
            // Only this type goes through PersonalFmRecommendRequest with the weights from
            // syncRecommendSettings. All other types use the plain FmSongFetcher on the same path.
            if (this.params.type.equals("update_recommend_source")) {
                PersonalFmRecommendRequest recommendRequest = new PersonalFmRecommendRequest(
                        KGCommonApplication.getContext(), servicePath);
                recommendRequest.setRecommendSource(this.params.getRecommendSource());
                result = recommendRequest.fetch(this.params);
            } else {
                result = new FmSongFetcher(
                        KGCommonApplication.getContext(), servicePath).fetch(this.params);
            }
            ChannelSongList channelSongList = result.songList;
            // 追加前是否清空当前列表
            boolean isNeedClear = result.needClear;
            // The returned hashes are stored before the logout check, so they are kept even when
            // the queue is left alone.
            PersonalFmRequestHelper.setLastHashes(result.hashes);

            // When logged out, the task stops here and makes no cache, queue or broadcast changes.
            if (LoginManager.isLoggedOut()) {
                return null;
            }
            try {
                if (channelSongList != null
                        && channelSongList.getSongs() != null
                        && channelSongList.getSongs().size() > 0) {
                    ArrayList<KGSong> songList = channelSongList.getSongs();
                    if (DebugLog.isDebug) {
                        DebugLog.info(TAG, "追加歌曲数=" + songList.size());
                    }
                    // 如果当前正在播
                    KGSong now = PlaybackServiceUtil.getCurrentSong();
                    ArrayList<KGSong> list = new ArrayList<>();
                    list.addAll(songList);
                    if (now != null) {
                        // Walks backwards so remove(i) does not shift entries not yet visited. A
                        // fetched song is dropped only when both its hash and its display name
                        // match the playing song. For example, [A, B, A] with A playing becomes
                        // [B].
                        for (int i = list.size() - 1; i >= 0; i--) {
                            KGSong song = list.get(i);
                            if (song.getHash().equals(now.getHash()) &&
                                    song.getDisplayName().equals(now.getDisplayName())) {
                                list.remove(i);
                            }
                        }
                    }
                    // 记录最新的歌曲数据到缓存中
                    PersonalFmSongCache.getInstance().addSongs(KGCommonApplication.getContext(), list);
                    // The cache above got the list before trash-can filtering, so songs that are
                    // filtered out here are still cached.
                    TrashCanData trashCanData = store.load();
                    ArrayList<KGSong> keptSongs = new ArrayList<>();
                    // The fetched list minus any song whose id matches a trash-can song id,
                    // compared as strings via String.valueOf.
                    keptSongs.addAll(list);
                    // 如果垃圾桶不为空
                    if (trashCanData != null &&
                            trashCanData.getSongs() != null &&
                            trashCanData.getSongs().size() > 0) {
                        // 获取垃圾桶歌曲
                        ArrayList<TrashCanSong> trashSongs = trashCanData.getSongs();
                        // 获取String类型的id
                        String[] ids = new String[trashSongs.size()];
                        // 填入
                        for (int i = 0; i < trashSongs.size(); i++) {
                            // Ids are kept as strings, so the fetched ids are turned into strings
                            // before they are compared.
                            ids[i] = trashSongs.get(i).getSongId();
                        }

                        // 如果请求列表中存在此id，则去掉
                        for (int i = 0; i < list.size(); i++) {
                            for (int n = 0; n < ids.length; n++) {
                                if (String.valueOf(list.get(i).getSongId()).equals(ids[n])) {
                                    keptSongs.remove(list.get(i));
                                }
                            }
                        }
                    }
                    // 更新到播放列表
                    if (keptSongs.size() > 0) {
                        // Control infos are saved before any song is queued. If saving returns
                        // false, the task ends without adding songs. A null or empty info list
                        // skips this step.
                        ArrayList<MusicConInfo> musicConInfos = channelSongList.getConInfos();
                        if (musicConInfos != null && musicConInfos.size() > 0) {
                            boolean add =
                                    PlaybackServiceUtil.saveControlInfos(
                                            musicConInfos.toArray(new MusicConInfo[musicConInfos.size()]));
                            if (!add) {
                                return null;
                            }
                        }
                        // 更新到列表中
                        KGSong[] songs = keptSongs.toArray(new KGSong[keptSongs.size()]);
                        // The queue is edited here only when the service is connected and FM mode
                        // is active. Otherwise the songs go to CommonServiceUtil2.addSongs with
                        // the same clear flag.
                        if (PlaybackServiceUtil.isServiceConnected() && PersonalFmRequestHelper.isPersonalFmMode()) {
                            int index;
                            // 追加并清空列表
                            if (isNeedClear) {
                                if (DebugLog.isDebug) {
                                    DebugLog.info(TAG, "要求清空，先插入列队当前播放位");
                                }
                                // 先插入正在播放的列表
                                PlaybackServiceUtil.playSongs(PlaybackServiceUtil.getQueuePosition() + 1, songs, PlaybackServiceUtil.getPlaySource(), null);
                                // 清空左侧
                                index = PlaybackServiceUtil.getQueuePosition();
                                // When the current song is already at position 0, nothing lies to
                                // its left, so the left-side removal is skipped.
                                if (index > 0) {
                                    PlaybackServiceUtil.removeRange(0, index - 1);
                                }
                                if (DebugLog.isDebug) {
                                    DebugLog.info(TAG, "清空左侧后，当前播放位=" + PlaybackServiceUtil.getQueuePosition());
                                }
                                // 清空右侧
                                index = PlaybackServiceUtil.getQueueSize();
                                // After the left side is cleared, the current song sits at 0 and
                                // the new songs follow it. Anything past keptSongs.size() + 1 is an
                                // old entry.
                                if (index > keptSongs.size() + 1) {
                                    // For example, with 3 kept songs, the range from 4 up to the
                                    // queue size is removed only when the queue holds more than 4
                                    // entries.
                                    PlaybackServiceUtil.removeRange(keptSongs.size() + 1, index);
                                    if (DebugLog.isDebug) {
                                        DebugLog.info(TAG, "清空右侧");
                                    }
                                }
                            } else {
                                if (DebugLog.isDebug) {
                                    DebugLog.info(TAG, "直接追加到列队尾");
                                }
                                // 直接追加到列队尾
                                PlaybackServiceUtil.playSongs(songs, PlaybackServiceUtil.getPlaySource(), null);
                            }
                            // Saves the first song of the full server list, not of keptSongs,
                            // together with its type, total and source, even if filtering removed
                            // that song.
                            ChannelDao.getInstance().saveChannelSong(
                                    channelSongList.getType(),
                                    channelSongList.getTotal(),
                                    channelSongList.getSource(),
                                    channelSongList.getSongs().get(0));
                            // Sent only after the queue changes in the connected FM-mode path; the
                            // fallback path below sends no broadcast.
                            BroadcastUtils.send(new Intent("com.zaltatro.android.action_get_channel_audio_done"));
                            if (DebugLog.isDebug) {
                                DebugLog.info(TAG, "追加数据完成，现在播放列表length = " + PlaybackServiceUtil.getQueue().length);
                            }
                        } else {
                            // The clear flag is passed on, so the receiver decides whether the old
                            // list is cleared before these songs are added.
                            CommonServiceUtil2.addSongs(songs, isNeedClear);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while filtering or queueing is only printed, and the task still
                // returns null.
                e.printStackTrace();
            }
            return null;
        }
    }
}
