/*
 * Shows how many songs are uploading, next to a status icon that bobs up and down while the status
 * is 1 and shows a pause image for status 2. setUploadingNum hides the view for zero or negative
 * counts, caps the text at "999+", and widens the view for counts over 99. setUploadingStatus
 * drives the animation: status 1 re-enables and starts it, and any other status stops it and
 * resets the icon's offset. updateAlpha can also be called from outside, but it only starts an
 * animation when animation is enabled and none is running.
 */
package com.zaltatro.android.musiccloud.ui;

import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.widget.pressedLayout.KGPressedTransLinearLayout;
import com.zaltatro.viper.R;

public class MusicCloudUploadingStatusView extends KGPressedTransLinearLayout {

    private Context context;
    private ImageView statusIcon;
    private TextView numberText;
    /**
     * Holds the last value passed to setUploadingStatus; only 1 and 2 have an icon.
     */
    private int uploadingStatus;
    private int iconWidth;
    private AnimatorSet animatorSet;
    private int translateDistance;
    /**
     * This starts out true, so updateAlpha can animate before any status has been set.
     */
    private boolean animationEnabled = true;
    /**
     * Extra pixel width, converted from 20 dp, added for counts above 99.
     */
    private int widthOffset;

    public MusicCloudUploadingStatusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public void setUploadingNum(int num) {
        if (num > 0) {
            String numStr;
            // For example, 1500 shows "999+" and 42 shows "42".
            if (num > 999) {
                numStr = "999+";
            } else {
                numStr = String.valueOf(num);
            }
            numberText.setText(numStr);
            setVisibility(View.VISIBLE);
            updateLayoutWidth(num);
        } else {
            setVisibility(View.GONE);
        }
    }

    private void updateLayoutWidth(int num) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Layout params are null until the view has a parent, and then the width is left
        // unchanged. For example, 150 gets iconWidth + widthOffset and 99 gets iconWidth.
        if (params != null) {
            if (num > 99) {
                params.width = iconWidth + widthOffset;
            } else {
                params.width = iconWidth;
            }
            setLayoutParams(params);
        }
    }

    public void setUploadingStatus(int status) {
        this.uploadingStatus = status;
        // 1: uploading, otherwise stop the animation
        if (uploadingStatus == 1) {
            animationEnabled = true;
            updateAlpha();
        } else {
            stopAnimation();
        }
        // The icon is set after the animation change. A status other than 1 or 2 stops the
        // animation but keeps the previous icon.
        setUploadingStatusView(status);
    }

    private void setUploadingStatusView(int status) {
        // 2: paused, 1: uploading
        if (status == 2) {
            statusIcon.setImageResource(R.drawable.kg_music_cloud_pause_status_icon);
        } else if (status == 1) {
            statusIcon.setImageResource(R.drawable.kg_music_cloud_uploading_status_icon);
        }
    }

    public int getUploadingStatus() {
        return uploadingStatus;
    }

    public void updateAlpha() {
        if (animationEnabled == false) {
            return;
        }
        // This guard avoids starting a second set over a running one; each start builds a fresh
        // AnimatorSet.
        if (animatorSet != null && animatorSet.isRunning()) {
            return;
        }
        createAnimator();
        animatorSet.start();
    }

    public void stopAnimation() {
        // updateAlpha returns early until setUploadingStatus(1) sets animationEnabled back to
        // true.
        animationEnabled = false;
        statusIcon.setTranslationY(0);
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    private void createAnimator() {
        animatorSet = new AnimatorSet();
        // The icon rises to -translateDistance at the halfway point, jumps to +translateDistance
        // at 0.51, and settles at 0. It looks like the icon leaves upward and comes back from
        // below once per second, repeating until cancel.
        PropertyValuesHolder pvhHeight = PropertyValuesHolder.ofKeyframe("translationY",
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(0.5f, -translateDistance),
                Keyframe.ofFloat(0.51f, translateDistance),
                Keyframe.ofFloat(1f, 0f));

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(statusIcon, pvhHeight);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setDuration(1000);
        animatorSet.play(animator);
    }

    private void initViews() {
        iconWidth = context.getResources().getDimensionPixelOffset(R.dimen.common_title_bar_icon_width);
        widthOffset = DeviceUtils.dpToPx(context, 20.0f);
        setGravity(Gravity.CENTER);
        translateDistance = context.getResources().getDimensionPixelOffset(R.dimen.hw_30px_height);
        // attachToRoot is true, so the inflated children belong to this view and the findViewById
        // calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.kg_music_cloud_uploading_status_layout, this, true);
        statusIcon = (ImageView) findViewById(R.id.kg_music_cloud_uploading_status_icon);
        numberText = (TextView) findViewById(R.id.kg_music_cloud_uploading_num_tv);
    }
}
