/*
 * Runs the header of a moment detail: the owner's name, the play and fan count text and the follow
 * state. bind() fills the header from a bean, then checks the real relation with the server unless
 * the owner is the logged-in user. The presenter registers itself with the header as its
 * LoadingView, so showLoading opens the owner's user center and hideLoading sends a follow
 * request. Follow changes made anywhere arrive as FollowChangedEvent2 and adjust the follow state
 * and fan count, and complete() cancels requests and unregisters.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.presenter;

import com.zaltatro.framework.events.EventBusKeys;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.netmusic.discovery.flow.exposure.FlowTraceEvent;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.FlowZoneBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.MomentsContract;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.android.userCenter.newest.NewestUserCenterMainFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.api.UserRelationProtocol;
import com.zaltatro.common.msgcenter.entity.RelationshipEntity;
import com.zaltatro.common.userCenter.FollowChangedEvent2;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.protocol.UserRelationApi;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MomentFollowPresenter implements MomentsContract.LoadingView {
    private DelegateFragment fragment;
    private MomentsContract.HeaderActions view;
    private long userId;
    private FlowZoneBean zoneBean;
    /**
     * Fan count shown after the play count; starts at 0 and changes only through updateFanCount.
     */
    private int fanCount;
    private long playCount;
    private Subscription loadSubscription;
    private Subscription followSubscription;

    public MomentFollowPresenter(DelegateFragment fragment, MomentsContract.HeaderActions view) {
        this.fragment = fragment;
        this.view = view;
        this.view.setLoadingView(this);

        EventBusKeys.register(getClass().getClassLoader(), getClass().getName(), this);
    }

    /**
     * Stores fans plus plus and redraws the hint: 120 fans and a plus of 1 give 121.
     */
    public void updateFanCount(int fans, int plus) {
        this.fanCount = fans + plus;
        view.setHint(formatCountText(playCount));
    }

    /**
     * Must run before the click handlers, since the trace methods read zoneBean.
     */
    public void bind(FlowZoneBean zoneBean) {
        this.zoneBean = zoneBean;
        this.userId = zoneBean.userId;
        this.playCount = zoneBean.playCount;

        view.setCount(zoneBean.headerCount);
        // setVisible is fed the followed flag.
        view.setVisible(zoneBean.followed);
        view.setSubtitle(zoneBean.userName);
        view.setHint(formatCountText(playCount));

        refreshFollowState();
    }

    /**
     * Joins the formatted play count with " · N粉丝" when fanCount is above 0; with an empty play
     * text the result starts with the separator, and if both are absent it is an empty string.
     */
    private String formatCountText(long count) {
        String countText = MusicZoneUtils.format(count);

        if (!TextUtils.isEmpty(countText)) {
            return countText + (fanCount <= 0 ? "" : " · " + StringUtils.formatNumber(fanCount) + "粉丝");
        }

        return fanCount <= 0 ? "" : " · " + StringUtils.formatNumber(fanCount) + "粉丝";
    }

    private void refreshFollowState() {
        // No relation check for one's own moment; the state set by bind stays.
        if (userId == UserVipHelper.getLoginUserId()) {
            return;
        }

        // Logged out: show as not followed and keep the control enabled.
        if (!UserVipHelper.hasLoginUser()) {
            view.setVisible(false);
            view.setEnabled(true);
            return;
        }

        SubscriptionUtils.unsubscribe(loadSubscription);
        // subscribeOn the main thread followed by observeOn io moves the relation lookup onto the
        // io scheduler before results return to the main thread.
        loadSubscription = Observable.just(userId)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .map(new Func1<Long, RelationshipEntity>() {
                    @Override
                    public RelationshipEntity call(Long userId) {
                        return new UserRelationProtocol().getRelation(userId, 0);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RelationshipEntity>() {
                    @Override
                    public void call(RelationshipEntity entity) {
                        // Relations 1 and 3 count as followed; a null entity counts as not
                        // followed.
                        view.setVisible(entity != null && (entity.relation == 1 || entity.relation == 3));
                        view.setEnabled(true);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the control is only re-enabled and the followed state is left
                        // as it was.
                        view.setEnabled(true);
                        if (DebugLog.isDebug) throwable.printStackTrace();
                    }
                });
    }

    @Override
    public void showLoading() {
        Bundle bundle = new Bundle();
        bundle.putLong("guest_user_id", userId);
        bundle.putInt("source", 0);
        bundle.putString("user_info_source_page", "乐库/音乐号/动态详情");
        bundle.putBoolean("flag_new_instance", true);
        // Opens the owner's user center as a new instance, then records the avatar click.
        FragmentLauncher.startFragment(NewestUserCenterMainFragment.class, bundle);

        traceUserCenterClick();
    }

    @Override
    public void hideLoading() {
        follow(userId);

        traceFollowClick();// 用户关注点击。
    }

    protected void follow(long userId) {
        // Runs before the checks below, so it happens on every call.
        ErrorReporter.report();

        if (!DisplayUtils.checkNetworkAvailable(fragment.getActivity())) {
            return;
        }

        if (!UserVipHelper.hasLoginUser()) {
            // Not logged in: opens login and sends nothing.
            KGSystemUtil.startLoginFragment(fragment.getContext(), fragment.getSourcePath(), false);
            return;
        }

        // The progress dialog is dismissed in both the result and the error callback.
        fragment.showProgressDialog();
        SubscriptionUtils.unsubscribe(followSubscription);
        followSubscription = Observable.just(userId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, FollowResult2>() {
                    @Override
                    public FollowResult2 call(Long userId) {
                        return new UserRelationApi().requestFollowState(0, userId.longValue());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowResult2>() {
                    @Override
                    public void call(FollowResult2 result) {
                        // Code 31702 is handled the same as success: the header shows followed and
                        // the success toast appears.
                        if (result != null && (result.isSuccess() || result.getCode() == 31702)) {
                            view.setVisible(true);
                            fragment.showSuccessedToast("关注成功");
                        } else {
                            fragment.showFailToast("关注失败");
                        }
                        fragment.dismissProgressDialog();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        fragment.dismissProgressDialog();
                        fragment.showFailToast("关注失败");
                    }
                });
    }

    @Override
    public void complete() {
        SubscriptionUtils.unsubscribe(followSubscription, loadSubscription);
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(FollowChangedEvent2 event) {
        int status = event.getStatus();
        // Only events for this owner while logged in apply; status 1 adds a fan and marks
        // followed, status 2 removes one and marks unfollowed, and other statuses are ignored.
        if (UserVipHelper.hasLoginUser() && userId == event.getUserId()) {
            if (status == 1) {// 关注
                view.setVisible(true);
                // 粉丝更新。
                updateFanCount(fanCount, 1);
            } else if (status == 2) {// 取消。
                // 粉丝更新。
                updateFanCount(fanCount, -1);
                view.setVisible(false);
            }
        }
    }

    private void traceFollowClick() {
        EasyTraceTask easyTrace = new EasyTraceTask(FlowTraceEvent.dogDynamicDetailFollow);
        // The source is the fragment's path, the content type and a fixed page label joined by
        // slashes, so zoneBean must already be bound.
        easyTrace.setSource(fragment.getSourcePath() + "/" + Integer.toString(zoneBean.contentType) + "/动态详情");
        easyTrace.setFt(zoneBean.userName);
        easyTrace.setSvar1(Long.toString(userId));// 关注用户id。
        TraceDispatcher.runTask(easyTrace);
    }

    private void traceUserCenterClick() {
        // Same source format as traceFollowClick, with the owner id and name as the extra values.
        EasyTraceTask easyTrace = new EasyTraceTask(FlowTraceEvent.dogDynamicAvatarClick);
        easyTrace.setSource(fragment.getSourcePath() + "/" + Integer.toString(zoneBean.contentType) + "/动态详情");
        easyTrace.setSvar1(Long.toString(userId));// 用户id。
        easyTrace.setSvar2(zoneBean.userName);
        TraceDispatcher.runTask(easyTrace);
    }
}
