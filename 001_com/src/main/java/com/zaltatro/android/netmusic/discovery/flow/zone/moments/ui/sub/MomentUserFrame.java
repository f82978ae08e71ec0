/*
 * Binds a moment author's header views (avatar, badge, name, description, follow button) and runs
 * a follow tip that is shown once. Contract setters fill or hide each view. setVisible reports the
 * follow state and, for a logged-in user who has not yet seen the tip, shows a floating tip that
 * hides itself 2500 ms later. onRefresh and onLoadMore bracket a period in which the tip is held
 * back and then replayed. Clicks on the container and follow button go to onClick, which calls the
 * LoadingView from setLoadingView, so that must be set before any click.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.sub;

import android.animation.Animator;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.domain.func.view.ArrowTipsView;
import com.zaltatro.android.netmusic.discovery.flow.widget.FollowTextView;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.MomentsContract;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.viper.R;

/**
 *
 * 动态用户信息视图
 */
public class MomentUserFrame implements MomentsContract.HeaderActions {

    private ImageView headImage;

    private ImageView authImage;

    private TextView nameText;

    private TextView descText;

    private FollowTextView followButton;

    private MomentsContract.LoadingView presenter;

    private View rootView;

    private View tipsParent;

    private ArrowTipsView tipsView;

    /**
     * Set by onRefresh and cleared by onLoadMore; while it is set, setVisible records a pending
     * tip instead of showing one.
     */
    private boolean tipsSuppressed;

    /**
     * Remembers a tip request made while suppressed so that onLoadMore can show it.
     */
    private boolean tipPending;

    public MomentUserFrame(View container, View tipsParent) {
        this.tipsParent = tipsParent;
        this.rootView = container;

        headImage = (ImageView) ViewUtils.findView(container, R.id.kg_flow_moment_detail_user_head);
        authImage = (ImageView) ViewUtils.findView(container, R.id.kg_flow_moment_detail_user_flow_auth);
        nameText = (TextView) ViewUtils.findView(container, R.id.kg_flow_moment_detail_user_name);
        descText = (TextView) ViewUtils.findView(container, R.id.kg_flow_moment_detail_user_desc);
        followButton = (FollowTextView) ViewUtils.findView(container, R.id.kg_flow_moment_detail_follow);

        // This object is the listener for both views; onClick tells them apart by view id.
        ViewUtils.setOnClickListener(this, new View[]{container, followButton});

    }

    @Override
    public void setCount(int count) {
        // The badge shows only for a count of exactly 3; any other value, including 0, hides it.
        authImage.setVisibility(count == 3 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSubtitle(String text) {
        // Null or empty text removes the name line from layout instead of leaving a blank gap.
        nameText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        nameText.setText(text);
    }

    @Override
    public void setHint(String text) {
        descText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        descText.setText(text);
    }

    @Override
    public void setVisible(boolean visible) {
        followButton.setFollowed(visible);
        // The tip is offered only for an unfollowed author, a logged-in user and a preference
        // saying it has not been shown; once that preference is set, this block no longer runs.
        if (!visible && UserVipHelper.hasLoginUser() && !SettingPreferences.getInstance()
                .isFlowMomentFollowTipsShown()) {
            if (tipsSuppressed) {
                tipPending = true;
            } else {
                showFollowTip();
                // With the 200 ms show delay and 300 ms fade-in, the tip is fully visible from
                // about 500 ms until the fade-out starts at 2500 ms.
                followButton.postDelayed(hideTipTask, 2500);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        followButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLoadingView(MomentsContract.LoadingView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setTitle(String imgPath) {
        // Loads the avatar from the given path and falls back to the default user image if the
        // load fails.
        Glide
                .with(rootView.getContext())
                .load(imgPath)
                .error(R.drawable.icon_user_image_default)
                .into(headImage);
    }

    @Override
    public void onRefresh() {
        tipsSuppressed = true;
    }

    @Override
    public void onLoadMore() {
        tipsSuppressed = false;
        // Replays at most one deferred tip, however many setVisible calls arrived while
        // suppressed, because the pending flag is a single boolean.
        if (tipPending) {
            tipPending = false;
            showFollowTip();
            followButton.postDelayed(hideTipTask, 2500);
        }
    }

    /**
     * Fades the tip out over 300 ms, then makes it GONE and removes it from tipsParent; does
     * nothing if the tip was never built.
     */
    private Runnable hideTipTask = new Runnable() {
        @Override
        public void run() {
            if (tipsView == null) {
                return;
            }
            tipsView.animate().alpha(0).setDuration(300).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    tipsView.setVisibility(View.GONE);
                    ((ViewGroup) tipsParent).removeView(tipsView);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kg_flow_moment_detail_follow:
                // Tapping follow posts the hide task and sets the shown preference, so setVisible
                // will not offer the tip again.
                presenter.hideLoading();
                rootView.post(hideTipTask);
                SettingPreferences.getInstance().setFlowMomentFollowTipsShown(true);
                break;
            case R.id.kg_flow_moment_detail_user_layout:
                presenter.showLoading();
                break;
        }
    }

    private void showFollowTip() {

        // The tip view is built and added to tipsParent only on the first call; later calls reuse
        // it and only fade it in again.
        if (tipsView == null) {
            int padding = DisplayUtils.dipToPx(KGApplication.getContext(), 10);
            int margin_1 = DisplayUtils.dipToPx(KGApplication.getContext(), 15);
            int margin_2 = DisplayUtils.dipToPx(KGApplication.getContext(), 48);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.TOP | Gravity.RIGHT;
            // Places the tip at the top-right of tipsParent, 48 dp down and 15 dp in from the
            // right edge, with 10 dp padding; tipsParent must be a ViewGroup for the cast below.
            lp.setMargins(0, margin_2, margin_1, 0);

            tipsView = new ArrowTipsView(tipsParent.getContext());
            tipsView.setLayoutParams(lp);
            tipsView.setPadding(padding, padding, padding, padding);
            tipsView.setFrameColor(Color.parseColor("#f72783c5"));
            tipsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tipsView.setTextColor(Color.WHITE);
            // Starts invisible and fully transparent so that the delayed fade-in is the first
            // thing the user sees.
            tipsView.setVisibility(View.INVISIBLE);
            tipsView.setAlpha(0);
            tipsView.setTipsText("马上关注，第一时间获取最新内容");
            tipsView.alignToView(followButton);
            ((ViewGroup) tipsParent).addView(tipsView);
        }

        // After 200 ms the tip fades in over 300 ms, becoming VISIBLE when the animation starts,
        // and the shown preference is recorded so the tip is offered once.
        followButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipsView.animate().alpha(1).setDuration(300).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        tipsView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                SettingPreferences.getInstance().setFlowMomentFollowTipsShown(true);
            }
        }, 200);

    }
}
