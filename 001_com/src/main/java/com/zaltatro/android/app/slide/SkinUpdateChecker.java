/*
 * Reads skin update info cached as JSON under one CacheManager key, can refresh it from a network
 * check, and hands SkinUpdateBean results to a callback. Each load does its work on the RxJava io
 * scheduler and delivers on the Android main thread; starting a load cancels the previous
 * subscription of the same kind. The cached clicked flag decides whether a local result is shown.
 * markSkinClicked rewrites that flag only while the static cachedSkinInfo, set by every local
 * load, matches the cached publish time.
 */
package com.zaltatro.android.app.slide;

import android.text.TextUtils;

import com.zaltatro.android.app.slide.skinupdate.SkinUpdateBean;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.statistics.DailyStatGate;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SkinUpdateChecker {
    /**
     * Static, so it is shared by all instances; it holds the last local result, which is null when
     * the cache was empty, and markSkinClicked compares against it.
     */
    private static SkinUpdateBean cachedSkinInfo;
    private Subscription localSubscription, onlineSubscription;
    private String skinInfo;
    /**
     * Volatile because it is set on the calling thread and cleared on the main thread.
     */
    private volatile boolean checking = false;
    private SkinUpdateCallback callback;

    public interface SkinUpdateCallback {
        void checkLocalSkinInfoFinish(SkinUpdateBean info);
        void checkOnlineSkinInfoFinish(SkinUpdateBean info);
    }

    public void setSkinInfo(String info) {
        skinInfo = info;
    }

    public String getSkinInfo() {
        return skinInfo;
    }

    public void unsubscribeAll() {
        if (localSubscription != null && !localSubscription.isUnsubscribed()) {
            localSubscription.unsubscribe();
        }
        if (onlineSubscription != null && !onlineSubscription.isUnsubscribed()) {
            onlineSubscription.unsubscribe();
        }
        // Resetting checking matters: a cancelled online check never delivers, so the flag would
        // otherwise stay set and every later online check would return at once.
        checking = false;
    }

    public SkinUpdateChecker(SkinUpdateCallback cb) {
        callback = cb;
    }

    /**
     * 检查本地皮肤更新信息。
     *
     * @param checkOnline 是否在本地信息加载完成后，继续请求网络皮肤更新信息。
     */
    public void loadLocalSkinInfo(final boolean checkOnline) {
        if (localSubscription != null && !localSubscription.isUnsubscribed()) {
            localSubscription.unsubscribe();
        }

        // just(null) emits once, so the cache is read one time per call, on the io thread.
        localSubscription = Observable.just((Object) null).observeOn(Schedulers.io()).map(new Func1<Object, SkinUpdateBean>() {
            @Override
            public SkinUpdateBean call(Object o) {
                String cache = CacheManager.get(KGCommonApplication.getContext()).getAsString("acache_key_skin_update_info");

                SkinUpdateBean skinUpdateBean = null;
                // An empty cache delivers null. An entry that no longer needs an update is hidden
                // and deleted; one that does is shown unless already clicked, e.g. needUpdate true
                // with clicked false gives show true.
                if (!TextUtils.isEmpty(cache)) {
                    DebugLog.print("danLog", "localSkinInfo :" + cache);

                    skinUpdateBean = new SkinUpdateBean(cache);

                    if (!skinUpdateBean.needUpdate()) {
                        skinUpdateBean.setShow(false);

                        CacheManager.get(KGCommonApplication.getContext()).remove("acache_key_skin_update_info");
                    } else {
                        if (skinUpdateBean.getClicked()) {
                            skinUpdateBean.setShow(false);
                        } else {
                            skinUpdateBean.setShow(true);
                        }
                    }
                }

                return skinUpdateBean;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<SkinUpdateBean>() {
            @Override
            public void call(SkinUpdateBean skinUpdateBean) {
                cachedSkinInfo = skinUpdateBean;

                if (callback != null) {
                    callback.checkLocalSkinInfoFinish(skinUpdateBean);
                }

                // The online check starts only after the local result is delivered on the main
                // thread, so a stale entry has already been removed when it reads the cache.
                if (checkOnline) {
                    checkOnlineSkinInfo();
                }
            }
        });
    }

    public void checkOnlineSkinInfo() {
        // Only one online check runs at a time. The flag is cleared when the result is
        // delivered on the main thread, or by unsubscribeAll.
        if (checking) {
            return;
        }

        if (onlineSubscription != null && !onlineSubscription.isUnsubscribed()) {
            onlineSubscription.unsubscribe();
        }

        checking = true;

        onlineSubscription = Observable.just("").observeOn(Schedulers.io()).map(new Func1<String, SkinUpdateBean>() {
            @Override
            public SkinUpdateBean call(String str) {
                String cache = CacheManager.get(KGCommonApplication.getContext()).getAsString("acache_key_skin_update_info");
                SkinUpdateBean localSkinUpdateBean = null;
                SkinUpdateBean skinUpdateBean = null;
                if (!TextUtils.isEmpty(cache)) {
                    localSkinUpdateBean = new SkinUpdateBean(cache);
                    skinUpdateBean = localSkinUpdateBean;
                }

                // Without this request the cached bean is returned untouched; the request runs
                // when there is no cached entry, when the cached entry no longer needs an update,
                // or when shouldReportAndMark returns true.
                if (localSkinUpdateBean == null || !localSkinUpdateBean.needUpdate()
                        || DailyStatGate.shouldReportAndMark("current_time_skin_update_check_protocol", false)) {
                    com.zaltatro.android.skin.request.SkinUpdateChecker.UpdateResult result =
                            new com.zaltatro.android.skin.request.SkinUpdateChecker().checkUpdate();
                    // A null or non-updated result leaves the cache as it is and returns the
                    // cached bean, which may be null.
                    if (result != null && result.updated) {
                        DailyStatGate.markReported("current_time_skin_update_check_protocol");
                        // Empty data stores a placeholder with clicked true and the current skin
                        // path, while the returned bean stays the cached one.
                        if (result.data == null || TextUtils.isEmpty(result.data.toString())) {
                            JSONObject view = new JSONObject();
                            try {
                                view.put("clicked", true);
                                view.put("check_version", SkinPrefs.getCurrentSkinPath());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            CacheManager.get(KGCommonApplication.getContext()).put("acache_key_skin_update_info", view);
                        } else {
                            skinUpdateBean = new SkinUpdateBean(result.data.toString());

                            //如果检测到皮肤有更新，则重置状态
                            if (localSkinUpdateBean != null) {
                                if (localSkinUpdateBean.getPublishTime() != skinUpdateBean.getPublishTime()) {
                                    try {
                                        result.data.put("clicked", false);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        result.data.put("clicked", localSkinUpdateBean.getClicked());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                skinUpdateBean.setClicked(result.data.optBoolean("clicked"));
                            }

                            // The stored JSON carries the adjusted clicked flag, which the next
                            // local load reads.
                            CacheManager.get(KGCommonApplication.getContext()).put("acache_key_skin_update_info", result.data);
                        }
                    }
                }

                return skinUpdateBean;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<SkinUpdateBean>() {
            @Override
            public void call(SkinUpdateBean skinUpdateBean) {
                // Cleared before the callback so the callback can start another check.
                checking = false;

                if (callback != null) {
                    callback.checkOnlineSkinInfoFinish(skinUpdateBean);
                }
            }
        });
    }

    /**
     * Does nothing before a local load has set cachedSkinInfo or when the cache is empty; the
     * publish time check keeps a click on an older in-memory update from marking a newer cached
     * one. It reads and writes the cache on the caller's thread.
     */
    public static void markSkinClicked(boolean clicked) {
        if (cachedSkinInfo != null) {
            String cacheStrinng = CacheManager.get(KGCommonApplication.getContext()).getAsString("acache_key_skin_update_info");
            if (TextUtils.isEmpty(cacheStrinng)) {
                return;
            }
            SkinUpdateBean realSkinUpdateBean = new SkinUpdateBean(cacheStrinng);

            //判断缓存中的是否和内存中的是否是同一个更新对象
            if (cachedSkinInfo.getPublishTime() == realSkinUpdateBean.getPublishTime()) {
                try {
                    JSONObject object = new JSONObject(cacheStrinng);
                    object.put("clicked", clicked);
                    CacheManager.get(KGCommonApplication.getContext()).put("acache_key_skin_update_info", object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
