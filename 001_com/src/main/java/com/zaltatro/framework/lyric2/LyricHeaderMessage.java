package com.zaltatro.framework.lyric2;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextPaint;

/**
 * 歌词上方的一条信息(歌词制作者), 画在控件中心偏 offsetY 处, 可点击。
 */
public class LyricHeaderMessage {

    private String text;
    private final int offsetX;
    private final TextPaint paint;
    private final int paddingLeft;
    private final int paddingTop;
    /** 文字代表多位作者时画出一个 "›" 提示可以展开 */
    private boolean ellipsize;
    private final int textMoveX;
    private final int textMoveY;
    private int offsetY;
    private final RectF bounds = new RectF();

    public LyricHeaderMessage(String text, int offsetX, TextPaint paint, int paddingLeft, int paddingTop,
                              boolean ellipsize, int textMoveX, int textMoveY) {
        this.text = text;
        this.offsetX = offsetX;
        this.paint = paint;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.ellipsize = ellipsize;
        this.textMoveX = textMoveX;
        this.textMoveY = textMoveY;
    }

    public TextPaint getPaint() {
        return paint;
    }

    public float getTextHeight() {
        return paint.descent() - paint.ascent();
    }

    public void setEllipsize(boolean ellipsize) {
        this.ellipsize = ellipsize;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Draws the message centred on (centerX + offsetX, centerY + offsetY) and keeps its bounds for clicks.
     */
    void draw(Canvas canvas, float centerX, float centerY) {
        String shown = ellipsize && text != null ? text + " \u203a" : text;
        if (shown == null) {
            return;
        }
        float width = paint.measureText(shown);
        float x = centerX + offsetX - width / 2;
        float y = centerY + offsetY;
        bounds.set(x - paddingLeft, y - paddingTop, x + width + paddingLeft, y + getTextHeight() + paddingTop);
        canvas.drawText(shown, x + textMoveX, y - paint.ascent() + textMoveY, paint);
    }

    boolean contains(float x, float y) {
        return bounds.contains(x, y);
    }
}
