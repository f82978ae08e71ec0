package com.zaltatro.framework.lyric;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zaltatro.viper.R;

/**
 * 歌词控件: 以当前行为中心画出歌词, 当前行用前景色; 逐字歌词(krc)按唱到的位置把行分成前景色和背景色。
 * Subclasses set the protected style fields in their constructor and then call initView().
 */
public class LyricView extends View implements LyricManager.LyricTarget {

    /**
     * Told when a row is pressed long.
     */
    public interface LongClickCallBack {
        void onLongClick(View lyricView, int row);
    }

    /** 已唱部分的颜色 */
    protected int frontColor = 0xff4a8abf;
    /** 未唱部分(及其它行)的颜色 */
    protected int backgroundColor = 0xffffffff;
    protected float textSize = 20.0f;
    /** 行与行之间的空白 */
    protected float rowMargin = 3.0f;
    /** 行高之外再加的行距 */
    protected float lineSpacing;
    protected float paddingX;
    protected float paddingY;
    /** 0: 当前行整行用前景色; 1: 按唱到的位置渐变 */
    protected int shaderMode = 1;
    /** 0: 换行时直接跳; 1: 平滑滚动到下一行 */
    protected int smoothMode = 0;
    /** 最多显示的行数, 0 为按高度 */
    protected int maxRows;
    /** 默认文字的颜色, 0 为前景色 */
    protected int defaultMsgColor;
    /** 离当前行越远越淡 */
    protected boolean fadeMode;
    /** 行的对齐方式 */
    protected Paint.Align textAlign = Paint.Align.CENTER;
    /** 不为null时, 没有时间的歌词不显示, 显示这句话 */
    protected String unsupportedMsg;

