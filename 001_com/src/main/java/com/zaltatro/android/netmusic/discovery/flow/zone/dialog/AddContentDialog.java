/*
 * A bottom sheet dialog that offers a text entry, a video entry and a close button. On show it
 * runs staggered slide-and-fade entrance animations and queues thumbnail generation on a serial
 * executor. A click on the text or video entry opens the matching screen, passing
 * endStartFlowZone, and then dismisses. A click on the video entry needs a logged-in user. dismiss
 * cancels any running entrance animation first.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.mymusic.localmusic.SerialExecutor;
import com.zaltatro.android.netmusic.discovery.flow.zone.ui.DynamicTextInputFragment;
import com.zaltatro.android.netmusic.discovery.video.SelectVideoFragment;
import com.zaltatro.android.netmusic.discovery.video.media.VideoFrameUtil;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.dialog8.BaseDialog;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.viper.R;

public class AddContentDialog extends BaseDialog implements View.OnClickListener {

    private View textImageView;

    private View textView;
    private View videoImageView;
    private View videoView;
    private View closeLayout;
    private View closeView;
    /**
     * Forwarded to whichever screen a click opens.
     */
    private boolean endStartFlowZone;
    private AnimationSet showAnimation;
    /**
     * Timing in milliseconds: the first start delay, the slide length, and the gap between
     * successive rows.
     */
    private int baseOffset = 150;
    private int slideDuration = 333;
    private int staggerDelay = 133;

    public AddContentDialog(Context context) {
        super(context, R.style.BottomDialogTheme);
        initLayout();
    }

    private void initLayout() {
        this.textImageView = getCustomLayer().findViewById(R.id.add_text_img);
        this.textView = getCustomLayer().findViewById(R.id.add_text);
        this.videoImageView = getCustomLayer().findViewById(R.id.add_mv_img);
        this.videoView = getCustomLayer().findViewById(R.id.add_mv);
        this.closeLayout = getCustomLayer().findViewById(R.id.add_close_layout);
        this.closeView = getCustomLayer().findViewById(R.id.add_close);
        this.textImageView.setOnClickListener(this);
        this.textView.setOnClickListener(this);
        this.videoImageView.setOnClickListener(this);
        this.videoView.setOnClickListener(this);
        this.closeLayout.setOnClickListener(this);
        this.closeView.setOnClickListener(this);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.kg_dynamic_add_dialog;
    }

    @Override
    protected void setupWindow(Context context) {
        super.setupWindow(context);
        // Full display width, height -2 (WRAP_CONTENT) and gravity 80 (BOTTOM) pin the dialog
        // across the bottom edge.
        int displayWidth = ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getWidth();
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = displayWidth;
        lp.height = -2;
        window.setAttributes(lp);
        window.setGravity(80);
    }

    @Override
    public void addOption(DialogOption option) {
    }

    @Override
    protected Bitmap cropBitmap(Bitmap source, int x, int y, int width, int height) {
        return ImageUtil.scaleBitmap(source, (float) height / DisplayUtils.getScreenSize(getContext())[1], 1.0f, 1.0f);
    }

    public void setEndStartFlowZone(boolean endstart) {
        this.endStartFlowZone = endstart;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_mv:
            case R.id.add_mv_img:
                // Returning here skips the dismiss below, so the dialog stays open while login
                // starts.
                if (!UserVipHelper.hasLoginUser()) {
                    NavigationUtils.startLogin(KGCommonApplication.getContext());
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("isEndStartFlowZone", this.endStartFlowZone);
                FragmentLauncher.getCurrentFragment().startFragment(SelectVideoFragment.class, bundle);
                break;
            case R.id.add_text:
            case R.id.add_text_img:
                DynamicTextInputFragment.start(FragmentLauncher.getCurrentFragment(), this.endStartFlowZone);
                break;
        }
        // Reached for the close views as well, since they match no case.
        dismiss();
    }

    private TranslateAnimation createSlideAnimation() {
        // Slides up from 100dp below the resting place and overshoots slightly.
        TranslateAnimation moveAnim = new TranslateAnimation(0.0f, 0.0f, DeviceUtils.dpToPx(getContext(), 100.0f), 0.0f);
        moveAnim.setInterpolator(new OvershootInterpolator());
        return moveAnim;
    }

    private AlphaAnimation createFadeInAnimation() {
        return new AlphaAnimation(0.0f, 1.0f);
    }

    private TranslateAnimation createSmallSlideAnimation() {
        TranslateAnimation moveAnim = new TranslateAnimation(0.0f, 0.0f, DeviceUtils.dpToPx(getContext(), 17.0f), 0.0f);
        moveAnim.setInterpolator(new OvershootInterpolator());
        return moveAnim;
    }

    /**
     * The labels fade in after their icons, over 86ms: index 0 starts at 150 + 400 = 550ms and
     * index 1 at 636ms.
     */
    private AlphaAnimation createDelayedFade(int index) {
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(86);
        alpha.setStartOffset((this.baseOffset + 400) + ((index) * 86));
        return alpha;
    }

    private AnimationSet createSlideFadeIn(int index, View view) {
        // false means each child keeps its own interpolator, so the slide still overshoots while
        // the fade stays linear.
        AnimationSet set = new AnimationSet(false);
        view.setAnimation(set);
        TranslateAnimation moveAnim = createSlideAnimation();
        AlphaAnimation fadeAnim = createFadeInAnimation();
        // A duration set on the set is applied to its children, giving both slide and fade 333ms.
        set.setDuration(this.slideDuration);
        // Staggered start: index 0 at 150ms and index 1 at 150 + 133 = 283ms.
        set.setStartOffset(this.baseOffset + (index * this.staggerDelay));
        set.addAnimation(moveAnim);
        set.addAnimation(fadeAnim);
        return set;
    }

    private AnimationSet createSmallSlideFadeIn(int index, View view) {
        AnimationSet set = new AnimationSet(false);
        view.setAnimation(set);
        TranslateAnimation moveAnim = createSmallSlideAnimation();
        AlphaAnimation fadeAnim = createFadeInAnimation();
        set.setDuration(266L);
        // The close button uses index 2, so it starts at 150 + 266 = 416ms and runs 266ms over a
        // shorter 17dp slide.
        set.setStartOffset(this.baseOffset + (index * this.staggerDelay));
        set.addAnimation(moveAnim);
        set.addAnimation(fadeAnim);
        return set;
    }

    /**
     * Each animation is attached to its own view with setAnimation; they are also gathered into
     * one outer set, which is held in showAnimation.
     */
    private AnimationSet buildShowAnimation() {
        AnimationSet set = new AnimationSet(false);
        AnimationSet set1 = createSlideFadeIn(0, this.textImageView);
        AnimationSet set2 = createSlideFadeIn(1, this.videoImageView);
        AnimationSet set3 = createSmallSlideFadeIn(2, this.closeView);
        AlphaAnimation alpha1 = createDelayedFade(0);
        this.textView.setAnimation(alpha1);
        AlphaAnimation alpha2 = createDelayedFade(1);
        this.videoView.setAnimation(alpha2);
        set.addAnimation(set1);
        set.addAnimation(set2);
        set.addAnimation(set3);
        set.addAnimation(alpha1);
        set.addAnimation(alpha2);
        return set;
    }

    private void startShowAnimation() {
        this.showAnimation = buildShowAnimation();
        this.showAnimation.start();
    }

    void cancelAnimation() {
        // Null when dismiss runs before any show.
        if (this.showAnimation != null) {
            this.showAnimation.cancel();
        }
    }

    @Override
    public void show() {
        super.show();
        startShowAnimation();
        // Thumbnail generation is queued on the shared SerialExecutor instance rather than run
        // inside show.
        SerialExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                VideoFrameUtil.generateThumbnails();
            }
        });
    }

    @Override
    public void dismiss() {
        // The entrance animation is cancelled before the window goes away.
        cancelAnimation();
        super.dismiss();
    }
}
