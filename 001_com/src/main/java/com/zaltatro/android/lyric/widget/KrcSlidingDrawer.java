/*
 * Extends SlidingDrawer so the content is drawn shifted against its handle by a topOffset taken
 * from layout attributes. dispatchDraw draws the handle first; how the content is drawn then
 * depends on the drawer's state. While moving, it is drawn translated by the offset. When open, it
 * is drawn in place. When closed, the drawing-cache bitmap is drawn at the offset position, or the
 * content is drawn translated if there is no cache. contentBelowHandle chooses vertical placement
 * below the handle or horizontal placement beside it.
 */
package com.zaltatro.android.lyric.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

import com.zaltatro.viper.R;

/**
 * A SlidingDrawer that draws its content offset by a vertical offset. The desired
 * vertical offset needs to be specified in the layout for this to work properly.
 */
public class KrcSlidingDrawer extends SlidingDrawer {

    private int topOffset;
    private boolean contentBelowHandle;

    public KrcSlidingDrawer(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.KrcSlidingDrawer);
        // Attribute index 1 is the offset in pixels. A value of 0 counts as missing and makes the
        // constructor throw, so layouts must give a non-zero size.
        final int topOffset = array.getDimensionPixelSize(1, 0);
        if (topOffset == 0) {
            throw new IllegalArgumentException("The topOffset attribute is required and must refer "
                    + "to a valid child.");
        }
        this.topOffset = topOffset;

        // Attribute index 0, defaulting to true, places content below the handle rather than
        // beside it.
        contentBelowHandle = array.getBoolean(0, true);

        array.recycle();
    }

    /**
     * 获取内容高度
     */
    public int getContentHeight() {
        // Height from the handle's bottom edge to the drawer's bottom. For example, an 800 px
        // drawer whose handle ends at 120 gives 680.
        int contentHeight = this.getHeight() - this.getHandle().getBottom();
        return contentHeight;
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        final long drawingTime = getDrawingTime();
        final View handle = getHandle();
        final View content = getContent();
        drawChild(canvas, handle, drawingTime);

        if (isMoving()) {
            canvas.save();
            if (contentBelowHandle) {
                // Moves the content origin to the handle's left edge and topOffset pixels above
                // its bottom. With a handle bottom of 120 and an offset of 40, content starts at y
                // 80.
                canvas.translate(handle.getLeft(), handle.getBottom() - topOffset);
            } else {
                // In horizontal mode, the content starts topOffset pixels left of the handle's
                // left edge and aligns with its top.
                canvas.translate(handle.getLeft() - topOffset, handle.getTop());
            }
            drawChild(canvas, content, drawingTime);
            canvas.restore();
        } else if (isOpened()) {
            // When open, the content is drawn at its own layout position without translation.
            drawChild(canvas, content, drawingTime);

        } else {
            final Bitmap bmp = getDrawingCache();
            if (bmp != null) {
                if (contentBelowHandle) {
                    canvas.drawBitmap(bmp, handle.getLeft(), handle.getBottom() - topOffset, null);
                } else {
                    // In horizontal mode, the bitmap's x starts topOffset pixels left of the
                    // handle's right edge.
                    canvas.drawBitmap(bmp, handle.getRight() - topOffset, handle.getTop(), null);
                }
            } else {
                // Without a cache, the content is drawn live at the same offsets used while
                // moving. save and restore keep the translation from leaking into later drawing.
                canvas.save();
                if (contentBelowHandle) {
                    canvas.translate(handle.getLeft(), handle.getBottom() - topOffset);
                } else {
                    canvas.translate(handle.getLeft() - topOffset, handle.getTop());
                }
                drawChild(canvas, content, drawingTime);
                canvas.restore();
            }
        }
    }

}
