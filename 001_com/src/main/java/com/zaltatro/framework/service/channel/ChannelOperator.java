/*
 * Feeds songs into radio playback. setChannel tags the current Channel with the global play
 * source. Two fetch paths then run: a one-off fetch for an ordinary channel, and a follow-up fetch
 * for the personalised channel when a skip happens. Results are deduplicated against the playing
 * song, then fee-checked or control-checked, and written to the playback queue and the ChannelDao
 * store before a done broadcast. Both fetch paths hold one shared monitor, record
 * requestChannelId, and apply results only while radio is playing and that id still matches.
 * Helpers build queue arrays and save or restore the history queue and the last channel as JSON
 * strings through PlayModeSetting.
 */
package com.zaltatro.framework.service.channel;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.SingerInfo;
import com.zaltatro.android.mymusic.FavPlaylistLoader;
import com.zaltatro.android.mymusic.FmSongFetcher;
import com.zaltatro.android.mymusic.FmSongFetcher.FmFetchResult;
import com.zaltatro.android.mymusic.FmSongFetcher.FmTaskParams;
import com.zaltatro.android.mymusic.personalfm.ApmReporter;
import com.zaltatro.android.mymusic.personalfm.PersonalFmSongCache;
import com.zaltatro.android.netmusic.radio.songs.FmSongRequester;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.datacollect.PlaySourceCollector;
import com.zaltatro.common.player.manager.IMedia;
import com.zaltatro.common.preferences.provider.PreferenceValues;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.database.ChannelDao;
import com.zaltatro.framework.netmusic.channel.model.ChannelSongList;
import com.zaltatro.framework.netmusic.radio.ChannelSongsFetcher;
import com.zaltatro.framework.service.SongWrapperUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.entity.MusicConInfo;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.PlayModeSetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理电台添加歌曲内容
 */
public class ChannelOperator {
    private final String logTag = getClass().getSimpleName();
    /**
     * Channel read by both fetch paths; each copies it into a local first, so a setChannel during
     * a fetch does not switch channels mid-request.
     */
    private Channel channel = null;

    /**
     * Id of the channel whose fetch is in progress, written under lock and compared with the
     * snapshot's id again before any result is applied.
     */
    private int requestChannelId = 0;
    /**
     * Zero-length array used only as the monitor that serialises addSingleChannelSongs and
     * addGuessFavChannelSongs, so two fetches never interleave their queue edits.
     */
    private byte[] lock = new byte[0];
    /**
     * Flag kept for callers through getRunning and setRunning; the fetch methods in this class
     * neither read nor set it.
     */
    private boolean running = false;
    private Context context = null;

    public ChannelOperator(Context context) {
        this.context = context;
    }

    /**
     * A non-null channel gets a copy of the current global play source box before it is stored,
     * and saveChannel later persists that box; null clears the channel, which makes both fetch
     * paths return at once.
     */
    public void setChannel(Channel channel) {
        if (channel != null) {
            channel.getSourceBox().copyFrom(PlaySourceCollector.getSourceBox());
        }
        this.channel = channel;
    }

    public Channel getChannel() {
        return this.channel;
    }

    public boolean getRunning() {
        return this.running;
    }

    public void setRunning(boolean run) {
        this.running = run;
    }

    /**
     * Runs addSingleChannelSongs directly on the caller's thread, holding the shared lock for the
     * whole request.
     */
    public void refreshChannelSongs() {
        addSingleChannelSongs();
    }

    /**
     * Called on a skip to top up the personalised channel; clickBtn ends up only in the APM sap
     * field, as 1 for a button press and 2 otherwise.
     */
    public void requestNextSongs(boolean clickBtn) {
        if (DebugLog.DEBUG) {
            DebugLog.info("fmtrace", "Try get songs onNext");
        }

        // The trash flag is static and one-shot: the first skip after a trash click consumes it
        // and fetches nothing, and the next skip fetches normally.
        if (FavPlaylistLoader.trashClicked) {
            FavPlaylistLoader.trashClicked = false;//重置
            DebugLog.error(logTag, "点击了垃圾桶，切歌就不请求了");
            return;
        }
        addGuessFavChannelSongs(clickBtn);
    }

    private void collectRemovableSongs() {
        // Removes every queued entry except the playing song, by collecting their file paths and
        // passing them to removeByKeywords; a null or empty queue is left alone.
        KGMusicWrapper[] songs = PlaybackServiceUtil.getQueue();

        if (songs != null && songs.length > 0) {
            ArrayList<String> paths = new ArrayList<String>();
            for (int i = 0; i < songs.length; i++) {
                if (!PlaybackServiceUtil.isCurrentSong(songs[i])) {
                    paths.add(songs[i].getFilePath());
                }

            }
            PlaybackServiceUtil.removeByKeywords(paths.toArray(new String[paths.size()]));
        }
    }

