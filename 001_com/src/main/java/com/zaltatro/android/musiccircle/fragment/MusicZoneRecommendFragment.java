/*
 * Recommend tab of the music zone. It extends the shared feed page with a login bar or an
 * explanation banner as a list header. It pairs a MusicZoneRecommendPresenter, used as
 * ZoneCallback, with the base presenter and forwards list results, song events and follow events
 * to it. The first resume triggers a load; every refresh also tells the ZoneCallback and rechecks
 * login so the bar can be removed. Load-more is allowed only while nothing is loading, loadState
 * is 0 and the adapter holds fewer rows than the local recommend store counts for the logged-in
 * user.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.musiccircle.Utils.KGUnderlineSpan;
import com.zaltatro.android.musiccircle.bean.MusicZoneBean;
import com.zaltatro.android.musiccircle.control.MusicZoneFollowPresenter;
import com.zaltatro.android.musiccircle.control.MusicZoneRecommendPresenter;
import com.zaltatro.android.musiccircle.event.MusicZoneBannerEvent;
import com.zaltatro.android.musiccircle.event.MusicZoneSongEvent;
import com.zaltatro.android.musiccircle.widget.MusicZoneRcmdDialog;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.utils.ColorUtils;
import com.zaltatro.common.userCenter.FollowStateEvent;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.database.MusicZoneRecommendDao;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.util.List;

public class MusicZoneRecommendFragment extends MusicZoneMediaBaseFragment implements MusicZoneCallbacks.ListCallback {

    private View loginBar;
    private TextView loginText;
    private ImageView closeTipView;

    /**
     * Created in onViewCreated and used without null checks by event handlers, setZoneList and
     * onDestroyView, so those must not run before the view exists.
     */
    protected MusicZoneCallbacks.ZoneCallback zoneCallback;
    /**
     * Makes onFragmentResume load data only on the first resume of this instance.
     */
    private boolean firstResume = true;
    private View anqBanner;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initViews runs inside super.onViewCreated, so at that point zoneCallback and presenter
        // are still null. refreshData checks both for null, and the checks inside
        // onLoginStatusChanged do not touch either.
        super.onViewCreated(view, savedInstanceState);
        zoneCallback = new MusicZoneRecommendPresenter(this);
        presenter = new MusicZoneFollowPresenter(this);

        initialized = true;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // removeAnqBanner sets this preference to true, so a true value means the banner was
        // dismissed. In that case the login bar may be shown instead, and the banner is added only
        // while the flag is false.
        if (SettingPreferences.getInstance().isMusicZoneRecommendShowAnqBanner()) {
            if (!UserVipHelper.hasLoginUser()&&SettingPreferences.getInstance ().isMusicZoneRecommendShowLoginBar()) {
                getKGPullListDelegate().getListView().addHeaderView(createLoginBar());
            }
            onLoginStatusChanged();
        } else {
            addAnqBanner();
        }
    }


    private void addAnqBanner() {
        anqBanner = LayoutInflater.from(getContext()).inflate(R.layout.kg_music_zone_view_anq_banner, null, true);
        SpannableString ss = new SpannableString(getString(R.string.kg_music_zone_anq_msg));
        // Underlines characters 10 to 13 of the message in the given colour; the end index 14 is
        // exclusive.
        ss.setSpan(new KGUnderlineSpan().setUnderlineColor(0xFF0090FF), 10, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) anqBanner.findViewById(R.id.tv_msg)).setText(ss);
        ImageView iv_across = (ImageView) anqBanner.findViewById(R.id.iv_across);
        iv_across.setColorFilter(0xFF666666);
        getKGPullListDelegate().getListView().addHeaderView(anqBanner);
        iv_across.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing removes the header and saves the dismissal, while tapping anywhere else
                // on the banner opens the recommend dialog.
                removeAnqBanner();
            }
        });
        anqBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MusicZoneRcmdDialog(getContext(), true).show();
            }
        });
    }


    private void removeAnqBanner() {
        if (anqBanner != null) {
            getKGPullListDelegate().getListView().removeHeaderView(anqBanner);
            anqBanner = null;
        }
        // Saves the dismissal even when no banner is attached, so the next initViews skips the
        // banner. A MusicZoneBannerEvent takes the same path.
        SettingPreferences.getInstance().setMusicZoneRecommendShowAnqBanner(true);
    }

    public void onEventMainThread(MusicZoneBannerEvent event) {
        removeAnqBanner();
    }

    private View createLoginBar() {
        loginBar = LayoutInflater.from(getContext()).inflate(R.layout.kg_music_zone_recommend_login_bar, null, true);
        closeTipView = (ImageView) loginBar.findViewById(R.id.iv_close_tip);
        loginText = (TextView) loginBar.findViewById(R.id.tv_login);

        GradientDrawable d = new GradientDrawable();//创建drawable
        d.setShape(GradientDrawable.RECTANGLE);
        d.setCornerRadius(DisplayUtils.dip2px(KGApplication.getContext(), 3));
        d.setColor(Color.TRANSPARENT);
        // The login button gets a 1dp border in the skin's widget colour with 3dp corners and a
        // transparent fill. The bar itself uses the same colour at 6% alpha.
        d.setStroke(DisplayUtils.dip2px(KGApplication.getContext(), 1), SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
        loginText.setBackgroundDrawable(d);
        loginBar.setBackgroundColor(ColorUtils.withAlpha(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET), 0.06f));
        closeTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginBar.setVisibility(View.GONE);
                getKGPullListDelegate().getListView().removeHeaderView(loginBar);
                // Closing the bar hides it for good through the preference and records a close
                // event.
                SettingPreferences.getInstance().hideMusicZoneRecommendLoginBar();
                BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceIds.MUSIC_ZONE_LOGIN_BAR_CLOSE));
            }
        });

        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KGSystemUtil.startLoginFragment(getContext(), false, true);
                BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceIds.MUSIC_ZONE_LOGIN_BAR_LOGIN));
            }
        });
        // The show event is recorded each time the bar is built, that is, on each initViews that
        // adds it.
        BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceIds.MUSIC_ZONE_LOGIN_BAR_SHOW));
        return loginBar;
    }

    @Override
    protected void onLoginStatusChanged() {
        super.onLoginStatusChanged();
        // After login, a visible bar is removed and the preference is cleared, so later initViews
        // calls do not add the bar again.
        if (UserVipHelper.hasLoginUser()) {
            if (loginBar != null && loginBar.getVisibility() == View.VISIBLE) { // 登录成功隐藏登录的布局
                loginBar.setVisibility(View.GONE);
                getKGPullListDelegate().getListView().removeHeaderView(loginBar);
            }
            SettingPreferences.getInstance().hideMusicZoneRecommendLoginBar();
        }
    }

    @Override
    public void updateEmptyState(int missState) {
        super.updateEmptyState(missState);
        // The banner, if attached, is shown in every empty state.
        if (anqBanner != null) {
            anqBanner.setVisibility(View.VISIBLE);
        }
        // For a logged-out user still allowed to see the bar, it is visible only in the loaded
        // state 3.
        if(!UserVipHelper.hasLoginUser()&&SettingPreferences.getInstance ().isMusicZoneRecommendShowLoginBar()) {
            if(loginBar!=null)
            loginBar.setVisibility(missState == 3 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (firstResume) {
            refreshData();
            firstResume = false;
        }
    }

    @Override
    public void onSlideAfterAnimationCallback(boolean allowSlide) {
        super.onSlideAfterAnimationCallback(allowSlide);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceIds.MUSIC_ZONE_RECOMMEND_SHOW));
        }
    }

    @Override
    protected void createLayout() {
    }

    @Override
    protected void refreshData() {
        // The base loads presenter and mainPresenter. Then the ZoneCallback is told to refresh,
        // and the login check runs last so a bar left from a logged-out state is removed.
        super.refreshData();
        if (zoneCallback != null) {
            zoneCallback.onRefresh();
        }
        onLoginStatusChanged();
    }

    public void onEventMainThread(MusicZoneSongEvent event) {
        // Forwards the event id and state to the ZoneCallback, then redraws the rows.
        zoneCallback.onLoadProgress(event.id, event.state);
        notifyDataChanged();
    }

    @Override
    public void setZoneList(List<MusicZoneBean> beans) {
        // Lists from the presenter are handed to the ZoneCallback instead of being set on the
        // adapter here.
        zoneCallback.onListLoaded(beans);

    }

    @Override
    public boolean canLoadMore() {
        // For example, 30 rows with 50 stored for the user allows another page when idle and
        // loadState is 0. Any non-zero loadState blocks it until resetLoadState runs.
        return !presenter.isLoading() &&
                loadState == 0 &&
                getAdapter().getDataList().size() <
                        MusicZoneRecommendDao.countByUser(UserVipHelper.getLoginUserId());
    }

    public void onEventMainThread(FollowStateEvent event) {
        zoneCallback.onLoadProgress(event.getUserId(), event.getState());
        notifyDataChanged();
    }

    @Override
    public MusicZoneCallbacks.ZoneCallback getZoneCallback() {
        return zoneCallback;
    }

    @Override
    public void onDestroyView() {
        // The ZoneCallback is destroyed before super releases the other presenters and unregisters
        // the receiver.
        zoneCallback.onDestroy();
        super.onDestroyView();
    }

    @Override
    protected int getPageType() {
        // 0 is the recommend page type, which MusicZoneMediaBaseFragment uses to filter
        // user-change events.
        return 0;
    }

    @Override
    public DelegateFragment getParentDelegate() {
        // Returning itself makes isRecommendPage true and selects recommend wording for update
        // tips and comment tabs.
        return this;
    }

    @Override
    protected String getHintText() {
        return "刷新一下,更多惊喜等你发现";
    }

}
