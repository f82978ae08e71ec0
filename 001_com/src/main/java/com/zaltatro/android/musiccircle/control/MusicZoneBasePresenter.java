/*
 * Base presenter for music-zone tabs. It loads a tab's feed off the main thread, shows it, then
 * fetches each post's counters, merges them into the adapter and stores them in a local table.
 * Load results and times are written to APM business params per page key. A volatile loading flag
 * makes a second loadFeed return while one is running, and subscriptions are kept in a
 * RequestManager that onDestroy cancels. The lifecycle hooks do nothing here.
 */
package com.zaltatro.android.musiccircle.control;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.subscription.RequestManager;
import com.zaltatro.android.musiccircle.bean.MusicZoneBean;
import com.zaltatro.android.musiccircle.bean.MusicZoneResult;
import com.zaltatro.android.musiccircle.bean.MusicZoneVariableBean;
import com.zaltatro.android.musiccircle.bean.MusicZoneVariableEntity;
import com.zaltatro.android.musiccircle.fragment.MusicZoneMediaView;
import com.zaltatro.android.musiccircle.protocol.MusicZoneVariableProtocol;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.apm.auto.ApmForegroundModel;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.framework.database.MusicZoneDao;
import com.zaltatro.framework.database.MusicZoneRecommendDao;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class MusicZoneBasePresenter implements MusicZonePresenter {
    /**
     * The view whose adapter, refresh indicator, empty state and update tips the presenter drives.
     */
    protected MusicZoneMediaView fragment;
    protected RequestManager subscriptions;
    /**
     * When true, both APM reports add the elapsed load time before finishing a page record.
     */
    protected boolean reportLoadTime = true;
    protected boolean cacheEnabled = false;
    /**
     * Volatile so that isLoading sees the latest value from any thread; it is set and cleared on
     * the main thread in loadFeed and onFeedLoaded.
     */
    private volatile boolean loading = false;

    public MusicZoneBasePresenter(MusicZoneMediaView fragment) {
        this.fragment = fragment;
        subscriptions = RequestManager.create();
    }

    /** Whether a tab's feed has been shown once; loadData(false) loads it only before that. */
    protected boolean feedLoaded = false;

    /**
     * Loads a tab's feed off the main thread and shows it in place of the list; then the posts'
     * counts are refreshed with countType. Load times go to the page's APM record, with the page
     * states given for a failure and a success.
     */
    protected void loadFeed(final Func0<MusicZoneResult> request, final String pageKey, final String failState,
            final String okState, final int countType) {
        // A call while a load is running is dropped, not queued.
        if (isLoading()) {
            return;
        }
        setLoading(true);
        fragment.setRefreshing(true);
        // Empty state 0 is shown only when nothing is listed; posts already shown stay visible
        // under the refresh indicator.
        if (fragment.getAdapter().isEmpty()) {
            fragment.updateEmptyState(0);
        }
        Subscription subscription = Observable.just((Object) null)
                .observeOn(Schedulers.io())
                .map(new Func1<Object, MusicZoneResult>() {
                    @Override
                    public MusicZoneResult call(Object o) {
                        // The request runs on an io thread; if it throws, the error action below
                        // handles it as a failed answer.
                        return request.call();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MusicZoneResult>() {
                    @Override
                    public void call(MusicZoneResult result) {
                        onFeedLoaded(result, pageKey, failState, okState, countType);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        // A thrown error goes through the same path as a failed answer, so the
                        // loading flag and refresh indicator are still reset.
                        onFeedLoaded(null, pageKey, failState, okState, countType);
                    }
                });
        subscriptions.add(subscription);
    }

    /** Called on the main thread when a feed answer (or its failure) is back, before it is shown. */
    protected void onFeedAnswered() {
    }

    /**
     * Runs on the main thread for every answer: it clears loading, calls the onFeedAnswered hook,
     * then either reports failure or replaces the list and goes on to fetch counters.
     */
    private void onFeedLoaded(MusicZoneResult result, String pageKey, String failState, String okState, int countType) {
        setLoading(false);
        fragment.setRefreshing(false);
        onFeedAnswered();
        if (result == null || result.status != 1) {
            // A failure keeps posts already shown; with none, the error view offers a retry.
            fragment.updateEmptyState(fragment.getAdapter().isEmpty() ? 2 : 3);
            // contentLength 0 means the fs param gets the network info's detail whenever info is
            // present.
            reportNetState(pageKey, result == null ? null : result.netApmData, 0, 0, failState);
            return;
        }
        // Set only on success, so a failed load leaves it false.
        feedLoaded = true;
        // A null list is shown as empty, which gives empty state 1.
        List<MusicZoneBean> beans = result.beanList == null ? new ArrayList<MusicZoneBean>() : result.beanList;
        fragment.getAdapter().setData(beans);
        fragment.setZoneList(beans);
        fragment.notifyDataChanged();
        fragment.updateEmptyState(beans.isEmpty() ? 1 : 3);
        reportNetState(pageKey, result.netApmData, 1, 0, okState);
        if (result.newdynamic_num > 0) {
            fragment.showUpdateTips(result.newdynamic_num);
        }
        // Passes false, so loadRecommend finishes no APM record here.
        loadRecommend(false, beans, countType);
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * With pagekey true it first finishes the APM record 41039 (type 1) or 41047 (any other type)
     * with state_1 "2". It then needs network and a non-empty list: it fetches counters on io,
     * merges them into the adapter on the main thread, and stores them back on io in the recommend
     * table for type 1 or the zone table otherwise.
     */
    protected void loadRecommend(boolean pagekey, final List<MusicZoneBean> beans, final int type) {
        if (pagekey) {
            reportState(type == 1 ? "41039" : "41047", "2");
        }
        if (!NetworkUtils.ensureNetworkAvailable(KGApplication.getContext())) return;
        if (beans == null || beans.size() <= 0) return;
        Subscription subscription = Observable.just((Object) null)
                .observeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return queryVariables(o);
                    }

                    public MusicZoneVariableEntity queryVariables(Object o) {
                        List<String> musicHashes = new ArrayList<>();
                        List<Long> userIds = new ArrayList<>();
                        List<Integer> typeList = new ArrayList<>();
                        for (MusicZoneBean bean : beans) {
                            // Posts with no bean or no music are skipped as a whole, so the three
                            // lists stay aligned by index.
                            if (bean == null) continue;
                            KGMusic music = bean.music;
                            if (music == null) continue;
                            musicHashes.add(music.getHashValue());
                            userIds.add(bean.userid);
                            typeList.add(bean.dynamic_type);
                        }
                        MusicZoneVariableProtocol protocol = new MusicZoneVariableProtocol();
                        return protocol.fetchVariables(userIds, musicHashes, typeList);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return extractInfo((MusicZoneVariableEntity) o);
                    }

                    public List<MusicZoneVariableBean> extractInfo(MusicZoneVariableEntity entity) {
                        // Counters are merged only on status 1; otherwise null goes on to the
                        // storing step.
                        if (entity.status == 1) {
                            fragment.getAdapter().updateVariableInfo(entity.info);
                            fragment.notifyDataChanged();
                            return entity.info;
                        }
                        return null;
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        storeInfo((List<MusicZoneVariableBean>) o);
                    }

                    public void storeInfo(List<MusicZoneVariableBean> list) {
                        if (type == 1) {
                            MusicZoneRecommendDao.updateStatBatch(list);
                        } else {
                            MusicZoneDao.updateStatBatch(list);
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onError((Throwable) o);
                    }

                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Sets state 1 and state_1 on pagekey and finishes that record; the load time, when reported,
     * is always read and written under 41039, whatever pagekey is.
     */
    protected void reportState(String pagekey, String type) {
        ApmForegroundModel.getInstance().addBusinessParam(pagekey, "state", String.valueOf(1));
        if (reportLoadTime) {
            ApmForegroundModel.getInstance().addBusinessParam("41039", "loadtime",
                    String.valueOf(ApmForegroundModel.getInstance().getElapsed("41039")));
        }
        ApmForegroundModel.getInstance().addBusinessParam(pagekey, "state_1", type);
        ApmForegroundModel.getInstance().finish(pagekey);

    }

    /**
     * result 1 sets state 1. Any other result sets state 0, and with network info also te,
     * position "01" and fs, which is the content length when above 0, else the info's detail.
     * state_1 is added only for page 41039.
     */
    protected void reportNetState(String pagekey, NetTaskInfo info, int result, int contentLength, String pageState) {
        if (result == 1) {
            ApmForegroundModel.getInstance().addBusinessParam(pagekey, "state", String.valueOf(1));
        } else {
            ApmForegroundModel.getInstance().addBusinessParam(pagekey, "state", String.valueOf(0));
            if (info != null) {
                ApmForegroundModel.getInstance().addBusinessParam(pagekey, "te", info.getCode());
                ApmForegroundModel.getInstance().addBusinessParam(pagekey, "position", "01");
                if (contentLength > 0) {
                    ApmForegroundModel.getInstance().addBusinessParam(pagekey, "fs", "" + contentLength);
                } else {
                    ApmForegroundModel.getInstance().addBusinessParam(pagekey, "fs", info.getDetail());
                }
            }
        }

        if (reportLoadTime) {
            ApmForegroundModel.getInstance().addBusinessParam(pagekey, "loadtime",
                    String.valueOf(ApmForegroundModel.getInstance().getElapsed(pagekey)));
        }
        if ("41039".equals(pagekey)) {
            ApmForegroundModel.getInstance().addBusinessParam(pagekey, "state_1", pageState);

        }
        ApmForegroundModel.getInstance().finish(pagekey);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Cancels the feed and counter requests still running so their callbacks no longer touch
        // the view.
        if (subscriptions != null) {
            subscriptions.unsubscribeAll();
        }
    }
}