    /**
     * 移除与当前播放歌曲重复的歌曲
     */
    private void removeCurrentSongDuplicates(ArrayList<KGSong> songs) {
        // Matches on both display name and hash value, so a song with the same name but another
        // hash stays; with no current song the list is returned unchanged.
        KGSong song = PlaybackServiceUtil.getCurrentSong();
        if (song == null)
            return;
        for (int i = 0; i < songs.size(); i++) {
            KGSong s = songs.get(i);
            if (s.getDisplayName().equals(song.getDisplayName()) && s.getHashValue().equals(song.getHashValue())) {
                songs.remove(i);
                // Steps back so the element shifted into index i is also checked; e.g. with
                // current X and list [X, X, Y], both X copies are removed, leaving [Y].
                i--;
            }
        }
    }

    /**
     * 是否为猜你喜欢电台
     *
     * @return 是否为猜你喜欢电台
     */
    private boolean isGuessFavChannel() {
        if (channel == null) {
            return false;
        }
        // True for fmType 9, or for fmType 0 with an empty source and the exact name 猜你喜欢; any
        // other type, or a null channel, makes addGuessFavChannelSongs return without fetching.
        return channel.getFmType() == 9
                || (channel.getFmType() == 0 && StringUtils.isEmpty(channel.getSource()) && channel.getFmName().equals("猜你喜欢"));
    }

    /**
     * 追加单个电台列表
     */
    private void addSingleChannelSongs() {
        // Local snapshot of the shared channel; every later read in this method uses it, so a
        // concurrent setChannel only affects the next call.
        Channel currentChannel = channel;
        if (currentChannel == null) {
            return;
        }
        synchronized (lock) {

            if (currentChannel == null)
                return;// no channel selected
            // Recorded so the check after the fetch can compare it with the snapshot's id before
            // touching playback.
            requestChannelId = currentChannel.getFmId();
            if (DebugLog.DEBUG) {
                DebugLog.debug("ChannelOperator", "开始对单个电台追加歌~！fmtype=" + currentChannel.getFmType());
            }
            // Resets the stored offset to an empty string before the request; the fetcher below is
            // told to use offsets.
            currentChannel.setOffset("");

            ArrayList<ChannelSongList> resultSongs;

            // Type 3 channels go through FmSongRequester, with the channel source as token and its
            // name as the first argument; every other type uses ChannelSongsFetcher with a
            // one-element channel list. Both requests pass the value 19.
            if (currentChannel.getFmType() == 3) {
                FmSongRequester fmSongRequester = new FmSongRequester();
                fmSongRequester.setToken(currentChannel.getSource());
                FmSongRequester.SongListResponse rt = fmSongRequester.requestSongs(currentChannel.getFmName(),
                        -1, 19, 0, "non_callback");
                if (DebugLog.DEBUG) {
                    DebugLog.debug("ChannelOperator", "get more singer radio songs");
                }
                resultSongs = new ArrayList<ChannelSongList>();
                resultSongs.clear();
                // Wraps the single response in a list, so both branches produce the same shape and
                // the checks below read element 0 only.
                resultSongs.add(rt.fmInfo);
            } else {
                ArrayList<Channel> fmCodes = new ArrayList<Channel>();
                fmCodes.add(currentChannel);
                ChannelSongsFetcher fetcher = new ChannelSongsFetcher(context);
                fetcher.setUseOffset(true);
                resultSongs = fetcher.fetchSongs(fmCodes, 19, false);
            }

            // With a restricted login the fetched result is discarded: nothing is saved, removed
            // or broadcast.
            if (LoginManager.isRestricted()) {
                return;
            }

            // The result applies only when the first list exists and is non-empty, radio is still
            // playing, and the recorded id still equals the snapshot's id; otherwise the fetch is
            // dropped without any notice.
            if (resultSongs != null && resultSongs.size() > 0 && resultSongs.get(0) != null && resultSongs.get(0).getSongs() != null && resultSongs.get(0).getSongs().size() > 0
                    && PlaybackServiceUtil.isRadioPlaying() && requestChannelId == currentChannel.getFmId()) {
                ArrayList<KGSong> songs = resultSongs.get(0).getSongs();
                if (DebugLog.DEBUG) {
                    DebugLog.debug("ChannelOperator", "单个电台追加歌曲数=" + songs.size());
                }
                removeCurrentSongDuplicates(songs);//移除与当前歌曲重复的歌曲
                // Runs after duplicate removal and before the fee check, and leaves the playback
                // queue holding only the playing song.
                collectRemovableSongs();
                if (songs != null && songs.size() > 0) {
                    // The fee check covers the deduplicated songs at the current quality.
                    // ChannelDao then records the response's type, total, source and first song.
                    PlaybackServiceUtil.checkFeesForSongs(songs.toArray(new KGSong[songs.size()]),
                            PlaybackServiceUtil.getCurrentQuality(), null);
                    ChannelDao.getInstance().saveChannelSong(resultSongs.get(0).getType(), resultSongs.get(0).getTotal(), resultSongs.get(0).getSource(),
                            resultSongs.get(0).getSongs().get(0));
                    if (DebugLog.DEBUG) {
                        DebugLog.debug("ChannelOperator", "单个电台追加数据完成--------------------");
                    }
                    // Sent only inside the non-empty branch, so a fetch whose songs all matched
                    // the current song sends no broadcast.
                    BroadcastUtils.send(new Intent("com.zaltatro.android.action_get_channel_audio_done"));
                }
            }
        }
    }

