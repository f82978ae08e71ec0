/*
 * Shared base for the music-zone feed pages, with one pull-to-refresh list backed by
 * MusicZoneMediaAdapter. onViewCreated builds the main presenter and the click handler, lets a
 * subclass add header views, and then wires the adapter and item clicks; each subclass must assign
 * presenter itself. Local broadcasts about login and playback, plus bus events, update the cached
 * beans or trigger reloads. loadState records how a login that arrived while the page was out of
 * view should be handled later. Play-all queues every bean's song and reports at most the first 20
 * to the server. onDestroyView releases the presenters and unregisters the receiver.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.msgcenter.entity.MsgCommentEntity;
import com.zaltatro.android.musiccircle.adapter.MusicZoneMediaAdapter;
import com.zaltatro.android.musiccircle.bean.CommonEntity;
import com.zaltatro.android.musiccircle.bean.MusicZoneBean;
import com.zaltatro.android.musiccircle.control.MusicZoneActionHandler;
import com.zaltatro.android.musiccircle.control.MusicZoneMainPresenter;
import com.zaltatro.android.musiccircle.control.MusicZonePresenter;
import com.zaltatro.android.musiccircle.event.MusicZoneRefreshEvent2;
import com.zaltatro.android.musiccircle.fragment.contract.MusicZoneFragment;
import com.zaltatro.android.musiccircle.fragment.contract.MusicZoneItemCallback;
import com.zaltatro.android.musiccircle.event.MusicZoneReloadEvent;
import com.zaltatro.android.musiccircle.event.MusicZoneUserChangeEvent;
import com.zaltatro.android.musiccircle.nearby.MusicZoneBaseFragment;
import com.zaltatro.android.musiccircle.protocol.MusicZoneInfoBatchProtocol;
import com.zaltatro.android.musiccircle.protocol.MusicZoneInfoBatchProtocol.MusicKey;
import com.zaltatro.android.netmusic.discovery.flow.tip.SlideTipController;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.apm.auto.ApmForegroundModel;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class MusicZoneMediaBaseFragment extends MusicZoneBaseFragment implements MusicZoneMediaView, MusicZoneFragment {

    /**
     * Assigned only by subclasses, after super.onViewCreated has returned. refreshData checks it
     * for null, but onRefreshRequested, onPageShown and onDestroyView call it directly.
     */
    protected MusicZonePresenter presenter;
    /**
     * Receives every click from inside adapter rows through clickListener and is destroyed in
     * onDestroyView.
     */
    protected MusicZoneItemCallback listPresenter;

    protected MusicZoneMediaAdapter adapter;
    private View.OnClickListener clickListener;

    protected RequestManager glideManager;
    /**
     * Set true by MusicZoneRecommendFragment once its presenters exist.
     */
    protected boolean initialized = false;

    protected boolean autoRefresh = true;

    /**
     * 0 is the normal state and is restored by resetLoadState. A login success sets 1 if it
     * arrives while the recommend page is not on its tab, which also refreshes at once. It sets 2
     * if that tab is showing, and the refresh then waits for the next onPageShown.
     */
    protected int loadState = 0;
    private TextView refreshTipView;
    protected SlideTipController refreshTipHelper;
    protected MusicZoneMainPresenter mainPresenter;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_music_zone_fragment, container, false);
    }

    protected abstract void createLayout();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before initViews, so subclass header setup can already rely on mainPresenter and
        // listPresenter.
        mainPresenter = new MusicZoneMainPresenter(this);
        listPresenter = new MusicZoneActionHandler(this);
        initViews();
        glideManager = Glide.with(this);
        // Must run before the adapter is built, because the listener is handed to the
        // MusicZoneMediaAdapter constructor on the next line.
        initClickListener();
        adapter = new MusicZoneMediaAdapter(this, clickListener);
        // initViews has already run by this point, so any header views a subclass adds are in
        // place before the adapter is attached.
        getKGPullListDelegate().setAdapter(adapter);
        getKGPullListDelegate().getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list positions include header views, so the header count is subtracted to
                // index the adapter. For example, with one login-bar header, a tap at position 3
                // opens bean 2.
                final int rawPosition = position - getKGPullListDelegate().getListView().getHeaderViewsCount();
                final MusicZoneBean bean = adapter.getBean(rawPosition);
                if (bean == null || bean.stat == null) {
                    return;
                }

                // A bean with zero collects and zero plays does not open the detail page.
                if (bean.stat.collect_num == 0 && bean.stat.play_num == 0) {
                    return;
                }
                final Bundle bundle = new Bundle();
                //1关注 0推荐
                bundle.putInt("FROM_SOURCE", isRecommendPage() ? 0 : 1);
                bundle.putParcelable("musiczoneBean", bean);
                startFragment(MusicZoneDetailMainFragment.class, bundle);
            }
        });

        // Registered through local broadcasts and removed again in onDestroyView.
        registerLoginReceiver();

        refreshTipView = (TextView) findViewById(R.id.refresh_tip);
        refreshTipHelper = new SlideTipController(refreshTipView);
        // The tip view slides by 15dp, converted to pixels for the current screen density.
        refreshTipHelper.setTranslationDistance(DisplayUtils.dip2px(KGApplication.getContext(), 15.0F));
    }

    protected void initViews() {
    }

    public boolean isRecommendPage() {
        // False in this base class, because getParentDelegate returns null here and instanceof on
        // null is false. The recommend subclass returns itself, which makes this true.
        return getParentDelegate() instanceof MusicZoneRecommendFragment;
    }

    private void registerLoginReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.viper.user_login_success");
        filter.addAction("com.zaltatro.android.music.playstatechanged");
        filter.addAction("action_login_activity_finish");
        filter.addAction("action_login_reg_activity_finish");
        BroadcastUtils.registerLocal(loginReceiver, filter);
    }

    @Override
    protected void refreshData() {
        // The result of the network check is not used, so both presenters load even when it fails.
        NetworkUtils.ensureNetworkAvailable(getContext());
        if (presenter != null) {
            presenter.loadData();
        }
        if (mainPresenter != null) {
            mainPresenter.loadData();
        }
    }

    @Override
    protected void onRefreshRequested() {
        presenter.refresh();
    }

    @Override
    public void onPageShown() {
        // The cast to MusicZoneMainFragment is evaluated only after loadState is 2 and the page is
        // the recommend page. This performs the refresh that a login success postponed while the
        // recommend tab was showing. Every other case asks the presenter for a non-forced load.
        if (loadState == 2 && isRecommendPage() && ((MusicZoneMainFragment) getParentFragment()).isRecommendTab()) {
            refreshData();
        } else {
            presenter.loadData(false);
        }
        BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceIds.MUSIC_ZONE_PAGE_SHOW).setSvar1(isRecommendPage() ? "推荐页" : "关注页"));
    }

    WakefulBroadcastReceiver loginReceiver = new WakefulBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            final String action = intent.getAction();
            // A switch on a String compares with equals, so actions not listed here fall through
            // and are ignored.
            switch (action) {
                case "com.zaltatro.viper.user_login_success":
                    SettingPreferences.getInstance().resetMusicZoneReportSongInfoLastTime();
                    // Pages that are not the recommend page reload at once and start an APM
                    // measurement.
                    if (!isRecommendPage()) {
                        ApmForegroundModel.getInstance().begin("41047");
                        refreshData();
                    } else if (isRecommendPage() && !((MusicZoneMainFragment) getParentFragment()).isRecommendTab()) {
                        loadState = 1;
                        refreshData();
                    } else {
                        // The recommend tab is visible, so only the login-dependent header state
                        // is updated now. The reload happens in onPageShown, which checks for
                        // loadState 2.
                        loadState = 2;
                        onLoginStatusChanged();
                    }
                    break;
                case "com.zaltatro.android.music.playstatechanged":
                    notifyDataChanged();
                    break;
                case "action_login_activity_finish":
                case "action_login_reg_activity_finish":
                    // If the login screen closes with nobody logged in while this page sits under
                    // a follow page, the main fragment switches to tab 0.
                    if (!UserVipHelper.hasLoginUser() && getParentDelegate() instanceof MusicZoneFollowFragment) {
                        Fragment fragment = getParentDelegate().getParentFragment();
                        if (fragment instanceof MusicZoneMainFragment) {
                            ((MusicZoneMainFragment) fragment).selectTab(0);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Hook run after a login success while the recommend tab is visible. The recommend subclass
     * also calls it from initViews and refreshData.
     */
    protected void onLoginStatusChanged() {

    }

    private void initClickListener() {
        this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listPresenter.onClick(v);
            }
        };
    }

    public void onEventMainThread(MusicZoneUserChangeEvent event) {
        // Events meant for another page type, or events without a user, are ignored.
        if (adapter == null || event.user == null || event.pageType != getPageType()) {
            return;
        }
        // Every bean posted by that user gets the new sex, name and picture, so a user with
        // several posts is updated in all rows.
        for (MusicZoneBean bean : adapter.getDatas()) {
            if (event.user.getUserId() == bean.userid) {
                bean.sex = event.user.getSex();
                bean.username = event.user.getUserName();
                bean.userpic = event.user.getUserPic();
            }
        }
        notifyDataChanged();
    }

    public void onEventMainThread(MusicZoneRefreshEvent2 event) {
        notifyDataChanged();
    }

    @Override
    public void onPlayAllClick(View view) {
        // Returns early when offline or when the adapter has no rows. The list is checked again
        // after the animation, because it may have changed while the animation ran.
        if (!NetworkUtils.ensureNetworkAvailable(getContext())) return;
        if (adapter.getCount() <= 0) return;
        BackgroundServiceUtil.trackEvent(EasyTraceIds.MUSIC_ZONE_PLAY_ALL);
        FlyAnimationUtil.flyFromCenterX(getContext(), view, new FlyAnimationUtil.AnimationCallback() {
            @Override
            public void onAnimationFinished() {
                final int size = adapter.getDatas().size();
                if (size <= 0) {
                    return;
                }
                final List<KGMusic> musics = new ArrayList<>();
                final ArrayList<MusicKey> musicKeys = new ArrayList<>();
                // All beans with a song go into the play queue, but only indices 0 to 19 are
                // reported. Beans without a song still use up an index. With 25 beans where index
                // 3 has no song, the queue holds 24 songs and 19 keys are reported.
                for (int i = 0; i < size; i++) {
                    final MusicZoneBean bean = adapter.getDatas().get(i);
                    if (bean != null && bean.music != null) {
                        musics.add(bean.music);
                        if (i < 20)
                            musicKeys.add(new MusicKey(bean.userid, bean.music.getHashValue()));
                    }
                }
                reportPlayList(musicKeys);
                if (musics.size() > 0) {
                    for (KGMusic music : musics) {
                        if (music != null) {
                            // 统计pagePath
                            if (MusicZoneRecommendFragment.class.getName().equals(MusicZoneMediaBaseFragment.this.getClass().getName()))
                                music.setSourcePath("音乐圈/推荐页");
                            else if (MusicZoneFollowFragment.class.getName().equals(MusicZoneMediaBaseFragment.this.getClass().getName()))
                                music.setSourcePath("音乐圈/关注页");
                        }
                    }

                }
                // Playback starts from the first song of the collected list.
                PlaybackServiceUtil.playAll(getContext(), musics, 0, -3L,
                        MusicZoneMediaBaseFragment.this.getPagePath(), getContext().getMusicFeesDelegate(), true);
            }
        });
    }

    private void reportPlayList(final ArrayList<MusicKey> musicKeys) {
        // Reports only for a logged-in user. The batch request runs on the IO scheduler, and the
        // result delivered on the main thread is not used.
        if (!UserVipHelper.hasLoginUser()) return;
        rx.Observable.just((Object) null)
                .observeOn(Schedulers.io())
                .map(new Func1<Object, CommonEntity>() {
                    @Override
                    public CommonEntity call(Object o) {
                        MusicZoneInfoBatchProtocol protocol = new MusicZoneInfoBatchProtocol();
                        return protocol.submitBatch(musicKeys);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommonEntity>() {
                    @Override
                    public void call(CommonEntity commonEntity) {

                    }
                });
    }

    @Override
    public void setZoneList(List<MusicZoneBean> beans) {
    }

    @Override
    public MusicZoneMediaAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void updateEmptyState(int missState) {
        // missState 0 shows the loading view, 1 the empty view, and 2 the error view. The list is
        // visible for 3 or whenever the adapter holds rows, so with missState 2 and existing rows,
        // the error view and the list show together.
        this.loadingView.setVisibility(missState == 0 ? View.VISIBLE : View.GONE);
        this.errorView.setVisibility(missState == 2 ? View.VISIBLE : View.GONE);
        getKGPullListDelegate().getListView().setVisibility((missState == 3 || !adapter.isEmpty()) ? View.VISIBLE : View.GONE);
        // Only state 3 turns list sliding on; the other states leave the current setting
        // unchanged.
        if (missState == 3) {
            getKGPullListDelegate().getListView().setSlideEnable(true);
        }
        emptyView.setVisibility(missState == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        super.setRefreshing(isRefreshing);
    }

    @Override
    public void resetLoadState() {
        loadState = 0;
    }

    @Override
    public int getLoadState() {
        return loadState;
    }

    @Override
    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void checkGuideVisible() {
        // The guide is shown only when the page's delegate is currently visible to the user.
        if(getParentDelegate().getUserVisibleHint()) {
            guideHelper.show();
        }
    }

    @Override
    public void updateTabs() {
        // Comment page type 0 is the recommend page and 1 is any other page.
        msgCommentHelper.setPageType(getParentDelegate() instanceof MusicZoneRecommendFragment ? 0 : 1);
    }

    @Override
    public void onCommentsLoaded(boolean isSuccess, ArrayList<MsgCommentEntity> response, int page) {
        msgCommentHelper.onCommentsLoaded(isSuccess, response, page);
    }

    @Override
    public void showErrorState(int errorCode) {
        msgCommentHelper.showError(errorCode);
    }

    @Override
    public void hideLoadingIndicator() {
        msgCommentHelper.hideLoading();
    }

    public void onLoadProgress(long progress, int beanId) {
    }

    @Override
    public void onSkinAllChanged() {
        notifyDataChanged();
    }

    @Override
    public boolean canLoadMore() {
        return super.canLoadMore();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super.onDestroyView. All three presenters are released and the local receiver
        // is unregistered, so later broadcasts no longer reach this view.
        mainPresenter.release();
        presenter.onDestroy();
        listPresenter.onDestroy();
        BroadcastUtils.unregisterReceiver(loginReceiver);
    }

    public void onEventMainThread(MusicZoneReloadEvent event) {
        mainPresenter.reload();
    }

    @Override
    public DelegateFragment getParentDelegate() {
        // Subclasses return their own delegate. Callers in this class dereference it in
        // checkGuideVisible and only test it with instanceof elsewhere.
        return null;
    }

    public void showToast(String message, int length) {
        CustomToast.showIconToast(getContext(), length, message, 0).show();
    }

    @Override
    public MusicZoneCallbacks.ZoneCallback getZoneCallback() {
        return null;
    }

    @Override
    public void showUpdateTips(final int count) {
        // The tip appears 500ms after the call. The recommend and follow pages use different text,
        // each formatted with count.
        getKGPullListDelegate().getListView().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshTipHelper.showText(String.format(getString(getParentDelegate() instanceof MusicZoneRecommendFragment
                        ? R.string.kg_music_zone_recommend_update_tips
                        : R.string.kg_music_zone_follow_update_tips), count));
            }
        }, 500);
    }

}
