/*
 * Builds a row from player_front_lyric_layout holding a time text and a seek button, both drawn at
 * 0.8 alpha and tinted ToolColors.colorPeach. setVisiability switches visibility on the whole row,
 * and isLyricShown reads it back. setNoticeTime writes the position into the text only while the
 * row is visible, and writes a fixed label instead when the position lies inside the range stored
 * in ClimaxPointData. The text and button are public and share one click listener set through
 * setSeekToBtnClickListener.
 */
package com.zaltatro.android.app.player.domain.lyric.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.climax.data.ClimaxPointData;
import com.zaltatro.android.tool.ToolColors;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.viper.R;

public class PlayerFrontLyric extends RelativeLayout {

    public TextView lyricText;
    public ImageButton seekButton;
    private boolean enabled = true;

    public PlayerFrontLyric(Context context) {
        this(context, null);
    }

    public PlayerFrontLyric(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflating attaches the layout to this view, so findViews can look the children up here; both
     * must be found before fadeView and setColorFilter use them.
     */
    public PlayerFrontLyric(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(getContext()).inflate(R.layout.player_front_lyric_layout, this, true);
        findViews();

        fadeView(lyricText, 0.8f);
        fadeView(seekButton, 0.8f);

        seekButton.setColorFilter(ToolColors.colorPeach);
        lyricText.setTextColor(ToolColors.colorPeach);
    }

    private void findViews() {
        lyricText = (TextView) findViewById(R.id.player_slide_lyric_info_left_text);
        seekButton = (ImageButton) findViewById(R.id.player_slide_lyric_info_right_btn);
    }

    private void fadeView(View view, float alpha) {
        // A zero-length AlphaAnimation from alpha to alpha with fillAfter keeps the view drawn at
        // that alpha without changing its alpha property.
        AlphaAnimation alphaAnimaition = new AlphaAnimation(alpha, alpha);
        alphaAnimaition.setDuration(0);
        alphaAnimaition.setFillAfter(true);
        view.startAnimation(alphaAnimaition);
    }

    public void setVisiability(boolean visibile) {
        setViewsVisibility(visibile, new View[]{this});
    }

    public boolean isLyricShown() {
        return getVisibility() == VISIBLE;
    }

    private void setViewsVisibility(boolean visibility, View... views) {
        // Returns early when the first view already has the target state, so a repeated call does
        // nothing; hiding uses GONE, which also frees the layout space.
        if (views.length <= 0 || views[0].getVisibility() == (visibility ? VISIBLE : GONE))
            return;

        for (View view : views) {
            view.setVisibility(visibility ? VISIBLE : GONE);

        }
    }

    public void setNoticeTime(long ms) {
        if (DebugLog.enabled) {
            DebugLog.log("AudioClimaxPresenter", "ms: " + ms);
        }
        if (this.getVisibility() == VISIBLE) {
            if (ClimaxPointData.climaxPercentage > 0) {
                long ss = ClimaxPointData.climaxStart;
                long ee = ClimaxPointData.climaxEnd;
                // The label appears only when both bounds are positive and ordered and the
                // position lies within them, inclusive. E.g. with start 60000 and end 90000, 75000
                // shows the label while 95000 shows formatted time.
                if (ss > 0 && ee > 0 && ss < ee && ms >= ss && ms <= ee) {
                    lyricText.setText("高潮");
                } else {
                    lyricText.setText(DateFormatUtils.formatTime(ms));
                }
            } else {
                lyricText.setText(DateFormatUtils.formatTime(ms));
            }

        }
    }

    public void setSeekToBtnClickListener(OnClickListener listener) {
        seekButton.setOnClickListener(listener);
        lyricText.setOnClickListener(listener);
    }
}
