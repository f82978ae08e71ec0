/*
 * Shows a daily listening-card popup with today's state, yesterday's result and, when a reward is
 * due, a seal animation that stamps today as done. The constructor styles the window, inflates the
 * layout and binds views, then sets the starting state from ListenStatus and rewardStatus. show
 * refuses to open over a finishing Activity, sends a trace event tagged with sourceTag and starts
 * the entry animation. When the icon's bounce ends, the seal moves across only if cardInfo.isOk is
 * set and rewardStatus is not 1. When the seal's animation ends, the view switches to the same
 * done state that rewardStatus 1 shows at once. Tapping the close button or outside the dialog
 * dismisses it.
 */
package com.zaltatro.hw.app.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.dialog.control.DialogControl;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.KGTransImageView;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.ui.model.ListenStatus;
import com.zaltatro.viper.R;

public class ListenCardDialog extends DialogControl implements View.OnClickListener {
    private Context context;
    private View rootView;
    private KGTransImageView closeButton;
    private ImageView dialogIcon;
    private ImageView sealImage;
    private ImageView todayIcon;
    private ImageView todayStatusIcon;
    private ImageView yesterdayIcon;
    private TextView yesterdayText;
    private TextView timeText;
    /**
     * Indexed by status 0 to 2. Index 2 is also today's icon when listenTime is under 60.
     */
    private int[] statusIcons = {R.drawable.viper_listen_card_dialog_status_0, R.drawable.viper_listen_card_dialog_status_1, R.drawable.viper_listen_card_dialog_status_2};
    private ListenStatus cardInfo;
    /**
     * A value of 1 shows the done text and status icon at once and suppresses the seal animation.
     */
    private int rewardStatus;
    private String sourceTag;

    public ListenCardDialog(@NonNull Context context, String sourceTag, ListenStatus cardInfo, int rewardStatus) {
        super(context, R.style.fx_custom_dialog_style);
        this.context = context;
        this.sourceTag = sourceTag;
        this.cardInfo = cardInfo;
        this.rewardStatus = rewardStatus;
        applyWindowStyle(context);
        rootView = View.inflate(context, R.layout.viper_listen_card_dialog, null);
        setContentView(rootView);
        setCanceledOnTouchOutside(true);
        bindViews(rootView);
    }

