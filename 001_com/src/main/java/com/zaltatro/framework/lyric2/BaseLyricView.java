package com.zaltatro.framework.lyric2;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricView;
import com.zaltatro.framework.lyric.parser.LyricVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * 新版歌词控件: 原文下可带翻译或音译(setLanguage), 可上下拖动选时间(OnLyricSlideListener)。
 */
public class BaseLyricView extends LyricView {

    /**
     * The time at the middle of the lyric while it is slid.
     */
    public interface TimeSource {
        long getTime();
    }

    /**
     * Told of a slide of the lyric.
     */
    public interface OnLyricSlideListener {
        void onSlideStart();

        void onSlideCancel();

        void onSlideTo(long time);

        void onSlideEnd();

        void onSlideTimeChanged(long time);

        void onTimeSourceReady(TimeSource timeSource);
    }

    protected int surWidth;
    private LyricVersion language = LyricVersion.Origin;
    private boolean canSlide = true;
    private boolean fullScreen;
    private OnLyricSlideListener slideListener;
    private boolean sliding;
    private float downY;
    private float slideRows;

    private final TimeSource timeSource = new TimeSource() {
        @Override
        public long getTime() {
            return getSlideTime();
        }
    };

    public BaseLyricView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initView();
    }

    public void setSlidingListener(OnLyricSlideListener listener) {
        slideListener = listener;
        if (listener != null) {
            listener.onTimeSourceReady(timeSource);
        }
    }

    public void setLanguage(LyricVersion lyricVersion) {
        language = lyricVersion == null ? LyricVersion.Origin : lyricVersion;
        requestLayout();
        refresh();
    }

    /**
     * @return the versions the lyric has; only the original without a lyric
     */
    public List<LyricVersion> getCanUseType() {
        LyricData data = getLyricData();
        if (data == null) {
            List<LyricVersion> list = new ArrayList<>();
            list.add(LyricVersion.Origin);
            return list;
        }
        return data.getLanguageVersions();
    }

    @Override
    protected String getSubRow(int row) {
        LyricData data = getLyricData();
        if (data == null || language == LyricVersion.Origin) {
            return null;
        }
        String[][] words = language == LyricVersion.Translation ? data.getTranslationWords() : data.getTransliterationWords();
        if (words == null || row >= words.length || words[row] == null) {
            return words == null ? null : "";
        }
        StringBuilder builder = new StringBuilder();
        for (String word : words[row]) {
            builder.append(word);
        }
        return builder.toString();
    }

    public void setCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
    }

    /**
     * @param margin the space between rows
     */
    public void setCellMargin(int margin) {
        rowMargin = margin;
        requestLayout();
        refresh();
    }

    /**
     * @param rowMargin the space added to each line of a row
     */
    public void setCellRowMargin(float rowMargin) {
        lineSpacing = rowMargin;
        requestLayout();
        refresh();
    }

    public float getCellRowMargin() {
        return lineSpacing;
    }

    public int getMaxRows() {
        return maxRows;
    }

    /**
     * @return the rows of the lyric, 0 without one
     */
    public int getRowCount() {
        LyricData data = getLyricData();
        return data == null || data.getWords() == null ? 0 : data.getWords().length;
    }

    public Paint getmPaint() {
        return getPen();
    }

    public int getSurWidth() {
        return surWidth;
    }

    public void setSurWidth(int surWidth) {
        this.surWidth = surWidth;
    }

    public int getSurHeight() {
        return getHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setSurWidth(w);
    }

    @Override
    public float getContentWidth() {
        return getSurWidth() - 2 * paddingX;
    }

    public void setShadowColor(int color) {
        getPen().setShadowLayer(2.0f, 0, 1.0f, color);
        refresh();
    }

    /**
     * @param color the color of what is not sung yet
     */
    public void setNotPlayColor(int color) {
        backgroundColor = color;
        refresh();
    }

    /**
     * @param color the color of the message shown without a lyric
     */
    public void setDefaultMessageStyle(int color) {
        defaultMsgColor = color;
        refresh();
    }

    /**
     * @param fullScreen the view takes the height it is given, rather than maxRows rows
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        requestLayout();
    }

    public void setIsFadeMode(boolean fadeMode) {
        this.fadeMode = fadeMode;
        refresh();
    }

    public long getmPlayingTime() {
        return getPlayingTime();
    }

    public boolean isLyricLoaded() {
        return getLyricData() != null;
    }

    public void refreshLyric() {
        refresh();
    }

    public void refreshToTime(long time) {
        syncPlayingTime(time);
    }

    /**
     * Ends a slide in progress and goes back to the playing row.
     */
    public void resetState() {
        sliding = false;
        slideRows = 0;
        refresh();
    }

    public void clearLyric() {
        setLyricData(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fullScreen) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected float getScrollRows() {
        return super.getScrollRows() + (sliding ? slideRows : 0);
    }

    /**
     * @return the begin time of the row at the middle
     */
    private long getSlideTime() {
        LyricData data = getLyricData();
        if (data == null || data.getRowBeginTime() == null || data.getRowBeginTime().length == 0) {
            return getPlayingTime();
        }
        long[] begin = data.getRowBeginTime();
        int row = Math.max(0, Math.min(begin.length - 1, Math.round(getScrollRows())));
        return begin[row];
    }

    /**
     * Handles a slide; false when the event is no part of one.
     */
    protected boolean handleSlide(MotionEvent event) {
        LyricData data = getLyricData();
        if (!canSlide || data == null || data.getLyricType() == LyricData.TYPE_TEXT) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!sliding && Math.abs(event.getY() - downY) > getRowHeight() / 4) {
                    sliding = true;
                    if (slideListener != null) {
                        slideListener.onSlideStart();
                    }
                }
                if (sliding) {
                    slideRows = (downY - event.getY()) / getRowHeight();
                    if (slideListener != null) {
                        slideListener.onSlideTimeChanged(getSlideTime());
                    }
                    refresh();
                }
                return sliding;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!sliding) {
                    return false;
                }
                long time = getSlideTime();
                sliding = false;
                slideRows = 0;
                if (slideListener != null) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        slideListener.onSlideTo(time);
                    } else {
                        slideListener.onSlideCancel();
                    }
                    slideListener.onSlideEnd();
                }
                refresh();
                return true;
            default:
                return sliding;
        }
    }
}
