package com.zaltatro.android.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.android.app.slide.skinupdate.SkinUpdateBean;

/**
 * The second, smaller text of a side menu entry (the chosen sound, the alarm time, the skin's
 * name). In the tip type it also shows a red dot at its end, as for a skin update.
 */
public class SlideSecondNameView extends TextView {

    /** The view type that shows the red tip. */
    private static final int TYPE_RED_TIP = 3;

    private int viewType;
    private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SlideSecondNameView(Context context) {
        this(context, null);
    }

    public SlideSecondNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tipPaint.setColor(0xFFFF3B30);
    }

    public void setTextContent(CharSequence text) {
        setText(text);
    }

    public void setTextContent(int resId) {
        setText(resId);
    }

    public boolean isTextVisible() {
        return getVisibility() == VISIBLE;
    }

    /** 0 shows the text alone, 3 the text with the red tip. */
    public void setViewType(int viewType) {
        this.viewType = viewType;
        invalidate();
    }

    /** Shows a skin update's text with the red tip. */
    public void bindSkinUpdate(SkinUpdateBean bean) {
        setViewType(TYPE_RED_TIP);
        setTextContent(bean == null || TextUtils.isEmpty(bean.getUpdateText()) ? "" : bean.getUpdateText());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewType == TYPE_RED_TIP) {
            float radius = 3 * getResources().getDisplayMetrics().density;
            canvas.drawCircle(getWidth() - getPaddingRight() + radius * 2, getHeight() / 2f, radius, tipPaint);
        }
    }
}
