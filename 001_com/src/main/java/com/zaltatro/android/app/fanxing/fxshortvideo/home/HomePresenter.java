/*
 * Drives the short-video home screen. load fetches a page of recommended items on an IO thread
 * through HotRecRequest, merges it into the list kept across pages, and hands the result to the
 * attached view on the main thread. fetchOperate separately asks OperateEntityRequest for an
 * operate entry when the area codes differ from the last ones recorded. The loading and operating
 * flags make new calls return early while a list load or an operate request is pending. attachView
 * must run before load, and fetchOperate does nothing until a load has created the operate
 * request.
 */
package com.zaltatro.android.app.fanxing.fxshortvideo.home;

import android.text.TextUtils;

import com.zaltatro.android.app.fanxing.fxshortvideo.entity.ShortVideoOperateEntity;
import com.zaltatro.android.app.fanxing.fxshortvideo.protocol.HotRecRequest;
import com.zaltatro.android.app.fanxing.fxshortvideo.protocol.HotRecRequest.HotRecResult;
import com.zaltatro.android.app.fanxing.fxshortvideo.protocol.OperateEntityRequest;
import com.zaltatro.android.app.fanxing.fxshortvideo.writtenchains.WrittenChainsManager;
import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.filemanager.downloadengine.DownloadNetworkHelper;
import com.zaltatro.common.filemanager.downloadengine.entity.StorageInfo;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;
import com.zaltatro.fanxing.livehall.callback.ResultCallback;
import com.zaltatro.fanxing.statistics.FanxingStatistics;
import com.zaltatro.framework.service.util.FileManagerClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HomePresenter implements HomeContract.Presenter {
    /**
     * Holds -1 until a storage record id has been read; see getDownloadRecordId.
     */
    private long downloadRecordId;
    /**
     * Accumulated list across pages, replaced by a new merged list after each response and cleared
     * on reset.
     */
    private List<PtcBaseEntity> entities;
    private int errorCode;
    private boolean hasNext;
    /**
     * Set once a page fetch starts and cleared on completion, error or detach; while it is set,
     * load returns without doing anything.
     */
    private boolean loading;
    private boolean operating;
    private OperateEntityRequest operateRequest;
    private Subscription subscription;
    private HomeContract.View2 view;

    /**
     * Dereferences the view to create the operate request on the first call, so a view must be
     * attached before the first load.
     */
    public void load(final boolean reset, final String area_code, final String city_code, final int page) {
        if (!this.loading) {
            if (this.view != null) {
                this.view.showLoading();
            }
            if (reset) {
                WrittenChainsManager.reset();
            }
            if (this.operateRequest == null) {
                this.operateRequest = new OperateEntityRequest(this.view.getActivity2());
            }
            // Recording the area here means a following fetchOperate with the same codes sees no
            // change and sends no operate request.
            this.operateRequest.setArea(area_code, city_code);
            fetchPage(reset, area_code, city_code, page);
            this.loading = true;
        }
    }

    private void fetchPage(final boolean reset, final String area_code, final String city_code, final int page) {
        // Drops any earlier page subscription, so only the latest request can update the view.
        SubscriptionUtils.unsubscribe(this.subscription);
        if (reset) {
            // Runs on the caller's thread before the background work starts, so a reset request
            // merges into an empty list.
            this.entities.clear();
        }
        // The page number only seeds the chain; the HTTP call and the merge both run on the IO
        // scheduler, and only the subscriber callbacks move to the main thread.
        this.subscription = Observable.just(Integer.valueOf(page)).observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).map(new Func1<Integer, HotRecResult>() {
            public HotRecResult call(Integer integer) {
                return new HotRecRequest().requestHotRec(reset, page, area_code, city_code);
            }
        }).map(new Func1<HotRecResult, List<PtcBaseEntity>>() {
            public List<PtcBaseEntity> call(HotRecResult hotRecResult) {
                // These fields are written on the IO thread and read in onCompleted on the main
                // thread.
                HomePresenter.this.hasNext = hotRecResult.isHasNext();
                HomePresenter.this.errorCode = hotRecResult.getErrorCode();
                if (hotRecResult.getEntities() != null) {
                    // A null entity list, as left by a JSON failure before parsing, keeps the
                    // current list unchanged.
                    HomePresenter.this.entities = HomePresenter.this.mergeEntities(HomePresenter.this.entities, (List) hotRecResult.getEntities());
                }
                return HomePresenter.this.entities;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<PtcBaseEntity>>() {
            public void onCompleted() {
                HomePresenter.this.loading = false;
                if (HomePresenter.this.view != null) {
                    // An error code is shown as an error only when nothing is loaded at all. If
                    // page 2 returns a non-zero code while page 1 is already held, showList runs
                    // again with the existing items.
                    if (HomePresenter.this.errorCode != 0 && (HomePresenter.this.entities == null || HomePresenter.this.entities.isEmpty())) {
                        HomePresenter.this.view.showError(HomePresenter.this.errorCode, "");
                    } else {
                        HomePresenter.this.view.showList(HomePresenter.this.hasNext, HomePresenter.this.entities, page);
                    }
                }
            }

            public void onError(Throwable throwable) {
                // Clearing loading lets the next load call go through after a failure.
                HomePresenter.this.loading = false;
                if (HomePresenter.this.view != null) {
                    HomePresenter.this.view.showError(-1, throwable.getMessage());
                }
            }

            // The merged list is read from the entities field in onCompleted, so the emitted value
            // is ignored.
            public void onNext(List<PtcBaseEntity> ptcBaseEntities) {
            }
        });
    }

    public void fetchOperate(String area_code, String city_code) {
        // Three guards: a load must already have created the request, the area must differ from
        // the stored one, and no operate request may be pending.
        if (this.operateRequest != null && this.operateRequest.isAreaChanged(area_code, city_code) && !this.operating) {
            this.operating = true;
            this.operateRequest.requestOperate(area_code, city_code, new ResultCallback<ShortVideoOperateEntity>() {
                public void onSuccess(ShortVideoOperateEntity shortVideoOperateEntity) {
                    HomePresenter.this.operating = false;
                    if (HomePresenter.this.view == null) {
                        return;
                    }
                    // operating is cleared by any result or a failure. While it is set, later
                    // calls are skipped.
                    if (shortVideoOperateEntity != null) {
                        HomePresenter.this.view.showOperate(shortVideoOperateEntity);
                    }
                }

                public void onFail(int error_code, String msg) {
                    HomePresenter.this.operating = false;
                }
            });
        }
    }

    public HomePresenter() {
        this.entities = new ArrayList();
        this.loading = false;
        this.operating = false;
        this.hasNext = false;
        this.errorCode = 0;
        this.downloadRecordId = -1;
    }

    @Override
    public void attachView(HomeContract.View2 view) {
        this.view = view;
        this.view.setPresenter(this);
        // Registers the home-screen file key with the storage record id, which may still be -1 if
        // no storage info is available.
        FileManagerClient.setFileTime(CommonConstants.KEY_SHORT_VIDEO_HOME, getDownloadRecordId());
    }

    /**
     * Caches the id on first success; while storage info is null the field stays -1 and the lookup
     * is retried on every call.
     */
    private long getDownloadRecordId() {
        if (this.downloadRecordId == -1) {
            StorageInfo info = DownloadNetworkHelper.getStorageInfo();
            if (info != null) {
                this.downloadRecordId = info.getId();
            }
        }
        return this.downloadRecordId;
    }

    @Override
    public void detachView() {
        // Cancelling the subscription stops onCompleted and onError from firing. Nulling the view
        // makes callbacks from a pending operate request return without touching it.
        if (this.subscription != null && !this.subscription.isUnsubscribed()) {
            SubscriptionUtils.unsubscribe(this.subscription);
        }
        this.loading = false;
        this.view = null;
    }

    // Items already loaded are replaced in place; operate entries are only reported.
    private List<PtcBaseEntity> mergeEntities(List<PtcBaseEntity> local_entities, List<PtcBaseEntity> server_entities) {
        // Works on a copy, so the list the view last received is not mutated.
        List<PtcBaseEntity> mergeEntities = new ArrayList(local_entities);
        // Operate entries stay in the server list, so they are appended as well as reported; null
        // entries also stay and are appended.
        if (!server_entities.isEmpty()) {
            Iterator<PtcBaseEntity> iterator = server_entities.iterator();
            while (iterator.hasNext()) {
                PtcBaseEntity section = (PtcBaseEntity) iterator.next();
                if (section != null) {
                    if (section instanceof ShortVideoOperateEntity) {
                        reportOperateShow((ShortVideoOperateEntity) section);
                    } else {
                        // The match relies on PtcBaseEntity equality. Example: local [A, B] with
                        // server [B2, Op, C], where B2 equals B, gives [A, B2, Op, C].
                        int index = mergeEntities.indexOf(section);
                        if (index >= 0) {
                            mergeEntities.set(index, section);
                            // Removing the matched item from the server list keeps addAll from
                            // adding a duplicate at the end; this also mutates the list held by
                            // the HotRecResult.
                            iterator.remove();
                        }
                    }
                }
            }
            mergeEntities.addAll(server_entities);
        }
        return mergeEntities;
    }

    /**
     * Sends a statistics event each time an operate entry arrives in a page response.
     */
    private void reportOperateShow(ShortVideoOperateEntity entity) {
        if (entity != null) {
            String event = "";
            // Action types 2, 3 and 4 each add a type-specific event; any other type leaves event
            // empty, and only the general event below is sent.
            switch (entity.getAction_type()) {
                case 2:
                    event = "fx3_short_video_home_topic_show";
                    break;
                case 3:
                    event = "fx3_short_video_home_city_show";
                    break;
                case 4:
                    event = "fx3_short_video_home_new_show";
                    break;
            }
            if (!TextUtils.isEmpty(event)) {
                FanxingStatistics.onEvent(KGCommonApplication.getContext(), event);
            }
            // Sent for every operate entry whatever its type, with the entry's index as a
            // parameter.
            FanxingStatistics.onEventWithParams(KGCommonApplication.getContext(), "fx3_short_video_home_push_show", "1", String.valueOf(entity.getIndex()), "");
        }
    }
}
