/*
 * Draws a current line of text, a fake line stacked one view height above it and a right-hand icon
 * onto the canvas with its own Paint. The Paint is configured from styled attributes. onMeasure
 * wraps to the wider of the two strings plus the icon, layout fixes every draw position, and draw
 * paints both strings and the icon. Scrolling up by the view's height brings the fake line into
 * view while the icon stays centred, but scrollTo does nothing unless scrollEnabled is set.
 */
package com.zaltatro.android.app.player.domain.func.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

/**
 * 竖向滚动显示文字的view(内部有2个文字，当前文字和绘制在其上方一个view高度处的假文字，右侧绘制icon)
 */
public class VerticalRollTextView extends TextView {
    private Paint textPaint = new Paint();

    private String fakeText = ""; //假文字，绘制在当前文字上方
    private String text = ""; //当前显示的文字
    private boolean scrollEnabled = false; //是否允许滚动
    private float textWidth, fakeTextWidth; //文字宽度

    private Bitmap rightIcon; //画右边的icon
    private float lineHeight; //1行文字高度
    private int iconPadding;

    private float textX, textY, fakeTextX, fakeTextY, iconX, iconY;

    private View tipsView; //提示文字布局

    public VerticalRollTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context.obtainStyledAttributes(attrs, R.styleable.VerticalRollTextView));
    }

    public VerticalRollTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context.obtainStyledAttributes(attrs, R.styleable.VerticalRollTextView));
    }


    /**
     * Reads the styleable by index: 0 is the icon padding (default 2 px), 1 the icon drawable, 2 a
     * colour string (default white) and 3 the text size (default 22 px). The icon must be a
     * BitmapDrawable, and Color.parseColor throws IllegalArgumentException on a string it cannot
     * read.
     */
    private void applyAttributes(TypedArray attrs) {
        textPaint.setAntiAlias(true);
        if (attrs != null) {
            iconPadding = attrs.getDimensionPixelSize(0, 2);
            textPaint.setTextSize(attrs.getDimensionPixelSize(3, 22));
            String color = attrs.getString(2);
            textPaint.setColor(Color.parseColor(color != null ? color : "#FFFFFF"));
            BitmapDrawable icon = (BitmapDrawable) attrs.getDrawable(1);
            rightIcon = icon != null ? icon.getBitmap() : BitmapFactory.decodeResource(getResources(), R.drawable.player_tone_quality_right_icon);
            attrs.recycle();
        } else {
            rightIcon = BitmapFactory.decodeResource(getResources(), R.drawable.player_tone_quality_right_icon);
            textPaint.setColor(Color.parseColor("#FFFFFF"));
            textPaint.setTextSize(22);
            iconPadding = 2;
        }

        // ascent is negative, so for example ascent -20, descent 5 and leading 0 give a line
        // height of 25.
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        lineHeight = fontMetrics.descent - fontMetrics.ascent + fontMetrics.leading;
    }


    /**
     * 设置提示文字View
     *
     * @param tipsView 提示文字view
     */
    public void setTipsView(View tipsView) {
        this.tipsView = tipsView;
    }


    /**
     * 设置显示的文字
     *
     * @param text 要显示的文字
     */
    public void setText(String text) {
        // null becomes empty, and an unchanged string returns without a redraw. Layout is
        // requested only when the measured width changes, since width feeds the wrap-content size
        // and the x positions set in layout; a redraw is always requested.
        if (text == null) {
            text = "";
        }
        if (this.text.equals(text)) {
            return;
        }

        float oldWidth = textWidth;
        textWidth = textPaint.measureText(text);
        if (oldWidth != textWidth) {
            requestLayout();
        }
        this.text = text;
        invalidate();
    }

    /**
     * Follows the same rules as setText, for the line drawn one view height above.
     */
    public void setFakeText(String text) {
        if (text == null) {
            text = "";
        }
        if (fakeText.equals(text)) {
            return;
        }
        float oldWidth = fakeTextWidth;
        fakeTextWidth = textPaint.measureText(text);
        if (oldWidth != fakeTextWidth) {
            requestLayout();
        }
        fakeText = text;
        invalidate();
    }


    @Override
    public void scrollTo(int x, int y) {
        // While scrollEnabled is false this blocks all scrolling, including scrollBy, which goes
        // through scrollTo.
        if (!scrollEnabled) {
            return;
        }
        super.scrollTo(x, y);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (DebugLog.isDebug()) {
            DebugLog.e("VerticalRollTextView", "onMeasure getScrollY():" + getScrollY() + " mTextWidth:" + fakeTextWidth + " mTextWidth:" + textWidth);
        }

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int measuredWidth;
        int measuredHeight;
        // When the width is not exact, both strings are remeasured and the wider one is used. For
        // example, text of 80.6 px, fake text of 60 px, no padding, icon padding 2 and an icon of
        // 12 give 94.6, rounded by +0.5 to 95, then raised to minWidth if smaller.
        if (widthMode == MeasureSpec.EXACTLY) {
            //精确模式下直接使用给定的宽度
            measuredWidth = widthSize;
        } else {
            textWidth = textPaint.measureText(text);
            fakeTextWidth = textPaint.measureText(fakeText);
            float width = Math.max(textWidth, fakeTextWidth);
            //选择较大文字
            measuredWidth = (int) (getPaddingLeft() + getPaddingRight() + width + iconPadding + rightIcon.getWidth() + 0.5F);
            measuredWidth = Math.max(measuredWidth, minWidth);
        }

        // Without an exact height, the view is padding plus one line tall, rounded the same way.
        if (heightMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSize;
        } else {
            //1行文字高度
            measuredHeight = (int) (getPaddingBottom() + getPaddingTop() + lineHeight + 0.5F);
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private final int offsetLarge = DisplayUtils.dip2px(KGApplication.getContext(), -15);
    private final int offsetSmall = DisplayUtils.dip2px(KGApplication.getContext(), -5);

    /**
     * Lower bound for the wrap-content width, 40 dp converted to pixels.
     */
    private final int minWidth = DisplayUtils.dip2px(KGApplication.getContext(), 40);

    @Override
    public void layout(int l, int t, int r, int b) {
        // Positions are computed after super.layout so that getWidth and getHeight hold the new
        // size.
        super.layout(l, t, r, b);

        if (DebugLog.isDebug()) {
            DebugLog.e("VerticalRollTextView", "layout getScrollY():" + getScrollY() + " mTextWidth:" + fakeTextWidth + " mTextWidth:" + textWidth);
        }

        // With height 40, lineHeight 25 and descent 5, the baseline textY is 40-7.5-5=27.5 and
        // fakeTextY is 27.5-40=-12.5. The fake line therefore enters the visible area only when
        // scrollY nears -40, one height upward.
        int width = getWidth();
        int height = getHeight();
        float totalWidth = width;
        // Text and icon are centred as one block, ignoring padding and iconPadding: width 200,
        // text 80 and icon 12 give textX 54. The icon itself is right-aligned inside the right
        // padding.
        textX = (totalWidth - textWidth - rightIcon.getWidth()) / 2;//找到逻辑框中间
        //文字竖直居中时的基线位置
        textY = height - (height - lineHeight) / 2 - textPaint.getFontMetrics().descent;

        //float
        fakeTextX = (totalWidth - fakeTextWidth - rightIcon.getWidth()) / 2;
        //float
        fakeTextY = textY - height;
        //int
        iconX = width - getPaddingRight() - rightIcon.getWidth();
        //int
        iconY = (height - rightIcon.getHeight()) / 2;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (DebugLog.isDebug()) {
            DebugLog.e("VerticalRollTextView", "draw getScrollY():" + getScrollY() + " mTextWidth:" + fakeTextWidth + " mTextWidth:" + textWidth);
        }

        // The fake line is drawn first, then the current line, then the icon, so later drawing
        // covers earlier drawing where they overlap.
        canvas.drawText(fakeText, fakeTextX, fakeTextY, textPaint);
        canvas.drawText(text, textX, textY, textPaint);
        // icon随滚动偏移，保持在可见区域内竖直居中
        canvas.drawBitmap(rightIcon, iconX, iconY + getScrollY(), textPaint);
    }
}
