/*
 * Draws a lock-screen mini lyric on the DeskLyricView base with highlighting off and no shadow.
 * Colours come from layout attributes with fixed fallbacks, and sizes are given in dp and
 * converted to pixels. The vertical position is moved through the bottom margin of RelativeLayout
 * parameters. The content width is the display width minus two margin dimensions.
 */
package com.zaltatro.android.lyric.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.lyric.DeskLyricView;
import com.zaltatro.viper.R;

public class KGLockScreenMiniLyric extends DeskLyricView {

    private TypedArray typedArray = null;
    public KGLockScreenMiniLyric(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGLockScreenMiniLyric(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        typedArray = context.obtainStyledAttributes(attrs, R.styleable.LyricView);
        // Both colour getters read typedArray, which stays usable until the recycle at the end of
        // the constructor.
        frontColor = getFrontColor();
        backgroundColor = getBackgroundColor();
        textSize = DisplayUtils.dipToPx(context,17.0f);
        rowMargin = DisplayUtils.dipToPx(context, 8.0f);
        initView();
        // initView runs first, so the highlight setting, the shadow removal and the pen colour
        // below override whatever it set up.
        setHightLight(false);
        getPen().setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        // The pen is given the background colour from attribute index 0, not the front colour.
        getPen().setColor(getBackgroundColor());
        // A single space is set as the default message.
        setDefaultMsg(" ");
        typedArray.recycle();
    }

    private int getFrontColor() {
        int color = 0xfffdff4f;
        if (typedArray != null) {
            color = typedArray.getColor(2, 0xfffdff4f);
        }
        return color;
    }

    private int getBackgroundColor() {
        int color = -855638017;
        if (typedArray != null) {
            color = typedArray.getColor(0, 0xccffffff);
        }
        return color;
    }

    /**
     * Returns the bottom margin that setScrollHeight stores. The parent must supply RelativeLayout
     * parameters for the cast to hold.
     */
    public int getScrollHeight() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        return params.bottomMargin;
    }

    public void setScrollHeight(int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.bottomMargin = height;
        // The parameters are set again so the new margin is applied, and requestLayout schedules a
        // layout pass.
        setLayoutParams(params);
        requestLayout();
    }

    @Override
    public float getContentWidth() {
        int screenWidth = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        // 迷你歌词的左右空边
        int left = this.getResources().getDimensionPixelSize(R.dimen.player_mini_lyric_margin_left);
        int right = this.getResources().getDimensionPixelSize(R.dimen.player_mini_lyric_margin_right);
        // A 1080 px display with 20 px left and 30 px right margins gives 1030.
        return screenWidth - left - right;
    }

    @Override
    protected float getPaintOffset(Paint paint) {
        return 0;
    }
}
