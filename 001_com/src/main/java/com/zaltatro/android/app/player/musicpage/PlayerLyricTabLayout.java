package com.zaltatro.android.app.player.musicpage;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltatro.android.app.player.domain.lyric.view.PlayerFrontLyric;
import com.zaltatro.android.app.player.view.LyricFailLayout;
import com.zaltatro.android.app.player.view.LyricSelectView;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric.parser.LyricVersion;
import com.zaltatro.framework.lyric2.BaseLyricView;
import com.zaltatro.framework.lyric2.EventLyricView;
import com.zaltatro.framework.lyric2.LyricHeaderMessage;
import com.zaltatro.framework.lyric2.NewLyricView;
import com.zaltatro.framework.lyric4.MultipleLineLyricView;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import java.util.List;

/**
 * @Description : 播放页面Viewpager的第三页布局—歌词页面: the sliding multi-line lyric with the time
 * notice shown while it is slid, the language switch above it and the view shown when no lyric
 * could be had.
 */
public class PlayerLyricTabLayout extends FrameLayout implements MusicPageView {

    /**
     * True while the user does not see this page; the lyric then shows the slogan instead of
     * "loading".
     */
    public boolean isHidden = true;

    private final MultipleLineLyricView slideLyricView;
    private final PlayerFrontLyric lyricTimeNotice;
    private final LyricSelectView btnLyricType;
    private final LyricFailLayout lyricFailLayout;
    private final View lyricAlbumContentLayout;
    private final View lyricContentLayout;
    /** The lyric's row count as laid out, restored by setLyricMaxRows. */
    private final int maxRows;

    public PlayerLyricTabLayout(Context context) {
        super(context);
        inflate(context, R.layout.viper_player_lyric_tab_layout, this);
        slideLyricView = (MultipleLineLyricView) findViewById(R.id.player_slide_lyric);
        lyricTimeNotice = (PlayerFrontLyric) findViewById(R.id.player_lyric_time_notice);
        btnLyricType = (LyricSelectView) findViewById(R.id.player_lyric_type_btn);
        lyricFailLayout = (LyricFailLayout) findViewById(R.id.player_lyric_fail_layout);
        lyricAlbumContentLayout = findViewById(R.id.player_lyric_album_content);
        lyricContentLayout = findViewById(R.id.lyric_content_layout);
        maxRows = slideLyricView.getMaxRows();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerLyricView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LyricManager.getInstance().removeView(slideLyricView);
    }

    /**
     * The pager hears the lyric's slides: their start, the time let go at, their end.
     */
    public void setSlidingListener(final MultipleLineLyricView.OnSlidingListener listener) {
        slideLyricView.setSlidingListener(listener == null ? null : new BaseLyricView.OnLyricSlideListener() {
            @Override
            public void onSlideStart() {
                listener.onSlideStart();
            }

            @Override
            public void onSlideCancel() {
                // the view tells onSlideEnd right after
            }

            @Override
            public void onSlideTo(long time) {
                listener.onSlideTo(time);
            }

            @Override
            public void onSlideEnd() {
                listener.onSlideEnd();
            }

            @Override
            public void onSlideTimeChanged(long time) {
            }

            @Override
            public void onTimeSourceReady(BaseLyricView.TimeSource timeSource) {
            }
        });
    }

    /** Gets the lyric and the playing time from the lyric manager. */
    public void registerLyricView() {
        LyricManager.getInstance().addView(slideLyricView);
    }

    public void onPageResume() {
        registerLyricView();
    }

    public PlayerFrontLyric getLyricTimeNotice() {
        return lyricTimeNotice;
    }

    public LyricSelectView getBtnLyricType() {
        return btnLyricType;
    }

    public MultipleLineLyricView getSlideLyricView() {
        return slideLyricView;
    }

    public View getLyricAlbumContentLayout() {
        return lyricAlbumContentLayout;
    }

    public View getLyricContentLayout() {
        return lyricContentLayout;
    }

    public void setLyricContentVisibility(int albumVisibility, int lyricVisibility) {
        lyricAlbumContentLayout.setVisibility(albumVisibility);
        lyricContentLayout.setVisibility(lyricVisibility);
    }

    /** Whether the lyric is on screen. */
    public boolean initParams() {
        return slideLyricView.isShown();
    }

    public void setLyricHeaderClickListener(EventLyricView.OnHeaderClickListener listener) {
        slideLyricView.setLyricHeaderMessageClickListener(listener);
    }

    public void setLyricHeadererMessage(LyricHeaderMessage headerMessage) {
        slideLyricView.setHeaderMessage(headerMessage);
    }

    public void setLyricHeaderMessageVisible(boolean visible) {
        slideLyricView.setHeaderMessageVisible(visible);
    }

    public int getSlideLyricViewHeight() {
        return slideLyricView.getSurHeight();
    }

    /** Top and height of the lyric in the window. */
    public int[] getSlideLyricViewPos() {
        int[] pos = new int[2];
        slideLyricView.getLocationInWindow(pos);
        return new int[]{pos[1], slideLyricView.getHeight()};
    }

    public void setSlideLyricTextSize(float size) {
        slideLyricView.setTextSize((int) size);
    }

    public void setSlideLyricRowMargin(float margin) {
        slideLyricView.setCellMargin((int) margin);
    }

    public void setSlideLyricFontColor(int color) {
        slideLyricView.setFrontColor(color);
        slideLyricView.invalidate();
    }

    public void setLyricMaxRows() {
        slideLyricView.setMaxRows(maxRows);
    }

    public void setLyricDataLoadListener(NewLyricView.OnLyricDataLoadListener listener) {
        slideLyricView.setOnLyricDataLoadListener(listener);
    }

    public List<LyricVersion> getLyricCanUseType() {
        return slideLyricView.getCanUseType();
    }

    /**
     * While paused the lyric is laid out again at the playing time, since no tick will do it.
     */
    public void setLyricLanguage(LyricVersion language) {
        slideLyricView.setLanguage(language);
        if (!PlaybackServiceUtil.isPlaying()) {
            slideLyricView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    slideLyricView.syncPlayingTime(slideLyricView.getmPlayingTime());
                }
            }, 100);
        }
    }

    public void setLyricFailMode(int mode) {
        lyricFailLayout.setLyricFailMode(mode);
    }

    public void showFailView() {
        lyricFailLayout.setVisibility(View.VISIBLE);
    }

    public void hideFailView() {
        lyricFailLayout.setVisibility(View.GONE);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setUserVisibleHint(boolean userVisible) {
        isHidden = !userVisible;
    }
}