    protected void applyWindowStyle(Context context) {
        Window dialogWindow = this.getWindow();
        if (dialogWindow == null) {
            return;
        }
        // Pads the decor view on each side by 13% of the screen width, and the window is
        // MATCH_PARENT wide and WRAP_CONTENT tall. On a 1080 px screen that is (int)140.4 = 140 px
        // per side, leaving 800 px for content.
        int sidePadding = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.13f);
        dialogWindow.getDecorView().setPadding(sidePadding, 0, sidePadding, 0);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = -1;
        layoutParams.height = -2;
        dialogWindow.setAttributes(layoutParams);
    }

    private void bindViews(View root) {
        if (root == null) {
            return;
        }
        closeButton = root.findViewById(R.id.viper_listen_card_dialog_close);
        closeButton.setNormalAlpha(0.8f);
        closeButton.setOnClickListener(this);
        dialogIcon = root.findViewById(R.id.viper_listen_card_dialog_icon);
        sealImage = root.findViewById(R.id.viper_listen_card_dialog_seal);
        // The seal stays hidden until the second stage of the entry animation shows it.
        sealImage.setVisibility(View.GONE);
        todayIcon = root.findViewById(R.id.viper_listen_card_dialog_today_icon);
        todayStatusIcon = root.findViewById(R.id.viper_listen_card_dialog_today_status_icon);
        yesterdayIcon = root.findViewById(R.id.viper_listen_card_dialog_yesterday_icon);
        yesterdayText = root.findViewById(R.id.viper_listen_card_dialog_yesterday_text);
        timeText = root.findViewById(R.id.viper_listen_card_dialog_time_text);

        // With no card info, the views keep their layout defaults.
        if (cardInfo == null) {
            return;
        }

        // The listen-time check comes first. listenTime 30 takes this branch even when
        // rewardStatus is 1. A negative value or 60 and above falls through to the rewardStatus
        // check, and in the last branch todayIcon keeps its layout drawable.
        if (cardInfo.listenTime >= 0 && cardInfo.listenTime < 60) {
            timeText.setText(getContext().getString(R.string.viper_listen_card_time_text));

            todayIcon.setVisibility(View.VISIBLE);
            todayIcon.setImageResource(statusIcons[2]);
            todayStatusIcon.setVisibility(View.GONE);
        } else if (rewardStatus == 1) {
            timeText.setText(getContext().getString(R.string.viper_listen_card_ok_time_text));

            todayIcon.setVisibility(View.GONE);
            todayStatusIcon.setVisibility(View.VISIBLE);
        } else {
            timeText.setText(getContext().getString(R.string.viper_listen_card_time_text));

            todayIcon.setVisibility(View.VISIBLE);
            todayStatusIcon.setVisibility(View.GONE);
        }

        // -1 swaps the icon for the text view. Any other value is used directly as an index into
        // statusIcons, so it must be 0, 1 or 2.
        if (cardInfo.yesterdayOk == -1) {
            yesterdayText.setVisibility(View.VISIBLE);
            yesterdayIcon.setVisibility(View.GONE);
        } else {
            yesterdayText.setVisibility(View.GONE);
            yesterdayIcon.setVisibility(View.VISIBLE);
            yesterdayIcon.setImageResource(statusIcons[cardInfo.yesterdayOk]);
        }
    }

    @Override
    public void show() {
        // Over a finishing Activity the call returns without showing or tracing. A non-Activity
        // context only logs in debug builds and still shows.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        } else {
            if (DebugLog.DEBUG) {
                DebugLog.debug("ViperListenCardDialog", "对话框出不来？看看--- context:" + context);
            }
        }
        super.show();

        // The trace event is sent only after super.show, with sourceTag as its first string
        // variable.
        TraceDispatcher.runTask(
                new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.EVENT_20182).setSvar1(sourceTag)
        );

        startEntryAnimation();
    }

    private void startEntryAnimation() {
        // The four-argument ScaleAnimation pivots at the view's top-left corner, growing the icon
        // from 80% to full size over 1200 ms with the elastic curve.
        ScaleAnimation iconScaleAnim = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f);
        iconScaleAnim.setDuration(1200);
        iconScaleAnim.setInterpolator(new ElasticInterpolator());
        dialogIcon.startAnimation(iconScaleAnim);

        iconScaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The seal runs only when cardInfo exists, isOk is true and rewardStatus is not 1.
                // Otherwise the view keeps the state bindViews set.
                if (cardInfo == null || !cardInfo.isOk || rewardStatus == 1) {
                    if (DebugLog.isDebugEnabled()) {
                        DebugLog.debug("ViperListenCardDialog", "不满足领取条件");
                    }
                    return;
                }
                sealImage.setVisibility(View.VISIBLE);

                AnimationSet animationSet = new AnimationSet(false);
                // Absolute pixel offsets move the seal from its layout position 248 px left and
                // 178 px down over 600 ms.
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, -248,
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 178);
                translateAnimation.setDuration(600);

                // An alpha from 1 to 1 causes no visible fade. Its 1000 ms duration sets when its
                // end listener fires, 400 ms after the move finishes.
                AlphaAnimation sealAlphaAnim = new AlphaAnimation(1.0f, 1.0f);
                sealAlphaAnim.setDuration(1000);

                animationSet.addAnimation(translateAnimation);
                animationSet.addAnimation(sealAlphaAnim);
                // setAnimation starts the set on the seal's next draw, which the visibility change
                // above requests.
                sealImage.setAnimation(animationSet);
                sealAlphaAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (sealImage == null) {
                            return;
                        }

                        // Switches to the same done state that bindViews shows for rewardStatus 1,
                        // and hides the seal.
                        timeText.setText(getContext().getString(R.string.viper_listen_card_ok_time_text));
                        sealImage.setVisibility(View.GONE);

                        todayIcon.setVisibility(View.GONE);
                        todayStatusIcon.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    @Override
    public void dismiss() {
        // Dismissing over a finishing Activity is skipped. An IllegalArgumentException from the
        // window is caught and only logged in debug builds.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            if (DebugLog.DEBUG) {
                DebugLog.error("ViperListenCardDialog", "dialog.dismiss() cast an Exception : " + e.toString());
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close button is the only view registered with this listener.
        if (id == R.id.viper_listen_card_dialog_close) {
            if (isShowing()) {
                dismiss();
            }
        }
    }

    /**
     * Computes 2^(-10t)·sin((t − p/4)·2π/p) + 1 with p = 0.6. It gives 0 at t = 0 and about 1.0005
     * at t = 1, and overshoots in between. At t = 0.3 the value is 0.125·sin(π/2) + 1 = 1.125,
     * which makes the icon's scale 0.8 + 0.2·1.125 = 1.025.
     */
    public class ElasticInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float input) {
            float factor = 0.6f;
            return (float) (Math.pow(2, -10 * input) * Math.sin((input - factor / 4) * (2 * Math.PI) / factor) + 1);
        }
    }

}
