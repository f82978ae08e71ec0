/*
 * A small rounded tag made of a text label and an arrow icon in a horizontal row, which toggles
 * between outlined and filled looks. Each drawable-state change, and applySkin, calls updateTag
 * with the skin's headline color. When pressed, selected or focused, the tag is filled with white
 * text and icon. Otherwise it is transparent, with headline-colored text, outline and icon.
 * setOpenVersion picks the up or down arrow, and each layout that changes the bounds widens the
 * touch area through a TouchDelegate three parents up.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DeviceUtils;

/**
 * 展开更多版本项封装
 *
 */
public class SkinMoreVersionTagIconBtn extends LinearLayout implements SkinAware {

    /**
     * Arrow drawables for the open (up) and closed (down) states, with bounds fixed to their
     * minimum size in initResources.
     */
    private Drawable upArrowDrawable;
    private Drawable downArrowDrawable;
    private TextView tagTextView;
    private ImageView arrowImageView;
    private boolean openVersion;//当前按钮状态，是收起还是展开
    private float textSize;//文字大小
    private String tagText;//文字
    private int strokeWidth;//边框宽度
    private int cornerRadius;//圆角大小

    public SkinMoreVersionTagIconBtn(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // initViews runs before initResources, so the arrow image starts with a null drawable
        // until the first updateTag or setOpenVersion.
        initViews();
        initResources();
    }

    public SkinMoreVersionTagIconBtn(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initResources() {
        this.upArrowDrawable = getResources().getDrawable(ResourceIds.DrawableRes.ic_search_arrow_top);
        this.downArrowDrawable = getResources().getDrawable(ResourceIds.DrawableRes.ic_search_arrow_bottom);
        // Sizes are converted to pixels here. updateTag applies textSize with COMPLEX_UNIT_PX, so
        // it is not scaled again.
        this.textSize = DeviceUtils.dpToPx(KGCommonApplication.getContext(), 8.5f);
        // The label text is fixed; nothing else assigns tagText.
        this.tagText = "多版本";
        this.strokeWidth = DeviceUtils.dpToPx(KGCommonApplication.getContext(), 0.5f);
        this.cornerRadius = DeviceUtils.dpToPx(KGCommonApplication.getContext(), 2f);

        upArrowDrawable.setBounds(0, 0, upArrowDrawable.getMinimumWidth(), upArrowDrawable.getMinimumHeight());
        downArrowDrawable.setBounds(0, 0, downArrowDrawable.getMinimumWidth(), downArrowDrawable.getMinimumHeight());

    }

    private void initViews() {
        setGravity(Gravity.CENTER);
        final LayoutParams layoutParams_tagTextView = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        final LayoutParams layoutParams_arrowImageView = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        setOrientation(HORIZONTAL);
        tagTextView = new TextView(getContext());
        // The label gets a 1 px top margin (raw pixels) and a 1 dp right margin. The arrow's 1 dp
        // left margin adds to that, leaving 2 dp between them.
        layoutParams_tagTextView.topMargin = 1;
        layoutParams_tagTextView.rightMargin = DeviceUtils.dpToPx(getContext(), 1f);
        addView(tagTextView, layoutParams_tagTextView);

        arrowImageView = new ImageView(getContext());
        arrowImageView.setImageDrawable(upArrowDrawable);
        layoutParams_arrowImageView.leftMargin = DeviceUtils.dpToPx(getContext(), 1f);
        addView(arrowImageView,layoutParams_arrowImageView);

    }

    /**
     * Builds a fresh rounded rectangle on each call; passing the same color for fill and stroke
     * gives a solid tag.
     */
    private GradientDrawable createTagBackground(final int color, final int strokeColor, final int strokeWidth, final float cornerRadius) {
        final GradientDrawable gradientDrawable = new GradientDrawable();//创建drawable
        gradientDrawable.setColor(color);
        gradientDrawable.setStroke(strokeWidth, strokeColor);
        gradientDrawable.setCornerRadius(cornerRadius);
        return gradientDrawable;
    }

    /**
     * Applies every visual property in one go and runs on each drawable-state change, so the
     * background drawable and tint filter are rebuilt each time. The arrow follows openVersion,
     * not a parameter.
     */
    public void updateTag(float textSize, String tagText, int textColor, int backgroundColor, int strokeColor, int strokeWidth, float cornerRadius, int imageTintFilterColor) {

        //设置文字的属性
        tagTextView.setText(tagText);
        tagTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tagTextView.setTextColor(textColor);
        tagTextView.setIncludeFontPadding(false);
        tagTextView.setGravity(Gravity.CENTER_VERTICAL);
        tagTextView.setIncludeFontPadding(false);

        //设置图标
        arrowImageView.setImageDrawable(openVersion ? upArrowDrawable : downArrowDrawable);
        arrowImageView.setColorFilter(SkinEngine.getInstance().createTintFilter(imageTintFilterColor));
        //设置背景
        final GradientDrawable gradientDrawable = createTagBackground(backgroundColor, strokeColor, strokeWidth, cornerRadius);
        setBackgroundDrawable(gradientDrawable);
    }

    /**
     * The last bounds used for the touch delegate start at -1, so the first layout always installs
     * one. touchExtraPadding widens each side by 150 raw pixels.
     */
    private int touchLeft = -1, touchRight = -1, touchBottom = -1, touchTop = -1, touchExtraPadding = 150;

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The delegate is replaced only when the bounds change, and it is set on the view three
        // parents up, so those three parents must exist. Its rectangle uses this view's bounds
        // relative to its direct parent: a 100×40 view at (10, 5) gives (-140, -145, 260, 195).
        if (left != touchLeft || top != touchTop || right != touchRight || bottom != touchBottom) {
            touchLeft = left;
            touchTop = top;
            touchRight = right;
            touchBottom = bottom;
            ((View) getParent().getParent().getParent()).setTouchDelegate(new TouchDelegate(new Rect(left - touchExtraPadding, top - touchExtraPadding, right + touchExtraPadding, bottom + touchExtraPadding), this));
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        int textColor;
        // The headline color drives both states: as fill and outline when pressed, and as text,
        // outline and icon tint otherwise.
        final int backgroundColor = SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT);
        if (isPressed() || isSelected() || isFocused()) {

            // -1 is the int value of opaque white (0xFFFFFFFF), used for both the text and the
            // icon tint.
            textColor = -1;
            updateTag(textSize,
                    tagText,
                    textColor,
                    backgroundColor,
                    backgroundColor,
                    strokeWidth,
                    cornerRadius,
                    -1);
        } else {

            textColor = backgroundColor;
            updateTag(textSize,
                    tagText,
                    textColor,
                    Color.TRANSPARENT,
                    backgroundColor,
                    strokeWidth,
                    cornerRadius,
                    textColor);

        }

    }

    /**
     * Changes only the arrow and tints it with the headline color whatever the pressed state is;
     * the next state change or applySkin reapplies the state's tint.
     */
    public void setOpenVersion(boolean openVersion) {
        final int textColor = SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT);
        this.openVersion = openVersion;
        arrowImageView.setImageDrawable(this.openVersion ? upArrowDrawable : downArrowDrawable);
        arrowImageView.setColorFilter(SkinEngine.getInstance().createTintFilter(textColor));
    }

    @Override
    public void applySkin() {
        // Reuses drawableStateChanged, which re-reads the headline color and redraws for the
        // current state.
        drawableStateChanged();
    }

}
