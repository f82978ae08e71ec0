/*
 * Gives a LinearLayout the skin's list selector background wrapped in the skin engine's ripple, or
 * no background when disabled. It rebuilds that background on applySkin and whenever setEnable
 * changes the enabled flag. The constructors build it while enabled still holds its initial true,
 * so every new instance starts with the selector.
 */
package com.zaltatro.common.widget.pressedLayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class KGRressedBlackTransLinearLayout extends AbsPressedLinearLayout implements SkinAware {
    public KGRressedBlackTransLinearLayout(Context context) {
        super(context);
        initBackground();
    }

    @SuppressLint ("NewApi")
    public KGRressedBlackTransLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super (context, attrs, defStyle);
        initBackground();
    }

    public KGRressedBlackTransLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    private void initBackground(){
        // 设置背景后在旧系统上恢复原有padding
        int left = getPaddingLeft();
        int right = getPaddingRight();
        int top = getPaddingTop();
        int bottom = getPaddingBottom();
        // Disabled views get no background at all, not a dimmed one.
        if (enabled) {
            Drawable drawable = SkinEngine.getInstance().getDrawable("skin_list_selector", ResourceIds.DrawableRes2.skin_list_selector);
            setBackgroundDrawable(SkinEngine.getInstance().wrapWithRipple(drawable));
        }else{
            setBackgroundDrawable(null);
        }
        // Restores the padding read above on API 18 and lower, whether a drawable or null was set.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setPadding(left, top, right, bottom);
        }
    }

    @Override
    public void setEnable(boolean enabled){
        super.setEnable(enabled);
        // Rebuilds only on a real change: calling setEnable(false) twice clears the background
        // once, and the second call does nothing.
        if(this.enabled != enabled){
            this.enabled = enabled ;
            initBackground();
        }
    }

    @Override
    public void applySkin() {
        initBackground() ;
    }
}
