package com.zaltatro.framework.lyric4;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric2.EventLyricView;
import com.zaltatro.framework.lyric4.cell.LyricCell;

/**
 * 按格(行)画的歌词控件: 可描边、加粗、对齐, 点一行告诉 OnCellClickListener; 上方可画一条信息(LyricHeaderMessage)。
 */
public class BaseLyricView extends EventLyricView {

    public interface OnCellClickListener {
        void onCellClick(LyricCell cell, int index);
    }

    /**
     * Asked before a click is handled; true swallows it.
     */
    public interface OnClickInterceptListener {
        boolean onInterceptClick();
    }

    private final Paint strokePen = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean stroke;
    private boolean disableTouchEvent;
    private int pressColor;
    private int pressedRow = -1;
    private OnCellClickListener onCellClickListener;
    private OnClickInterceptListener onClickInterceptListener;

    public BaseLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePen.setStyle(Paint.Style.STROKE);
        strokePen.setStrokeWidth(1);
        strokePen.setColor(0x99000000);
    }

    /**
     * @param singleLine only the playing row, else it and the next
     */
    public void setSingleLine(boolean singleLine) {
        setMaxRows(singleLine ? 1 : 2);
    }

    public void setStroke(boolean stroke) {
        this.stroke = stroke;
        refresh();
    }

    public void setStrokePenSize(int size) {
        strokePen.setStrokeWidth(size);
        refresh();
    }

    public void setStrokeStyle(int color) {
        strokePen.setColor(color);
        refresh();
    }

    public void setIsBoldText(boolean bold) {
        getPen().setFakeBoldText(bold);
        refresh();
    }

    /**
     * @param color the color of the playing part
     */
    public void setTextHighLightColor(int color) {
        frontColor = color;
        refresh();
    }

    /**
     * @param color the color of the rest
     */
    public void setTextColor(int color) {
        backgroundColor = color;
        refresh();
    }

    /**
     * @param color the color of a pressed row, 0 for none
     */
    public void setPressColor(int color) {
        pressColor = color;
    }

    /**
     * @param mode 0 centre, 1 left, 2 right
     */
    public void setCellAlignMode(int mode) {
        textAlign = mode == 1 ? Paint.Align.LEFT : mode == 2 ? Paint.Align.RIGHT : Paint.Align.CENTER;
        refresh();
    }

    public void setDisableTouchEvent(boolean disable) {
        disableTouchEvent = disable;
    }

    /**
     * @param text shown instead of a lyric without times
     */
    public void setTxtNoSupportText(String text) {
        unsupportedMsg = text;
        refresh();
    }

    public void setOnCellClickListener(OnCellClickListener listener) {
        onCellClickListener = listener;
    }

    public void setOnClickInterceptListener(OnClickInterceptListener listener) {
        onClickInterceptListener = listener;
    }

    @Override
    protected int getRowColor(int row) {
        return row == pressedRow && pressColor != 0 ? pressColor : super.getRowColor(row);
    }

    @Override
    protected void drawText(Canvas canvas, String text, float x, float baseline, Paint pen) {
        if (stroke) {
            strokePen.setTextSize(pen.getTextSize());
            strokePen.setTextAlign(pen.getTextAlign());
            strokePen.setFakeBoldText(pen.isFakeBoldText());
            canvas.drawText(text, x, baseline, strokePen);
        }
        super.drawText(canvas, text, x, baseline, pen);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (disableTouchEvent) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            pressedRow = getRowAt(event.getY());
            refresh();
        }
        // The parent handles slides, long presses, releases and header clicks; a plain tap ends in performClick.
        super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            pressedRow = -1;
            refresh();
        }
        return true;
    }

    /**
     * A tap on a row goes to the cell listener, unless the intercept listener takes it.
     */
    @Override
    public boolean performClick() {
        if (onClickInterceptListener != null && onClickInterceptListener.onInterceptClick()) {
            return true;
        }
        int row = pressedRow;
        LyricData data = getLyricData();
        if (row >= 0 && data != null && onCellClickListener != null) {
            onCellClickListener.onCellClick(new LyricCell(row, data.getRows()[row]), row);
            return true;
        }
        return super.performClick();
    }
}