    /**
     * 获取猜你喜欢电台歌曲
     */
    private void addGuessFavChannelSongs(boolean clickBtn) {
        // Same snapshot pattern as the single-channel path, although the channel-type check below
        // reads the field through isGuessFavChannel.
        Channel currentChannel = channel;
        if (currentChannel == null) {
            return;
        }
        synchronized (lock) {
            if (!isGuessFavChannel()) {
                return;
            }
            // With personalised recommendation turned off in settings, no follow-up request is
            // made, even for the right channel.
            if (!AudioSettingsPreferences.getInstance().isEnablePersonFm()) {//关闭个性化推荐，  后台不请求后续猜你喜欢接口歌曲
                if (DebugLog.DEBUG) {
                    DebugLog.debug(logTag, "getGuessFavChannelAudio: 关闭个性化推荐， 后台不请求后续猜你喜欢接口歌曲");
                }
                return;
            }


            requestChannelId = currentChannel.getFmId();
            currentChannel.setOffset("");

            if (DebugLog.DEBUG) {
                DebugLog.info("fmtrace", "切歌时获取新网络歌曲：getGuessFavChannelAudio()");
            }


            ArrayList<KGSong> songs;
            ArrayList<MusicConInfo> conInfos;
            boolean clearQueueFlag = false;
            FmFetchResult fetchResult = null;
            String apmId;
            NetTaskInfo netTaskInfo = null;
            boolean success = true;
            ChannelSongList songListResponse = null;

            // The fav playlist loader is initialised before its id list and playlist are read.
            // fillParams adds that playlist to the fetch parameters, alongside the personal fm
            // mode set just above.
            FavPlaylistLoader.getInstance().init(context);
            ArrayList<String> favIdList = FavPlaylistLoader.getInstance().getFavIdList();
            final String source = currentChannel.getSource();

            FmTaskParams fmParams = new FmTaskParams();
            fmParams.mode = AudioSettingsPreferences.getInstance().getPersonalFmMode();
            FavPlaylistLoader.getInstance().fillParams(fmParams, FavPlaylistLoader.getInstance().getFavPlaylist());
            // APM record: an id is taken for the 42217 key, and sap holds 1 or 2. Fields 1 and 2
            // bracket the fetch with elapsedRealtime stamps, e.g. 1000 and 1350 for a 350 ms
            // fetch.
            apmId = ApmReporter.getValue("42217");
            ApmReporter.putValue(apmId, "sap",
                    String.valueOf(clickBtn ? 1 : 2) + "");
            ApmReporter.putValue(apmId, "1",
                    String.valueOf(SystemClock.elapsedRealtime()));
            FmSongFetcher fmSongFetcher = new FmSongFetcher(context, source);
            fetchResult = fmSongFetcher.fetch(fmParams);
            ApmReporter.putValue(apmId, "2",
                    String.valueOf(SystemClock.elapsedRealtime()));
            songListResponse = fetchResult.songList;
            // needClear from the fetch decides below whether new songs replace the queue around
            // the current song or go on its end. The source key is saved before the restriction
            // check, so it is kept even when the result is dropped.
            clearQueueFlag = fetchResult.needClear;
            FavPlaylistLoader.saveSourceKey(fetchResult.sourceKey);
            if (LoginManager.isRestricted()) {
                // A restricted login returns after the source key save but before any queue change
                // or APM report.
                return;
            }

            if (fetchResult != null) {
                netTaskInfo = fetchResult.taskInfo;
                // The fetch's task info is reused for the APM report and given a retry count of 1.
                netTaskInfo.setRetryCount(1);
            }
            if (songListResponse != null) {
                if (songListResponse.getSongs() != null && songListResponse.getSongs().size() > 0
                        && PlaybackServiceUtil.isRadioPlaying() && requestChannelId == currentChannel.getFmId()) {
                    songs = songListResponse.getSongs();
                    if (DebugLog.DEBUG) {
                        DebugLog.info("fmtrace", "追加歌曲数=" + songs.size());
                    }


                    removeCurrentSongDuplicates(songs);//移除与当前歌曲重复的歌曲
                    // Songs already held in the personal fm cache are removed as well, after the
                    // current-song duplicates are gone.
                    PersonalFmSongCache.getInstance().removeCachedSongs(context, songs);

                    if (songs != null && songs.size() > 0) {
                        conInfos = songListResponse.getConInfos();
                        // When the response carries control infos, they must save successfully. A
                        // failed save returns before any queue change, ChannelDao save, broadcast
                        // or APM report.
                        if (conInfos != null && conInfos.size() > 0) {
                            boolean result = PlaybackServiceUtil.saveControlInfos(conInfos.toArray(new MusicConInfo[conInfos.size()]));
                            if (!result) {
                                //直接退出,不提交猜你喜欢
                                return;
                            }
                        }
                        KGSong[] kgSongs = songs.toArray(new KGSong[songs.size()]);
                        if (clearQueueFlag) {
                            if (DebugLog.DEBUG) {
                                DebugLog.info("fmtrace", "要求清空，先插入列队当前播放位");
                            }
                            // The new songs are wrapped at the current quality and flagged
                            // auto-added, then inserted right after the playing position.
                            KGMusicWrapper[] kw = SongWrapperUtil.toWrappers(kgSongs, PlaybackServiceUtil.getCurrentQuality());
                            if (kw != null) {
                                for (int i = 0; i < kw.length; i++) {
                                    kw[i].setAutoAdded(true);
                                }
                            }
                            PlaybackServiceUtil.insertQueue(PlaybackServiceUtil.getQueuePosition() + 1, kw, false);
                            // Example: playing index 2 with three new songs; they go in from index
                            // 3, then removeRange(0, 1) is requested for the entries before the
                            // playing song. A playIndex of 0 skips this step.
                            int playIndex = PlaybackServiceUtil.getQueuePosition();
                            if (playIndex > 0) {
                                PlaybackServiceUtil.removeRange(0, playIndex - 1);
                            }
                            if (DebugLog.DEBUG) {
                                DebugLog.info("fmtrace", "清空左侧后，当前播放位=" + PlaybackServiceUtil.getQueuePosition());
                            }
                            // songs.size() + 1 counts the playing song plus the inserted block.
                            // With three new songs and a queue of 6 after the left trim, 6 > 4, so
                            // removeRange(4, 6) drops what followed the block.
                            int queueSize = PlaybackServiceUtil.getQueueSize();
                            if (queueSize > songs.size() + 1) {
                                PlaybackServiceUtil.removeRange(songs.size() + 1, queueSize);
                                if (DebugLog.DEBUG) {
                                    DebugLog.info("fmtrace", "清空右侧");
                                }
                            }
                        } else {
                            if (DebugLog.DEBUG) {
                                DebugLog.info("fmtrace", "直接追加到列队尾");
                            }
                            // Without needClear, the wrapped songs, also flagged auto-added, go to
                            // the end of the queue and nothing is removed.
                            KGMusicWrapper[] kw = SongWrapperUtil.toWrappers(kgSongs, PlaybackServiceUtil.getCurrentQuality());
                            if (kw != null) {
                                for (int i = 0; i < kw.length; i++) {
                                    kw[i].setAutoAdded(true);
                                }
                            }
                            PlaybackServiceUtil.appendQueue(kw, false);
                        }
                        // Records the response's type, total, source and first song, then
                        // broadcasts the same done action as the single-channel path.
                        ChannelDao.getInstance().saveChannelSong(songListResponse.getType(), songListResponse.getTotal(), songListResponse.getSource(),
                                songListResponse.getSongs().get(0));
                        BroadcastUtils.send(new Intent("com.zaltatro.android.action_get_channel_audio_done"));
                        if (DebugLog.DEBUG) {
                            DebugLog.info("fmtrace", "追加数据完成，现在播放列表length = " + PlaybackServiceUtil.getQueue().length);
                        }
                    }
                }

                // Any status other than 1 marks the report as failed, with detail 200 and code E2,
                // even when songs were added above.
                if (fetchResult.status != 1) {
                    netTaskInfo.setDetail("200");
                    netTaskInfo.setCode("E2");
                    success = false;
                }

                ApmReporter.reportPlayState("42217", apmId,
                        success, netTaskInfo);
            } else {
                // A response without a song list reaches this branch and is always reported as
                // failed.
                ApmReporter.reportPlayState("42217", apmId, false,
                        netTaskInfo);
            }
        }
    }

