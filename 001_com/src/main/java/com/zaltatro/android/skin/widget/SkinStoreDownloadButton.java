/*
 * A download button driven by a ThemeState: setState stores the state and updates the label,
 * progress bar, button state and enabled and clickable flags to match. Progress is accepted only
 * while DOWNLOADING, and touches during that state never reach normal click handling. A spinning
 * loading indicator is shown and hidden separately from the state.
 */
package com.zaltatro.android.skin.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import com.zaltatro.common.skinpro.widget.base.AbsSkinDownloadButton;

public class SkinStoreDownloadButton extends AbsSkinDownloadButton {
    public SkinStoreDownloadButton(Context context) {
        super(context);
    }

    public SkinStoreDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinStoreDownloadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProgress(int progress) {
        // Progress that arrives in any other state, or before any state is set, is dropped.
        if (state==ThemeState.DOWNLOADING){
            progressBar.setProgress(progress);
        }
    }

    private ThemeState state;

    public void setState(ThemeState state) {
        // Null is ignored, so the previous state and views stay as they were.
        if (state==null){
            return;
        }
        this.state=state;
        updateViewState();
    }

    public ThemeState getState() {
        return state;
    }

    private void updateViewState() {
        stateButton.setText(state.getLabel());
        progressBar.setVisibility(state==ThemeState.DOWNLOADING?VISIBLE:GONE);
        progressBar.setProgressColor(Color.parseColor("#77ffffff"));
        progressBar.refresh();
        // Leaving DOWNLOADING resets the bar to 0, so a later download starts empty.
        if (state!=ThemeState.DOWNLOADING){
            progressBar.setProgress(0);
        }
        setPressed(false);
        // DOWNLOADING stays enabled but not clickable, USING is disabled, and the download, use
        // and update states are fully active, each group with its own button state value.
        switch (state){
            case DOWNLOAD:
            case USE:
            case UPDATE:
            case UPDATE_USING:
                stateButton.setButtonState(2);
                setEnabled(true);
                setClickable(true);
                break;
            case DOWNLOADING:
                stateButton.setButtonState(0);
                setEnabled(true);
                setClickable(false);
                break;
            case USING:
                stateButton.setButtonState(1);
                setEnabled(false);
                setClickable(false);
                break;
        }
    }

    public void showLoading() {
        ensureAnimator();
        loadingView.setVisibility(VISIBLE);
        rotateAnimator.start();
    }

    public void hideLoading() {
        loadingView.setVisibility(GONE);
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
    }
    private ObjectAnimator rotateAnimator;
    /**
     * Creates the animator once, on the first showLoading. It turns loadingView through a linear 0
     * to 360 degrees each second and repeats until hideLoading cancels it.
     */
    private void ensureAnimator(){
        if (rotateAnimator == null) {
            rotateAnimator = ObjectAnimator.ofFloat(loadingView, "rotation", 0, 360);
            rotateAnimator.setDuration(1000);
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.setStartDelay(0);
            rotateAnimator.setInterpolator(new LinearInterpolator());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes the whole gesture, so no click fires during a download.
        if (state!=null&&state==ThemeState.DOWNLOADING)
            return true;
        return super.onTouchEvent(event);
    }
}
