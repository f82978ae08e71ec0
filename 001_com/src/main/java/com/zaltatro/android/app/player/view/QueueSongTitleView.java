/*
 * A marquee text view whose text color follows its selected state; the color is recomputed on each
 * drawable-state change and on skin reapplication, and setIsCanSelect(false) freezes it.
 */
package com.zaltatro.android.app.player.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.viper.R;

public class QueueSongTitleView extends KGMarqueeTextView3 implements SkinAware {
    /**
     * Defaults to true; clearing it makes updateTextColor do nothing, so a color set from outside
     * is left untouched.
     */
    private boolean canSelect = true;
    private boolean partAlpha = false;

    public QueueSongTitleView(Context context) {
        super(context);
    }

    public QueueSongTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QueueSongTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Any state change, such as selection, picks the color again here.
        updateTextColor();
    }

    public void setIsCanSelect(boolean b){
        canSelect = b;
    }

    public void setPartAlph(boolean b){
        partAlpha = b;
    }

    @Override
    public void applySkin() {
        updateTextColor();
    }

    public void updateTextColor(){
        if (!canSelect){
            return;
        }
        boolean isSelected = isSelected();
        // Selected uses the select color, and every other state uses the unselect color.
        if(isSelected){
            setTextColor(getResources().getColor(R.color.viper_queue_singer_name_select_color));
        } else {
            if (partAlpha) {
                setTextColor(getResources().getColor(R.color.viper_queue_singer_name_unselect_color));
            } else {
                setTextColor(getResources().getColor(R.color.viper_queue_singer_name_unselect_color));
            }
        }
    }

}