    public static KGSong[] insertIntoQueue(KGSong song) {
        // Builds a new array from a copy of the playback queue without changing the player. A song
        // already present (by equals) moves to the current position index; otherwise it goes right
        // after it. E.g. with [A, B, C] at position 1, C gives [A, C, B] and a new D gives [A, B,
        // D, C].
        List<KGSong> queue = new ArrayList<KGSong>(Arrays.asList(PlaybackServiceUtil.getQueueSongs())); // copy
        int position = PlaybackServiceUtil.getQueuePosition();

        if (queue.contains(song) && position >= 0) {
            queue.remove(song);
            queue.add(position, song);
        } else {
            queue.add(Math.min(position + 1, queue.size()), song);
        }

        KGSong[] songs = new KGSong[queue.size()];
        queue.toArray(songs);
        return songs;
    }

    public static int indexOfSong(KGSong[] songs, KGSong song) {
        // Linear search using equals; returns the first matching index, or -1 when nothing matches
        // or the array is empty.
        for (int i = 0; i < songs.length; i++) {
            if (songs[i].equals(song)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 列表去重
     */
    public ArrayList<KGSong> removeDuplicateSongs(ArrayList<KGSong> songs) {
        // Returns a new list that keeps the first song for each display name and hash pair, in the
        // original order, and leaves the input list untouched. Each song is compared with every
        // kept song, so the cost grows with the square of the list size.
        ArrayList<KGSong> tempSongs = new ArrayList<KGSong>();
        for (int i = 0; i < songs.size(); i++) {
            KGSong s = songs.get(i);
            // Seeding with the first song lets the inner loop find it as a match of itself, so it
            // is not added a second time when its name and hash are set.
            if (tempSongs.size() == 0) {
                tempSongs.add(s);
            }
            boolean isExist = false;
            for (int j = 0; j < tempSongs.size(); j++) {
                KGSong temp = tempSongs.get(j);
                // Null entries never match anything, so null songs are kept.
                if (s != null && temp != null) {
                    if (s.getDisplayName() != null
                            && s.getHashValue() != null
                            && s.getDisplayName().equals(temp.getDisplayName())
                            && s.getHashValue().equals(temp.getHashValue())) {
                        isExist = true;
                    }
                }
            }
            if (!isExist) {
                tempSongs.add(s);
            }
        }
        return tempSongs;
    }

    /**
     * 保存历史列队
     */
    public static void saveHistoryQueue(KGSong[] queue) {
        // A null or empty queue writes nothing, so the previously stored history stays.
        if (queue != null && queue.length > 0) {
            PreferenceValues pv = new PreferenceValues();
            JSONArray jArray = new JSONArray();
            for (int i = 0; i < queue.length; i++) {
                KGSong song = queue[i];
                // Null songs are skipped. The keys written here are the ones loadHistoryQueue
                // reads back, so renaming a key must be done in both methods.
                if (song != null) {
                    JSONObject jsongObj = new JSONObject();
                    try {
                        jsongObj.put("id", song.getId());
                        jsongObj.put("displayname", song.getDisplayName());
                        jsongObj.put("hashvalue", song.getHashValue());
                        jsongObj.put("mp3size", song.getMp3Size());
                        jsongObj.put("m4asize", song.getM4aSize());
                        jsongObj.put("duration", song.getDuration());
                        jsongObj.put("mime", song.getMime());
                        jsongObj.put("type", song.getType());
                        jsongObj.put("playlistid", song.getPlaylistId());
                        jsongObj.put("path", song.getPath());
                        jsongObj.put("fileid", song.getFileId());
                        jsongObj.put("weight", song.getWeight());
                        jsongObj.put("source", song.getSource());
                        jsongObj.put("hash320", song.getHash320());
                        jsongObj.put("size320", song.getSize320());
                        jsongObj.put("hashSq", song.getHashSq());
                        jsongObj.put("sizeSq", song.getSizeSq());
                        jsongObj.put("hashType", song.getHashType());
                        jsongObj.put("sourceHash", song.getSourceHash());
                        jsongObj.put("failProcess", song.getFailProcess());
                        jsongObj.put("payType", song.getPayType());
                        jsongObj.put("musicFeeType", song.getMusicFeeType());
                        jsongObj.put("updateFeeStatusTime", song.getUpdateFeeStatusTime());
                        jsongObj.put("oldCpy", song.getOldCpy());
                        jsongObj.put("curMark", song.getCurMark());
                        // Singers are written as a singer_info array of id and name objects; a
                        // null singer array leaves that key out.
                        if (song.getSingerInfos() != null) {
                            JSONObject singObj;
                            JSONArray singArray = new JSONArray();
                            for (int j = 0; j < song.getSingerInfos().length; j++) {
                                singObj = new JSONObject();
                                SingerInfo singInfo = song.getSingerInfos()[j];
                                singObj.put("id", singInfo.getId());
                                singObj.put("name", singInfo.getName());
                                singArray.put(singObj);
                            }
                            jsongObj.put("singer_info", singArray);
                        }

                        // Reached only when every put succeeded; an exception drops just this song
                        // without notice and the loop continues.
                        jArray.put(jsongObj);
                    } catch (Exception e) {

                    }
                }
            }
            // Stored as one JSON string under historyqueue, and saved through PlayModeSetting.
            pv.put("historyqueue", jArray.toString());
            PlayModeSetting.getInstance().save(pv);
        }
    }

    /**
     * 获取历史列队
     */
    public static KGSong[] loadHistoryQueue() {
        // Rebuilds songs from the saved JSON string and always returns an array, which is empty
        // when nothing usable is stored.
        String jsonStr = PlayModeSetting.getInstance().getHistoryQueueJson();

        int length = jsonStr != null ? jsonStr.length() : 0;

        List<KGSong> queue = new ArrayList<KGSong>();
        // A length above 2 skips null, empty strings, and the two-character empty array [].
        if (length > 2) {
            JSONArray jarray;
            try {
                jarray = new JSONArray(jsonStr);
                int count = jarray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject jobject = (JSONObject) jarray.get(i);
                    // The saved source goes into the constructor. Scalar fields use opt getters,
                    // so a missing key becomes 0 or an empty string, except oldCpy, which falls
                    // back to -1.
                    KGSong song = new KGSong(jobject.optString("source"));
                    song.setId(jobject.optInt("id"));
                    song.setDisplayName(jobject.optString("displayname"));
                    song.setHashValue(jobject.optString("hashvalue"));
                    song.setMp3Size(jobject.optLong("mp3size"));
                    song.setM4aSize(jobject.optInt("m4asize"));
                    song.setDuration(jobject.optLong("duration"));
                    song.setMime(jobject.optString("mime"));
                    song.setType(jobject.optInt("type"));
                    song.setPlaylistId(jobject.optInt("playlistid"));
                    song.setPath(jobject.optString("path"));
                    song.setFileId(jobject.optInt("fileid"));
                    song.setWeight(jobject.optInt("weight"));
                    song.setSourceHash(jobject.optString("sourceHash"));
                    song.setFailProcess(jobject.optInt("failProcess"));
                    song.setUpdateFeeStatusTime(jobject.optLong("updateFeeStatusTime"));
                    song.setPayType(jobject.optInt("payType"));
                    song.setMusicFeeType(jobject.optString("musicFeeType"));
                    song.setOldCpy(jobject.optInt("oldCpy", -1));
                    song.setCurMark(jobject.optString("curMark", ""));
                    // An absent or empty singer_info leaves the array null; either way the final
                    // setSingerInfos call stores singInfo as built.
                    JSONArray singArray = jobject.optJSONArray("singer_info");
                    SingerInfo singInfo[] = null;
                    if (singArray != null && singArray.length() > 0) {
                        singInfo = new SingerInfo[singArray.length()];
                        for (int j = 0; j < singArray.length(); j++) {
                            SingerInfo sInfo = new SingerInfo();
                            JSONObject sobject = singArray.getJSONObject(j);
                            sInfo.setId(sobject.optInt("id"));
                            sInfo.setName(sobject.optString("name"));
                            singInfo[j] = sInfo;
                        }
                        song.setSingerInfos(singInfo);
                    }
                    song.setSingerInfos(singInfo);
                    // The 320 and Sq hashes and sizes overwrite the constructor's values only when
                    // non-empty or positive, and hashType only when the stored value is greater
                    // than the current one.
                    String hhash = jobject.optString("hash320");
                    if (!TextUtils.isEmpty(hhash)) {
                        song.setHash320(hhash);
                    }
                    int hsize = jobject.optInt("size320");
                    if (hsize > 0) {
                        song.setSize320(hsize);
                    }
                    String shash = jobject.optString("hashSq");
                    if (!TextUtils.isEmpty(shash)) {
                        song.setHashSq(shash);
                    }
                    int ssize = jobject.optInt("sizeSq");
                    if (ssize > 0) {
                        song.setSizeSq(ssize);
                    }
                    int htype = jobject.optInt("hashType");
                    if (htype > song.getHashType()) {
                        song.setHashType(htype);
                    }

                    queue.add(song);
                }

            } catch (JSONException e1) {
                // A parse error stops reading, but the songs built before it are still returned.
                e1.printStackTrace();
            }
        }
        KGSong[] songsarray = new KGSong[queue.size()];
        queue.toArray(songsarray);
        return songsarray;
    }

    /**
     * Compared with the playback queue size, not a position, in buildQueueWithSong. The initial
     * -100 differs from any non-negative size, so the first call starts a fresh list.
     */
    private static int lastQueuePosition = -100;

    /**
     * Lets outside code set the value that the next build compares with the queue size, which
     * decides whether that build prepends or starts fresh.
     */
    public static void setLastQueuePosition(int p) {
        lastQueuePosition = p;
    }

    /**
     * Prepends the song to the background song list when the playback queue size still equals
     * lastQueuePosition. Otherwise it starts a one-song list and stores the current size. Example:
     * with 4 recorded, a size of 4 gives [new, old...], while a size of 5 gives [new] and records
     * 5.
     */
    private KGSong[] buildQueueWithSong(KGSong song) {

        List<KGSong> queue = new ArrayList<KGSong>();
        KGSong[] oldQueueList = BackgroundServiceUtil.getSongList();
        if (PlaybackServiceUtil.getQueueSize() == lastQueuePosition && oldQueueList != null) {
            List<KGSong> oldQueue = Arrays.asList(oldQueueList);
            queue.add(song);
            queue.addAll(oldQueue);
        } else {
            queue.add(song);
            lastQueuePosition = PlaybackServiceUtil.getQueueSize();
        }

        // The cast holds because queue is built as an ArrayList above. Dedup keeps the first copy,
        // so the newly added song at index 0 wins over an older equal entry.
        List<KGSong> noDupeSongList = removeDuplicateSongs((ArrayList<KGSong>) queue);
        // 最多保留50首
        if (noDupeSongList.size() > 50) {
            noDupeSongList.remove(noDupeSongList.size() - 1);
        }
        KGSong[] songsArray = new KGSong[noDupeSongList.size()];
        noDupeSongList.toArray(songsArray);
        return songsArray;
    }

    public void addSongToQueue(KGSong song) {
        // For a null song, or outside radio playback, nothing changes. Otherwise the rebuilt list
        // replaces the background list and a queuechanged intent is dispatched.
        if (song != null && PlaybackServiceUtil.isRadioPlaying()) {
            BackgroundServiceUtil.setSongList(buildQueueWithSong(song));
            BroadcastUtils.dispatch(new Intent("com.zaltatro.android.music.queuechanged"), false);
        }
    }

    /**
     * 保存电台
     */
    public static void saveChannel(Channel channel) {
        // Serialises the channel into one JSON string under channel, saved through
        // PlayModeSetting. A null channel or an fmId of 0 writes nothing, and any exception is
        // only printed, leaving the old value in place.
        JSONObject jsongObj = new JSONObject();
        PreferenceValues pv = new PreferenceValues();
        if (channel != null && channel.getFmId() != 0) {
            try {
                jsongObj.put("fmId", channel.getFmId());
                jsongObj.put("fmName", channel.getFmName());
                jsongObj.put("classID", channel.getClassId());
                jsongObj.put("className", channel.getClassName());
                jsongObj.put("fmType", channel.getFmType());
                jsongObj.put("imgUrl", channel.getImgUrl());
                jsongObj.put("bannerUrl", channel.getBannerUrl());
                jsongObj.put("description", channel.getDescription());
                jsongObj.put("isNew", channel.getIsNew());
                jsongObj.put("addTime", channel.getAddTime());
                jsongObj.put("offset", channel.getOffset());
                jsongObj.put("isPlay", channel.isPlay());
                jsongObj.put("fmorder", channel.getFmOrder());
                jsongObj.put("history", channel.getHistory());
                jsongObj.put("value1", channel.getValue1());
                jsongObj.put("value2", channel.getValue2());
                jsongObj.put("value3", channel.getValue3());
                jsongObj.put("online", channel.getOnline());
                jsongObj.put("recordCount", channel.getRecordCount());
                jsongObj.put("currentChannelAudio", channel.getCurrentChannelAudio());
                jsongObj.put("hashvalue", channel.getHashValue());
                jsongObj.put("m4aurl", channel.getM4aUrl());
                jsongObj.put("displayName", channel.getDisplayName());
                jsongObj.put("trackName", channel.getTrackName());
                jsongObj.put("artistName", channel.getArtistName());
                jsongObj.put("extname", channel.getExtName());
                jsongObj.put("duration", channel.getDuration());
                jsongObj.put("bitrate", channel.getBitrate());
                jsongObj.put("m4aSize", channel.getM4aSize());
                jsongObj.put("Size", channel.getSize());
                jsongObj.put("m4aHash", channel.getM4aHash());
                jsongObj.put("size_320", channel.getSize320());
                jsongObj.put("hash_320", channel.getHash320());
                jsongObj.put("source", channel.getSource());
                jsongObj.put("playStatu", channel.getPlayStatus());
                // The source box is stored as nested JSON from IMedia.SourceBox.toJson;
                // loadChannel reads it back with optJSONObject.
                jsongObj.put("sourceBox", IMedia.SourceBox.toJson(channel.getSourceBox(), IMedia.SourceBox.SOURCE_BOX_102413));
                pv.put("channel", jsongObj.toString());
                PlayModeSetting.getInstance().save(pv);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取电台
     */
    public static Channel loadChannel() {
        // Always returns a Channel: an empty one when the stored string is null or at most two
        // characters, and a partly filled one if parsing fails midway.
        String jsonStr = PlayModeSetting.getInstance().getChannelJson();
        int length = jsonStr != null ? jsonStr.length() : 0;
        Channel channel = new Channel();
        if (length > 2) {
            JSONObject jobject;
            try {
                // Missing keys fall back to the opt getters' defaults of 0, an empty string or
                // false.
                jobject = new JSONObject(jsonStr);
                channel.setFmId(jobject.optInt("fmId"));
                channel.setFmName(jobject.optString("fmName"));
                channel.setClassId(jobject.optInt("classID"));
                channel.setClassName(jobject.optString("className"));
                channel.setFmType(jobject.optInt("fmType"));
                channel.setImgUrl(jobject.optString("imgUrl"));
                channel.setBannerUrl(jobject.optString("bannerUrl"));
                channel.setDescription(jobject.optInt("description"));
                channel.setIsNew(jobject.optString("isNew"));
                channel.setAddTime(jobject.optString("addTime"));
                channel.setOffset(jobject.optString("offset"));
                channel.setPlay(jobject.optBoolean("isPlay"));
                channel.setFmOrder(jobject.optInt("fmorder"));
                channel.setHistory(jobject.optInt("history"));
                channel.setValue1(jobject.optString("value1"));
                channel.setValue2(jobject.optString("value2"));
                channel.setValue3(jobject.optString("value3"));
                channel.setOnline(jobject.optInt("online"));
                channel.setRecordCount(jobject.optInt("recordCount"));
                channel.setCurrentChannelAudio(jobject.optInt("currentChannelAudio"));

                channel.setHashValue(jobject.optString("hashvalue"));
                channel.setM4aUrl(jobject.optString("m4aurl"));
                channel.setDisplayName(jobject.optString("displayName"));
                channel.setTrackName(jobject.optString("trackName"));
                channel.setArtistName(jobject.optString("artistName"));
                channel.setExtName(jobject.optString("extname"));
                channel.setDuration(jobject.optString("duration"));
                channel.setBitrate(jobject.optString("bitrate"));
                channel.setM4aSize(jobject.optInt("m4aSize"));
                channel.setSize(jobject.optInt("Size"));
                channel.setM4aHash(jobject.optString("m4aHash"));
                channel.setSize320(jobject.optInt("size_320"));
                channel.setHash320(jobject.optString("hash_320"));
                channel.setSource(jobject.optString("source"));
                channel.setPlayStatus(jobject.optString("playStatu"));
                JSONObject sourceJson = jobject.optJSONObject("sourceBox");
                // The nested sourceBox is copied into the channel's existing box rather than
                // replacing it; optJSONObject yields null when the key is absent.
                channel.getSourceBox().copyFrom(IMedia.SourceBox.fromJson(sourceJson, IMedia.SourceBox.SOURCE_BOX_102403));

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return channel;
    }
}
