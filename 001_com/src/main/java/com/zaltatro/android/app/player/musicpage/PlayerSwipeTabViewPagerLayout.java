/*
 * Hosts the player's three swipeable pages, recommend, current song and lyrics, built in initTabs
 * and handed to a PlayerPageSwipeDelegate, and passes many lyric settings on to the lyric page.
 * Slide callbacks post seek events while a slide or seek is in progress and record the last time
 * in seekToTime. The sync methods then take a time from the playback service or the lyric time
 * source and apply it in handleSeekToPosition. That method keeps seeks inside a try-listen window,
 * seeks and may resume the player, resyncs the lyric manager and signals the fragment's handler.
 * It also runs and cancels the album and lyric entry animations, which onDestroy stops.
 */
package com.zaltatro.android.app.player.musicpage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.config.PlayerConfig;
import com.zaltatro.android.app.player.domain.lyric.event.LyricEvent;
import com.zaltatro.android.app.player.domain.lyric.view.PlayerFrontLyric;
import com.zaltatro.android.app.player.event.EventPoster;
import com.zaltatro.android.app.player.musicpage.event.LyricEventBase;
import com.zaltatro.android.app.player.musicpage.delegate.PlayerPageSwipeDelegate;
import com.zaltatro.android.app.player.musicpage.delegate.SwipeDelegateHost;
import com.zaltatro.android.app.player.recommpage.PlayerRecommendTabLayout;
import com.zaltatro.android.app.player.view.LyricSelectView;
import com.zaltatro.android.lyric.LyricRefreshManager;
import com.zaltatro.common.base.mvp.BaseMvpSwipeViewPager;
import com.zaltatro.common.base.mvp.MvpPageView;
import com.zaltatro.common.base.mvp.MvpPresenter;
import com.zaltatro.common.musicfees.MusicFeesHelper;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric.parser.LyricVersion;
import com.zaltatro.framework.lyric2.BaseLyricView;
import com.zaltatro.framework.lyric2.EventLyricView;
import com.zaltatro.framework.lyric2.LyricHeaderMessage;
import com.zaltatro.framework.lyric4.MultipleLineLyricView;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.List;

/**
 * @Description : 音乐播放页
 */
