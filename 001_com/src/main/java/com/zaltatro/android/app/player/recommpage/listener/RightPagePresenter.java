/*
 * Loads up to four recommendation cards for the song now playing and moves the view between
 * loading, content and empty states. loadCards reads the enabled-card config, starts the timed
 * checks in scheduleRequests, then starts three loads together. A RecommDataLoader callback fills
 * the music-info and playlist cards, while two Rx chains fetch the artist's hot songs and similar
 * songs on an IO thread and handle the results on the main thread. Each load records its card's
 * state through setState, and checkAllResult and the timer read those states to decide when to
 * show the empty page.
 */
package com.zaltatro.android.app.player.recommpage.listener;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.player.domain.rec.PlayerRecommendDetailEntity;
import com.zaltatro.android.app.player.domain.rec.RecommDataLoader;
import com.zaltatro.android.app.player.recommpage.PlayerRecommPageConfig;
import com.zaltatro.android.app.player.recommpage.RecommPageContract;
import com.zaltatro.android.app.player.recommpage.entity.CardData;
import com.zaltatro.android.app.player.remote.SimilarSongLoader;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.bills.singer.entity.AuthorDetail;
import com.zaltatro.android.netmusic.bills.singer.protocol.AuthorDetailLoader;
import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.hw.biz.repo.impl.HifiProtocol;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RightPagePresenter {
    /**
     * Card-name keys: they are matched against the config through containsCardName and pick the
     * state field in setState.
     */
    private static final String MUSIC_INFO_CARD = "歌曲信息";
    private static final String HOT_SPECIAL_CARD = "相关歌单";
    private static final String HOT_SONGS_CARD = "歌手其他热门歌曲";
    private static final String SIMILAR_SONGS_CARD = "相似歌曲";

    private Context context;
    private RecommPageContract.TabView2 view;


    // 控制数据加载状态
    private boolean loading;
    /**
     * Start of the current request cycle; checkAllResult shows the empty state only once more than
     * 3000 ms have passed since it.
     */
    private long startTime;
    /**
     * Base for the 300 ms throttle in setupCards; the timer resets it to 0 to force the next
     * refresh through.
     */
    private long lastRequestTime;
    /**
     * Timer chain from scheduleRequests; it is unsubscribed before each new one, so only the
     * latest cycle's checks run.
     */
    private Subscription scheduleSubscription;


    /**
     * One subscription per load, each cancelled before the same load starts again.
     */
    private Subscription musicInfoSubscription;
    private Subscription hotSongsSubscription;
    private Subscription similarSubscription;
    /**
     * Created lazily in setupRecCallback and reused across cycles.
     */
    private RecommDataLoader recLoader;


    /**
     * Per-card states: IDLE is set at the start of each cycle and kept for disabled cards, LOADING
     * means a request is in flight, ERROR means no usable data, and OK means the card received
     * data.
     */
    public final static int IDLE = 0;
    public final static int LOADING = 1;
    public final static int ERROR = 2;
    public final static int OK = 3;
    /**
     * 记录卡片加载结果
     */
    public int musicInfoState;
    /**
     * Public fields; within this class they are written only through setState and resetStates.
     */
    public int hotSpecialState;
    public int hotSongsState;
    public int similarSongsState;

    private List<PlayerRecommendDetailEntity.SingerInfo2> musicCardList;
    /**
     * First author found by the hot-songs chain; it is written on the IO thread and read by
     * filterHotSongs on the main thread to stamp singer id and name onto songs.
     */
    private AuthorDetail author;

    public RightPagePresenter(Context context, RecommPageContract.TabView2 view) {
        this.context = context;
        this.view = view;
    }

    /**
     * 请求卡片
     */
    public void loadCards() {
        // With nothing playing, the method returns without any view update; without a network it
        // shows a toast and the refresh error; with no cards enabled it shows the empty state.
        // This class clears the loading flag only through setLoading, so a later call proceeds
        // only after setLoading(false).
        if (loading) { //正在加载中，直接return
            return;
        }
        final KGMusicWrapper wrapper = PlaybackServiceUtil.getCurrentWrapper();
        if (wrapper == null) {
            return;
        }
        if (!NetworkUtils.isConnected(context)) {
            ToastUtils.show(context, R.string.comm_no_network);
            view.showRefreshError();
            return;
        }
        final ArrayList<PlayerRecommPageConfig.RecommCard> list = PlayerRecommPageConfig.getCards(true);
        if (list.size() == 0) {
            // 没有启用推荐卡片,显示空状态
            view.showEmpty();
            return;
        }

        // Runs before the loads so that startTime and lastRequestTime are set before any result
        // can reach setupCards or checkAllResult.
        scheduleRequests();

        loading = true;
        view.showLoading();

        final long albumAudioId = wrapper.getAlbumAudioId();
        final String hash = wrapper.getHash();
        final String name = wrapper.getName();
        wrapper.getPlayMode();

        // The three loads report back independently and can finish in any order.
        loadMusicInfo(list, albumAudioId, name);

        loadHotSongs(list, wrapper);

        loadSimilarSongs(list, name, hash);
    }

    /**
     * 600毫秒后: 已有卡片数据且没有可见卡片时刷新卡片, 否则检查所有卡片的加载结果;
     * 再过2400毫秒: 没有任何卡片数据就显示空状态, 否则没有可见卡片时刷新卡片
     */
    private void scheduleRequests() {
        // Worked timing: the check at 600 ms calls checkAllResult, which cannot show the empty
        // page because 600 is below its 3000 ms threshold. So only the step at 3000 ms (600 +
        // 2400) turns a cycle with no OK card into the empty state, even if some cards are still
        // LOADING.
        lastRequestTime = startTime = System.currentTimeMillis();

        SubscriptionUtils.unsubscribe(scheduleSubscription);
        scheduleSubscription = Observable.just("")
                .subscribeOn(Schedulers.io()).delay(600L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        if (!hasLoadedData()) {
                            checkAllResult();
                        }
                        else if (view.hasNoVisibleCards()) {
                            lastRequestTime = 0; //保证setupCards中会调用view.onPageShown
                            setupCards(true);
                        } else {
                            checkAllResult();
                        }
                        // The emitted value is ignored by the final step, so null is passed on.
                        return null;
                    }
                })
                .observeOn(Schedulers.io())
                .delay(2400L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        if (!hasLoadedData()) {
                            view.showEmpty();
                        } else if (view.hasNoVisibleCards()) {
                            lastRequestTime = 0;
                            setupCards(true);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }


    public long getLastRequestTime() {
        return lastRequestTime;
    }

    /**
     * 设置加载回调
     */
    private void setupRecCallback() {
        // Clears and then replaces the callback on the shared loader, so results are handled by
        // the callback set for the newest cycle.
        if (recLoader == null) {
            recLoader = new RecommDataLoader();
        }
        recLoader.setCallback(null);
        recLoader.setCallback(new RecommDataLoader.Callback() {
            @Override
            public void onStart(boolean isLocal) {

            }

            @Override
            public void onDataLoaded(RecommDataLoader.LoadResult result, boolean transition) {
                final PlayerRecommendDetailEntity entity = result.entity;
                // Re-reads the card config when the data arrives instead of using the list given
                // to loadCards.
                final ArrayList<PlayerRecommPageConfig.RecommCard> cards = PlayerRecommPageConfig.getCards(true);
                //歌曲信息
                if (PlayerRecommPageConfig.containsCardName(cards, MUSIC_INFO_CARD)
                        && (entity.singerList != null || entity.albumInfo != null)) {
                    // Reached only when the card is enabled and either singers or album info
                    // exist; otherwise the state stays as loadMusicInfo left it.
                    setState(MUSIC_INFO_CARD, OK);
                    showMusicCards(entity.singerList, entity.musicStory, entity.albumInfo);
                    musicCardList = entity.singerList;
                }


                if (PlayerRecommPageConfig.containsCardName(cards, HOT_SPECIAL_CARD)) {
                    // Fewer than three playlists, for example two, or no list at all marks this
                    // card ERROR.
                    if (entity.specialList != null && entity.specialList.size() >= 3) {
                        setState(HOT_SPECIAL_CARD, OK);
                        showSpecialCards(entity.specialList);
                    } else {
                        setState(HOT_SPECIAL_CARD, ERROR);
                        setupCards(false);
                        checkAllResult();
                    }
                }

            }

            @Override
            public void onError(boolean isLocal) {
                // A failed load leaves both card states unchanged and only re-checks the overall
                // result.
                checkAllResult();
            }
        });
    }


    /**
     * 设置歌曲信息
     */
    private void showMusicCards(List<PlayerRecommendDetailEntity.SingerInfo2> singerList,
                                PlayerRecommendDetailEntity.MusicStory musicStory,
                                PlayerRecommendDetailEntity.AlbumInfo albumInfo) {
        setupCards(true);
        view.getCardsAdapter().setMusicInfo(musicStory, albumInfo);
    }


    /**
     * 设置歌单
     */
    private void showSpecialCards(List<PlayerRecommendDetailEntity.SpecialInfo> specialList) {
        setupCards(true);
        view.getCardsAdapter().setSpecials(specialList);
    }

    /**
     * 加载歌曲信息和歌单
     */
    private void loadMusicInfo(ArrayList<PlayerRecommPageConfig.RecommCard> cards,
                               long albumAudioId, String name) {
        // Both states start IDLE. The playlist card is only requested together with music info, so
        // with the music-info card disabled the playlist card stays IDLE even when it is enabled.
        setState(MUSIC_INFO_CARD, IDLE);
        setState(HOT_SPECIAL_CARD, IDLE);

        boolean contains = PlayerRecommPageConfig.containsCardName(cards, MUSIC_INFO_CARD);
        boolean contains2 = PlayerRecommPageConfig.containsCardName(cards, HOT_SPECIAL_CARD);

        if (contains) {
            setupRecCallback();
            SubscriptionUtils.unsubscribe(musicInfoSubscription);
            if (contains) {
                setState(MUSIC_INFO_CARD, LOADING);
            }
            if (contains2) {
                setState(HOT_SPECIAL_CARD, LOADING);
            }
            // One load serves both cards, and its result arrives through the callback set above.
            musicInfoSubscription = recLoader.load(true, true);
        } else {
            // For a disabled card, the adapter refreshes that card by name and the page is redrawn
            // without the throttle.
            view.getCardsAdapter().refreshByName(MUSIC_INFO_CARD);
            setupCards(false);
        }
    }


    /**
     * 歌手其他热门歌曲
     */
    private void loadHotSongs(final ArrayList<PlayerRecommPageConfig.RecommCard> list,
                              final KGMusicWrapper wrapper) {
        // Reset on each cycle, so a disabled card counts as finished in isAllDataReady.
        setState(HOT_SONGS_CARD, IDLE);
        if (PlayerRecommPageConfig.containsCardName(list, HOT_SONGS_CARD)) {
            setState(HOT_SONGS_CARD, LOADING);
            SubscriptionUtils.unsubscribe(hotSongsSubscription);
            hotSongsSubscription = Observable.just("")
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<String, HifiProtocol.HifiSongResult>() {
                        @Override
                        public HifiProtocol.HifiSongResult call(String s) {
                            AuthorDetailLoader.AuthorDetailParams params = new AuthorDetailLoader.AuthorDetailParams(
                                    wrapper.getName(), wrapper.getHash(), wrapper.getAlbumAudioId());
                            // Takes the first author matched by hash, file name and album audio
                            // id, then asks HifiProtocol for that author's songs; no author or an
                            // unsuccessful reply yields null.
                            List<AuthorDetail> authorDetails = AuthorDetailLoader.getAuthorDetails(params.hash,
                                    params.filename, params.albumAudioId);
                            if (authorDetails != null && authorDetails.size() != 0) {
                                author = authorDetails.get(0);
                                HifiProtocol.HifiSongResult hifiResult = HifiProtocol.getAuthorSongsPage(author.authorId, 1, 50, 1);
                                if (hifiResult != null && hifiResult.success) {
                                    return hifiResult;
                                }
                            }
                            return null;
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<HifiProtocol.HifiSongResult>() {
                        @Override
                        public void call(HifiProtocol.HifiSongResult result) {
                            if (result == null) {
                                // A null result is handled like too few songs and marks the card
                                // ERROR.
                                showHotSongs(null, 0);
                                return;
                            }
                            ArrayList<KGSong> songs = result.songs;
                            showHotSongs(songs, result.total);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Any exception in the lookup marks the card ERROR and re-checks all
                            // cards.
                            setState(HOT_SONGS_CARD, ERROR);
                            checkAllResult();
                            throwable.printStackTrace();
                        }
                    });
        } else {
            view.getCardsAdapter().refreshByName(HOT_SONGS_CARD);
            setupCards(false);
        }
    }


    /**
     * 设置歌手其他热门
     */
    private void showHotSongs(ArrayList<KGSong> data, int total) {
        // Fewer than three songs before filtering already rules the card out; for example, two
        // songs give ERROR.
        if (data == null || data.size() < 3) {
            setState(HOT_SONGS_CARD, ERROR);
            setupCards(false);
            checkAllResult();
            return;
        }
        //歌手其他热门歌曲
        filterHotSongs(data, total);
    }


    private void filterHotSongs(ArrayList<KGSong> data, int total) {
        final ArrayList<KGSong> filtered = new ArrayList<>();
        for (KGSong song : data) {
            // Drops the song now playing and songs whose hash is empty or equals the hard-coded
            // literal.
            if (!PlaybackServiceUtil.isCurrentSong(song)
                    && !TextUtils.isEmpty(song.getHash())
                    && !"00000000000000000000000000000000".equals(song.getHash())) {
                if (!FeeChecker.isFreeSong(song.getKey()) ||
                        !FeeChecker.isAvailable(song.getKey())
                ) {
                    // 设置参数
                    song.setSingerId(author.authorId);
                    // Singer id and name both come from the author set in loadHotSongs.
                    song.setSingerName(author.authorName);
                    filtered.add(song);
                }
            }
        }

        // At least three songs must survive the filter and the adapter must accept them before the
        // card is OK; total is the server's count, not the filtered size.
        if (filtered.size() >= 3) {
            boolean hasData = view.getCardsAdapter().setHotSongs(filtered, total);
            if (DebugLog.enabled) {
                DebugLog.log("RightPagePresenter","filteCurHotSongs: hasData=" + hasData);
            }
            if (!hasData) {
                setState(HOT_SONGS_CARD, ERROR);
                setupCards(false);
                checkAllResult();
            } else {
                setState(HOT_SONGS_CARD, OK);
                setupCards(true);
            }
        } else {
            setState(HOT_SONGS_CARD, ERROR);
            setupCards(false);
            checkAllResult();
        }
    }


    /**
     * 相似歌曲
     */
    private void loadSimilarSongs(ArrayList<PlayerRecommPageConfig.RecommCard> list,
                                  final String name, final String hash) {

        setState(SIMILAR_SONGS_CARD, IDLE);
        if (PlayerRecommPageConfig.containsCardName(list, SIMILAR_SONGS_CARD)) {
            SubscriptionUtils.unsubscribe(similarSubscription);
            setState(SIMILAR_SONGS_CARD, LOADING);
            similarSubscription = Observable.just(1)
                    .map(new Func1<Integer, CardData>() {
                        @Override
                        public CardData call(Integer integer) {
                            // Runs on the IO thread because subscribeOn applies to the whole
                            // chain; it returns null when offline or when LoginManager disallows
                            // network use.
                            if (DisplayUtils.isOnline(context) && LoginManager.canUseNetwork()) {
                                return new SimilarSongLoader()
                                        .loadSimilarSongs(context, hash, name, 1, 50, true);
                            }
                            return null;
                        }
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<CardData>() {
                        @Override
                        public void call(CardData result) {
                            // Only a result for page 1 is accepted; any other page, or null, marks
                            // the card ERROR.
                            if (result == null || result.page != 1) {
                                setState(SIMILAR_SONGS_CARD, ERROR);
                                checkAllResult();
                                return;
                            }
                            if (result.card == null || result.card.songs == null
                                    ||  result.card.songs.size() == 0) {
                                showSimilarSongs(null, 0);
                                return;
                            }

                            // 检查播放的歌曲是否已切换
                            KGMusicWrapper wrapper = PlaybackServiceUtil.getCurrentWrapper();
                            if (wrapper == null) {
                                showSimilarSongs(null, 0);
                                return;
                            }
                            String title = wrapper.getName();
                            // A title mismatch returns without changing the state, so the card
                            // stays LOADING and isAllDataReady cannot become true in this cycle;
                            // the 3000 ms timer still decides.
                            if (TextUtils.isEmpty(title) || !title.equals(result.card.title)) {
                                return;
                            }
                            // 过滤无效hash和收费受限的歌曲, 最多10首
                            List<KGSong> filtered = new ArrayList<>();
                            for (KGSong song : result.card.songs) {
                                if (!TextUtils.isEmpty(song.getHash())
                                        && !"00000000000000000000000000000000".equals(song.getHash())) {
                                    if (!FeeChecker.isFreeSong(song.getKey()) ||
                                            !FeeChecker.isAvailable(song.getKey())) {
                                        filtered.add(song);
                                    }
                                }
                                // Checked after every song, so the loop stops as soon as ten are
                                // kept; for example, 25 valid songs yield 10.
                                if (filtered.size() == 10) {
                                    break;
                                }
                            }
                            // Fewer than three kept songs, for example two, go through
                            // showSimilarSongs(null, 0) and end as ERROR.
                            if (filtered.size() < 3) {
                                showSimilarSongs(null, 0);
                                return;
                            }

                            showSimilarSongs(filtered, filtered.size());
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            setState(SIMILAR_SONGS_CARD, ERROR);
                            checkAllResult();
                            throwable.printStackTrace();
                        }
                    });
        } else {
            view.getCardsAdapter().refreshByName(SIMILAR_SONGS_CARD);
            setupCards(false);
        }
    }


    /**
     * 设置相似歌曲
     */
    private void showSimilarSongs(List<KGSong> data, int total) {
        // Empty input marks the card ERROR; otherwise the state becomes OK and the page refreshes
        // before the adapter receives the songs.
        if (data == null || data.isEmpty()) {
            setState(SIMILAR_SONGS_CARD, ERROR);
            setupCards(false);
            checkAllResult();
            return;
        }
        setState(SIMILAR_SONGS_CARD, OK);
        setupCards(true);
        view.getCardsAdapter().setSimilarSongs(data, total);
    }

    /**
     * 设置各卡的加载状态
     */
    private void setState(String which, int state) {
        // An unknown name matches no case and changes nothing.
        switch (which) {
            case MUSIC_INFO_CARD:
                musicInfoState = state;
                break;
            case HOT_SPECIAL_CARD:
                hotSpecialState = state;
                break;
            case HOT_SONGS_CARD:
                hotSongsState = state;
                break;
            case SIMILAR_SONGS_CARD:
                similarSongsState = state;
                break;
        }
    }

    /**
     * 检查所有卡片的加载状态
     */
    private void checkAllResult() {
        // Example: all cards ERROR at 1200 ms does nothing because 1200 is not above 3000; the
        // same states at 3500 ms show the empty page.
        long timeOffset = System.currentTimeMillis() - startTime;
        if (DebugLog.enabled) {
            DebugLog.log("RightPagePresenter","checkAllResult: timeOffset=" + timeOffset);
        }
        if (isAllDataReady() && timeOffset > 3000L) {
            view.showEmpty();
        }
    }

    /**
     * 所有卡片是否加载完成
     **/
    private boolean isAllDataReady() {
        if (DebugLog.enabled) {
            String status = "mMusicInfoState=" + musicInfoState
                    + " mHotMusicDataState=" + hotSongsState
                    + " mHotSpecialDataState=" + hotSpecialState
                    + " mMusicSimilarDataState=" + similarSongsState;
            DebugLog.log(status);
        }
        // LOADING or OK on any card keeps this false; IDLE and ERROR both count as finished.
        if (  (musicInfoState == IDLE || musicInfoState == ERROR)
                && (hotSongsState == IDLE || hotSongsState == ERROR)
                && (hotSpecialState == IDLE || hotSpecialState == ERROR)
                && (similarSongsState == IDLE || similarSongsState == ERROR)
                ) {
            return true;
        }
        return false;
    }

    /**
     * 四个页面部分数据中，是不是有一个部分返回数据了
     */
    private boolean hasLoadedData() {
        if (DebugLog.enabled) {
            String status = "mMusicInfoState=" + musicInfoState
                    + " mHotMusicDataState=" + hotSongsState
                    + " mHotSpecialDataState=" + hotSpecialState
                    + " mMusicSimilarDataState=" + similarSongsState;
            DebugLog.log(status);
        }
        // One OK card is enough, whichever card it is.
        if (musicInfoState == OK
                || hotSongsState == OK
                || hotSpecialState == OK
                || similarSongsState == OK) {
            return true;
        }
        return false;
    }

    private void setupCards(boolean refresh) {
        // refresh=false always reaches the view, while refresh=true is dropped within 300 ms of
        // lastRequestTime. For example, a result arriving 120 ms after loadCards is skipped and
        // left to the timer, which sets lastRequestTime to 0 to force it.
        if (!refresh || System.currentTimeMillis() - lastRequestTime >= 300L) {
            view.onPageShown(refresh);
        } else {
            if (DebugLog.enabled) {
                DebugLog.log("RightPagePresenter","setupCards: return");
            }
        }
    }


    /**
     * The only way in this class to clear the guard that loadCards checks.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }


    /**
     * Resets the four card states only; running subscriptions are not cancelled and may still set
     * them.
     */
    public void resetStates() {
        musicInfoState = IDLE;
        hotSpecialState = IDLE;
        hotSongsState = IDLE;
        similarSongsState = IDLE;
    }
}
