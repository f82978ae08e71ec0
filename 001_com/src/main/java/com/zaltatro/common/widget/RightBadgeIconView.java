/*
 * Lays out an icon with a small text badge beside or over its right edge. Both child views are
 * created in code from XML attributes or defaults. The badge's left edge is the icon width plus an
 * X offset (align start), or the icon width minus the badge width plus the offset (align end). Its
 * top is the Y offset. onMeasure and onLayout compute that same position, so the measured size and
 * the placement agree. Measurement either grows the view to take in the badge or ignores the badge
 * and uses only the icon size.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;

public class RightBadgeIconView extends ViewGroup {

    private ImageView iconView;
    private TextView badgeView;
    private Drawable iconDrawable;
    private CharSequence badgeText;
    private int badgeTextColor = Color.WHITE;
    /**
     * Stored in pixels; converted back to sp when applied to the TextView.
     */
    private float badgeTextSize;
    /**
     * When false the view is sized to the icon alone, and a badge that sticks out past the icon
     * can fall outside the view's bounds.
     */
    private boolean includeBadgeInMeasurement = true;
    /**
     * Compared with ALIGN_START; any other value is treated as end alignment.
     */
    private int badgeAlign = ALIGN_START;
    private float badgeOffsetX = 0;
    private float badgeOffsetY = 0;

    public RightBadgeIconView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public RightBadgeIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RightBadgeIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.styleable.RightBadgeIconView);
            iconDrawable = ta.getDrawable(ResourceIds.styleable.RightBadgeIconView_rbv_icon);
            badgeText = ta.getString(ResourceIds.styleable.RightBadgeIconView_rbv_badgeText);
            badgeTextColor = ta.getColor(ResourceIds.styleable.RightBadgeIconView_rbv_badgeTextColor, badgeTextColor);
            // Defaults to 10sp expressed in pixels. With scaledDensity 3 that is 30px.
            badgeTextSize = ta.getDimension(ResourceIds.styleable.RightBadgeIconView_rbv_badgeTextSize, spToPixels(context, 10));
            includeBadgeInMeasurement = ta.getBoolean(
                    ResourceIds.styleable.RightBadgeIconView_rbv_includeBadgeInMeasurement, true);
            // Default 0 is the same value as ALIGN_START.
            badgeAlign = ta.getInt(ResourceIds.styleable.RightBadgeIconView_rbv_badgeText_align, 0);
            badgeOffsetX = ta.getDimension(ResourceIds.styleable.RightBadgeIconView_rbv_badgeOffsetX, 0);
            badgeOffsetY = ta.getDimension(ResourceIds.styleable.RightBadgeIconView_rbv_badgeOffsetY, 0);
            ta.recycle();
        } else {
            // Without XML the icon stays empty, the badge text stays null, and only the text size
            // default is applied.
            badgeTextSize = spToPixels(context, 10);
        }

        iconView = new ImageView(context);
        if (iconDrawable != null) {
            iconView.setImageDrawable(iconDrawable);
        }
        addView(iconView, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        badgeView = new TextView(context);
        badgeView.setTextColor(badgeTextColor);
        // TextView.setTextSize(float) takes sp, so the pixel value is scaled back. For example,
        // 30px / 3 gives 10sp.
        badgeView.setTextSize(pixelsToSp(context, badgeTextSize));
        badgeView.setIncludeFontPadding(false);
        // Badge text that is null or empty is not set, so the TextView keeps its own empty text.
        if (!TextUtils.isEmpty(badgeText)) {
            badgeView.setText(badgeText);
        }
        addView(badgeView, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setIconDrawable(Drawable drawable) {
        this.iconDrawable = drawable;
        if (iconView != null) {
            iconView.setImageDrawable(drawable);
        }

        // Either child can change size, so a new measure and layout pass is requested. The text
        // color setter does not request one, because a color change does not affect size.
        requestLayout();
    }

    public void setBadgeText(CharSequence text) {
        this.badgeText = text;
        if (badgeView != null) {
            badgeView.setText(text);
        }

        requestLayout();
    }

    public void setBadgeTextColor(int color) {
        this.badgeTextColor = color;
        if (badgeView != null) {
            badgeView.setTextColor(color);
        }
    }

    public void setIncludeBadgeInMeasurement(boolean flag) {
        this.includeBadgeInMeasurement = flag;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(iconView, widthMeasureSpec, heightMeasureSpec);
        int iconMeasuredWidth = iconView.getMeasuredWidth();
        int iconMeasuredHeight = iconView.getMeasuredHeight();

        if (!includeBadgeInMeasurement) {
            // The badge still gets a measured size, capped at 1080px wide, because onLayout needs
            // it to place the badge even though it does not affect this view's size.
            int badgeWidthMeasureSpec = MeasureSpec.makeMeasureSpec(1080, MeasureSpec.AT_MOST);
            measureChild(badgeView, badgeWidthMeasureSpec, heightMeasureSpec);
            int finalWidth = resolveSize(iconMeasuredWidth, widthMeasureSpec);
            int finalHeight = resolveSize(iconMeasuredHeight, heightMeasureSpec);
            setMeasuredDimension(finalWidth, finalHeight);
        } else {
            measureChild(badgeView, widthMeasureSpec, heightMeasureSpec);
            int badgeMeasuredWidth = badgeView.getMeasuredWidth();
            int badgeMeasuredHeight = badgeView.getMeasuredHeight();

            float badgeLeft;
            if (badgeAlign == ALIGN_START) {
                // Example: icon 40x40, badge 20x12, offsetX -10 gives badgeLeft 30. With end
                // alignment it would be 40 - 20 - 10 = 10.
                badgeLeft = (int) (iconMeasuredWidth + badgeOffsetX);
            } else {
                badgeLeft = (int) (iconMeasuredWidth - badgeMeasuredWidth + badgeOffsetX);
            }
            float badgeTop = badgeOffsetY;
            // The bounds take in both the icon at (0,0) and the badge. With badgeLeft 30 and
            // offsetY -4 they run from left 0, top -4 to right max(40, 50) = 50 and bottom max(40,
            // 8) = 40. That gives a requested size of 50x44 before resolveSize applies the
            // parent's limits.
            float boundsLeft = Math.min(0, badgeLeft);
            float boundsTop = Math.min(0, badgeTop);
            float boundsRight = Math.max(iconMeasuredWidth, badgeMeasuredWidth + badgeLeft);
            float boundsBottom = Math.max(iconMeasuredHeight, badgeMeasuredHeight + badgeTop);

            int finalWidth = resolveSize((int) (boundsRight - boundsLeft), widthMeasureSpec);
            int finalHeight = resolveSize((int) (boundsBottom - boundsTop), heightMeasureSpec);
            setMeasuredDimension(finalWidth, finalHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int iconMeasuredWidth = iconView.getMeasuredWidth();
        int iconMeasuredHeight = iconView.getMeasuredHeight();
        int badgeMeasuredWidth = badgeView.getMeasuredWidth();
        int badgeMeasuredHeight = badgeView.getMeasuredHeight();

        // The icon is always placed at the origin. The badge uses the same left and top formulas
        // as onMeasure and is not shifted by a negative bounds origin.
        iconView.layout(0, 0, iconMeasuredWidth, iconMeasuredHeight);

        int badgeLeft;
        if (badgeAlign == ALIGN_START) {
            badgeLeft = (int) (iconMeasuredWidth + badgeOffsetX);
        } else {
            badgeLeft = (int) (iconMeasuredWidth - badgeMeasuredWidth + badgeOffsetX);
        }
        // A negative offsetY places the badge above the view's top edge.
        int badgeTop = (int) (0 + badgeOffsetY);
        badgeView.layout(badgeLeft, badgeTop, badgeLeft + badgeMeasuredWidth, badgeTop + badgeMeasuredHeight);
    }

    protected void setContentAlpha(float alpha) {
        iconView.setAlpha(alpha);
        badgeView.setAlpha(alpha);
    }

    private static float spToPixels(Context context, float sp) {
        final float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return sp * scaledDensity;
    }

    private static float pixelsToSp(Context context, float px) {
        final float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

    public static int ALIGN_START = 0;
    public static int ALIGN_END = 1;
}
