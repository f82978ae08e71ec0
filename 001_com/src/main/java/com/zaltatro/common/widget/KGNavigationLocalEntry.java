/*
 * Builds a navigation entry row that inflates its own layout with an icon, a label, a count, a
 * loading indicator and a red-dot badge. The label, icon, icon skin key, red-dot switch and badge
 * offsets come from XML attributes. Only the attribute constructors inflate the layout and look up
 * the child views. applySkin tints the loading indicator with the secondary text color and reloads
 * the icon; it runs after inflation and on each skin change. The count and red-dot setters cap
 * large numbers into short strings, and the red-dot setter also moves the badge.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.skin.SkinChangeListener;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.SpanUtil;

public class KGNavigationLocalEntry extends KGPressedInnerRelativeLayout implements SkinAware, SkinChangeListener {
    private TextView labelView = null;
    private KGImageView iconView = null;
    private ComNoScrollTextView countView = null;
    private LoadingImageView loadingView = null;
    private View redDotView = null;

    /**
     * Both stay -1 when the attribute is absent, and 0 with the one-argument constructor.
     */
    private int labelRes = 0;
    private int iconRes = 0;
    /**
     * When set, the icon comes from the skin engine under this key, with iconRes passed along with
     * it; otherwise iconRes is used directly.
     */
    private String iconDesc = null;
    private TextView commCountView = null;
    private ImageView commRedDotView = null;

    /**
     * setRedDotCount does nothing unless this is true. The offsets are pixel dimensions from
     * getDimension.
     */
    private boolean hasRedDot = false;
    private float redDotOffsetX = 0f;
    private float redDotOffsetY = 0f;

    /**
     * Doesn't read attributes or inflate the layout, so every view field stays null; the count and
     * loading methods check for null, but applySkin, setRedDotVisible and setRedDotCount don't.
     */
    public KGNavigationLocalEntry(Context context) {
        super(context);
    }

    public KGNavigationLocalEntry(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public KGNavigationLocalEntry(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * Attributes must be read before initViews, because it sets the label from labelRes and its
     * applySkin call loads the icon from iconRes and iconDesc.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.LyWithIconAndLabel);
        this.labelRes = a.getResourceId(ResourceIds.Styleable.LyWithIconAndLabel_ly_label, -1);
        this.hasRedDot = a.getBoolean(ResourceIds.Styleable.LyWithIconAndLabel_ly_hasRedDot, false);
        this.iconRes = a.getResourceId(ResourceIds.Styleable.LyWithIconAndLabel_ly_skinIcon, -1);
        this.redDotOffsetX = a.getDimension(ResourceIds.Styleable.LyWithIconAndLabel_ly_redDotOffsetX, 0f);
        this.redDotOffsetY = a.getDimension(ResourceIds.Styleable.LyWithIconAndLabel_ly_redDotOffsetY, 0f);
        int iconDescId = a.getResourceId(ResourceIds.Styleable.LyWithIconAndLabel_ly_skinIconDesc, -1);
        if (iconDescId != -1) {
            this.iconDesc = getContext().getString(iconDescId);
        }
        a.recycle();

        initViews(context);
    }


    private void updateIcon() {
        if (this.iconDesc == null) {
            this.iconView.setImageResource(this.iconRes);
        } else {
            Drawable drawable = SkinEngine.getInstance().getDrawable(this.iconDesc, this.iconRes);
            this.iconView.setImageDrawable(drawable);
        }
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated children become children of this layout and the
        // findViewById calls below can find them.
        inflater.inflate(ResourceIds.Layout2.kg_navigation_local_entry_item, this, true);

        this.iconView = (KGImageView) this.findViewById(ResourceIds.Id.kg_navigation_local_entry_image);

        this.labelView = (TextView) this.findViewById(ResourceIds.Id.kg_navigation_local_entry_label);
        labelView.setText(labelRes);
        this.countView = (ComNoScrollTextView) findViewById(ResourceIds.Id.kg_navigation_local_entry_count);
        countView.setText("0");
        this.loadingView = (LoadingImageView) this.findViewById(ResourceIds.Id.kg_navigation_local_entry_loading);
        this.loadingView.setImageResource(ResourceIds.DrawableRes2.kg_navigation_scanning_small_icon);
        this.redDotView = this.findViewById(ResourceIds.Id.kg_navigation_local_entry_red_dot);
        commCountView = (TextView) findViewById(ResourceIds.Id.comm_count_tv);
        commRedDotView = (ImageView) findViewById(ResourceIds.Id.comm_red_dot_icon_iv);
        // Runs once the views exist, so the loading tint and the icon are in place before first
        // display.
        applySkin();
    }

    public void applySkin() {
        int secondaryColor = SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT);
        ColorFilter colorFilter = SkinEngine.createTintFilter(secondaryColor);
        this.loadingView.setColorFilter(colorFilter);
        updateIcon();
    }

    public void setCountTxt(int count) {
        if (countView != null) {
            // Zero or less shows "0", 1 to 9999 show as is, and 10000 or more shows "9999+": 12345
            // gives "9999+".
            if (count <= 0) {
                this.countView.setText("0");
            } else if (count < 10000) {
                this.countView.setText(String.valueOf(count));
            } else {
                this.countView.setText("9999+");
            }
        }
    }

    /**
     * Shows the string as given, with no capping.
     */
    public void setCountTxt(String str) {
        if (countView != null) {
            this.countView.setText(str);
        }
    }

    public void setRedDotVisible(boolean suc) {
        this.redDotView.setVisibility(suc ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSkinChanged() {
        applySkin();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
    }

    public void showLoading() {
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * x is the badge's right margin and y its top margin. A count of 100 or more shows "99+", and
     * two or more digits use the two-number background. A single digit also adds 7 units to the
     * right margin: count 5 gives a right margin of redDotOffsetX plus 7 units and a top margin of
     * 7 units plus redDotOffsetY. A count of 0 or less hides the badge.
     */
    public void setRedDotCount(int count) {
        if (!hasRedDot) {
            return;
        }
        if (count > 0) {
            float x = this.redDotOffsetX;
            float y = DisplayUtils.toPx(getContext(), 7) + redDotOffsetY;
            String countStr;
            if (count >= 100) {
                countStr = "99+";
            } else {
                countStr = String.valueOf(count);
            }
            if (count >= 10) {
                commRedDotView.setBackgroundResource(ResourceIds.DrawableRes2.kg_red_dot_two_number);
                commCountView.setText(countStr);
            } else {
                commRedDotView.setBackgroundResource(ResourceIds.DrawableRes2.kg_red_dot_single_number);
                commCountView.setText(countStr);
                x += DisplayUtils.toPx(getContext(), 7);
            }
            // The cast requires the badge's parent to be a RelativeLayout. The float margins are
            // cut to int.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) redDotView.getLayoutParams();
            layoutParams.setMargins(0, (int) y, (int) x, 0);
            redDotView.setLayoutParams(layoutParams);
            redDotView.setVisibility(View.VISIBLE);
        } else {
            redDotView.setVisibility(View.GONE);
        }
    }

    public void setHighlightLabel(Context context, String label, String content, boolean selected) {
        SpannableStringBuilder item = SpanUtil.highlight(context, label, content, selected);
        // Replaces the text from labelRes with the highlighted span SpanUtil builds.
        labelView.setText(item);
    }
}
