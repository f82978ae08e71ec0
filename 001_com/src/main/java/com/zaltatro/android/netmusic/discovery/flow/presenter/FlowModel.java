/*
 * Loads and updates the discovery flow feed for a View2 view, running each network and file step
 * on the io scheduler and reporting back on the main thread. Feed items are cached in two places:
 * a static memory list shared by every instance, tagged with the login user id in cacheVersion,
 * and a JSON file under "cacheFlow". loadData tries memory first, then the file. setFavorite,
 * setHidden and isFavorite each fetch a page through FlowEditorLoader and update the MomentCache,
 * then pass items to filterAndShow. filterAndShow asks for moment status a second later.
 */
package com.zaltatro.android.netmusic.discovery.flow.presenter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zaltatro.android.netmusic.discovery.flow.cache.FlowCache;
import com.zaltatro.android.netmusic.discovery.flow.editor.FlowEditorLoader;
import com.zaltatro.android.netmusic.discovery.flow.editor.FlowItemParser;
import com.zaltatro.android.netmusic.discovery.flow.editor.FlowPageData;
import com.zaltatro.android.netmusic.discovery.flow.editor.MomentStatusRequest;
import com.zaltatro.android.netmusic.discovery.flow.moment.MomentCache;
import com.zaltatro.android.netmusic.discovery.flow.presenter.callback.ActionListener;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.BaseItem;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.FlowItem;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.FlowBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.data.FlowZoneCountLoader;
import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.apm.auto.ApmForegroundModel;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ErrorReporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FlowModel implements ActionListener, FlowContract.Presenter {

    // Integer.MIN_VALUE marks a cache version that has not been set yet
    private static long cacheVersion = 0x80000000;
    /**
     * One subscription per operation; each method unsubscribes its own before starting again, so a
     * repeated call cancels the earlier request of the same kind.
     */
    private Subscription loadSubscription;
    private Subscription refreshSubscription;
    private Subscription moreSubscription;
    private Subscription recSubscription;
    private Subscription zoneSubscription;
    private FlowContract.View2 view;
    /**
     * Set when isFavorite starts a request and cleared on the main thread when it succeeds or
     * fails; while set, isFavorite refuses new calls.
     */
    private boolean recRunning = false;
    /**
     * Per-instance MomentCache, updated from every page result on the io thread before the view
     * sees that result.
     */
    private MomentCache flowCache;

    public FlowModel(FlowContract.View2 detailView) {
        view = detailView;
        this.flowCache = new MomentCache();

        // Only a construction while cacheVersion still holds the unset marker copies the login
        // user id; later instances leave the shared value as it is.
        if (cacheVersion == 0x80000000) {
            cacheVersion = UserVipHelper.getLoginUserId();
        }
    }

    @Override
    public void loadData() {
        SubscriptionUtils.unsubscribe(loadSubscription);
        loadSubscription = Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, ArrayList<FlowItem>>() {
                    @Override
                    public ArrayList<FlowItem> call(String s) {
                        // The memory list is shared with saveMemoryCache and fail, which run on
                        // other threads, so it is read under its own lock; a copy is returned so
                        // the caller never holds the shared list.
                        synchronized (memoryCache) {
                            if (cacheVersion == UserVipHelper.getLoginUserId() && memoryCache.size() > 0) {
                                if (DebugLog.isDebug()) {
                                    DebugLog.e("FlowModel", "FlowModel use memory cache.");
                                }
                                return new ArrayList<FlowItem>(memoryCache);
                            }
                        }

                        // Reached when the memory cache is empty or belongs to another user. Items
                        // found in the file replace the memory cache and are tagged with the
                        // current user.
                        ArrayList<FlowItem> cacheList = readCache();
                        if (cacheList.size() > 0) {
                            if (DebugLog.isDebug()) {
                                DebugLog.e("FlowModel", "FlowModel use local file cache.");
                            }
                            synchronized (memoryCache) {
                                cacheVersion = UserVipHelper.getLoginUserId();
                                memoryCache.clear();
                                memoryCache.addAll(cacheList);
                            }
                        }
                        return cacheList;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<FlowItem>>() {
                    @Override
                    public void call(ArrayList<FlowItem> items) {
                        // An empty list, which comes from an empty or unreadable file, is reported
                        // as a failure with null items.
                        if (items.size() > 0) {
                            view.onDataLoaded(true, items);
                        } else {
                            view.onDataLoaded(false, null);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.onDataLoaded(false, null);
                    }
                });
    }

    @Override
    public void setFavorite(FlowBean bean, final boolean isFavorite) {
        SubscriptionUtils.unsubscribe(refreshSubscription);
        refreshSubscription = Observable.just(bean)
                .subscribeOn(Schedulers.io())
                .map(new Func1<FlowBean, FlowPageData>() {
                    @Override
                    public FlowPageData call(FlowBean cursor) {
                        // Loads the MomentCache before fetching, which setHidden and isFavorite do
                        // not do.
                        flowCache.load();
                        return new FlowEditorLoader().loadNewer(cursor, isFavorite);
                    }
                })
                .filter(new Func1<FlowPageData, Boolean>() {
                    @Override
                    public Boolean call(FlowPageData pageData) {
                        flowCache.updateFromResult(pageData);
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FlowPageData>() {
                    @Override
                    public void call(FlowPageData pageData) {
                        reportApm("42131", pageData);
                        if (pageData.items.size() > 0) {
                            view.onDataRefreshed(true, pageData.items);
                            filterAndShow(pageData.items);
                        } else {
                            view.onDataRefreshed(false, null);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.onDataRefreshed(false, null);
                    }
                });
    }

    /**
     * Adds business fields under key and then finishes it. With offset 1 only state "1" is sent.
     * Otherwise state "0" is sent and, when a network record exists, te from its code, position
     * "01" and fs. Example: offset 0 with totalCount 25 gives fs "25"; with totalCount 0, fs takes
     * record.getDetail() instead.
     */
    private void reportApm(String key, FlowPageData pageData) {
        NetTaskInfo record = pageData.netRecord;

        if (pageData.offset == 1) {
            ApmForegroundModel.getInstance().addBusinessParam(key, "state", String.valueOf(1));
        } else {
            ApmForegroundModel.getInstance().addBusinessParam(key, "state", String.valueOf(0));

            if (record != null) {
                ApmForegroundModel.getInstance().addBusinessParam(key, "te", record.getCode());
                ApmForegroundModel.getInstance().addBusinessParam(key, "position", "01");
                if (pageData.totalCount > 0) {
                    ApmForegroundModel.getInstance().addBusinessParam(key, "fs", pageData.totalCount + "");
                } else {
                    ApmForegroundModel.getInstance().addBusinessParam(key, "fs", record.getDetail());
                }
            }
        }

        ApmForegroundModel.getInstance().finish(key);
    }

    @Override
    public boolean setHidden(FlowBean bean, final boolean isShowMe) {
        // Refuses to start while a setFavorite request is still in flight, since RxJava
        // unsubscribes a subscription once it has finished. It returns false in that case and true
        // once its own request is started.
        if (refreshSubscription != null && refreshSubscription.isUnsubscribed() == false) {
            return false;
        }

        SubscriptionUtils.unsubscribe(moreSubscription);
        moreSubscription = Observable.just(bean)
                .subscribeOn(Schedulers.io())
                .map(new Func1<FlowBean, FlowPageData>() {
                    @Override
                    public FlowPageData call(FlowBean flowBean) {
                        return new FlowEditorLoader().loadNewer(flowBean, isShowMe);
                    }
                })
                .filter(new Func1<FlowPageData, Boolean>() {
                    @Override
                    public Boolean call(FlowPageData pageData) {
                        flowCache.updateFromResult(pageData);
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FlowPageData>() {
                    @Override
                    public void call(FlowPageData pageData) {
                        reportApm("42131", pageData);
                        // Offset 1 counts as success even with no items, giving
                        // onDataAppended(true, null); any other offset is a failure.
                        if (pageData.offset == 1) {
                            if (pageData.items.size() > 0) {
                                view.onDataAppended(true, pageData.items);
                                filterAndShow(pageData.items);
                            } else {
                                view.onDataAppended(true, null);
                            }
                        } else {
                            view.onDataAppended(false, null);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.onDataAppended(false, null);
                    }
                });

        return true;
    }

    @Override
    public void reload() {
        SubscriptionUtils.unsubscribe(zoneSubscription);
        zoneSubscription = Observable.just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, FlowZoneCountLoader.CountResult>() {
                    @Override
                    public FlowZoneCountLoader.CountResult call(Object o) {
                        // The last fdid is stored per login user, keyed by the user id as a
                        // string.
                        String lastFdid = CacheManager.get(KGCommonApplication.getContext(), "flowzone_cache_fdid")
                                .getAsString(UserVipHelper.getLoginUserId() + "");
                        if (DebugLog.DEBUG) {
                            DebugLog.print("tester", "call: " + lastFdid);
                        }
                        // With no stored fdid, the result is built locally as status 1 and count
                        // -1, so the view still gets showError(-1).
                        if (lastFdid == null) {
                            FlowZoneCountLoader.CountResult result = new FlowZoneCountLoader.CountResult();
                            result.status = 1;
                            result.count = -1;
                            return result;
                        }
                        // A stored value that is not an int makes Integer.valueOf throw; the error
                        // goes to the empty handler below and nothing is shown.
                        return new FlowZoneCountLoader().fetchCount(Integer.valueOf(lastFdid));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FlowZoneCountLoader.CountResult>() {
                    @Override
                    public void call(FlowZoneCountLoader.CountResult countResult) {
                        // Only status 1 reaches the view; any other status is dropped silently.
                        if (countResult.status == 1) {
                            view.showError(countResult.count);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    @Override
    public boolean isFavorite(FlowBean bean) {
        // Returns false without work while an earlier call is still running or for a null bean;
        // otherwise it starts the request and returns true.
        if (recRunning || bean == null) {
            return false;
        }

        SubscriptionUtils.unsubscribe(recSubscription);
        recRunning = true;
        recSubscription = Observable.just(bean)
                .subscribeOn(Schedulers.io())
                .map(new Func1<FlowBean, FlowPageData>() {
                    @Override
                    public FlowPageData call(FlowBean flowBean) {
                        // Unlike setFavorite and setHidden, this fetches an older page, and the
                        // MomentCache is restored from the result rather than updated.
                        return new FlowEditorLoader().loadOlder(flowBean);
                    }
                })
                .filter(new Func1<FlowPageData, Boolean>() {
                    @Override
                    public Boolean call(FlowPageData pageData) {
                        flowCache.restoreFromCache(pageData);
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FlowPageData>() {
                    @Override
                    public void call(FlowPageData pageData) {
                        // Offset 1 with no items shows progress instead of reporting; any other
                        // offset reports failure.
                        if (pageData.offset == 1) {
                            if (pageData.items.size() > 0) {
                                view.onDataUpdated(true, pageData.items);
                                filterAndShow(pageData.items);
                            } else {
                                view.showProgress();
                            }
                        } else {
                            view.onDataUpdated(false, null);
                        }
                        recRunning = false;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.onDataUpdated(false, null);
                        recRunning = false;
                    }
                });


        return true;
    }

    public void filterAndShow(List<FlowItem> items) {
        // Only lists holding an item of type 8 or 9 trigger the status request; others end here.
        if (!containsSpecialItem(items)) {
            return;
        }
        // This subscription is not kept in a field, so complete() does not cancel it.
        Observable.just(items)
                .subscribeOn(Schedulers.io())
                .delay(1L, TimeUnit.SECONDS)
                .map(new Func1<List<FlowItem>, MomentStatusRequest.Response>() {
                    @Override
                    public MomentStatusRequest.Response call(List<FlowItem> items) {
                        return new MomentStatusRequest().requestStatus(items);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MomentStatusRequest.Response>() {
                    @Override
                    public void call(MomentStatusRequest.Response response) {
                        // Tabs are shown only for a successful response with a non-empty moment
                        // map; errors are ignored.
                        if (response.isSuccess() && response.momentMap != null && response.momentMap.size() > 0) {
                            view.showTabs(response.momentMap);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /**
     * Stops at the first match; an empty list gives false.
     */
    private boolean containsSpecialItem(List<FlowItem> items) {
        for (FlowItem item : items) {
            if (item.getType() == 8 || item.getType() == 9) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void complete() {
        // Only the five stored subscriptions are cancelled; a background file save or status
        // request keeps running.
        SubscriptionUtils.unsubscribe(loadSubscription, refreshSubscription, moreSubscription, recSubscription, zoneSubscription);
    }

    /**
     * Reads the file written by saveFileCache; a missing or malformed file yields an empty or
     * partial list, never null.
     */
    public ArrayList<FlowItem> readCache() {
        return parseCache(FlowCache.load("cacheFlow"));
    }

    @Override
    public void saveMemoryCache(ArrayList<FlowItem> items) {
        ErrorReporter.report();
        // An empty list leaves both caches untouched.
        if (items.size() > 0) {
            if (DebugLog.isDebug()) {
                DebugLog.e("FlowModel", "FlowModel saveMemoryCache top:" + items.size());
            }
            // The memory list is replaced and tagged with the current user under its lock, so
            // loadData sees either the old list or the new one in full.
            synchronized (memoryCache) {
                cacheVersion = UserVipHelper.getLoginUserId();
                memoryCache.clear();
                memoryCache.addAll(items);
            }

            // The file write runs in the background and its result is ignored.
            Observable.just(items)
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<List<FlowItem>, Boolean>() {
                        @Override
                        public Boolean call(List<FlowItem> items) {
                            return saveFileCache(items);
                        }
                    })
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean result) {
                        }
                    });
        }
    }

    /**
     * Writes the subtitle JSON of each item of type 4 or higher as one array. Lower types and
     * subtitles that are not valid JSON objects are skipped; for example, types 2, 5 and 9 save
     * two objects. An empty JSONArray prints as "[]", so the file is rewritten even when no item
     * qualifies.
     */
    @NonNull
    private boolean saveFileCache(List<FlowItem> items) {
        JSONArray jsonArray = new JSONArray();

        for (FlowItem item : items) {
            if (item.getType() < 4) {
                continue;
            }
            JSONObject subTitle = null;
            try {
                subTitle = new JSONObject(((BaseItem) item).getInfo().getSubTitle());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (subTitle == null) {
                continue;
            }
            jsonArray.put(subTitle);
        }
        String cacheContent = jsonArray.toString();

        if (!TextUtils.isEmpty(cacheContent)) {
            FlowCache.save("cacheFlow", cacheContent);
            return true;
        }
        return false;
    }

    /**
     * A null or empty string gives an empty list, and entries the parser returns as null are
     * skipped. A JSONException stops the loop but keeps the items parsed before it. Example: if
     * the second of three entries is not a JSON object, only the first item is returned.
     */
    private ArrayList<FlowItem> parseCache(String str) {
        ArrayList<FlowItem> list = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(str)) {
                JSONArray jsonCache = new JSONArray(str);
                FlowItemParser parser = new FlowItemParser();
                for (int i = 0; i < jsonCache.length(); i++) {
                    BaseItem item = parser.parse(jsonCache.getJSONObject(i));
                    if (item != null) {
                        list.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            if (DebugLog.isDebug()) {
                e.printStackTrace();
            }
        }
        return list;
    }

    @Override
    public void start() {
        // Tags the memory cache with the current user, so loadData can use it.
        cacheVersion = UserVipHelper.getLoginUserId();
    }

    @Override
    public void stop() {
        // Zero makes loadData bypass the memory cache unless the login user id is also 0.
        cacheVersion = 0;
    }

    /**
     * Static, so every FlowModel shares it; it also serves as the lock for its own updates and the
     * cacheVersion changes made with them.
     */
    private static ArrayList<FlowItem> memoryCache = new ArrayList<>();

    @Override
    public void fail() {
        // Clears the shared memory list and the MomentCache; cacheVersion and the file cache are
        // left as they are.
        synchronized (memoryCache) {
            memoryCache.clear();
        }
        flowCache.clear();
    }
}
