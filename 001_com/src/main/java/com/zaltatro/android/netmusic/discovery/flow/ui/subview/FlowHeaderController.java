/*
 * Drives the title bar of a web article page held by a KGFelxoWebFragment: it switches between an
 * opaque white bar and a transparent bar, fades an author strip in and out, and keeps that strip's
 * follow button current. bindUserInfo stores the author id that every later action reads, loads
 * the avatar and name, and starts the fan count request. The follow button is updated by
 * updateFollowState and by a local login/logout receiver registered in the constructor, which the
 * owner releases through unregisterLoginReceiver. Taps open the author's user center or call the
 * web logic's follow and then trace it. The fragment's views must already exist when the
 * controller is built, because initViews uses them at once.
 */
package com.zaltatro.android.netmusic.discovery.flow.ui.subview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.flexowebview.FlexoWebLogic;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.netmusic.bills.format.NumberFormatUtils;
import com.zaltatro.android.netmusic.discovery.flow.exposure.FlowTraceEvent;
import com.zaltatro.android.netmusic.discovery.flow.presenter.FlowDataItem;
import com.zaltatro.android.netmusic.discovery.flow.widget.FollowNoSkinTextView;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.request.FansCountApi;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.response.FansCountResult;
import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.StatusBarUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.TintedBitmapDrawable;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.glide.CircleCropTransformation;
import com.zaltatro.viper.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class FlowHeaderController implements View.OnClickListener {
    private View titleBarUserFrame;
    private View titleBarTextFrame;
    private View titleContent;
    private View statusBarBackground;
    private View userLayout;
    private ImageView userImage, userAuthIcon;
    private TextView userName, userInfo;
    private FollowNoSkinTextView followView;

    /**
     * Current title mode, 1 for the white default bar and 2 for the transparent bar; onShow reads
     * it to decide whether the light status bar comes back.
     */
    private int titleMode = 1;
    private KGFelxoWebFragment fragment;
    /**
     * Author id from the last bindUserInfo call; it stays 0 until then, and the follow, user
     * center and follow-state paths return early while it is not positive.
     */
    private long userId;
    /**
     * Pending fan count request; loadFanCount cancels it before starting another, so a late reply
     * for an earlier author cannot overwrite the label of the current one.
     */
    private Subscription infoSubscription;
    /**
     * Target state of the last fade. It starts false to match the GONE set in initViews, so
     * repeated calls asking for the state already reached do nothing.
     */
    private boolean contentVisible = false;
    private AlphaAnimation fadeAnimation;

    public FlowHeaderController(KGFelxoWebFragment fragment) {
        this.fragment = fragment;
        initViews();
        registerLoginReceiver();
    }

    /**
     * Looks up every header view, routes taps on the author strip and follow button to this
     * controller, hides the strip until it is faded in, and applies the white title.
     */
    void initViews() {
        titleBarUserFrame = findView(R.id.title_bar_user_frame);
        titleBarTextFrame = findView(R.id.common_title_bar_text_frame);
        titleContent = findView(R.id.title_content);
        statusBarBackground = findView(R.id.title_status_bar_bg);
        userLayout = findView(R.id.kg_flow_user_layout);
        userImage = (ImageView) findView(R.id.kg_flow_user_img);
        userAuthIcon = (ImageView) findView(R.id.kg_flow_user_auth);
        userName = (TextView) findView(R.id.kg_flow_user_name);
        userInfo = (TextView) findView(R.id.kg_flow_user_info);
        followView = (FollowNoSkinTextView) findView(R.id.kg_flow_follow);
        userLayout.setOnClickListener(this);
        followView.setOnClickListener(this);
        userLayout.setVisibility(View.GONE);

        applyDefaultTitle();
    }

    protected <T extends View> T findView(int id) {
        return fragment != null ? (T) fragment.findViewById(id) : null;
    }

    /**
     * 设置标题显示模式
     *
     * @param mode 1 为默认标题，2 为透明标题
     */
    public void setTitleMode(int mode) {
        // Values other than 1 and 2 are ignored and leave titleMode unchanged.
        if (mode == 1) {
            titleMode = mode;
            applyDefaultTitle();

        } else if (mode == 2) {
            titleMode = mode;
            applyTransparentTitle();
        }
    }

    private void applyDefaultTitle() {
        fragment.getTitleDelegate().setTitleBackgroundColor(fragment.getResources().getColor(R.color.white));
        // Black is only a fallback here: updateStatusBar(true) below replaces it with transparent
        // when enableLightStatusBar reports success.
        statusBarBackground.setBackgroundColor(Color.BLACK);
        titleContent.setBackgroundColor(Color.WHITE);
        applyTitleIconTint(Color.BLACK);
        updateStatusBar(true);
        titleBarUserFrame.setVisibility(View.VISIBLE);
        titleBarTextFrame.setVisibility(View.GONE);
    }

    private void applyTransparentTitle() {
        // Everything is made transparent so the page content shows behind the bar, and the icons
        // are tinted white to stay visible on it.
        fragment.getTitleDelegate().setTitleBackgroundColor(Color.TRANSPARENT);
        statusBarBackground.setBackgroundColor(Color.TRANSPARENT);
        titleContent.setBackgroundColor(Color.TRANSPARENT);
        applyTitleIconTint(Color.WHITE);
        updateStatusBar(false);
        titleBarUserFrame.setVisibility(View.GONE);
        titleBarTextFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the back and menu icons in the given tint: black on the white bar, white on the
     * transparent bar.
     */
    private void applyTitleIconTint(int tint) {
        fragment.getTitleDelegate().setBackImage(new TintedBitmapDrawable(fragment.getResources(),
                R.drawable.ic_common_title_bar_back, tint));
        fragment.getTitleDelegate().setMenuImage(new TintedBitmapDrawable(fragment.getResources(),
                R.drawable.ic_common_title_bar_menu, tint));
    }

    /**
     * Hiding always drops the light status bar so other screens do not inherit it.
     */
    public void onHide() {
        updateStatusBar(false);
    }

    /**
     * Only the white mode turns the light status bar back on; the transparent mode keeps it off.
     */
    public void onShow() {
        if (titleMode == 1) {
            updateStatusBar(true);
        }
    }


    /**
     * 设置标题栏的状态栏背景是否显示
     *
     * @param isShow 是否显示
     */
    public void updateStatusBar(boolean isShow) {
        // When enableLightStatusBar returns true the strip behind the status bar becomes
        // transparent; otherwise it stays black so status bar content remains readable.
        if (isShow) {
            if (StatusBarUtils.enableLightStatusBar(fragment.getActivity())) {
                statusBarBackground.setBackgroundColor(Color.TRANSPARENT);
            } else {
                statusBarBackground.setBackgroundColor(Color.BLACK);
            }
        } else {
            StatusBarUtils.disableLightStatusBar(fragment.getActivity());
        }
    }

    /**
     * The id is emitted on the io scheduler, fetched there, and the result is handled on the main
     * thread. A non-positive id skips the network call and maps to null, and both null and any
     * error clear the label. Otherwise the label is the count from NumberFormatUtils.formatCount
     * followed by the fans suffix.
     */
    public void loadFanCount(long userId) {
        SubscriptionUtils.unsubscribe(infoSubscription);
        infoSubscription = Observable.just(userId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, FansCountResult>() {
                    @Override
                    public FansCountResult call(Long aLong) {
                        FansCountResult fansCount = null;
                        if (aLong > 0) {
                            fansCount = new FansCountApi().fetchFansCount(Long.toString(aLong));
                        }
                        return fansCount;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FansCountResult>() {
                    @Override
                    public void call(FansCountResult result) {
                        showFansCount(result);
                    }

                    private void showFansCount(FansCountResult result) {
                        if (result == null) {
                            userInfo.setText("");
                            return;
                        }
                        userInfo.setText(NumberFormatUtils.formatCount(result.fansCount) + "粉丝");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    private void handleError(Throwable e) {
                        userInfo.setText("");
                    }
                });
    }

    /**
     * Fades the author strip over 300 ms, from alpha 1 to 0 to hide it or from 0 to 1 to show it.
     * Any fade still running is cancelled first.
     */
    public void animateContentVisible(final boolean visible) {
        if (contentVisible == visible)
            return;

        contentVisible = visible;
        if (userLayout.getAnimation() != null) {
            userLayout.getAnimation().cancel();
        }
        userLayout.clearAnimation();

        float from = 1f;
        float to = 0f;

        if (visible) {
            from = 0f;
            to = 1f;
        }

        fadeAnimation = new AlphaAnimation(from, to);
        fadeAnimation.setDuration(300);
        fadeAnimation.setRepeatCount(0);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The strip is made visible at the start in both directions so a fade-out can be
                // seen; it only becomes GONE when a fade-out ends.
                userLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (visible) {
                    userLayout.setVisibility(View.VISIBLE);
                } else {
                    userLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        userLayout.startAnimation(fadeAnimation);
    }

    /**
     * 1 fades the author strip in and 2 fades it out; any other value is ignored.
     */
    public void setContentVisibility(int visibility) {
        if (visibility == 1) {
            animateContentVisible(true);

        } else if (visibility == 2) {
            animateContentVisible(false);
        }
    }

    /**
     * The array maps user ids to follow flags. Only an Integer 1 stored under the bound author
     * counts as followed. A missing entry or any other value shows the unfollowed state. A null
     * array or an unbound author leaves the button as it is.
     */
    public void updateFollowState(LongSparseArray idArray) {
        if (idArray == null || userId <= 0) {
            return;
        }
        if (Integer.valueOf(1).equals(idArray.get(userId))) {
            followView.setFollowed(true);
        } else {
            followView.setFollowed(false);
        }
    }


    /**
     * A null item is ignored, so the previous author stays bound. The avatar is circle-cropped and
     * falls back to the default image on failure. The follow button is hidden when the author is
     * the logged-in user.
     */
    public void bindUserInfo(FlowDataItem item) {
        if (item != null) {
            userId = item.userId;
            Glide.with(fragment).load(item.avatarUrl)
                    .error(R.drawable.icon_user_image_default)
                    .transform(new BitmapTransformation[]{new CircleCropTransformation(fragment.getContext())})
                    .into(userImage);
            if (item.verified) {
                userAuthIcon.setVisibility(View.VISIBLE);
            } else {
                userAuthIcon.setVisibility(View.GONE);
            }
            userName.setText(item.userName);
            loadFanCount(item.userId);
            if (userId > 0 && userId == UserVipHelper.getLoginUserId()) {
                followView.setVisibility(View.GONE);
            } else {
                followView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Opens the user center for the bound author with a source label and tab index 3. The cast
     * requires the hosting fragment to also be an AbsFrameworkFragment.
     */
    private void openUserCenter() {
        if (userId <= 0)
            return;

        Bundle bundle = new Bundle();
        bundle.putLong("guest_user_id", userId);
        bundle.putString("user_info_source_page", "乐库/酷狗号/文章");
        bundle.putInt("extra_ucenter_jump_tab", 3);
        NavigationUtils.startNewestUserCenter((AbsFrameworkFragment) fragment, bundle);
    }

    /**
     * Follows through the page's web logic; the boolean it returns decides whether
     * reportFollowClick sends a trace.
     */
    public void onFollowClick() {
        if (fragment.getLogicProxy() == null || userId <= 0) return;
        FlexoWebLogic logic = fragment.getLogicProxy().getWebLogic();
        if (logic != null) {
            boolean b = logic.follow(userId);
            reportFollowClick(b);
        }
    }

    /**
     * Only sends a trace when from is true. The article id is the "id" query parameter of the web
     * view's current URL, so a URL ending in ?id=123 gives svar2 "123". svar2 is left unset when
     * there is no URL or no id.
     */
    void reportFollowClick(boolean from) {
        if (from) {
            String url = fragment.getWebView().getUrl();
            String articleId = null;
            if (!StringUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                articleId = uri.getQueryParameter("id");
            }
            EasyTraceTask traceTask = new EasyTraceTask(FlowTraceEvent.dogArticleHeaderFollowClick);
            traceTask.setSource(fragment.getPreviousSourcePath() + "/头部关注");
            traceTask.setSvar1("文章详情");
            if (!StringUtils.isEmpty(articleId)) {
                traceTask.setSvar2(articleId);
            }
            BackgroundServiceUtil.trackTask(traceTask);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kg_flow_user_layout:
                openUserCenter();
                break;
            case R.id.kg_flow_follow:
                onFollowClick();
                break;
            default:
                break;
        }
    }

    /**
     * Called from the constructor, so the receiver stays registered for the controller's lifetime
     * until unregisterLoginReceiver is called.
     */
    void registerLoginReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.viper.user_login_success");
        intentFilter.addAction("com.zaltatro.viper.user_logout");
        BroadcastUtils.registerLocal(loginReceiver, intentFilter);
    }

    public void unregisterLoginReceiver() {
        if (loginReceiver != null)
            BroadcastUtils.unregisterReceiver(loginReceiver);
    }

    /**
     * Field initializers run before the constructor body, so this receiver already exists when the
     * constructor calls registerLoginReceiver.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // After login or logout the button is hidden only if the bound author equals the
            // login user id.
            if ("com.zaltatro.viper.user_login_success".equals(action)) {//登录成功
                if (userId > 0 && userId == UserVipHelper.getLoginUserId()) {
                    followView.setVisibility(View.GONE);
                } else {
                    followView.setVisibility(View.VISIBLE);
                }
            } else if ("com.zaltatro.viper.user_logout".equals(action)) {//退出登录
                if (userId > 0 && userId == UserVipHelper.getLoginUserId()) {
                    followView.setVisibility(View.GONE);
                } else {
                    followView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

}
