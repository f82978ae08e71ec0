/*
 * A process-wide singleton that runs personal FM playback. requestSongs picks one path: pause the
 * playing queue, resume a paused one, play songs already held in FmSongCache, or ask
 * PersonalFmSongLoader for new ones; loader results come back through onLoaded and
 * onRadioSongsLoaded and end in handleSongs, which either opens the songs as the playing list or
 * stores them in the cache and posts PersonalFmEvents. bindFragment has to run before a request
 * can pass the network check, and a PlayCallback must be set or requests stop early. The
 * requesting flag and the static playState mark a load in progress and are cleared together by
 * resetState.
 */
package com.zaltatro.android.app.personalfm.middlepage;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zaltatro.android.app.personalfm.PersonalFmEvent;
import com.zaltatro.android.app.personalfm.model.FmStatus;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.subscription.RequestManager;
import com.zaltatro.android.mymusic.FavPlaylistLoader;
import com.zaltatro.android.mymusic.FmSongFetcher;
import com.zaltatro.android.mymusic.personalfm.PersonalFmConstants;
import com.zaltatro.android.netmusic.radio.channel.RadioChannelFactory;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.player.manager.MediaFadeInAndOut;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.netmusic.personalfm.PersonalFmSongLoader;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.entity.MusicConInfo;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class PersonalFmManager implements PersonalFmSongLoader.FmLoadListener {

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and JVM class
     * initialisation makes that single construction thread-safe.
     */
    private static class SingletonHolder{
        private static PersonalFmManager instance = new PersonalFmManager();
    }

    /**
     * True from the moment startRequest sends a request until resetState; while true, further
     * startRequest calls return false.
     */
    private boolean requesting = false;
    private AbsFrameworkFragment fragment;
    private PlayCallback callback;
    /**
     * Built on the first bindFragment with that fragment and the path at that moment; later binds
     * only replace the fragment field, so startRequest sets the loader's keyword again before each
     * request.
     */
    private PersonalFmSongLoader requestManager;
    private final String tag = this.getClass().getSimpleName();
    // 私人FM模式，1282 时使用 "/私人FM-1" 路径
    private int channelType = 1281;
    private int musicIndex = 0;
    private int lastIndex = -1;
    private ActiveCheck visibilityCheck;

    private FmSongCache fmCache = new FmSongCache();
    private FmStatus fmModel = new FmStatus();
    private PlayData playData = new PlayData();
    /**
     * Segment infos delivered by onLoaded; handleSongs passes them to the playback service in mode
     * 1282 and then empties the list. onLoaded may set it to null, hence the null checks where it
     * is used.
     */
    private ArrayList<MusicConInfo> musicConInfos = new ArrayList<MusicConInfo>();
    private MediaFadeInAndOut fadeInOut = null;
    private RequestManager channelHelper;

    public static PersonalFmManager getInstance(){
        return SingletonHolder.instance;
    }

    private PersonalFmManager(){
        channelHelper = RequestManager.getInstance();
    }

    public void bindFragment(AbsFrameworkFragment fragment){
        this.fragment = fragment;
        if (requestManager == null) {
            requestManager = new PersonalFmSongLoader(this.fragment, this, getFmPath());
        }
    }

    /**
     * Dropping the callback makes later requests stop at their callback check; the cache is kept
     * unless the debug flag is on.
     */
    public void release(){
        if(callback != null){
            callback = null;
        }
        if (PersonalFmConstants.debugFlag)
            fmCache.reset();
        destroyFadeOut();
    }

    /**
     * 重置musicIndex和lastIndex
     */
    public void resetIndexes() {
        setMusicIndex(0);
        setLastIndex(-1);
    }

    /**
     * 设置musicIndex
     *
     * @param index musicIndex
     */
    public void setMusicIndex(int index) {
        this.musicIndex = index;
    }

    /**
     * 设置lastIndex
     *
     * @param index lastIndex
     */
    public void setLastIndex(int index) {
        this.lastIndex = index;
    }

    public void setPlayCallback(PlayCallback cb){
        this.callback = cb;
    }

    public void setVisibilityCheck(ActiveCheck check){
        this.visibilityCheck = check;
    }


    /**
     * 加载下一首歌
     */
    public void loadNext(){
        // Always forces play, so a playing FM queue is paused rather than left running.
        requestSongs(true);
    }

    // 为 1 时加载完成后直接播放
    static int playState;

    /**
     * 请求数据，根据参数决定是否停止当前播放
     * @param forcePlay
     */
    private void requestSongs(boolean forcePlay) {
        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1010);
            return;
        }

        // The timestamp is written before the callback check, so it is recorded even for a click
        // that goes no further.
        CommonSettingPrefs.getInstance().setPlayPersonalTimeStamp(System.currentTimeMillis());

        if (callback == null) {
            ErrorReporter.report("没有设置callback，点击事件不能走下去");
            return;
        }

        RadioChannelFactory.refreshChannelAsync(2);

        // With FM already active and not buffering, the click toggles: a playing queue is paused
        // (with fade-out only in mode 1281), a paused non-empty queue resumes. Otherwise songs are
        // loaded, from the cache first and from the network when the cache has none.
        if (FavPlaylistLoader.isFmActivated() && !KGFmPlaybackServiceUtil.isKGFmBuffering()) {
            if (PlaybackServiceUtil.isPlaying()) {
                if (forcePlay) {
                    if (callback != null)
                        callback.onPlayingPause();
                    if (channelType == 1281) {
                        pauseWithFadeOut();
                    } else {
                        PlaybackServiceUtil.pause();
                    }
                }
            } else {
                if (PlaybackServiceUtil.getQueueSize() > 0) {
                    DebugLog.info(tag, "isPlayingGuessYouLikeChannel, QueueSize > 0");
                    if (fadeInOut != null && channelType == 1281){
                        // Only once a fader exists in mode 1281, that is after pauseWithFadeOut
                        // has run since the last release, is the volume ratio set back to full
                        // before playing.
                        PlaybackServiceUtil.setVolumeRatio(1.0F);
                    }
                    PlaybackServiceUtil.play();
                    if (callback != null)
                        callback.onQueueNotEmpty();
                } else {
                    // playState 1 tells handleSongs to start playback of the songs it receives
                    // instead of only caching them.
                    playState = 1;
                    if (callback != null)
                        callback.onLoadStart();
                    // fetchSongs(true) skips the upload-expiry test but still needs the user's
                    // key, and in mode 1282 control infos; a miss also clears the cache. Cached
                    // songs go through handleSongs with fromCache true, so they are played without
                    // a network request.
                    if (fmCache.fetchSongs(true) != null && fmCache.fetchSongs(true).length > 0) {
                        Channel channel = getInstance().createGuessChannel();
                        handleSongs(fmCache.fetchSongs(true), (int) channel.getDate(),
                                channel.getSubType(), channel, true);
                        return;
                    } else {
                        DebugLog.info(tag, "isPlayingGuessYouLikeChannel, QueueSize <= 0");
                    }
                    // Event 279 is posted only when a request was actually sent.
                    if (startRequest(true)) {
                        EventBus.getDefault().post(new PersonalFmEvent(279));
                    }
                }
            }
        } else {
            // start loading
            playState = 1;
            if (callback != null)
                callback.onLoadStart();
            if (fmCache.fetchSongs(true) != null && fmCache.fetchSongs(true).length > 0) {
                Channel channel = createGuessChannel();
                handleSongs(fmCache.fetchSongs(true), (int) channel.getDate(),
                        channel.getSubType(), channel, true);
                return;
            }
            if (startRequest(true)) {
                EventBus.getDefault().post(new PersonalFmEvent(279));
            }
        }
    }

    /**
     * 开始请求歌曲
     *
     * @param needStopCurr 是否在待播放状态下先切换到猜你喜欢频道
     * @return 是否发出了请求
     */
    public boolean startRequest(boolean needStopCurr) {

        // Order matters: the network check runs before the callback check, so a failure still
        // reports onLoadFailed and clears the guards. The guess channel switch comes before the
        // duplicate check, so a click during an open request still clears the queue and calls
        // onLoadStart, then returns false.
        if (!checkNetwork()) {
            if (callback != null){
                callback.onLoadFailed();
            }
            if (DebugLog.isEnabled()) {
                DebugLog.report("persn-fm-fail", "失败原因：检测无网络");
            }
            resetState();
            return false;
        }

        if (callback == null) {
            return false;
        }

        if (needStopCurr && playState == 1) {
            startGuessChannel();
            callback.onLoadStart();
        }

        if (requesting) {
            if (DebugLog.isEnabled()) {
                DebugLog.report("persn-fm-fail", "失败原因：检测已发请求");
            }
            return false;
        }
        requesting = true;
        //确保keyword为正确的FM值
        requestManager.setKeyword(getFmPath());
        requestManager.clickPlaylist(null, -1, 9, 102, fmModel);
        return true;
    }

    /**
     * Empties the whole queue and installs a fresh guess-you-like channel with an empty song list.
     * refreshChannelType runs before the source path is set, so the path matches the mode now
     * stored in preferences.
     */
    private void startGuessChannel() {
        PlaybackServiceUtil.clearQueueAll();

        Channel ch = new Channel();
        ch.setName("猜你喜欢");
        ch.setId(-1);
        ch.setFmType(9);
        refreshChannelType();
        ch.setSourcePath(getFmPath());
        ch.setPosition(0);

        PlaybackServiceUtil.setChannel(ch);
        BackgroundServiceUtil.setSongList(new KGSong[0]);
    }

    /**
     * Returns false with no fragment, with an invalid activity, or when mobile traffic needs
     * confirming. In that last case the warning's button restarts the load itself, so the caller
     * first sees a failure (onLoadFailed and resetState) and a tap later begins again.
     */
    private boolean checkNetwork() {
        if (fragment == null) {
            ErrorReporter.reportNullFragment();
            return false;
        }
        final FragmentActivity activity = fragment.getActivity();
        if (!DisplayUtils.isValidActivity(activity)) {
            return false;
        }

        if (DisplayUtils.needsTrafficConfirm(activity)) {
            DisplayUtils.showMobileWarning(activity, "继续播放", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // resetState has already cleared playState by the time the user taps, so it is
                    // set to 1 again here.
                    playState = 1;
                    if (callback != null)
                        callback.onLoadStart();
                    startGuessChannel();
                    if (startRequest(true)) {
                        EventBus.getDefault().post(new PersonalFmEvent(279));
                    }

                }
            });
            return false;
        } else {
            return true;
        }
    }

    String getSourceCode() {
        return String.valueOf(111);
    }

    /**
     * Depends on channelType, which only refreshChannelType reloads from preferences; before that
     * the default 1281 gives "/私人FM-0".
     */
    public String getFmPath() {
        if (channelType == 1282) {
            return "/私人FM-1";
        } else {
            return "/私人FM-0";
        }
    }

    public FmSongCache getFmCache() {
        return fmCache;
    }

    public AbsFrameworkFragment getFragment() {
        return fragment;
    }

    interface ActiveCheck {
        boolean isActive();
    }

    /**
     * Clears both guards; handleSongs ends with it and startRequest calls it on network failure.
     */
    void resetState() {
        setRequesting(false);
        playState = 0;
    }

    public FmStatus getFmModel() {
        return fmModel;
    }

    public PlayData getPlayData() {
        return playData;
    }

    /**
     * Drops what the previous mode left: the pending segment infos and the queue indexes.
     */
    public void clearSongs() {
        if (musicConInfos != null) {
            musicConInfos.clear();
        }
        resetIndexes();
    }

    /**
     * What the page shows of the playing FM song: the singer avatar's address (kept for the next
     * page open) and the progress last set.
     */
    public static class PlayData {
        private String avatarUrl;
        private int progress;

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }
    }


    /**
     * Implemented by the page: onLoadStart when a load begins, onSongsLoaded for every result
     * including empty ones, onLoadFailed when the network check fails or an immediate result is
     * empty, onPlayingPause and onQueueNotEmpty for the pause and resume paths of requestSongs.
     */
    interface PlayCallback {
        void onSongsLoaded(KGSong[] songs, int date, int subtype, Channel channel);
        void onLoadStart();
        void onPlayingPause();
        void onQueueNotEmpty();
        void onLoadFailed();
    }

    /**
     * Left empty; only onRadioSongsLoaded and onLoaded feed data into this manager.
     */
    @Override
    public void onPlaylistSongsLoaded(KGSong[] songs, long playlistId, int subtype) {
    }

    @Override
    public void onSongsLoaded(KGSong[] songs) {

    }

    @Override
    public void onRadioSongsLoaded(KGSong[] songs, int date, int subtype, Channel channelTemp) {
        handleSongs(songs, date, subtype, channelTemp, false);
    }

    /**
     * Control infos go out first: in mode 1282 pending ones are sent to the playback service, in
     * other modes the service's are cleared. The callback always gets the result. On the immediate
     * path (fromCache or the loader asks for it) songs play when an activity exists and playState
     * is 1, are cached otherwise, and an empty result gives the error tip; off that path they are
     * cached. resetState runs on every path, the early return included.
     */
    public void handleSongs(KGSong[] songs, int date, int subtype, Channel channelTemp, boolean fromCache) {
        Integer stringRes = null;

        // The mode here is read from preferences, while the path, playback flag and the check
        // below use channelType, which only refreshChannelType updates.
        int personalFmMode = AudioSettingsPreferences.getInstance().getPersonalFmMode();
        if (personalFmMode == 1282) {
            if (musicConInfos != null && musicConInfos.size() > 0) {
                PlaybackServiceUtil.setControlInfos(musicConInfos.toArray(new MusicConInfo[musicConInfos.size()]));
                musicConInfos.clear();
            }
        } else {
            PlaybackServiceUtil.setControlInfos((MusicConInfo[]) null);
        }
        AbsBaseActivity activity = fragment == null ? null : (AbsBaseActivity) fragment.getActivity();
        if (callback != null)
            callback.onSongsLoaded(songs, date, subtype, channelTemp);

        if (fromCache || FavPlaylistLoader.shouldPlayImmediately()) {

            // Empty or null result on the immediate path: onLoadFailed, events 278 and 280 with 1,
            // and the error tip toast at the end.
            if (songs == null || songs.length == 0) {
                stringRes = R.string.personal_fm_err_tip;
                if (callback != null)
                    callback.onLoadFailed();
                EventBus.getDefault().post(new PersonalFmEvent(278));
                EventBus.getDefault().post(new PersonalFmEvent(280, 1));
            } else {
                //play songs
                BackgroundServiceUtil.setSongList(new KGSong[]{songs[0]});
                for (KGSong song : songs) {
                    song.setSourcePath(getFmPath());
                }
                if (activity != null) {
                    if (playState == 1) {
                        // In mode 1282 without a callback the guards are cleared and nothing is
                        // played or toasted.
                        if (channelType == 1282 && callback == null) {
                            resetState();
                            return;
                        }
                        // Other sessions are stopped and indexes reset before the new channel and
                        // play source are set; openPlaylist then starts the songs.
                        stopOtherPlayback();
                        getInstance().resetIndexes();
                        PlaybackServiceUtil.setPlaySource((KGMusicWrapper) null);
                        PlaybackServiceUtil.setChannel(createGuessChannel());
                        PlaybackServiceUtil.setPlayFrom(createGuessChannel().getDate());
                        if (channelType == 1282) {
                            PlaybackServiceUtil.setPlaybackFlag(true);
                        } else {
                            PlaybackServiceUtil.setPlaybackFlag(false);
                        }

                        PlaybackServiceUtil.openPlaylist(activity, songs, -4L,
                                getSourceCode(), activity.getMusicFeesDelegate(), true);
                        EventBus.getDefault().post(new PersonalFmEvent(280, 2));
                    } else {
                        // Without playState 1 the songs are only cached, and only while a callback
                        // is set.
                        if (callback != null) {
                            fmCache.setSongs(songs);
                            EventBus.getDefault().post(new PersonalFmEvent(278));
                            EventBus.getDefault().post(new PersonalFmEvent(280, 1));
                        }
                    }
                }
            }
        } else {
            // The loader chose not to play now: with a callback the songs are cached even when
            // null or empty, and an empty result shows the network error toast.
            if (callback != null) {
                fmCache.setSongs(songs);
                EventBus.getDefault().post(new PersonalFmEvent(278));
                if (songs == null || songs.length == 0)
                    showToastRes(R.string.guess_you_like_net_err);
                EventBus.getDefault().post(new PersonalFmEvent(280, 1));
            }
        }
        // stringRes is only set on the empty immediate path; showToastRes then checks page
        // visibility.
        if (activity != null && stringRes != null)
            showToastRes(stringRes);
        resetState();
    }

    /**
     * Runs only when FM is not active: a current song whose source path is non-empty and lacks
     * "私人FM" has its runner radio session paused and its flags turned off. Example: a path
     * "/私人FM-0" or an empty path leaves everything as is.
     */
    public void stopOtherPlayback() {
        if (!FavPlaylistLoader.isFmActivated()) {
            KGMusicWrapper wrapper = PlaybackServiceUtil.getCurrentWrapper();
            String sourcePath = null;
            if (wrapper != null && wrapper.getMusic() != null) {
                sourcePath = wrapper.getMusic().getSourcePath();
                if (!TextUtils.isEmpty(sourcePath) && !sourcePath.contains("私人FM")) {
                    PlaybackServiceUtil.pauseRunnerRadioSession();
                    PlaybackServiceUtil.setRunnerRadioFlag(false);
                    PlaybackServiceUtil.setRunnerRadioLoop(false);
                }
            }
        }
    }

    /**
     * Same channel fields as startGuessChannel but with no queue changes and no refresh of
     * channelType; each call returns a new object.
     */
    private Channel createGuessChannel() {
        Channel ch = new Channel();
        ch.setName("猜你喜欢");
        ch.setId(-1);
        ch.setFmType(9);
        ch.setSourcePath(getFmPath());
        ch.setPosition(0);
        return ch;
    }

    @Override
    public void onLoaded(FmSongFetcher.FmFetchResult fmFetchResult) {
        // A result without a song list sets the field to null, which clearSongs, handleSongs and
        // addConInfos tolerate.
        this.musicConInfos = fmFetchResult.songList != null ? fmFetchResult.songList.getConInfos() : null;
    }

    public void refreshChannelType() {
        channelType = AudioSettingsPreferences.getInstance().getPersonalFmMode();
    }

    public boolean isRequesting() {
        return requesting;
    }

    public void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }

    /**
     * Runs on the io scheduler, so the caller returns at once and the cache is written from a
     * worker thread.
     */
    public void saveQueueAsync() {
        Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                Subscriber subscriber = (Subscriber) o;
                emitSongs(subscriber);
            }

            private void emitSongs(Subscriber<? super Object> subscriber) {
                // Each copied song gets source type 1 before it is cached.
                int index = PlaybackServiceUtil.getQueuePosition();
                KGMusicWrapper[] wrappers = PlaybackServiceUtil.getQueue();
                ArrayList<KGSong> songs = new ArrayList<KGSong>();
                // Only a queue whose first entry's source path contains "私人FM" is copied. Example: 5
                // entries and getPlayMode() = 2 cache entries 2, 3 and 4. An index ≥ 5 caches an
                // empty array.
                if (wrappers != null && wrappers.length > 0
                        && wrappers[0].getSourcePath() != null
                        && wrappers[0].getSourcePath().contains("私人FM")) {
                    while (index < wrappers.length) {
                        KGSong song = KGSong.fromMusic(wrappers[index].getMusic());
                        song.setSourceType(1);
                        songs.add(song);
                        index++;
                    }
                    PersonalFmManager.getInstance().getFmCache().setSongs(songs.toArray(new KGSong[0]));
                }
                // Completion is signalled even when the queue was not an FM queue; an exception
                // thrown while copying is routed by RxJava to onError instead.
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Subscriber<Object>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable paramThrowable) {
                paramThrowable.printStackTrace();
                ErrorReporter.report("私人fm保存当前队列失败");
            }

            @Override
            public void onNext(Object o) {
            }
        });
    }

    /**
     * Fades out (type 2); both listener callbacks end in pause() with volume 1.0. The fader is
     * created once and reused until release() destroys it.
     */
    private void pauseWithFadeOut() {
        if (fadeInOut == null) {
            fadeInOut = new MediaFadeInAndOut(KGCommonApplication.getContext(), null);
        }
        if (fadeInOut != null) {
            fadeInOut.startFade(2, fadeListener, 0L);
        }
    }

    private void destroyFadeOut() {
        if (fadeInOut != null) {
            fadeInOut.release();
            fadeInOut = null;
            if (DebugLog.enabled)
                DebugLog.debug(tag, "destroyFadeOut:");
        }
    }

    /**
     * Both ends of a fade do the same thing: pause, then restore full volume so the next play
     * starts at normal level.
     */
    private MediaFadeInAndOut.FadeListener fadeListener = new MediaFadeInAndOut.FadeListener() {

        @Override
        public void onFadeInterrupt() {
            if (DebugLog.enabled) {
                DebugLog.debug(tag, "guessLikePauseFadeListener: onFadeInterrupt: setVolume: 1.0");
            }
            PlaybackServiceUtil.pause();
            PlaybackServiceUtil.setVolumeRatio(1.0f);
        }

        @Override
        public void onFadeEnd() {
            if (DebugLog.enabled) {
                DebugLog.debug(tag, "guessLikePauseFadeListener: onFadeEnd:");
            }
            PlaybackServiceUtil.pause();
            PlaybackServiceUtil.setVolumeRatio(1.0f);
        }
    };

    /**
     * Appends only onto a cache that fetchSongs(true) still returns; with none, the new songs are
     * dropped. Example: cached [A,B,C] plus [D,E] gives [A,B,C,D,E]. An element that is not a
     * KGSong makes arraycopy throw ArrayStoreException.
     */
    public void appendSongs(Object[] songs) {
        KGSong[] curSongs = fmCache.fetchSongs(true);
        if (songs == null || curSongs == null)
            return;

        KGSong[] updateCongs = new KGSong[songs.length + curSongs.length];
        System.arraycopy(curSongs, 0, updateCongs, 0, curSongs.length);
        System.arraycopy(songs, 0, updateCongs, curSongs.length, songs.length);
        fmCache.setSongs(updateCongs);
    }

    /**
     * With excludeCur the first cached song, if any, is kept and the rest replaced: cached [A,B,C]
     * and update [X,Y] give [A,X,Y]; an empty cache gives [X,Y]. A null update or missing cache
     * leaves it unchanged.
     */
    public void updateSongQueue(KGSong[] updateSongs, boolean excludeCur) {
        //保留第一首，只更新之后的歌曲
        if (excludeCur) {
            KGSong[] curSongs = fmCache.fetchSongs(true);
            if (updateSongs == null || curSongs == null)
                return;

            int keep = Math.min(1, curSongs.length);
            KGSong[] updateCongs = new KGSong[updateSongs.length + keep];
            System.arraycopy(curSongs, 0, updateCongs, 0, keep);
            System.arraycopy(updateSongs, 0, updateCongs, keep, updateSongs.length);
            fmCache.setSongs(updateCongs);
        } else {
            appendSongs(updateSongs);
        }
    }

    /**
     * Uses getSongs without force, so an expired cache gives null and nothing is removed, yet the
     * preload tag is still cleared and the refresh broadcast still sent. Example: [A,B,C] becomes
     * [B,C]; a single song leaves an empty array.
     */
    public void removeFirstSong() {
        KGSong[] curSongs = fmCache.getSongs();
        if (curSongs != null) {
            if (curSongs.length >= 1) {
                KGSong[] removedSongs = new KGSong[curSongs.length - 1];
                System.arraycopy(curSongs, 1, removedSongs, 0, curSongs.length - 1);
                fmCache.setSongs(removedSongs);
            } else {
                fmCache.setSongs(new KGSong[0]);
            }
        }

        getInstance().getFmCache().setPreloadTag(null);

        fmCache.setPreloadTag(null);
        BroadcastUtils.send(new Intent("com.zaltatro.viper.action.personal.refesh_preload"));
    }

    /**
     * Each MusicConInfo element is saved to the playback service on its own and other elements are
     * skipped; musicConInfos itself is not changed, only checked for null.
     */
    public void addConInfos(Object[] conInfos) {
        if (conInfos != null && musicConInfos != null) {
            for (int i = 0; i < conInfos.length; i++) {
                if (conInfos[i] instanceof MusicConInfo) {
                    PlaybackServiceUtil.saveControlInfos(new MusicConInfo[]{(MusicConInfo)conInfos[i]});
                }
            }
        }
    }

    /**
     * Toasts when no visibility check is set or the check reports the page active.
     */
    public void showToastRes(int res) {
        if (visibilityCheck == null
                || visibilityCheck.isActive())
            ToastUtils.show(KGCommonApplication.getContext(),res);
    }

    /**
     * While FM is active and not buffering, the playing song is read from the service; otherwise
     * the first cached song is returned, using the unforced cache check.
     */
    public KGSong getCurPersonalSong() {
        if (FavPlaylistLoader.isFmActivated() && !KGFmPlaybackServiceUtil.isKGFmBuffering()) {
            KGMusicWrapper wrapper = PlaybackServiceUtil.getCurrentWrapper();
            if (wrapper != null && wrapper.getMusic() != null) {
                return wrapper.getMusic().toKGSong();
            }
            return null;
        } else {
            if (fmCache.getSongs() != null && fmCache.getSongs().length > 0) {
                return fmCache.getSongs()[0];
            } else {
                return null;
            }
        }
    }

    /**
     * Returns 0 for an empty, expired or missing cache.
     */
    public int getCurCacheSize(){
        if (fmCache.getSongs() != null && fmCache.getSongs().length > 0) {
            return fmCache.getSongs().length;
        }
        return 0;
    }
}
