/*
 * Turns an incoming Intent that carries songs as a JSON array in shiqu_data into one app action.
 * handleIntent parses the array and takes the first song, or the whole list for list playback. It
 * also makes sure FavoriteReceiverHolder is listening, then dispatches on the dataType extra. The
 * actions are to play, queue, download, favourite, add to a playlist, open a singer page or show a
 * confirm dialog. Each action goes through runWhenBooted, which runs it at once unless the intent
 * came during boot and BootContent has not finished its first screen. parseSongs fills KGSong
 * objects field by field with JSON opt getters, so absent keys get default values instead of
 * failing.
 */
package com.zaltatro.android.audioidentify.helper;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.boot.a.BootContent;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.IntentExtrasUtils;
import com.zaltatro.framework.avatar.util.AvatarUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class ShiquIntentHandler {

    public static void handleIntent(Intent intent, MediaActivity mediaActivity, boolean isBooted) {

        // Integer.MIN_VALUE marks a missing extra. An unknown or missing dataType reaches the
        // default case and does nothing, and any fromType other than 0 is treated as list
        // playback.
        int fromType = IntentExtrasUtils.getIntExtra(intent, "fromType", Integer.MIN_VALUE);
        int dataType = IntentExtrasUtils.getIntExtra(intent, "dataType", Integer.MIN_VALUE);

        KGSong song = null;
        KGSong[] jsonSongs = null;
        String jsonDataStr = intent.getStringExtra("shiqu_data");
        // Missing or empty data leaves jsonSongs null, and the check below then ends the call
        // before any action.
        if (!TextUtils.isEmpty(jsonDataStr)) {
            jsonSongs = parseSongs(jsonDataStr);
        }

        if (DebugLog.isDetailEnabled() && DebugLog.enabled) {
            DebugLog.logDetail("shiqu-app-invoke", "jsonSongs[" + jsonDataStr + "]");
        }

        // Every single-song action below uses only the first parsed song. Extra array entries
        // matter only to list playback.
        if (jsonSongs != null && jsonSongs.length >= 1) {
            song = jsonSongs[0];
        } else {
            if (DebugLog.enabled) {
                DebugLog.log("shiqu-app-invoke", "[err,there is no song.]");
            }
            return;
        }

        // Called for its side effect: the first call registers the receiver that shows the outcome
        // of a favourite add started by dataType 4.
        FavoriteReceiverHolder.getInstance();

        // 不同的类型的数据调用不同的处理逻辑
        switch (dataType) {
            // For dataType 5, fromType 0 plays the single song, but first asks a logged-out user
            // to log in when the app requires it, and returns without playing. Any other fromType
            // plays the whole parsed array, using the position extra (default 0) as the start
            // index.
            case 5:
                if (fromType == 0) {
                    if (!LoginManager.isLoggedIn() && DisplayUtils.isLoginRequired(KGApplication.getContext())) {
                        DisplayUtils.showLoginDialog(mediaActivity);
                        return;
                    }
                    playSong(mediaActivity, song, isBooted);
                } else {
                    int index = IntentExtrasUtils.getIntExtra(intent, "position", 0);
                    playSongList(mediaActivity, jsonSongs, index, isBooted);
                }
                break;
            case 4:
                addToFavorites(mediaActivity, song, isBooted);
                break;
            case 2:
                addToPlaylist(mediaActivity, song, isBooted);
                break;
            case 1:
                downloadSong(mediaActivity, song, isBooted);
                break;

            case 3:
                openSingerDetail(mediaActivity, song, isBooted);
                break;
            // Cases 7 and 6 behave the same, because playSongDirect only delegates to
            // playSongInService.
            case 7:
                playSongInService(mediaActivity, song, isBooted);
                break;
            case 6:
                playSongDirect(mediaActivity, song, isBooted);
                break;
            case 8:
                showInFragment(mediaActivity, song, isBooted);
                break;
            default:
                break;
        }
    }


    /**
     * The fee-source and charge values and flag 45 in VariableStore are written at once, even when
     * the download itself waits for boot.
     */
    private static void downloadSong(MediaActivity mediaActivity, KGSong song, boolean isBooted) {
        song.setQualityFeeSource(10012);
        // The download folder is resolved now, and the deferred action captures the resulting
        // path.
        String downloadPath = SDcardManager.resolvePath("/viper/down_c/default/");
        song.setCharge(2730);
        VariableStore.getInstance().putBoolean(45, true);

        runWhenBooted(mediaActivity, isBooted,
                new Runnable() {
                    @Override
                    public void run() {
                        mediaActivity.downloadMusicWithSelector(song, downloadPath);
                    }
                }
        );

    }

    private static void addToPlaylist(MediaActivity mediaActivity, KGSong song, boolean isBooted) {

        runWhenBooted(mediaActivity, isBooted, new Runnable() {
            @Override
            public void run() {
                // This tag differs from identify_operation_fav, which is the only tag
                // FavoriteReceiverHolder acts on.
                KGSystemUtil.addToPlayList(mediaActivity, song, -1L, "identify_operation_add_playlist");
            }
        });
    }

    private static void openSingerDetail(MediaActivity mediaActivity, KGSong song, boolean isBooted) {
        runWhenBooted(mediaActivity, isBooted, new Runnable() {
            @Override
            public void run() {

                // Takes the first host name from the display name. If it holds several names
                // joined by 、, only the part before the first separator is searched, so a first
                // entry "A、B" becomes "A".
                String singer = BackgroundServiceUtil.getAllHosts(song.getDisplayName())[0];
                Intent intent = new Intent("com.zaltatro.viper.action_singer_detail_open");
                if (!TextUtils.isEmpty(singer) && singer.contains("、")) {
                    singer = singer.substring(0, singer.indexOf("、")).trim();
                }

                intent.putExtra("singer_search", singer);

                // The singer id extra is added only when a positive id is found, while the name
                // search extra is always set, even when it is empty.
                int singerId = AvatarUtils.findSingerId(song.getHash(), 0L, song.getDisplayName());
                if (singerId > 0) {
                    intent.putExtra("singer_id_search", singerId);
                }

                BroadcastUtils.send(intent);
            }
        });
    }

    private static void addToFavorites(MediaActivity mediaActivity, KGSong song, boolean isBooted) {
        runWhenBooted(mediaActivity, isBooted, new Runnable() {
            @Override
            public void run() {
                // The task does database and cloud work, so an Observable moves it onto
                // Schedulers.io, off the thread that calls runWhenBooted. onCompleted is signalled
                // only after run returns, and the bare subscribe() means nothing consumes the
                // result. The user learns the outcome only from the task's own toasts and the
                // receiver's broadcast.
                AddFavoriteTask task = new AddFavoriteTask(song, mediaActivity.getMusicFeesDelegate(), mediaActivity.getPagePath());
                Observable.create(new Observable.OnSubscribe() {
                    @Override
                    public void call(Object o) {
                        emit((Subscriber) o);
                    }

                    // Emits no items, only completion, because the Observable exists just to carry
                    // the task to the scheduler.
                    public void emit(Subscriber<? super Object> subscriber) {
                        task.run();
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.io()).subscribe();
            }
        });
    }


    private static void playSong(final MediaActivity mediaActivity, final KGSong song, boolean isBooted) {
        runWhenBooted(mediaActivity, isBooted,
                new Runnable() {
                    @Override
                    public void run() {
                        // Shows the player first, then plays a one-item array built from the song,
                        // starting at index 0.
                        mediaActivity.showPlayerFragment();
                        KGMusic[] musical = new KGMusic[]{song.toKGMusic()};

                        PlaybackServiceUtil.playAll(mediaActivity, musical, 0,
                                -3L, mediaActivity.getPagePath(), mediaActivity.getMusicFeesDelegate());
                    }
                }
        );
    }

    private static void playSongList(final MediaActivity mediaActivity, final KGSong[] songs, final int index, boolean isBooted) {
        runWhenBooted(mediaActivity, isBooted,
                new Runnable() {
                    @Override
                    public void run() {
                        // Plays the parsed KGSong array directly from the given index with the
                        // application context, passing the same -3 value and page path as
                        // playSong.
                        PlaybackServiceUtil.playAll(KGApplication.getContext(), songs, index,
                                -3L, mediaActivity.getPagePath(), mediaActivity.getMusicFeesDelegate());
                    }
                }
        );
    }

    private static void playSongDirect(MediaActivity mediaActivity, KGSong song, boolean isBooted) {
        playSongInService(mediaActivity, song, isBooted);
    }

    private static void playSongInService(final MediaActivity mediaActivity, final KGSong song, boolean isBooted) {
        runWhenBooted(mediaActivity, isBooted,
                new Runnable() {
                    @Override
                    public void run() {
                        // Adds the single song to the playback service with the false flag. Unlike
                        // playSong, it does not open the player fragment.
                        PlaybackServiceUtil.addSong(KGApplication.getContext(), song, false, mediaActivity.getPagePath(), mediaActivity.getMusicFeesDelegate());
                    }
                }
        );
    }

    private static void showInFragment(final MediaActivity mediaActivity, final KGSong song, boolean isBooted) {
        runWhenBooted(mediaActivity, isBooted,
                new Runnable() {
                    @Override
                    public void run() {
                        // The dialog appears only when the current main fragment is a
                        // DelegateFragment. Otherwise the request is dropped without a message.
                        AbsFrameworkFragment mainTingFragment = mediaActivity.getCurrentFragment().getMainTingFragment();
                        if (mainTingFragment != null && mainTingFragment instanceof DelegateFragment) {
                            ConfirmDialogHelper.showScannedMusicConfirmDialog(song.toKGMusic(), (DelegateFragment) mainTingFragment);
                        }
                    }
                }
        );
    }

    /**
     * Runs the action immediately when the intent did not come during boot or the first screen is
     * already done. Otherwise it registers a one-shot callback that runs the action and then
     * removes itself, so each deferred action fires once.
     */
    private static void runWhenBooted(final MediaActivity activity, final boolean isBooted, final Runnable action) {
        if (!isBooted || BootContent.getInstance().isFirstFaceDone()) {
            action.run();
        } else {
            BootContent.getInstance().addReadyCallback(new BootContent.ReadyCallback() {
                @Override
                public void onReady() {
                    action.run();
                    BootContent.getInstance().removeReadyCallback(this);
                }
            });
        }
    }

    /**
     * Returns null for empty input, for an empty array, and when parsing fails before the first
     * song is built. A JSONException part-way through keeps the songs built so far.
     */
    private static KGSong[] parseSongs(String strSongs) {
        if (TextUtils.isEmpty(strSongs)) {
            return null;
        }

        List<KGSong> songList = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(strSongs);
            int songCount = jsonArray.length();

            for (int index = 0; index < songCount; index++) {
                // Each missing key leaves the opt default: 0, false, an empty string, or NaN for
                // hotValue. An element that is not an object makes getJSONObject throw, which ends
                // the loop in the catch below.
                KGSong song = new KGSong("");
                JSONObject songObject = jsonArray.getJSONObject(index);
                song.setOwner(songObject.optLong("Owner"));
                song.setAccompanimentTime(songObject.optLong("accompanimentTime"));
                song.setAddTime(songObject.optLong("addtime"));
                song.setAlbumId(songObject.optInt("albumId"));
                song.setAlbumName(songObject.optString("albumName"));
                song.setArtistId(songObject.optInt("artistId"));
                song.setArtistName(songObject.optString("artistName"));
                song.setAuthorId((long) songObject.optInt("authorId"));
                song.setBitrate(songObject.optInt("bitrate"));
                song.setBuy(songObject.optInt("buy"));
                song.setBuyCount(songObject.optInt("buyCount"));
                song.setCharge(songObject.optInt("charge"));
                song.setCode(songObject.optInt("code"));
                song.setDisplayName(songObject.optString("displayName"));
                song.setDownloadState(songObject.optInt("downloadState"));
                song.setDuration(songObject.optLong("duration"));
                song.setError(songObject.optInt("error"));
                song.setExpire(songObject.optInt("expire"));
                song.setExtName(songObject.optString("extName"));
                song.setExtra(songObject.optInt("extra"));
                song.setFeeAlbumId(songObject.optString("feeAlbumId"));
                song.setFeeType(songObject.optInt("feeType"));
                song.setFileId(songObject.optInt("fileId"));
                song.setFirst(songObject.optInt("first"));
                song.setFullName(songObject.optString("fullName"));
                song.setHasMv(songObject.optBoolean("hasMV"));
                song.setHasAccompany(songObject.optInt("has_accompany"));
                song.setHashValue(songObject.optString("hashValue"));
                song.setHash320(songObject.optString("hash_320"));
                song.setHotValue((float) songObject.optDouble("hotValue"));
                song.setId(songObject.optLong("id"));
                song.setImgUrl(songObject.optString("imgUrl"));
                song.setInList(songObject.optInt("inList"));
                song.setCloud(songObject.optBoolean("isCloud"));
                song.setDownloaded(songObject.optBoolean("isDownloaded"));
                song.setExclusivePublish(songObject.optBoolean("isExclusivePublish"));
                song.setInsertPlay(songObject.optBoolean("isInsertPlay"));
                song.setPlaylist(songObject.optBoolean("isPlaylist"));
                song.setSameWithOther(songObject.optInt("isSameWithOther"));
                song.setIsNew(songObject.optInt("isnew"));
                song.setListVersion(songObject.optInt("listversion"));
                song.setLocalListId(songObject.optInt("localListId"));
                song.setLyricPosition(songObject.optInt("lyricPosition"));
                song.setM4aSize(songObject.optInt("m4aSize"));
                song.setHashType(songObject.optInt("mHashType"));
                song.setHighlightColor(songObject.optInt("mHighlightColor"));
                song.setModule(songObject.optString("module"));
                song.setMvMatchTime(songObject.optLong("mvMatchTime"));
                song.setMvTracks(songObject.optInt("mvTracks"));
                song.setMvType(songObject.optInt("mvType"));
                song.setNetType(songObject.optInt("netType"));
                song.setPlayCount(songObject.optInt("playCount"));
                song.setPlaylistId(songObject.optInt("playlistId"));
                song.setQualityFeeSource(songObject.optInt("qualityFeeSource"));
                song.setRankId(songObject.optInt("rankId"));
                song.setSize(songObject.optLong("size"));
                song.setSize320(songObject.optInt("size_320"));
                song.setSongQuality(songObject.optInt("songQuality"));
                song.setSongSource(songObject.optInt("songSource"));
                song.setSource(songObject.optString("source"));
                song.setSpecialId(songObject.optInt("specialId"));
                song.setGlobalCollectionId(songObject.optString("globalCollectionId"));
                song.setSqHash(songObject.optString("sqHash"));
                song.setSqSize((long) songObject.optInt("sqSize"));
                song.setSrcType(songObject.optInt("srctype"));
                song.setSysId((long) songObject.optInt("sysid"));
                song.setThirdSongSourceId((long) songObject.optInt("thirdSongSourceId"));
                song.setTopic(songObject.optString("topic"));
                song.setTrackId(songObject.optInt("trackId"));
                song.setType(songObject.optInt("type"));
                song.setTypeTitle(songObject.optInt("typeTitle"));
                song.setUgcReviewed(songObject.optInt("ugcReviewed"));
                song.setWeight(songObject.optInt("weight"));
                songList.add(song);
            }

        } catch (JSONException e) {
            // The error is only printed, and the songs already added to songList are still
            // returned below.
            e.printStackTrace();
        }

        // 生成 数组
        if (songList.size() > 0) {
            // Copies the list into an array in parse order, so index 0 is the first JSON element
            // and matches the position extra used for list playback.
            int songCount = songList.size();
            KGSong[] songArray = new KGSong[songCount];
            for (int index = 0; index < songCount; index++) {
                songArray[index] = songList.get(index);
            }

            return songArray;
        }
        return null;
    }
}
