/*
 * A LinearLayout whose background is a rounded selector built from the current skin colors. The
 * normal state is the message-box color, and the pressed state layers the selection color over it.
 * applySkin rebuilds this drawable so a skin change takes effect, and every state change sets the
 * stored drawable again.
 */
package com.zaltatro.android.msgcenter.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DrawableUtil;
import com.zaltatro.viper.R;

/**
 * 带随皮肤变化的消息框背景的LinearLayout
 */
public class SkinMsgBoxLinearLayout extends LinearLayout implements SkinAware {

    private Drawable background;

    private Context context;

    public SkinMsgBoxLinearLayout(Context context) {
        super(context);
        // context is stored before initBackground because createDrawable needs it to convert the 4
        // dp corner radius to pixels.
        this.context = context;
        initBackground(context);
    }

    public SkinMsgBoxLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initBackground(context);
    }

    public SkinMsgBoxLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initBackground(context);
    }

    private void initBackground(Context context) {
        createBackground();
    }

    private void createBackground() {
        int primaryColor = SkinEngine.getInstance().getColorByType(SkinColorType.MSG_BOX);
        int selectColor = SkinEngine.getInstance().getColorWithFallback("skin_list_selected", R.color.skin_list_selected);

        Drawable primaryDrawable = createDrawable(primaryColor);
        Drawable selectDrawable = createDrawable(selectColor);

        // Layering puts the selection color over the box color, so a translucent selection color
        // tints the box rather than replacing it.
        Drawable pressDrawable = new LayerDrawable(new Drawable[]{primaryDrawable, selectDrawable});

        background = DrawableUtil.createSelector(primaryDrawable, pressDrawable);
    }

    private Drawable createDrawable(int pressColor) {
        // Each call makes a new drawable, so the normal and pressed layers never share one
        // instance.
        GradientDrawable selectDrawable = new GradientDrawable();
        selectDrawable.setCornerRadius(DisplayUtils.dp2px(context, 4f));
        selectDrawable.setColor(pressColor);
        return selectDrawable;
    }

    /**
     * The current background is re-applied on every state change. applySkin also sets a rebuilt
     * drawable right away.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Setting the background again here means a drawable rebuilt by applySkin is the one shown
        // after any state change.
        setBackgroundDrawable(background);
        this.invalidate();
    }

    @Override
    public void applySkin() {
        // Rebuild the drawable and set it as the background.
        createBackground();
        setBackgroundDrawable(background);
        this.invalidate();
    }

}
