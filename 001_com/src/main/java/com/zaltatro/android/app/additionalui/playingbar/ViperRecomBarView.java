/*
 * Inflates its own layout into itself and animates a clickable bar in two stages. startExpand runs
 * a width animation on the container; when it ends, BarAnimatorListener fixes the final width,
 * reveals the title and starts the image pulse. The animation objects are created lazily and
 * reused: stopAnimations halts them, while releaseAnimations also drops them so the next start
 * builds new ones. Clicking the container starts playback if nothing is playing, then posts the
 * event.
 */
package com.zaltatro.android.app.additionalui.playingbar;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.avatar.MineTabSelectedEvent;
import com.zaltatro.android.app.slide.ShakeAnimator;
import com.zaltatro.android.app.slide.WHAnim;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

/**
 * Bar that widens its container to barWidthDp, then shows the title and pulses the image. A click
 * posts MineTabSelectedEvent(true).
 */
public class ViperRecomBarView extends RelativeLayout implements View.OnClickListener {
    private RelativeLayout container;
    private ImageView recomImage;
    private TextView titleText;

    /**
     * Target width in dp for the expand animation and the width forced when it ends; changing it
     * before startExpand affects both.
     */
    int barWidthDp = 260;

    WHAnim anim;
    private ShakeAnimator pulseAnim;
    private BarAnimatorListener animListener;

    public ViperRecomBarView(Context context) {
        this(context, null);
    }

    public ViperRecomBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViperRecomBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.viper_recom_bar_view, this, true);

        container = findViewById(R.id.viper_recom_bar_layout);
        container.setOnClickListener(this);
        recomImage = findViewById(R.id.viper_recom_image);
        titleText = findViewById(R.id.viper_recom_text);
    }

    public void startExpand() {
        if (anim == null) {
            anim = new WHAnim(getContext());
        }
        if (animListener == null) {
            animListener = new BarAnimatorListener();
        }

        if (anim != null) {
            anim.setView(container);
            // The end handler converts barWidthDp with anim.dp2Px, so the target given here is in
            // dp.
            anim.setChangeWidthAnim(30, barWidthDp, 600);

            anim.setAnimationListener(animListener);
            anim.start();
        }
    }

    class BarAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            int w = anim.dp2Px(barWidthDp);
            RelativeLayout.LayoutParams barLp = (RelativeLayout.LayoutParams) container.getLayoutParams();
            // Forces the exact final width, for example 260 dp at density 3 is 780 px, and calls
            // setLayoutParams only when the width differs, avoiding a needless relayout.
            if (barLp.width != w) {
                barLp.width = w;
                container.setLayoutParams(barLp);
            }

            titleText.setVisibility(View.VISIBLE);

            // The pulse is started only from the end of the expansion, after the title becomes
            // visible.
            startPulse();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    public void startPulse() {
        if (pulseAnim == null) {
            // Created once and reused; a pulse that is already running is not restarted.
            pulseAnim = new ShakeAnimator(recomImage, 800L, 500L);
        }

        if (pulseAnim != null && !pulseAnim.isRunning()) {
            pulseAnim.start();
        }
    }

    public void stopAnimations() {
        if (anim != null) {
            anim.stop();
        }
        if (pulseAnim != null) {
            pulseAnim.stop();
        }
    }

    public void releaseAnimations() {
        if (anim != null) {
            // Release sets the fields to null so that startExpand and startPulse create fresh
            // instances afterwards.
            anim.release();
            anim = null;
        }
        if (pulseAnim != null) {
            pulseAnim.release();
            pulseAnim = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.viper_recom_bar_layout) {
            // Playback is only started, never paused, by a click; the event is posted either way.
            if (!PlaybackServiceUtil.isPlaying()) {
                PlaybackServiceUtil.play();
            }

            EventBus.getDefault().post(new MineTabSelectedEvent(true));
        }
    }
}
