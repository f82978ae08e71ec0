/*
 * Drives the player page by sitting between the page host and three controllers: one for the top
 * bar, one for the bottom playback bar and one for the lyric seek control. The constructor reads
 * the host's context and fragment and builds the controllers at once, and most other methods then
 * use them without a null check. start and stop run the controllers in the same top, bottom, lyric
 * order. Most interface calls go straight to one controller or to the playback service helpers,
 * while favourite toggling, song-name lookup, downloads and web-page play requests carry their own
 * logic. Page-wide updates leave as PlayerEvent, FlagHolder and PlaybackStateEvent posts on the
 * default EventBus, or through EventPoster.
 */
package com.zaltatro.android.app.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.player.config.PlayerConfig;
import com.zaltatro.android.app.player.cover.CoverTypeHelper;
import com.zaltatro.android.app.player.cover.KGMusicResolver;
import com.zaltatro.android.app.player.domain.func.control.ControlFuncController;
import com.zaltatro.android.app.player.domain.func.control.ViperTopFuncController;
import com.zaltatro.android.app.player.domain.func.event.DataEvent;
import com.zaltatro.android.app.player.domain.lyric.LyricSeekController;
import com.zaltatro.android.app.player.event.EventPoster;
import com.zaltatro.android.app.player.event.IntentEvent;
import com.zaltatro.android.app.player.event.TypedEvent;
import com.zaltatro.android.app.player.musicpage.event.LyricEventBase;
import com.zaltatro.android.app.player.musicpage.event.PlaybackStateEvent;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.MusicFeeUpdater;
import com.zaltatro.android.common.utils.SpecialSongHelper;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.android.mymusic.localmusic.SimilarSongsPlayer;
import com.zaltatro.android.share.countersign.event.FlagHolder;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.player.manager.PlayMode;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.KGSeekBar;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.netmusic.personalfm.NetRequestor;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import com.zaltatro.android.kuqun.KuqunPrefs;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.ugc.history.UgcSongConverter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PlayerPresenter implements PlayerView {
    private Context context;
    /**
     * The host's fragment. Its context supplies the fee delegate for favourite adds and
     * similar-songs play, and updateMenu casts it to PlayerFragment.
     */
    private DelegateFragment fragment;
    /**
     * The page host that owns the views: the controllers are built from its top, bottom and lyric
     * views, and the show and hide methods below act on those same views.
     */
    private PlayerPageHost view;
    private ViperTopFuncController functionModule;
    private ControlFuncController progressModule;
    private LyricSeekController lyricModule;
    private boolean favoritePending = false;
    /**
     * Radio channel name returned by getFmName. It is written by setChannelName and by the radio
     * case of handlePlayFromH5, and stays null until either runs.
     */
    private String fmName = null;

    /**
     * The controllers are built here, so the host must already return its views and fragment when
     * the presenter is created.
     */
    public PlayerPresenter(PlayerPageHost playerPageHost) {
        this.view = playerPageHost;
        this.context = playerPageHost.getContext();
        this.fragment = playerPageHost.getPlayerFragment();
        initModules();
    }

    public void initModules() {
        functionModule = new ViperTopFuncController(view.getTopFuncView());
        // The bottom controller gets the host context cast to Activity, so the host's context must
        // be an Activity or construction throws ClassCastException.
        progressModule = new ControlFuncController(view.getBottomFuncView(), (Activity) view.getContext(), view.getPlayerFragment());
        lyricModule = new LyricSeekController(view.getFrontLyric());
    }

    @Override
    public void setPlaying(boolean isPlaying) {
        // Only the play toggle changes; unlike updatePlayingState, no PlaybackStateEvent is
        // posted.
        progressModule.updatePlayToggle(isPlaying);
    }

    // Toggles the current song in the favorite playlist
    @Override
    public void updateView() {
        // The song is looked up by the service's current hash; with no stored row the method
        // returns before posting anything.
        final String hash = PlaybackServiceUtil.getCurrentHash();
        final KGMusic music = SongDao.findByHash(hash);
        if (music == null) {
            return;
        }

        // The source type is set before the add path uses it: Kuqun play, reported by either the
        // service or the saved prefs, picks 8, anything else picks 4, and a UGC song further down
        // overrides both.
        if (PlaybackServiceUtil.isKuqunPlaying() || KuqunPrefs.getInstance().isPlaying()) {
            music.setSourceType(8);
        } else {
            music.setSourceType(4);
        }

        // The target is the list found by this name with type 2, unless the user id is 0 or no
        // such list exists, in which case playlist id 1 is used.
        final Playlist favList = KGPlayListDao.getPlaylistByName("我喜欢", 2);
        final Playlist curList = UserVipHelper.getUserId() == 0L || favList == null ? KGPlayListDao
                .getPlaylistById(1L) : favList;
        // Any positive count for this hash in the chosen list, duplicates included, takes the
        // remove branch; zero takes the add branch.
        boolean hasFav = PlaylistSongDao.countByHash((long) curList.getPlaylistId(), hash) > 0;

        // The FlagHolder carries the state before the toggle, so listeners receive true when the
        // song is about to be removed and false when it is about to be added.
        EventBus.getDefault().post(new FlagHolder(hasFav));
        if (!hasFav) {
            if (favoritePending) {
                favoritePending = false;
            }
            // The stored row is refreshed from the playing wrapper: extra info always, bitrate and
            // duration only for net songs, and the source type only for UGC songs.
            KGMusicWrapper wrapperMusic = PlaybackServiceUtil.getCurrentWrapper();
            if (wrapperMusic != null) {
                music.setExtraInfo(wrapperMusic.getExtraInfo());
                if (wrapperMusic.isFromNet()) {
                    music.setBitrate(wrapperMusic.getMusic().getBitrate());
                    music.setDuration(wrapperMusic.getMusic().getDuration());
                }
                if (UgcSongConverter.isUgcSong(wrapperMusic.getMusic())) {
                    music.setSourceType(wrapperMusic.getMusic().getSourceType());
                }
            }
            List<KGMusic> list = new ArrayList<>();
            list.add(music);

            // Kuqun play adds through the Kuqun helper, other play through the cloud favourite
            // tool; both get the fragment context's fee delegate and the same caller tag. The add
            // branch returns here and posts no further event itself.
            if (PlaybackServiceUtil.isKuqunPlaying()) {
                KuqunUtils.addSongsToCloud(curList, list, "PlayerFragment", fragment.getContext()
                        .getMusicFeesDelegate());
            } else {
                CloudFavoriteTool.getInstance().addToPlaylist(true, list, curList, false, true, null, "PlayerFragment", false, fragment.getContext()
                        .getMusicFeesDelegate());
            }
            return;
        } else {
            if (favoritePending) {
                favoritePending = false;
            }

            // The remove branch needs the playlist row for its music id; if none is found, nothing
            // happens after the FlagHolder post.
            final KGPlaylistMusic playlistMusic = PlaylistSongDao.findByHash(curList.getPlaylistId(), hash);
            if (playlistMusic != null) {
                List<KGPlaylistMusic> list = new ArrayList<KGPlaylistMusic>();
                list.add(playlistMusic);
                // On a successful removal, a type-1 list also drops the song's list download, then
                // a typed event with data false and an audio-list update broadcast follow; a
                // failed removal posts a player DataEvent instead.
                if (CloudFavoriteTool.getInstance().removeFromPlaylist(context, list, curList.getPlaylistId(), false, true, "PlayerFragment")) {
                    if (curList.getListType() == 1) {
                        DownloadManager.getInstance().removePlaylistDownload(playlistMusic.getMusicId(), curList.getPlaylistId());
                    }

                    TypedEvent typedEvent = new TypedEvent(38);
                    typedEvent.setData(false);
                    typedEvent.setState(1);
                    EventPoster.postTypedEvent(typedEvent);

                    Intent updateIntent = new Intent("com.zaltatro.viper.update_audio_list");
                    // The extra tags the list update with this page's caller name.
                    updateIntent.putExtra("fav_raise", "PlayerFragment");
                    EventPoster.postIntentEvent(new IntentEvent(updateIntent));
                } else {
                    EventPoster.postPlayerEvent(new DataEvent((short) 48, true));
                }
            }
        }
    }


    @Override
    public void refreshBottomBar() {
        PlaybackServiceUtil.getCurrentWrapper();
        // The bottom bar redraws through refresh with false.
        progressModule.refresh(false);
    }


    @Override
    public void resetSoundEffect() {
        // VIP acoustics are switched off in the saved settings only when the service reports them
        // on; the bottom controller is then told of the reset if it exists.
        boolean isVipAcoustics = PlaybackServiceUtil.isVipAcousticsOn();
        if (isVipAcoustics) {
            AudioSettingsPreferences.getInstance().setVipAcousticsEnabled(false);
        }
        if (progressModule != null) {
            progressModule.onSoundEffectReset();
        }
    }


    @Override
    public void querySongInfo(String songName) {
        // An empty or null name posts a PlayerEvent 15 with both values null straight away, on the
        // calling thread.
        if (!TextUtils.isEmpty(songName)) {
            // The host lookup runs on the io scheduler because map comes after observeOn(io); the
            // result handler runs on the main thread because of the second observeOn.
            Observable.just(songName).observeOn(Schedulers.io()).map(new Func1<String, String[]>() {
                @Override
                public String[] call(String songName) {
                    return BackgroundServiceUtil.getAllHosts(songName);
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String[]>() {
                @Override
                public void call(String[] results) {
                    // The lookup result is read as artist at index 0 and song at index 1, so it
                    // must hold at least two entries.
                    String artist = results[0];
                    String song = results[1];
                    // An empty artist or the fixed placeholder artist string posts the song with a
                    // null artist. Otherwise the artist and song are posted, taking the playing
                    // song's own fields when its song and singer names match both.
                    if (!TextUtils.isEmpty(artist) && !"未知歌手".equals(artist)) {
                        KGMusicWrapper music = PlaybackServiceUtil.getCurrentWrapper();
                        if (music != null) {
                            KGMusic nowMusic = music.getMusic();
                            if (nowMusic != null && !TextUtils.isEmpty(nowMusic.getSongName())
                                    && TextUtils.equals(nowMusic.getSongName(), song) && TextUtils.equals(nowMusic.getSingerName(), artist)) {
                                artist = nowMusic.getSingerName();
                                song = nowMusic.getSongName();
                            }
                        }
                        postPlayInfo(artist, song);
                    } else {
                        postPlayInfo(null, song);
                    }
                }
            });
        } else {
            postPlayInfo((String) null, null);
        }
    }

    @Override
    public void updateSongHash(String songHash) {

    }

    /**
     * Posts PlayerEvent code 15 with the two values in this order; querySongInfo and setArtistName
     * pass the artist first and the song second.
     */
    private void postPlayInfo(String filterSong, String title) {
        EventBus.getDefault().post(new PlayerEvent((short) 15, filterSong, title));
    }


    @Override
    public void updateMvState(boolean onlyMp4) {
        if (progressModule != null) {
            progressModule.updateMvState();
        }
    }

    @Override
    public void start() {
        // Starts the top, bottom and lyric controllers in that order; stop below uses the same
        // order.
        functionModule.start();
        progressModule.start();
        lyricModule.start();
    }


    @Override
    public void stop() {
        functionModule.stop();
        progressModule.stop();
        lyricModule.stop();
    }


    @Override
    public void refreshLyric() {
        lyricModule.refresh();
    }


    @Override
    public void onPlayerModeChanged(String mode) {
        // A null mode is ignored. Otherwise the three controllers get the mode first, then a
        // PlayerEvent 5 carrying it is posted.
        if (mode == null) return;

        if ("KuqunMode".equals(mode)) {
        }
        functionModule.setArrowText(mode);
        progressModule.setPlayerMode(mode);
        lyricModule.onPlayerModeChanged(mode);

        EventBus.getDefault().post(new PlayerEvent((short) 5, mode));
    }


    @Override
    public void playSimilarSongs() {
        // Similar-songs play starts from the file the service is playing, with the fragment's
        // context.
        SimilarSongsPlayer.getInstance().play(fragment.getContext(), PlaybackServiceUtil.getCurrentKGFile());
    }


    @Override
    public void updateEqIcon() {
        functionModule.updateEqIcon();
    }


    @Override
    public void release() {

    }


    @Override
    public void reset() {

    }


    @Override
    public void clear() {

    }

    @Override
    public String getFmName() {
        return fmName;
    }

    /** The radio channel now playing, or null outside radio mode. */
    public void setChannelName(String name) {
        this.fmName = name;
    }


    @Override
    public void handlePlayFromH5(Intent intent, PlayerFragment playerFragment) {
        // The intent must carry this bundle: getBundleExtra returns null when it is absent, and
        // the reads below would then fail.
        Bundle bundle = intent.getBundleExtra("com.zaltatro.android.action.play_from_h5");
        int playType = bundle.getInt("playType");
        NetRequestor requestor = new NetRequestor(playerFragment, playerFragment, "播放页");
        if (DebugLog.enabled) {
            DebugLog.log("html5", "播放页");
        }
        // playType 2 plays a radio channel by id and type and keeps its name in fmName; 3 opens a
        // list by list_id; 4 opens a playlist by user id, special id and global collection id. Any
        // other value builds the requestor but starts nothing.
        switch (playType) {
            case 2:
                fmName = bundle.getString("fmName");
                int fmID = bundle.getInt("fmID");
                int fmType = bundle.getInt("fmType");
                requestor.setRadioKey(fmName);
                requestor.setKeyword("播放页-h5跳电台播放页");
                requestor.playByType(null, fmID, fmType, 5);
                break;
            case 3:
                String albumName = bundle.getString("playlist_name");
                int listID = bundle.getInt("list_id");

                if (DebugLog.enabled) {
                    DebugLog.log("html5", "" + listID);
                }
                requestor.setRadioKey(albumName);
                requestor.setKeyword("播放页-h5跳专辑播放页");
                requestor.clickDiscoveryById(null, listID);
                break;
            case 4:
                String playlist_name = bundle.getString("playlist_name");
                int specialid = bundle.getInt("specialid");
                String global_collection_id = bundle.getString("global_collection_id");
                long listUserId = bundle.getLong("list_user_id");

                if (DebugLog.enabled) {
                    DebugLog.log("html5", playlist_name);
                }
                requestor.setRadioKey(playlist_name);
                requestor.setKeyword("播放页-h5跳歌单播放页");
                requestor.clickPlaylistWithSource(null, listUserId, specialid, global_collection_id);
                break;
        }
    }


    @Override
    public String getCurSongName() {
        // Example: a normalized name "Song A [mqms6]" is cut at the last "[" to "Song A " and
        // trimmed to "Song A". A null name becomes the empty string, so callers never get null.
        String name = StringUtils.normalize(PlaybackServiceUtil.getCurrentSongName());
        if (name != null && name.endsWith("[mqms6]")) {
            name = name.substring(0, name.lastIndexOf("[")).trim();
        }
        if (name == null) {
            name = "";
        }
        if (DebugLog.enabled) {
            DebugLog.log("TopTenThousandHotSongsHelper", String.format("getCurSongName[%s]", name));
        }
        return name;
    }


    @Override
    public void updateProgressBar() {
        progressModule.refreshProgress();
    }


    @Override
    public void resetProgress() {
        progressModule.resetSeekBar();
    }


    @Override
    public long getCurrentPosition() {
        return progressModule.getCurrentPosition();
    }


    @Override
    public void refreshProgress(boolean forceRefresh) {
        progressModule.refreshProgress();
    }


    @Override
    public KGSeekBar getSeekBar() {
        return progressModule.getSeekBar();
    }


    @Override
    public void scheduleUpdate(int delayed) {
        // The delay is handed unchanged to the bottom controller's update scheduling.
        progressModule.scheduleUpdate(delayed);
    }


    @Override
    public void updateDuration() {
        progressModule.updateDuration();
    }


    @Override
    public void downloadCurrentSong() {
        KGMusicWrapper music = PlaybackServiceUtil.getCurrentWrapper();
        // A special wrapper skips song resolution and downloads an empty KGMusic. Otherwise the
        // song is resolved with fallback and its fee info updated, and a null result shows the
        // cannot-download toast instead of downloading.
        if (SpecialSongHelper.isSpecialWrapper(music)) {
            startDownload(new KGMusic());
            return;
        }
        KGMusic curMusic = KGMusicResolver.resolveMusicWithFallback(music, true);
        MusicFeeUpdater.updateMusicFeeInfo(curMusic);
        if (curMusic == null) {
            view.showToast(R.string.player_cur_song_cannot_download);
        } else {
            startDownload(curMusic);
        }
    }

    private void startDownload(final KGMusic curMusic) {
        // Two typed events with code 3 go out in this order: first one carrying Integer.MIN_VALUE,
        // then one carrying the song info.
        EventPoster.postTypedEvent(new TypedEvent(3, Integer.MIN_VALUE));
        SongInfoHolder.SongInfo songInfo = new SongInfoHolder.SongInfo();
        songInfo.song = curMusic;
        // The folder depends on whether radio is playing, and SDcardManager turns it into a
        // storage path before it is posted.
        songInfo.name = PlaybackServiceUtil.isRadioPlaying() ? "/viper/down_c/radio/" : "/viper/down_c/default/";
        songInfo.name = SDcardManager.resolveFile(songInfo.name);
        EventPoster.postTypedEvent(new TypedEvent(3, songInfo));
    }


    @Override
    public void setPlayMode(boolean enable, PlayMode mode) {
        progressModule.updatePlayModeButton(enable, mode);
    }


    @Override
    public void updateButtons() {
        progressModule.updateButtons();
    }


    @Override
    public void updatePlayingState(boolean playingState) {
        // Unlike setPlaying, this also posts a PlaybackStateEvent with the state, so other page
        // parts learn of the change.
        progressModule.updatePlayToggle(playingState);
        EventBus.getDefault().post(new PlaybackStateEvent().setFlag(playingState));
    }


    /**
     * The stored fragment is cast to PlayerFragment here, so this works only when the host's
     * fragment is one.
     */
    @Override
    public void updateMenu(boolean hasFiledUodate, boolean resetMenu) {
        ((PlayerFragment) fragment).getMenuHelper().update(hasFiledUodate, resetMenu);
    }


    @Override
    public void setFavorite(boolean favorited, boolean isPending) {
        progressModule.setFavorite(favorited, isPending);
    }


    @Override
    public void updateNoticeTime(long currentTime) {
        lyricModule.updateNoticeTime(currentTime);
    }


    @Override
    public void onLyricUpdate(int[] rippleWidth) {
        lyricModule.onLyricUpdate(rippleWidth);
    }


    @Override
    public void clearLyric() {
        lyricModule.hideLyricInfo();
    }


    /**
     * Event type for player page updates on the default EventBus; this class posts code 15 with
     * artist and song and code 5 with the player mode.
     */
    public static class PlayerEvent extends LyricEventBase {
        public PlayerEvent(short eventCode, Object... deliverData) {
            super(eventCode, deliverData);
        }
    }


    /** Lets the lyric seek control show itself on lyric updates; it stays on once enabled. */
    public void setControlEnabled(boolean enabled) {
        if (enabled) {
            lyricModule.enable();
        }
    }

    /** Refreshes the progress bar once and returns the delay in ms until the next refresh. */
    public long getRefreshInterval() {
        return progressModule.refreshProgress();
    }

    public void refreshClimax() {
        progressModule.refreshClimaxPoint();
    }

    public void setDownloadState(boolean downloaded, boolean downloadable) {
        progressModule.updateDownloadButton(downloaded, downloadable);
    }

    /** Leaves the similar-songs radio: the queue played before it comes back. */
    public void exitSimilar() {
        SimilarSongsPlayer.getInstance().recover(fragment.getContext());
    }

    /** Shows the play button's loading spinner while buffering; delay waits 500 ms first. */
    public void setBuffering(boolean buffering, boolean delay) {
        view.getBottomFuncView().checkPlayLoadingAnimWithDelay(buffering, delay);
    }

    /** The output device changed (DLNA or USB audio): the device buttons follow. */
    public void refreshDevice() {
        progressModule.refreshDlnaView();
        progressModule.refreshUsbView();
    }

    @Override
    public boolean isTopFuncShowing() {
        return functionModule.isVisible();
    }

    /** The song changed: the bars' song-dependent parts (total time, climax points, EQ icon) follow. */
    public void refreshSongInfo() {
        progressModule.updateDuration();
        progressModule.refreshClimaxPoint();
        functionModule.updateEqIcon();
    }

    /** The mini lyric on the music page hides while the lyric restore is pending (cover mode 3). */
    public void setMiniLyric(boolean pending) {
        // A page without a mini lyric view is left unchanged.
        View miniLyric = view.getPlayerFragment().getMiniLyricView();
        if (miniLyric != null) {
            miniLyric.setVisibility(pending ? View.GONE : View.VISIBLE);
        }
    }

    /** Traces the cover style the page is shown or left in, as the mode switch reports it. */
    public void traceStat() {
        EasyTraceIds id;
        CoverTypeHelper.CoverType style = PlayerConfig.getCoverStyle();
        // A null cover style is treated as None and so falls to the default branch, tracing the
        // none mode.
        switch (style != null ? style : CoverTypeHelper.CoverType.None) {
            case FullScreen:
                id = EasyTraceIds.PLAYER_MODE_FULLSCREEN;
                break;
            case Album:
                id = EasyTraceIds.PLAYER_MODE_ALBUM;
                break;
            case Run:
                id = EasyTraceIds.PLAYER_MODE_RUN;
                break;
            default:
                id = EasyTraceIds.PLAYER_MODE_NONE;
                break;
        }
        // The trace task goes to the background service with this page's source tag.
        BackgroundServiceUtil.trackTask(new EasyTraceTask(context, id).setSource("播放页"));
    }

    /** Full lyric mode keeps the top and bottom bars shown. */
    public void onFullLyric() {
        view.getTopFuncView().setVisibility(View.VISIBLE);
        view.getBottomFuncView().setVisibility(View.VISIBLE);
    }

    /**
     * The song's store state changed: the page's download-state refresh (light message 52) runs
     * again. Called on a background thread.
     */
    public void refreshStoreState() {
        // Removing before sending leaves at most one message 52 queued, so repeated calls collapse
        // into one refresh.
        view.getPlayerFragment().lightHandler().removeMessages(52);
        view.getPlayerFragment().lightHandler().sendEmptyMessage(52);
    }

    /** Hides the share button; runs on a background thread (PlayerStateQueryEvent 1). */
    public void onSwitchFlag() {
        final View shareBtn = view.getTopFuncView().shareBtn;
        if (shareBtn != null) {
            // The visibility change is posted to the button so it runs on the view's thread rather
            // than the background caller's; a missing button leaves nothing to do.
            shareBtn.post(new Runnable() {
                @Override
                public void run() {
                    shareBtn.setVisibility(View.GONE);
                }
            });
        }
    }

    /** The lyric drag ended: the seek-to notice stays a moment for its button, then hides. */
    public void onSeekEnd() {
        lyricModule.hideLyricInfoDelayed();
    }

    /** The sound effect page was entered: the EQ icon shows the effect now set. */
    public void onEffectEnter() {
        functionModule.updateEqIcon();
    }

    /** Code 55 (ACTION_SHOW_PLAY_QUEUE) shows the play queue. */
    public void onUiChanged(int code) {
        // Any other code is ignored.
        if (code == 55) {
            progressModule.postPlaylistEvent(code);
        }
    }

    /** The play button's loading spinner hides. */
    @Override
    public void hideLoading() {
        // False for both arguments hides the spinner with no wait.
        setBuffering(false, false);
    }

    /** The music page's front lyric hides. */
    @Override
    public void hideLyricPage() {
        view.getFrontLyric().setVisibility(View.GONE);
    }

    @Override
    public void showLyricPage() {
        view.getFrontLyric().setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isLyricVisible() {
        // Only VISIBLE counts; INVISIBLE and GONE both return false.
        return view.getFrontLyric().getVisibility() == View.VISIBLE;
    }

    /** The top and bottom bars hide; showPlayerView shows them, as full lyric mode does. */
    @Override
    public void hidePlayerView() {
        view.getTopFuncView().setVisibility(View.GONE);
        view.getBottomFuncView().setVisibility(View.GONE);
    }

    @Override
    public void showPlayerView() {
        // Shows both bars through onFullLyric, so this and full lyric mode always set the same
        // visibility.
        onFullLyric();
    }

    /** The page is finishing: the controllers stop. */
    @Override
    public void onFinish() {
        // The three controllers stop in the same order as in stop.
        stop();
    }

    @Override
    public void onNext() {
        // Skipping goes straight to the playback service helper; no page update is made here.
        PlaybackServiceUtil.next();
    }

    @Override
    public void onPrevious() {
        PlaybackServiceUtil.previous();
    }

    /** The song failed: the spinner hides and the toggle shows paused. */
    @Override
    public void onPlayError() {
        // The spinner is hidden first, then the toggle and the PlaybackStateEvent report paused.
        setBuffering(false, false);
        updatePlayingState(false);
    }

    @Override
    public void onPlayPause() {
        updatePlayingState(false);
    }

    @Override
    public void onPlayStart() {
        updatePlayingState(true);
    }

    @Override
    public void onSongChanged() {
        refreshSongInfo();
    }

    /** The page's favourite check (its light handler's message 1) runs again. */
    @Override
    public void refreshFavorite() {
        // As with message 52, removing first keeps at most one favourite check queued.
        view.getPlayerFragment().lightHandler().removeMessages(1);
        view.getPlayerFragment().lightHandler().sendEmptyMessage(1);
    }

    /** The page shows the artist with the song now playing (PlayerEvent 15). */
    @Override
    public void setArtistName(String artist) {
        // The song name comes from getCurSongName, so it is normalized, stripped of the bracketed
        // suffix and never null.
        postPlayInfo(artist, getSongName());
    }

    /** The page shows the song's names as its display name gives them. */
    @Override
    public void setSongName(String songName) {
        // The name goes through the background lookup in querySongInfo, so its PlayerEvent 15
        // arrives later, on the main thread.
        querySongInfo(songName);
    }

    @Override
    public String getArtistName() {
        return PlaybackServiceUtil.getCurrentSinger();
    }

    @Override
    public String getSongName() {
        return getCurSongName();
    }

    /** Buffering shows the spinner after its wait; loading shows it at once. */
    @Override
    public void setBuffering(boolean buffering) {
        setBuffering(buffering, true);
    }

    @Override
    public void setLoading(boolean loading) {
        setBuffering(loading, false);
    }

    /** The seek bar, and the lyric's seek control (which stays on once enabled). */
    @Override
    public void setControlsEnabled(boolean seekable, boolean lyricSeekable) {
        setSeekable(seekable);
        setControlEnabled(lyricSeekable);
    }

    @Override
    public void setSeekable(boolean seekable) {
        // The seek bar is fetched from the bottom controller on each call.
        getSeekBar().setEnabled(seekable);
    }

    /** The bar reads the song's duration from the service. */
    @Override
    public void setDuration(long duration) {
        updateDuration();
    }

    /** The EQ icon shows the effect now set. */
    @Override
    public void setEqualizerBands(int[] bands) {
        updateEqIcon();
    }

    @Override
    public void setFavoriteState(boolean favorited, boolean pending) {
        setFavorite(favorited, pending);
    }

    @Override
    public void setPageIndex(int index) {
        // The index is passed to the fragment's page selection.
        view.getPlayerFragment().selectPage(index);
    }

    @Override
    public void setPlayerMode(String mode) {
        // Same path as onPlayerModeChanged, so a null mode is ignored here too.
        onPlayerModeChanged(mode);
    }

    @Override
    public void setPlayerState(boolean enable, PlayMode mode) {
        setPlayMode(enable, mode);
    }

    @Override
    public void updateProgress() {
        updateProgressBar();
    }

    @Override
    public void handleIntent(Intent intent, PlayerFragment playerFragment) {
        // Same path as handlePlayFromH5, with the same need for the bundle extra.
        handlePlayFromH5(intent, playerFragment);
    }
}