    private final Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LyricData lyricData;
    private String defaultMsg = "";
    private boolean highLight = true;
    private long playingTime;
    private float pressY;
    protected LongClickCallBack longClickCallBack;
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            if (longClickCallBack != null) {
                longClickCallBack.onLongClick(LyricView.this, getRowAt(pressY));
            }
        }
    };

    public LyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LyricView);
        textSize = a.getDimension(R.styleable.LyricView_lyricTextSize, textSize);
        a.recycle();
    }

    /**
     * Applies the style fields to the pen; subclasses call it after setting them.
     */
    protected void initView() {
        pen.setTextSize(textSize);
        invalidate();
    }

    public Paint getPen() {
        return pen;
    }

    /**
     * @return how far below the row's top the text's baseline sits, beyond the ascent
     */
    protected float getPaintOffset(Paint pen) {
        return pen.descent() / 2;
    }

    /**
     * @return the width the text may take; a wider row is drawn smaller
     */
    public float getContentWidth() {
        return getWidth() - 2 * paddingX;
    }

    public void refresh() {
        invalidate();
    }

    @Override
    public void setLyricData(LyricData data) {
        lyricData = data;
        refresh();
    }

    public LyricData getLyricData() {
        return lyricData;
    }

    @Override
    public void syncPlayingTime(long time) {
        playingTime = time;
        refresh();
    }

    /**
     * @param msg shown while there is no lyric
     */
    public void setDefaultMsg(String msg) {
        defaultMsg = msg == null ? "" : msg;
        refresh();
    }

    /**
     * @param highLight false draws every row in the background color
     */
    public void setHightLight(boolean highLight) {
        this.highLight = highLight;
        refresh();
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        pen.setTextSize(textSize);
        requestLayout();
        refresh();
    }

    public void setFrontColor(int color) {
        frontColor = color;
        refresh();
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
        requestLayout();
        refresh();
    }

    public void setLongClickCallBack(LongClickCallBack callBack) {
        longClickCallBack = callBack;
    }

    protected long getPlayingTime() {
        return playingTime;
    }

    protected float getRowHeight() {
        Paint.FontMetrics fm = pen.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent + lineSpacing;
        return (hasSubRows() ? 2 * lineHeight : lineHeight) + rowMargin;
    }

    /**
     * @return the second line shown under a row (a translation), or null
     */
    protected String getSubRow(int row) {
        return null;
    }

    private boolean hasSubRows() {
        return lyricData != null && lyricData.getWords() != null && lyricData.getWords().length > 0 && getSubRow(0) != null;
    }

    /**
     * @return the row playing now, -1 before the first or without a timed lyric
     */
    protected int getCurrentRow() {
        LyricData data = lyricData;
        if (data == null || data.getLyricType() == LyricData.TYPE_TEXT) {
            return -1;
        }
        return data.findRow(playingTime);
    }

    /**
     * @return the sung part of the row, 0..1
     */
    private float getRowProgress(int row) {
        long[] begin = lyricData.getRowBeginTime();
        long[] delay = lyricData.getRowDelayTime();
        if (row < 0 || row >= begin.length || delay[row] <= 0) {
            return 0;
        }
        return Math.max(0, Math.min(1, (playingTime - begin[row]) / (float) delay[row]));
    }

    /**
     * @return the vertical scroll in rows: the current row plus, when smooth, how far it has gone
     */
    protected float getScrollRows() {
        int row = getCurrentRow();
        if (row < 0) {
            return 0;
        }
        return smoothMode == 1 ? row + getRowProgress(row) - 0.5f : row;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            int rows = maxRows > 0 ? maxRows : 1;
            height = (int) (rows * getRowHeight() + 2 * paddingY);
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        pen.setTextSize(textSize);
        pen.setTextAlign(textAlign);
        Paint.FontMetrics fm = pen.getFontMetrics();
        float rowHeight = getRowHeight();
        float x = textAlign == Paint.Align.LEFT ? paddingX
                : textAlign == Paint.Align.RIGHT ? getWidth() - paddingX : getWidth() / 2f;
        float centerY = getHeight() / 2f;
        String[] rows = lyricData == null ? null : lyricData.getRows();
        if (rows == null || rows.length == 0
                || (unsupportedMsg != null && lyricData.getLyricType() == LyricData.TYPE_TEXT)) {
            pen.setShader(null);
            pen.setColor(defaultMsgColor != 0 ? defaultMsgColor : frontColor);
            String msg = rows == null || rows.length == 0 ? defaultMsg : unsupportedMsg;
            drawRow(canvas, msg, x, centerY - rowHeight / 2 - fm.ascent + getPaintOffset(pen));
            return;
        }
        int current = getCurrentRow();
        float scroll = getScrollRows();
        int visible = maxRows > 0 ? maxRows : (int) Math.ceil((getHeight() - 2 * paddingY) / rowHeight) + 1;
        int first = Math.max(0, (int) Math.floor(scroll - visible / 2f));
        int last = Math.min(rows.length - 1, (int) Math.ceil(scroll + visible / 2f));
        for (int i = first; i <= last; i++) {
            float top = centerY + (i - scroll) * rowHeight - rowHeight / 2;
            if (top + rowHeight < paddingY || top > getHeight() - paddingY) {
                continue;
            }
            float baseline = top - fm.ascent + getPaintOffset(pen);
            pen.setShader(null);
            pen.setColor(getRowColor(i));
            if (highLight && i == current) {
                if (shaderMode == 1 && lyricData.getLyricType() == LyricData.TYPE_KRC) {
                    float width = Math.min(pen.measureText(rows[i]), getContentWidth());
                    float left = textAlign == Paint.Align.LEFT ? x : textAlign == Paint.Align.RIGHT ? x - width : x - width / 2;
                    float sung = getRowProgress(i);
                    pen.setShader(new LinearGradient(left, 0, left + width, 0,
                            new int[]{frontColor, frontColor, backgroundColor, backgroundColor},
                            new float[]{0, sung, sung, 1}, Shader.TileMode.CLAMP));
                } else {
                    pen.setColor(frontColor);
                }
            }
            if (fadeMode && i != current) {
                pen.setAlpha(Math.max(40, 255 - 60 * Math.abs(i - Math.max(current, 0))));
            }
            drawRow(canvas, rows[i], x, baseline);
            String sub = getSubRow(i);
            if (sub != null) {
                pen.setShader(null);
                pen.setTextSize(textSize * 0.8f);
                drawRow(canvas, sub, x, baseline + (fm.descent - fm.ascent + lineSpacing));
                pen.setTextSize(textSize);
            }
        }
        pen.setShader(null);
    }

    /**
     * @return the color of a row that is not the playing one
     */
    protected int getRowColor(int row) {
        return backgroundColor;
    }

    /**
     * @return the row drawn at height y, -1 for none
     */
    protected int getRowAt(float y) {
        LyricData data = lyricData;
        if (data == null || data.getWords() == null) {
            return -1;
        }
        int row = Math.round(getScrollRows() + (y - getHeight() / 2f) / getRowHeight());
        return row >= 0 && row < data.getWords().length ? row : -1;
    }

    private void drawRow(Canvas canvas, String text, float x, float baseline) {
        float contentWidth = getContentWidth();
        float width = pen.measureText(text);
        if (contentWidth > 0 && width > contentWidth) {
            float size = pen.getTextSize();
            pen.setTextSize(size * contentWidth / width);
            drawText(canvas, text, x, baseline, pen);
            pen.setTextSize(size);
        } else {
            drawText(canvas, text, x, baseline, pen);
        }
    }

    /**
     * Draws one line; a subclass may outline it first.
     */
    protected void drawText(Canvas canvas, String text, float x, float baseline, Paint pen) {
        canvas.drawText(text, x, baseline, pen);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (longClickCallBack == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressY = event.getY();
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                return true;
            default:
                return true;
        }
    }
}
