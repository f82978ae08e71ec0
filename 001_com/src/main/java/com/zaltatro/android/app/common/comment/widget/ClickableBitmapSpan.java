/*
 * Draws a bitmap inside a run of text and lets it react to touches. getSize reserves the bitmap's
 * width in the line. draw paints the bitmap centered on the text bounds using the current alpha.
 * handleTouch and resetAlpha change that alpha and invalidate the host view, so the next draw
 * shows the change. CommentLinkMovementMethod passes each touch on this span to handleTouch and
 * calls onClick on ACTION_UP, which forwards to the listener given to setClickListener.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 在文字中显示一个可点击的bitmap
 */
public class ClickableBitmapSpan extends PressableSpan {
    /**
     * Read by draw on every pass and scaled to 0–255 for the paint, so 1.0 gives 255 and the
     * pressed value 0.3 gives 76.
     */
    private float alpha = 1.0f;//透明度 0-1f
    private OnBitmapClickListener clickListener = null;
    private Bitmap bitmap = null;
    private boolean dimOnPress = false;//点击图片是否降低透明度

    public ClickableBitmapSpan(Bitmap bitmap, boolean withDim) {
        super();
        this.bitmap = bitmap;
        this.dimOnPress = withDim;
    }

    /**
     * 返回bitmap的宽度
     */
    @Override
    public int getSize(@NonNull Paint paint,
                       CharSequence text, @IntRange(from = 0) int start, @IntRange(from = 0) int end,
                       @Nullable Paint.FontMetricsInt fm) {
        // The font metrics are left untouched, so the line height comes from the text and not from
        // the bitmap.
        return bitmap.getWidth();
    }

    @Override
    public void draw(@NonNull Canvas canvas,
                     CharSequence text,
                     @IntRange(from = 0) int start,
                     @IntRange(from = 0) int end,
                     float x, int top, int y, int bottom,
                     @NonNull Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text.toString(), start, end, rect);//获取每一行文字的范围
        int textHeight = rect.height();
        float textTop = y - textHeight;
        // Because y - textTop equals textHeight, this is (textHeight - bitmapHeight) / 2. With
        // text 30 px tall and a 20 px bitmap the offset is 5, so the bitmap is drawn from y - 25
        // to y - 5, centered on the text bounds.
        float bitmapOffset = (y - textTop - bitmap.getHeight()) / 2.0f;

        //透明度控制
        paint.setAlpha((int) (255 * alpha));
        canvas.drawBitmap(bitmap, x, textTop + bitmapOffset, paint);
    }

    /**
     * 处理该span的触摸事件，按下时可降低透明度
     */
    public void handleTouch(MotionEvent ev, View view){
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                alpha = dimOnPress? 0.3f : 1.0f;
                view.invalidate();
                break;
            // Falls through to ACTION_UP, so a cancelled gesture restores full opacity the same
            // way a release does.
            case MotionEvent.ACTION_CANCEL:

            case MotionEvent.ACTION_UP:
                alpha = 1.0f;
                view.invalidate();
                break;

        }
    }

    /**
     * 重置alpha值
     */
    @Override
    public void resetAlpha(View view) {
        alpha = 1.0f;
        view.invalidate();
    }

    /**
     * Does nothing when no listener has been set.
     */
    public void onClick(@NonNull View view) {
        if (null != clickListener) {
            clickListener.onClick(view);
        }
    }

    /**
     * 设置回调
     */
    public void setClickListener(OnBitmapClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnBitmapClickListener {
        /**
         * 点击view
         */
        public void onClick(View widget);
    }
}
