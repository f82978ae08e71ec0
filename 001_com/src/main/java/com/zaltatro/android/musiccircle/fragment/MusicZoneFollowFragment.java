/*
 * Following feed tab of the music circle, built on MusicZoneMediaBaseFragment with a
 * FollowPresenter. When the tab becomes visible, a logged-out user is sent to the login screen
 * after a short delay. Otherwise the feed is refreshed while the base class's autoRefresh flag is
 * set, or the page is shown again when MusicZoneRefreshEvent.needRefresh is set. Event-bus
 * handlers keep the adapter's feed in step with comment changes, follow-map snapshots and follow
 * or unfollow events, running database deletes on an io thread and list edits on the main thread.
 * Every Rx subscription goes into one RequestManager that onDestroyView clears, and a
 * friend-recommendation card is created lazily and inserted into the adapter when it reports
 * itself visible.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.subscription.RequestManager;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.musiccircle.Utils.MusicZoneActions;
import com.zaltatro.android.musiccircle.bean.FollowResult;
import com.zaltatro.android.musiccircle.bean.MusicZoneBean;
import com.zaltatro.android.musiccircle.control.FollowPresenter;
import com.zaltatro.android.musiccircle.event.CommentChangeEvent;
import com.zaltatro.android.musiccircle.event.FollowMapEvent;
import com.zaltatro.android.musiccircle.event.MusicZoneRefreshEvent;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.android.userCenter.recommend.RecFollowCardView;
import com.zaltatro.android.userCenter.recommend.presenter.RecommendPresenter;
import com.zaltatro.android.userCenter.recommend.presenter.RecommendPresenterImpl;
import com.zaltatro.common.apm.auto.ApmForegroundModel;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.userCenter.FollowStateEvent;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.database.MusicZoneDao;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MusicZoneFollowFragment extends MusicZoneMediaBaseFragment {
    private RecFollowCardView recommendAdapter;
    private RecommendPresenter recommendPresenter;
    private RequestManager subscriptions;
    /**
     * Replaced as a whole by each FollowMapEvent and null until the first event arrives, so
     * callers of getFollowStatus must handle null.
     */
    HashMap<Long, Integer> followStatus;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new FollowPresenter(this);
        // initialized gates the work in setUserVisibleHint, which can run before the view exists.
        // presenter and subscriptions are set so that a refresh started by visibility finds them.
        initialized = true;
        subscriptions = RequestManager.create();
        // When isSettingDisabled is true, the tab marks itself visible at once, taking the same
        // login or refresh path as when it is shown.
        if (MusicZoneActions.isSettingDisabled()) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The logged-out case returns early, skipping both refresh and tracking. The login screen
        // opens 120 ms later, posted through the view and then run on the UI thread, and only if a
        // view exists at the time of posting.
        if (isVisibleToUser && initialized && (!UserVipHelper.hasLoginUser())) {
            if (getView() != null) {
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUITread(new Runnable() {
                            @Override
                            public void run() {
                                KGSystemUtil.startLoginFragment(getActivity(), false, true);
                            }
                        });
                    }
                }, 120);
            }
            return;
        }
        // A pending autoRefresh takes priority. The needRefresh flag only leads to onPageShown
        // when no automatic refresh is due.
        if (isVisibleToUser && initialized && autoRefresh) {
            ApmForegroundModel.getInstance().begin("41047");
            refreshOnVisible();
        } else if (isVisibleToUser && initialized && MusicZoneRefreshEvent.needRefresh) {
            onPageShown();
        }
        if (isVisibleToUser && initialized) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceIds.MUSIC_ZONE_FOLLOW_TAB_SHOW));
        }
    }

    @Override
    protected void refreshOnVisible() {
        super.refreshOnVisible();
        // createLayout reloads the recommendation card. Clearing autoRefresh means later
        // visibility changes take the needRefresh path instead of a full refresh.
        createLayout();
        autoRefresh = false;
    }

    /**
     * 处理评论数据改变事件
     */
    public void onEventMainThread(CommentChangeEvent event) {
        if (adapter == null) {
            return;
        }
        // A comment without replyId is tracked as a new comment and one with a replyId as a reply,
        // before any matching against the list.
        if (TextUtils.isEmpty(event.comment.replyId)) {
            BackgroundServiceUtil.trackEvent(EasyTraceIds.MUSIC_ZONE_COMMENT);
        } else {
            BackgroundServiceUtil.trackEvent(EasyTraceIds.MUSIC_ZONE_COMMENT_REPLY);
        }
        List<MusicZoneBean> datas = adapter.getDatas();
        boolean found = false;
        for (MusicZoneBean bean : datas) {
            // && binds tighter than ||, so an item matches on a positive fileId equal to the
            // event's, or on an existing positive commentid equal to the event's. Only the first
            // match is updated, because of the break.
            if (event.fileId > 0 && bean.fileid == event.fileId || bean.commentid > 0 && bean.commentid == event.commentId) {
                bean.commentid = event.commentId;
                if (event.isDelete) {
                    // Deletion removes the first preview comment with the same id. commentCount
                    // drops by one whether or not that comment was in the local list.
                    Iterator<CommentEntity> iterator = bean.commentList.iterator();
                    while (iterator.hasNext()) {
                        CommentEntity next = iterator.next();
                        if (next.id.equals(event.comment.id)) {
                            iterator.remove();
                            break;
                        }
                    }
                    bean.commentCount--;
                } else {
                    // New comments go to the head of the preview list.
                    bean.commentList.add(0, event.comment);
                    bean.commentCount++;
                }
                found = true;
                break;
            }
        }
        // The adapter is redrawn only when some feed item was changed.
        if (found) {
            notifyDataChanged();
        }
    }

    public void onEventMainThread(FollowMapEvent event) {
        if (event == null) {
            return;
        }
        this.followStatus = event.followMap;
    }

    public HashMap<Long, Integer> getFollowStatus() {
        return followStatus;
    }

    /**
     * 处理关注/取消关注的通知
     */
    public void onEvent(FollowStateEvent event) {
        if (event == null) {
            return;
        }
        final long userId = event.getUserId();
        final int action = event.getType();
        // Types 1 and 3 change nothing. Any other type deletes the user's cached feed rows from
        // MusicZoneDao on an io thread, then on the main thread removes every adapter item by that
        // user and redraws. For example, type 2 for user 42 drops all items whose userid is 42.
        Subscription subscription = rx.Observable.just((Object) null)
                .observeOn(Schedulers.io()).map(new Func1() {

                    @Override
                    public Object call(Object t) {
                        return handleFollowChange(t);
                    }

                    public Boolean handleFollowChange(Object t) {
                        boolean flag = !(action == 1 || action == 3);
                        if (flag) {
                            MusicZoneDao.deleteByUser(userId);
                        }
                        return flag;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object t) {
                        onFollowChanged((Boolean) t);
                    }

                    public void onFollowChanged(Boolean flag) {
                        if (flag) {
                            // The progress dialog is dismissed only on the removal branch. Types 1
                            // and 3 leave it as it is.
                            dismissProgressDialog();
                            List<MusicZoneBean> datas = getAdapter().getDatas();
                            Iterator<MusicZoneBean> iterator = datas.iterator();
                            while (iterator.hasNext()) {
                                MusicZoneBean next = iterator.next();
                                if (next.userid == userId) {
                                    iterator.remove();
                                }
                            }
                            notifyDataChanged();
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object t) {
                        onError((Throwable) t);
                    }

                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        // Kept so that onDestroyView can cancel it if the view goes away first.
        subscriptions.add(subscription);
    }

    @Override
    public void onLoadProgress(long userId, int action) {
        followUser(userId, action);
    }

    /**
     * 更改对该用户的关注状态，成功后从列表中移除该用户的动态
     */
    public void followUser(final long userId, final int action) {
        // A userId of 0 is ignored with no request.
        if (userId == 0) {
            return;
        }
        Subscription followSubscription = rx.Observable.just((Object) null)
                .observeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object t) {
                        return doFollowRequest(t);
                    }

                    public FollowResult doFollowRequest(Object t) {
                        // The follow toggle runs on the io thread. The user's cached feed rows are
                        // deleted only when fResult reports success, so the database and the
                        // on-screen list change together.
                        FollowResult result = MusicZoneActions.toggleFollow(userId, action);
                        if (result != null && result.fResult != null && result.fResult.isSuccess()) {
                            MusicZoneDao.deleteByUser(userId);
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object t) {
                        onFollowResult((FollowResult) t);
                    }

                    public void onFollowResult(FollowResult result) {
                        // The dialog is closed on every result, and the error handler below also
                        // closes it.
                        dismissProgressDialog();
                        if (result == null || result.fResult == null || !result.fResult.isSuccess()) {
                            return;
                        }
                        List<MusicZoneBean> datas = getAdapter().getDatas();
                        Iterator<MusicZoneBean> iterator = datas.iterator();
                        while (iterator.hasNext()) {
                            MusicZoneBean next = iterator.next();
                            if (next.userid == userId) {
                                iterator.remove();
                            }
                        }
                        notifyDataChanged();
                        // Once the user's items are removed, an empty list switches the page to
                        // empty state 1.
                        if (getAdapter().getDatas() == null || getAdapter().getDatas().size() < 1) {
                            updateEmptyState(1);
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object t) {
                        onError((Throwable) t);
                    }

                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        dismissProgressDialog();
                    }
                });
        subscriptions.add(followSubscription);
    }

    @Override
    public boolean canLoadMore() {
        // More pages may load only while the presenter is not already loading.
        return !presenter.isLoading();
    }

    @Override
    protected void createLayout() {
        // Called from refreshOnVisible, so each automatic refresh also reloads the recommendation
        // list.
        initClickListener();
    }

    @Override
    protected int getPageType() {
        return 1;
    }

    /**
     * 初始化好友推荐卡片及其点击事件，并加载推荐列表
     */
    private void initClickListener() {
        // The card and its presenter are reused across refreshes. onClose clears both so that the
        // next refresh builds new ones.
        if (recommendAdapter == null) {
            recommendAdapter = new RecFollowCardView(getContext(), getKGPullListDelegate().getListView());
            recommendAdapter.setListener(new RecFollowCardView.RecFollowCardListener() {
                @Override
                public void onVisibilityChanged(boolean visibility) {
                    // The card is put into the feed adapter only when it reports itself visible,
                    // and a hide report does not remove it.
                    if (visibility) {
                        if (adapter != null) {
                            adapter.setRecFollowCard(recommendAdapter);
                        }
                    }
                }

                @Override
                public void onClose() {
                    // Closing cancels pending recommendation requests, removes the card from the
                    // adapter and drops both references.
                    if (recommendPresenter != null) {
                        recommendPresenter.unsubscribeAll();
                    }
                    if (adapter != null) {
                        adapter.clearRecCard();
                    }
                    recommendAdapter = null;
                    recommendPresenter = null;
                }

                @Override
                public void onUserClick(long userId) {
                    // Following from the card needs a network and the service flag. The progress
                    // dialog opened here is closed by onRefresh.
                    if (!NetworkUtils.ensureNetworkAvailable(getContext())) {
                        return;
                    }
                    if (!UserVipHelper.isServiceFlag()) {
                        DisplayUtils.showServiceUnavailable(getActivity());
                        return;
                    }
                    showProgressDialog();
                    if (recommendPresenter != null) {
                        recommendPresenter.updateFollowState(1, userId);
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.MUSIC_ZONE_RECOMMEND_FOLLOW_CLICK));
                    }
                }

                @Override
                public void onRefresh() {
                    dismissProgressDialog();
                }

                @Override
                public void onFollowResult(boolean followState, String message) {
                    if (followState) {
                        showSuccessedToast(message);
                    } else {
                        showFailToast(message);
                    }
                }

                @Override
                public void onUnfollow(long userId) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.MUSIC_ZONE_RECOMMEND_USER_CLICK));
                    Bundle bundle = new Bundle();
                    bundle.putLong("guest_user_id", userId);
                    bundle.putInt("source", 0);
                    bundle.putString("user_info_source_page", "音乐圈好友推荐");
                    bundle.putBoolean("flag_new_instance", true);
                    NavigationUtils.startNewestUserCenter(MusicZoneFollowFragment.this, bundle);
                }
            });
        }
        if (recommendPresenter == null) {
            recommendPresenter = new RecommendPresenterImpl(recommendAdapter);
        }
        // Runs on every createLayout call, including when the card and presenter already exist.
        recommendPresenter.loadRecommendList(1, 20);
    }

    @Override
    public void onDestroyView() {
        // Recommendation requests and this fragment's Rx subscriptions are cancelled before super
        // tears the view down. The card references are then dropped so that a new view builds
        // fresh ones.
        if (recommendPresenter != null) {
            recommendPresenter.unsubscribeAll();
        }
        if (subscriptions != null) {
            subscriptions.clear();
        }
        recommendAdapter = null;
        recommendPresenter = null;
        super.onDestroyView();
    }

    @Override
    public MusicZoneCallbacks.ZoneCallback getZoneCallback() {
        // This tab provides no zone callback, and getParentDelegate returns the fragment itself.
        return null;
    }

    @Override
    public DelegateFragment getParentDelegate() {
        return this;
    }

    @Override
    protected String getHintText() {
        return "加多几个好友，不要听一个人的歌";
    }
}
