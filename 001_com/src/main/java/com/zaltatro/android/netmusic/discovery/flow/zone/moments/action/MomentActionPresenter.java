/*
 * Drives the actions on one feed moment: deleting it, sharing it, liking it, opening its supporter
 * list, loading its detail and opening a report page. updateItem stores the bean, tab index and
 * position that every other action reads, so it has to run before them. Network calls run on the
 * io scheduler and, except for the like request, deliver on the main thread. Results flow back
 * through the HostActions view and through EventBus updates that other screens listen for. The
 * instance registers for events when built, and complete() cancels the four subscriptions and
 * unregisters it.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.action;

import com.zaltatro.framework.events.EventBusKeys;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.entity.CommentData;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.player.comment.SongCommentSupporterFragment;
import com.zaltatro.android.netmusic.discovery.flow.exposure.FlowTraceEvent;
import com.zaltatro.android.netmusic.discovery.flow.zone.FlowZoneUtils;
import com.zaltatro.android.netmusic.discovery.flow.zone.data.ShortUrlShareReporter;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.FlowZoneBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.MomentsHost;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.request.FansCountApi;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.request.FlowZoneDetailApi;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.request.MomentActionApi;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.response.ActionResult;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.response.FansCountResult;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.response.ZoneBeanResult;
import com.zaltatro.android.netmusic.discovery.flow.zone.state.FlowDynamicUpdate;
import com.zaltatro.android.netmusic.discovery.flow.zone.state.ZoneRemoveEvent;
import com.zaltatro.android.userCenter.newest.event.FlowZoneHolder;
import com.zaltatro.android.userCenter.newest.event.IntValueHolder;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.statistics.apm.PlayCountEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MomentActionPresenter implements MomentsHost.ItemActions {
    /**
     * Base of the report page address; onDestroy appends a content kind and the content id to it.
     */
    private final String requestUrl = "http://m.music.example/account/feedback.html?type=";
    /**
     * One subscription per kind of request; each starter unsubscribes its previous one, so only
     * the latest request of that kind delivers a result.
     */
    private Subscription deleteSubscription, likeSubscription, detailSubscription, supporterSubscription;
    private MomentsHost.HostActions view;
    private MomentCommentPresenter commentPresenter;
    private FlowZoneBean zoneBean;
    /**
     * Where the moment sits, as given by updateItem; used as the detail request arguments and in
     * the FlowDynamicUpdate events posted after a like or a share.
     */
    private int position, tabIndex;

    public MomentActionPresenter(final MomentsHost.HostActions view, MomentCommentPresenter commentPresenter) {
        this.commentPresenter = commentPresenter;
        this.view = view;

        // Registers for events such as PlayCountEvent, handled in onEventMainThread; complete()
        // unregisters through EventBus.getDefault().
        EventBusKeys.register(getClass().getClassLoader(), getClass().getName(), this);
    }

    @Override
    public void updateItem(FlowZoneBean zoneBean, int tabIndex, int position) {
        this.zoneBean = zoneBean;
        this.tabIndex = tabIndex;
        this.position = position;

        // The fan count is only requested for a real user id; a null bean or an id of 0 or less
        // skips it.
        if (zoneBean != null && zoneBean.userId > 0) {
            loadSupporterCount();// 加载粉丝数。
        }
    }

    @Override
    public void onStart() {// 删除。
        SubscriptionUtils.unsubscribe(deleteSubscription);
        deleteSubscription = Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, ActionResult>() {
                    @Override
                    public ActionResult call(String s) {
                        ActionResult result;

                        // With both a zone id and a content id above 0 the delete request also
                        // carries them; otherwise only the dynamic id and content type are sent.
                        if (zoneBean.zoneId > 0 && zoneBean.contentId > 0) {
                            result = new MomentActionApi().fetchAction(String.valueOf(zoneBean.dynamicId), String.valueOf(zoneBean.contentType), String.valueOf(zoneBean.zoneId), String.valueOf(zoneBean.contentId));
                        } else {
                            result = new MomentActionApi().fetchAction(Integer.toString(zoneBean.dynamicId), Integer.toString(zoneBean.contentType));
                        }

                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ActionResult>() {
                    @Override
                    public void call(ActionResult result) {
                        // Only status 1 counts as deleted; any other status, or an exception,
                        // shows the failure toast instead.
                        if (result.status == 1) {
                            ToastUtils.show(KGApplication.getContext(), "删除成功");

                            // 通知界面移除该动态。
                            EventBus.getDefault().post(new ZoneRemoveEvent(zoneBean.commentId));

                            // 删除后，通知其他地方刷新。
                            EventBus.getDefault().post(new IntValueHolder(zoneBean.dynamicId));

                            view.onPageShow();
                        } else {
                            ToastUtils.show(KGApplication.getContext(), "删除失败");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ToastUtils.show(KGApplication.getContext(), "删除失败");
                        if (DebugLog.isDebug) {
                            throwable.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onStop() {// 转发。
        // Sharing starts here, but the share count only rises later, when a matching
        // PlayCountEvent arrives in onEventMainThread.
        ShareHelper.shareEntity(view.getHostActivity(), FlowZoneUtils.buildShareData(zoneBean, view.getSourcePath()), 2);
    }

    // 获取粉丝数。
    public void loadSupporterCount() {
        // Fetches the fan count for zoneBean.userId on the io scheduler and hands fansCount to
        // view.onTabChanged on the main thread; errors are swallowed.
        SubscriptionUtils.unsubscribe(supporterSubscription);
        supporterSubscription = Observable.just(zoneBean.userId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, FansCountResult>() {
                    @Override
                    public FansCountResult call(Long aLong) {
                        // Ids of 0 or less produce no request.
                        if (aLong <= 0) {
                            return null;
                        }

                        return new FansCountApi().fetchFansCount(Long.toString(zoneBean.userId));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FansCountResult>() {
                    @Override
                    public void call(FansCountResult countResult) {
                        view.onTabChanged(countResult.fansCount);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    // 点赞。
    @Override
    public void bindView(final View view) {
        // Without a network nothing changes, not even the local count.
        if (!DisplayUtils.checkNetworkAvailable(this.view.getHostActivity())) {
            return;
        }

        // 界面变化。
        this.toggleSupport(view);

        // The local count and flag are flipped before the request, so the UI changes at once; the
        // request result is only logged in debug builds.
        SubscriptionUtils.unsubscribe(likeSubscription);
        // No observeOn follows, so the result callback below runs on the io scheduler thread.
        likeSubscription = Observable.just(zoneBean.commentId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, CommentData>() {
                    @Override
                    public CommentData call(Long qid) {
                        if (qid <= 0) {
                            return null;
                        }

                        // The comment id goes as the message id and the moment owner's user id as
                        // the second argument, while buildMsgInfo packs the content type, content
                        // id and title.
                        return commentPresenter.requestLike(Long.toString(qid), zoneBean.userId, FlowZoneUtils.buildMsgInfo(zoneBean.contentType, zoneBean.contentId, FlowZoneUtils.getContentTitle(zoneBean)));
                    }
                })
                .subscribe(new Action1<CommentData>() {
                    @Override
                    public void call(CommentData data) {
                        // A null result (comment id 0 or less) or a status other than 1 is dropped
                        // silently.
                        if (data == null || data.status != 1) {
                            return;
                        }

                        if (data.isLike == 1) {// 点赞。
                            if (DebugLog.isDebug) {
                                DebugLog.e("FlowMomentPresenter", "点赞成功");
                            }
                        } else {// 取消赞。
                            if (DebugLog.isDebug) {
                                DebugLog.e("FlowMomentPresenter", "取消点赞成功");
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.isDebug) {
                            throwable.printStackTrace();
                        }
                    }
                });
    }

    // 修改支持数、个人支持状态。
    private void toggleSupport(View view) {
        // Flips the local state: supportCount 10 with supported false becomes 11 and true, and a
        // second tap returns it to 10 and false.
        if (zoneBean.supported) {
            zoneBean.supportCount--;
            zoneBean.supported = false;
        } else {
            zoneBean.supportCount++;
            zoneBean.supported = true;

            // attachView gets the tapped view only when a support is added, not when one is
            // removed.
            this.view.attachView(view);
        }

        // The new count is pushed to the host through setPosition.
        this.view.setPosition(zoneBean.supportCount);

        // 同步状态到UI。
        EventBus.getDefault().post(new FlowDynamicUpdate(2, position, tabIndex, zoneBean.supportCount, zoneBean.supported, UserVipHelper.getLoginUserId()));
        EventBus.getDefault().post(new FlowZoneHolder(zoneBean));
    }

    @Override
    public void onResume() {
        // Reloads the moment's detail, sending tabIndex and position as the request arguments.
        SubscriptionUtils.unsubscribe(detailSubscription);
        detailSubscription = Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, ZoneBeanResult>() {
                    @Override
                    public ZoneBeanResult call(String s) {
                        return new FlowZoneDetailApi().fetchDetail(Integer.toString(tabIndex), Integer.toString(position));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ZoneBeanResult>() {
                    @Override
                    public void call(ZoneBeanResult result) {
                        // Success needs status 1 and a non-null bean; the view then gets the bean
                        // with code 0 and the counters are broadcast.
                        if (result.status == 1 && result.zoneBean != null) {// 请求成功。
                            view.bindItem(result.zoneBean, 0);

                            postStatistics(result.zoneBean);// 刷新各项状态。
                        } else {
                            // On a failed status the view gets null with the server's errorCode;
                            // on an exception it gets null with 0.
                            view.bindItem(null, result.errorCode);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.bindItem(null, 0);
                        if (DebugLog.isDebug) {
                            throwable.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Posts one update per counter. The video play count is posted only for contentType 4 or 6
     * when video is present.
     */
    private void postStatistics(FlowZoneBean zoneBean) {
        // 分享。
        EventBus.getDefault().post(new FlowDynamicUpdate(3, zoneBean.contentType, zoneBean.contentId, zoneBean.shareCount));
        // The first constructor argument tags which value follows: 3 share count, 1 comment count,
        // 4 view count, 2 support state, 6 comment id and 5 play count.
        EventBus.getDefault().post(new FlowDynamicUpdate(1, zoneBean.contentType, zoneBean.contentId, zoneBean.commentCount));
        EventBus.getDefault().post(new FlowDynamicUpdate(4, zoneBean.contentType, zoneBean.contentId, zoneBean.viewCount));
        // 支持数。
        EventBus.getDefault().post(new FlowDynamicUpdate(2, zoneBean.contentType, zoneBean.contentId, zoneBean.supportCount, zoneBean.supported, UserVipHelper.getLoginUserId()));
        EventBus.getDefault().post(new FlowDynamicUpdate(6, zoneBean.contentType, zoneBean.contentId, zoneBean.commentId));

        if (zoneBean.contentType == 4 || zoneBean.contentType == 6) {// 视频。
            if (zoneBean.video != null) {
                EventBus.getDefault().post(new FlowDynamicUpdate(5, zoneBean.contentType, zoneBean.contentId, zoneBean.video.playCount));
            }
        }
    }

    @Override
    public void complete() {
        // Cancels all four pending requests, so no callback reaches the view after teardown; the
        // bean fields keep their values.
        SubscriptionUtils.unsubscribe(likeSubscription, detailSubscription, deleteSubscription, supporterSubscription);
        EventBus.getDefault().unregister(this);
    }

    // 支持者列表。
    @Override
    public void setTitle(String code) {
        Bundle bundle = new Bundle();
        // Opens the supporter list of this moment's comment with the current count, passing code
        // through as the comment code.
        bundle.putInt("supporter_count", zoneBean.supportCount);
        bundle.putString("request_children_id", "1");
        bundle.putString("comment_cid", Long.toString(zoneBean.commentId));
        bundle.putString("cmt_code_generator", code);
        bundle.putString("key_request_source", "follow");
        FragmentLauncher.startFragment(SongCommentSupporterFragment.class, bundle);
    }

    public void onEventMainThread(PlayCountEvent event) {// 分享成功
        // Only events with a positive id and type 2 are handled; everything else returns before
        // the share count changes.
        if (event.id > 0 && event.type == 2) {
            ShortUrlShareReporter.reportShareAsync(event.id);
        } else {
            return;
        }
        // The count rises locally by one, and the update event below carries the new value.
        zoneBean.shareCount++;
        // The trace source is the view's source path followed by the owner's name and id, joined
        // by slashes.
        BackgroundServiceUtil.trackTask(new EasyTraceTask(FlowTraceEvent.dogMyFollowedShareSuccess).setFt(PlayCountEvent.getChannelName(event.channel)).setSvar1(zoneBean.contentType + "").setSvar2(zoneBean.contentId + "").setSource(view.getSourcePath() + "/" + zoneBean.userName + "/" + zoneBean.userId));
        // 同步状态到各UI。
        EventBus.getDefault().post(new FlowDynamicUpdate(3, position, tabIndex, zoneBean.shareCount));
    }

    // 举报。
    @Override
    public void onDestroy() {
        // Builds base + kind + content id: contentType 5 with contentId 42 gives the base followed
        // by article&id=42.
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append(requestUrl);
        switch (zoneBean.contentType) {
            case 4:
                urlBuffer.append("video&id=");
                break;
            case 5:
                urlBuffer.append("article&id=");
                break;
            case 6:
                urlBuffer.append("activity_video&id=");
                break;
            case 7:
                urlBuffer.append("activity&id=");
                break;
            // Any other type throws only in debug builds; in release no kind is appended and the
            // id follows the base directly.
            default:
                if (DebugLog.isDebug) {
                    throw new RuntimeException("Report content, error type!");
                }
                break;
        }
        StringBuffer url = urlBuffer.append(zoneBean.contentId);

        Bundle bundle = new Bundle();
        bundle.putString("web_url", url.toString());
        // The assembled address opens in the web fragment.
        FragmentLauncher.startFragment(KGFelxoWebFragment.class, bundle);
    }
}
