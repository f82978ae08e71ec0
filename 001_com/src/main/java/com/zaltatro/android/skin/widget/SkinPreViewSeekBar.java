/*
 * A SeekBar that accepts only gestures that start on its thumb. A down within 25 dp of the thumb
 * centre, computed from progress and the track geometry, shows the pressed thumb and goes to
 * SeekBar; any other down is refused. setProgress also forces a change when the value repeats.
 */
package com.zaltatro.android.skin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

public class SkinPreViewSeekBar extends SeekBar {

    public SkinPreViewSeekBar(Context context) {
        super(context);
    }

    public SkinPreViewSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinPreViewSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int[] bounds = new int[2];

    private int trackWidth = 0;
    private int trackOffset = 0;

    /**
     * Both values stay 0 until set, which puts the thumb centre at 0.
     */
    public void setTrackGeometry(int width, int offset) {
        this.trackOffset = offset;
        this.trackWidth = width;
    }
    private boolean thumbPressed=false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                thumbPressed=isThumbHit(event.getX()+trackOffset);
                if (thumbPressed){
                    setThumb(getResources().getDrawable(R.drawable.skin_config_seekbar_thumb_pressed));
                }else {
                    setThumb(getResources().getDrawable(R.drawable.skin_config_seekbar_thumb_normal));
                }
                break;
            case MotionEvent.ACTION_UP:
                setThumb(getResources().getDrawable(R.drawable.skin_config_seekbar_thumb_normal));
                break;
            case MotionEvent.ACTION_CANCEL:
                setThumb(getResources().getDrawable(R.drawable.skin_config_seekbar_thumb_normal));
                break;
        }
        // Refusing the down means the rest of that gesture does not reach this view, so a drag
        // cannot start away from the thumb.
        return thumbPressed?(super.onTouchEvent(event)):false;
    }

    private boolean isThumbHit(float x) {
        updateBounds();
        return x>=bounds[0]&&x<=bounds[1];
    }

    @Override
    public void setProgress(int progress) {
        // Example: calling with 0 when progress is already 0 sets 1 then 0, and with 5 it sets 4
        // then 5, so a change is reported each time.
        if (progress == getProgress()) {
            if (DebugLog.DEBUG)
                DebugLog.e("SkinPreViewSeekBar", "same progress@" + progress);
            // set a different value first so that the same progress is applied as a change
            super.setProgress(progress == 0 ? 1 : Math.max(0,progress - 1));
        }
        super.setProgress(progress);
    }

    public int getCenterPosition() {
        // Example: offset 20, width 400, max 100 and progress 50 give 20 + 50 * 400 / 100 = 220.
        return trackOffset + (int) (getProgress() * trackWidth / (getMax() * 1.0f));
    }

    private void updateBounds() {
        // Recomputed on each down, so the hit window follows the current progress.
        bounds[0] = getCenterPosition()-DisplayUtils.dip2px(getContext(),25.0f);
        bounds[1] = getCenterPosition()+DisplayUtils.dip2px(getContext(),25.0f);
    }
}
