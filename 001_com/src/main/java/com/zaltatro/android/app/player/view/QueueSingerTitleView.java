/*
 * A marquee text view that recolors its text from its selected state whenever its drawable state
 * changes or the skin is reapplied, unless recoloring has been switched off with
 * setIsCanSelect(false).
 */
package com.zaltatro.android.app.player.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.viper.R;

public class QueueSingerTitleView extends KGMarqueeTextView3 implements SkinAware {

    /**
     * When false, updateTextColor returns at once, so a color set elsewhere survives state and
     * skin changes.
     */
    private boolean canSelect = true;
    private boolean partAlpha = false;
    public QueueSingerTitleView(Context context) {
        super(context);
    }

    public QueueSingerTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QueueSingerTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Every state change, selection included, picks the color again here.
        updateTextColor();
    }

    @Override
    public void applySkin() {
        updateTextColor();
    }

    public void setIsCanSelect(boolean b){
        canSelect = b;
    }

    public boolean getIsCanSelect(){
        return canSelect;
    }

    public void setPartAlph(boolean b){
        partAlpha = b;
    }

    public void updateTextColor(){
        if (!canSelect){
            return;
        }
        boolean isSelected = isSelected();
        // Selected text gets the select color and every other state gets the unselect color; both
        // are read from resources on each call.
        if (isSelected) {
            setTextColor(getResources().getColor(R.color.viper_queue_song_name_select_color));
        } else {
            if (partAlpha) {
                setTextColor(getResources().getColor(R.color.viper_queue_song_name_unselect_color));
            } else {
                setTextColor(getResources().getColor(R.color.viper_queue_song_name_unselect_color));
            }
        }
    }

}