public class PlayerSwipeTabViewPagerLayout extends BaseMvpSwipeViewPager
        implements MvpPageView {

    /**
     * Order fixes the page indexes: 0 recommend, 1 current song, 2 lyrics; isMusicTabSelected and
     * getIndexOfLyricTab rely on it, and its length sets the indicator count.
     */
    private String[] tabTitles = new String[] {"推荐", "当前歌曲", "歌词"};

    private PlayerFragment fragment;

    private PlayerPageSwipeDelegate swipeDelegate;
    private PlayerRecommendTabLayout recommendTabLayout;
    private PlayerMusicTabLayout musicTabLayout;
    private PlayerLyricTabLayout lyricTabLayout;

    /**
     * Kept in fields so cancelAnimations can stop a running animation before a new one starts or
     * on destroy.
     */
    private ObjectAnimator translationAnimator, alphaAnimator;

    /**
     * Reported through onTimeSourceReady; while null, syncSeekTimeFromLyric keeps the previous
     * seekToTime.
     */
    private BaseLyricView.TimeSource lyricTimeSource;

    AnimatorSet animatorSet;

    /**
     * True while no slide or seek is in progress; onSlideTo posts seek events only while it is
     * false, so a slide start or onSeekStart clears it and a slide end sets it again.
     */
    private boolean lyricTouching = true;

    //Lyric Touched Acture
    private MultipleLineLyricView.OnSlidingListener lyricTouchListener = new MultipleLineLyricView.OnSlidingListener() {

        @Override
        public void onSlideStart() {
            // In any other cover mode the start is ignored, so lyricTouching is not cleared here
            // and later onSlideTo calls post nothing for this slide.
            if (PlayerConfig.defaultCoverMode != 1) {
                return;
            }
            lyricTouching = false;
            EventPoster.postPlayerEvent(new LyricEvent((short) 17));
            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.LYRIC_SLIDE));
        }

        @Override
        public void onSlideTo(long time) {
            // Posts only during an active slide and only when the time changed; for example
            // callbacks with 5000, 5000, 6000 post two seek events and leave seekToTime at 6000.
            if (seekToTime != time && !lyricTouching) {
                seekToTime = time;
                EventPoster.postPlayerEvent(new LyricEvent((short) 16, Long.valueOf(time)));
            }
        }

        @Override
        public void onSlideEnd() {
            // Runs even when the start was ignored, so lyricTouching is always true after any
            // slide ends.
            lyricTouching = true;
            EventPoster.postPlayerEvent(new LyricEvent((short) 18));
        }
    };

    /**
     * Same slide-to-seek flow as lyricTouchListener but with no cover-mode check; it also captures
     * the lyric time source used by syncSeekTimeFromLyric.
     */
    private BaseLyricView.OnLyricSlideListener lyricViewListener = new BaseLyricView.OnLyricSlideListener() {
        @Override
        public void onSlideStart() {
            lyricTouching = false;
            EventPoster.postPlayerEvent(new LyricEvent((short) 17));
            BackgroundServiceUtil.trackTask(new EasyTraceTask(mContext, EasyTraceIds.LYRIC_SLIDE));
        }

        @Override
        public void onSlideCancel() {

        }

        @Override
        public void onSlideTo(long time) {
            if (seekToTime != time && !lyricTouching) {
                seekToTime = time;
                EventPoster.postPlayerEvent(new LyricEvent((short) 16, Long.valueOf(time)));
            }
        }

        @Override
        public void onSlideEnd() {
            lyricTouching = true;
            EventPoster.postPlayerEvent(new LyricEvent((short) 18));
        }

        @Override
        public void onSlideTimeChanged(long time) {

        }

        @Override
        public void onTimeSourceReady(BaseLyricView.TimeSource timeSource) {
            lyricTimeSource = timeSource;
        }
    };
    /**
     * Starts at 0, so a first slide to time 0 posts no seek event because the time has not
     * changed.
     */
    private long seekToTime = 0L;

    @Override
    protected MvpPresenter createPresenter() {
        return buildPresenter();
    }

    public PlayerSwipeTabViewPagerLayout(@NonNull Context context) {
        super(context);
        // Pages are not built here; initTabs must be called before any page getter or forwarding
        // method.
        initView();
    }

    public PlayerSwipeTabViewPagerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onInit() {

    }

    protected SwipePresenter buildPresenter() {
        return new SwipePresenter(this);
    }

    public int getViewPagerCount() {
        // Returns 0 until initTabs creates the delegate.
        return swipeDelegate != null ? swipeDelegate.getPageCount() : 0;
    }

    /**
     * 根据数据初始化布局, 初始化Tab条目
     */
    public void initTabs(PlayerFragment fragment, SwipeDelegateHost.SwipeTabSource swipeTabSource) {
        // Must run before any method below that uses a page layout, since those layouts are
        // created here and used without null checks.
        this.fragment = fragment;

        swipeDelegate = new PlayerPageSwipeDelegate(swipeTabSource);
        swipeDelegate.bind(this);

        PlayerPageSwipeDelegate.TabBuilder tabBuilder = new PlayerPageSwipeDelegate.TabBuilder();

        musicTabLayout = new PlayerMusicTabLayout(this.fragment);
        recommendTabLayout = new PlayerRecommendTabLayout(this.fragment.getContext());
        lyricTabLayout = new PlayerLyricTabLayout(this.fragment.getContext());

        // Only lyricTouchListener is attached to the lyric page here.
        lyricTabLayout.setSlidingListener(lyricTouchListener);


        // Pages are added in tabTitles order, each passing its title twice; that order is what
        // makes index 1 the music tab and index 2 the lyric tab.
        tabBuilder.addPage(recommendTabLayout, tabTitles[0], tabTitles[0]);
        tabBuilder.addPage(musicTabLayout, tabTitles[1], tabTitles[1]);
        tabBuilder.addPage(lyricTabLayout, tabTitles[2], tabTitles[2]);

        // Needs the fragment field set above, as the indicator lives on the fragment's top view.
        setPlayerIndicatorView(tabTitles.length);

        DisplayUtils.dp2px(50.0F);

        // Hands the pages over only after all three are added.
        swipeDelegate.setPages(tabBuilder);
    }

    private void setPlayerIndicatorView(int tabsLength) {
        fragment.getTopFuncView().setupIndicatorView(tabsLength);
    }

    @Override
    public void setCurrentItem(int position) {
        // Every selection made this way scrolls smoothly.
        selectItem(position, true);
    }

    @Override
    public void selectItem(int position, boolean smoothScroll) {
        super.selectItem(position, smoothScroll);
    }

    @Override
    public void setSlidingEnabled(boolean enabled) {
        if (enabled) {
            enableSliding();
        } else {
            disableSliding();
        }
    }

    public int getTabLength() {
        return tabTitles == null ? 0 : tabTitles.length;
    }

    /**
     * A finger is on the pager (SwipeViewPage's touch handling keeps the flag).
     */
    public boolean isScrolling() {
        return dragging;
    }

    public boolean isMusicTabSelected() {
        // Index 1 is the music page, the second page added in initTabs.
        return getCurrentItem() == 1;
    }

    public int getCurrentIndex() {
        return getCurrentItem();
    }

    /** Refreshes the recommend page's cards and shows them (refresh: a refresh, not a first show). */
    public void refreshRecommend(boolean refresh) {
        recommendTabLayout.onPageShown(refresh);
    }

    public PlayerRecommendTabLayout getRecommendPageLayout() {
        return recommendTabLayout;
    }

    public PlayerMusicTabLayout getPlayerMusicPage() {
        return musicTabLayout;
    }

    public PlayerLyricTabLayout getLyricPageLayout() {
        return lyricTabLayout;
    }

    public PlayerFrontLyric getPlayerFrontLyricView() {
        return lyricTabLayout.getLyricTimeNotice();
    }

    public LyricSelectView getBtnLyricType() {
        return lyricTabLayout.getBtnLyricType();
    }

    public long getSeekToTime() {
        return seekToTime;
    }

    public void setLyricHeaderClickListener(EventLyricView.OnHeaderClickListener onSearchLyricButtonListener) {
        lyricTabLayout.setLyricHeaderClickListener(onSearchLyricButtonListener);
    }

    public void setLyricHeadererMessage(LyricHeaderMessage lyricHeadererMessage) {
        lyricTabLayout.setLyricHeadererMessage(lyricHeadererMessage);
    }

    public int getSlideLyricViewHeight() {
        return lyricTabLayout.getSlideLyricViewHeight();
    }

    public void resetLyricPage() {
        musicTabLayout.refreshMiddleView();
        lyricTabLayout.registerLyricView();
    }

    public boolean isLyricVisible() {
        return lyricTabLayout.initParams();
    }

    public void setLyricTextSize(float size) {
        lyricTabLayout.setSlideLyricTextSize(size);
    }

    public void setLyricRowMargin(float margin) {
        lyricTabLayout.setSlideLyricRowMargin(margin);
    }

    public void setLyricFontColor(int color) {
        // The color is also posted as a type 19 lyric event before the slide lyric view gets it,
        // so other receivers of player events learn of it.
        EventPoster.postPlayerEvent(new LyricEvent((short) 19, Integer.valueOf(color)));
        lyricTabLayout.setSlideLyricFontColor(color);
    }

    /**
     * 控制是否显歌词标题专辑行的显示和隐藏
     */
    public void setHeaderMessageVisible(boolean headerMessageVisible) {
        lyricTabLayout.setLyricHeaderMessageVisible(headerMessageVisible);
    }

    public void resetLyricState() {
        lyricTabLayout.setLyricMaxRows();
    }

    public void setLyricDataLoadListener(com.zaltatro.framework.lyric4.BaseLyricView.OnLyricDataLoadListener lyricDataLoadListener) {
        lyricTabLayout.setLyricDataLoadListener(lyricDataLoadListener);
    }

    public void setLyricLanguage(LyricVersion version) {
        lyricTabLayout.setLyricLanguage(version);
    }

    public int[] getLyricViewPosition() {
        return lyricTabLayout.getSlideLyricViewPos();
    }

    public void syncSeekTimeFromService() {
        // Takes the playback service's current position as the seek time, then applies it.
        seekToTime = PlaybackServiceUtil.getPosition();
        handleSeekToPosition();
    }

    public void syncSeekTimeFromLyric() {
        // Without a time source yet, the last recorded slide time is applied unchanged.
        if (lyricTimeSource != null) {
            seekToTime = lyricTimeSource.getTime();
        }
        handleSeekToPosition();
    }

    private void handleSeekToPosition() {
        // Stays true unless the try-listen check moves the time; false means pause the player and
        // skip the normal seek below.
        boolean isNeedPlayingColume = true;

        // 试听
        if (PlaybackServiceUtil.isTryListen() && mContext instanceof MediaActivity) {
            // In try-listen mode the seek is kept inside the offset window; for example with start
            // 30000 and end 60000, a seek to 10000 becomes 30000 and one to 70000 becomes 58000,
            // and both pause playback.
            final HashOffset offset = PlaybackServiceUtil.getHashOffset();
            if (offset != null) {
                if (seekToTime < offset.start) {
                    KGMusicWrapper wrapper = PlaybackServiceUtil.getCurrentWrapper();
                    if (wrapper != null) {
                        wrapper.setFeeType(PlaybackServiceUtil.getCurrentFeeType());
                    }
                    // Passes 0 for a seek before the window and 1 for one past it, with the
                    // requested time before it is clamped; the fee type is refreshed on the
                    // wrapper first when one exists.
                    MusicFeesHelper.startListenPartFees(wrapper, ((MediaActivity) mContext).getMusicFeesDelegate(),
                            0, seekToTime);
                    seekToTime = offset.start;
                    isNeedPlayingColume = false;
                } else if (seekToTime > offset.end) {
                    KGMusicWrapper wrapper = PlaybackServiceUtil.getCurrentWrapper();
                    if (wrapper != null) {
                        wrapper.setFeeType(PlaybackServiceUtil.getCurrentFeeType());
                    }
                    MusicFeesHelper.startListenPartFees(wrapper, ((MediaActivity) mContext).getMusicFeesDelegate(),
                            1, seekToTime);
                    seekToTime = offset.end - 2000L;
                    isNeedPlayingColume = false;
                }

                if (!isNeedPlayingColume) {
                    PlaybackServiceUtil.pause();
                }
            }
        }

        // The player is moved only when it is ready and no try-listen clamp happened.
        if (PlaybackServiceUtil.isPlayerReady() && isNeedPlayingColume) {
            if (!PlaybackServiceUtil.isPlaying()) {
                // A paused player asked to seek at or past the end is sent 5000 before the
                // duration and stays paused; with a duration of 200000, a seek to 200000 becomes
                // 195000 and seekTo gets 195100.
                if (seekToTime >= PlaybackServiceUtil.getDuration()) {
                    // 防止时间溢出
                    seekToTime = (int) PlaybackServiceUtil.getDuration() - 5000;
                    PlaybackServiceUtil.seekTo((int) seekToTime + 100);
                } else {
                    // Every seek targets seekToTime + 100, while seekToTime itself keeps the value
                    // without the 100.
                    PlaybackServiceUtil.seekTo((int) seekToTime + 100);
                    PlaybackServiceUtil.play();
                }
            } else {
                PlaybackServiceUtil.seekTo((int) seekToTime + 100);
            }
        }

        // The lyric resync runs in every case, even when the player was not ready or the seek was
        // clamped, bracketed by beginSeek and endSeek.
        LyricManager.getInstance().beginSeek();
        PlaybackServiceUtil.refreshLyricOffset();

        //修改歌词滚动
        long left = PlaybackServiceUtil.getLeftOffset();
        long right = PlaybackServiceUtil.getRightOffset();
        long middle = PlaybackServiceUtil.getPosition();
        // The lyric time is the service's current position plus the left, right and extra offsets,
        // not seekToTime; for example left 0, position 30100, right 200 and extra 0 give 30300.
        long seekLength = left + middle + right + PlaybackServiceUtil.getExtraOffset();

        LyricManager.getInstance().syncTime(seekLength);
        LyricManager.getInstance().endSeek();
        LyricRefreshManager.getInstance().startRefresh();

        // Removing before sending leaves at most one pending message 4 on the fragment's handler.
        fragment.lightHandler().removeMessages(4);
        fragment.lightHandler().sendEmptyMessage(4);
    }

    public List<LyricVersion> getCanUseType() {
        return lyricTabLayout.getLyricCanUseType();
    }

    public void animateLyricAlbum(final boolean isPortrait) {
        // Stops any earlier run first so two animations never drive the same views.
        cancelAnimations();

        // Portrait slides the album content from 100 up to 0 and landscape from 0 down to 100,
        // over 800 ms.
        translationAnimator =
                ObjectAnimator.ofFloat(lyricTabLayout.getLyricAlbumContentLayout(), "translationY", isPortrait ? 100 : 0, isPortrait ? 0 : 100);
        translationAnimator.setDuration(800);

        alphaAnimator = ObjectAnimator.ofFloat(lyricTabLayout.getLyricAlbumContentLayout(), "alpha", 0, 1);
        alphaAnimator.setDuration(1000);

        animatorSet = new AnimatorSet();

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Passes 0 and 8, the values of View.VISIBLE and View.GONE, while the album
                // content animates.
                lyricTabLayout.setLyricContentVisibility(0, 8);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Passes 0 and 0 once the album animation ends, before the lyric content fades in.
                lyricTabLayout.setLyricContentVisibility(0, 0);

                // Stored back in the field so cancelAnimations can stop this second fade too; it
                // runs another 1000 ms after the set ends.
                alphaAnimator = ObjectAnimator.ofFloat(lyricTabLayout.getLyricContentLayout(), "alpha", 0, 1);
                alphaAnimator.setDuration(1000);
                alphaAnimator.start();
            }
        });

        // The set ends after its longest child, the 1000 ms fade.
        animatorSet.playTogether(translationAnimator, alphaAnimator);
        animatorSet.start();

    }

    /** Puts the lyric album and lyric content back where the album animation leaves them, at once. */
    public void resetLyricPosition() {
        // Cancels first so a running animation cannot overwrite the values set here.
        cancelAnimations();
        lyricTabLayout.getLyricAlbumContentLayout().setTranslationY(0);
        lyricTabLayout.getLyricAlbumContentLayout().setAlpha(1);
        lyricTabLayout.getLyricContentLayout().setAlpha(1);
        lyricTabLayout.setLyricContentVisibility(0, 0);
    }

    /** A seek begins: slide positions are posted as seek times until its end, as in a lyric slide. */
    public void onSeekStart() {
        lyricTouching = false;
    }

    private void cancelAnimations() {
        // Each field is nulled after cancelling so later calls and onDestroy skip it.
        if (translationAnimator != null) {
            translationAnimator.cancel();
            translationAnimator = null;
        }

        if (alphaAnimator != null) {
            alphaAnimator.cancel();
            alphaAnimator = null;
        }

        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    /**
     * 返回歌词Tab的下标
     */
    public int getIndexOfLyricTab() {
        // Searches for the lyric title, which is at index 2 in tabTitles; if the title is not
        // found it returns 2 as well.
        for (int i = 0; i < tabTitles.length; i++) {
            String tabTitle = tabTitles[i];
            if (TextUtils.equals("歌词", tabTitle)) {
                return i;
            }
        }
        return 2;
    }

    public void setLyricVisibility(int isShowLyric) {

    }

    @Override
    public void onDestroy() {
        // Stops any running album or lyric animation when the page is destroyed.
        cancelAnimations();
    }

    public static class SwipePresenter extends MvpPresenter<PlayerSwipeTabViewPagerLayout> {

        public SwipePresenter(PlayerSwipeTabViewPagerLayout _view) {
            super(_view);
        }
    }

    @Override
    protected View createContentView(Context context) {
        // Returns no content view; the pages come from initTabs instead.
        return null;
    }

    @Override
    protected void bindView(View mContentView) {

    }

    /** A page switch: type 1 when a page is selected, 2 when the tab bar settles; args are the index and the page count. */
    public static class PageSwitchEvent extends LyricEventBase {

        public PageSwitchEvent(short type, Object... param) {
            super(type, param);
        }
    }

    public static class LyricTabEvent extends LyricEventBase {

        public LyricTabEvent(short type, Object... param) {
            super(type, param);
        }
    }
}
