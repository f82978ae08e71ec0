/*
 * Loads the logged-in user's grade info, keeps it in a file-backed CacheManager and in
 * CommonSettingPrefs, and hands each result to a subclass through onGradeLoaded. Cached entries
 * are JSON under one key and count only when they succeeded and belong to the current login user;
 * an older serialized entry under a second key is folded in once and then removed, guarded by the
 * listen-time-update flag. init must run before any load, since the loads use the cache store and
 * Gson it creates. Each load first cancels the previous subscription, so only the latest chain
 * reports.
 */
package com.zaltatro.android.app.gamehide;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.useraccount.UserGradeInfoNew;
import com.zaltatro.common.useraccount.entity.LegacyUserGradeInfo;
import com.zaltatro.common.useraccount.login.UserGradeFetcher;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.ClassMatchingObjectInputStream;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 功能描述：用户等级信息的读取与缓存
 */
abstract public class UserGradeCache {
    private Subscription subscription;      // 连接读写缓存部分的Rx订阅
    private Context context;                // 应用的context
    private CacheManager cacheStore;        // 等级信息的临时缓存
    private Gson gson;                      // gson转换

    /**
     * Unsubscribing stops a running chain from calling onGradeLoaded later with stale data.
     */
    private void cancelSubscription() {
        if (subscription == null) {
            return;
        }
        subscription.unsubscribe();
        subscription = null;
    }

    /**
     * The cache directory is always under the application's files dir, whatever context is passed;
     * the stored context is used only for the network check in loadGradeWhenOnline.
     */
    public void init(Context context) {
        this.context = context;
        cacheStore = CacheManager.get(
                new FileHelper2(KGCommonApplication.getContext().getFilesDir(), "user_grade_info"));
        gson = new Gson();
    }

    /**
     * Cancels the running load first; afterwards init is needed again before any load.
     */
    public void release() {
        cancelSubscription();
        context = null;
        cacheStore = null;
    }

    /**
     * Reads the grade and time pair stored in CommonSettingPrefs, index 0 as grade and index 1 as
     * millis, and reports it synchronously on the caller's thread without touching the cache;
     * nothing happens when no user is logged in.
     */
    public void saveLocalGradeInfo() {
        if (!UserVipHelper.hasLoginUser()) {
            return;
        }

        long[] pair = CommonSettingPrefs.getInstance().getCacheGradeInfo();
        final UserGradeInfoNew gradeInfo = new UserGradeInfoNew();
        gradeInfo.currentGrade = (int) pair[0];
        gradeInfo.localMillis = pair[1];
        onGradeLoaded(gradeInfo);
    }

    /**
     * Reports up to twice: first the cached entry or null on the main thread, then the fetched
     * result, or the local data when the fetch did not succeed. Any error reaching the subscriber
     * reports null.
     */
    public void refreshGradeInfo() {
        cancelSubscription();
        subscription =
                Observable.just((Object) (null))
                        // 读取缓存
                        .observeOn(Schedulers.io()).map(new Func1<Object, UserGradeInfoNew>() {
                    @Override
                    public UserGradeInfoNew call(Object o) {
                        UserGradeInfoNew gradeInfo = null;
                        try {
                            // Bad JSON yields null here instead of an error, so the chain still
                            // goes on to fetch.
                            gradeInfo = gson.fromJson(cacheStore.getAsString("_acache_key_user_grade_info_new"),
                                    UserGradeInfoNew.class);
                        } catch (JsonSyntaxException e) {
                            return null;
                        }
                        return UserGradeInfoNew.isSucceed(gradeInfo)
                                && gradeInfo.userID == UserVipHelper.getLoginUserId() ? gradeInfo
                                : null;
                    }
                })
                        // 返回缓存
                        .observeOn(AndroidSchedulers.mainThread()).map(new Func1<UserGradeInfoNew, UserGradeInfoNew>() {
                    @Override
                    public UserGradeInfoNew call(UserGradeInfoNew userGradeInfoNew) {
                        // Reports the cached value before the fetch below starts.
                        onGradeLoaded(userGradeInfoNew);
                        return userGradeInfoNew;
                    }
                })
                        // 计算本地即时升级信息
                        .observeOn(Schedulers.io()).map(new Func1<UserGradeInfoNew, UserGradeInfoNew>() {
                    @Override
                    public UserGradeInfoNew call(UserGradeInfoNew localInfo) {
                        UserGradeInfoNew newGradeInfo = null;
                        boolean instantTimeUpdate = AudioSettingsPreferences.getInstance().isListenTimeUpdate();
                        // Runs only until the legacy entry has been migrated once; afterwards the
                        // flag goes straight to the fetch.
                        if (!instantTimeUpdate) {
                            LegacyUserGradeInfo momUserGrageInfo = (LegacyUserGradeInfo) readCachedObject(
                                    "_acache_key_user_grade_info", LegacyUserGradeInfo.class);
                            if (momUserGrageInfo != null && LegacyUserGradeInfo.isValid(momUserGrageInfo) &&
                                    momUserGrageInfo.userId == UserVipHelper.getLoginUserId()) {
                                // A fetch with no local data supplies the d_sec compared against
                                // the legacy timestamp.
                                UserGradeInfoNew instantInfo = computeGradeInfo(null);
                                if (localInfo == null) {
                                    localInfo = new UserGradeInfoNew();
                                }
                                // Example: legacy localMillis 5,000,000 gives 5000 s; with d_sec
                                // 4200 diff_sec becomes 800, while d_sec 6000 leaves diff_sec
                                // unset.
                                if (instantInfo != null && (momUserGrageInfo.localMillis / 1000) - instantInfo.d_sec > 0) {
                                    localInfo.diff_sec = (momUserGrageInfo.localMillis / 1000) - instantInfo.d_sec;
                                }
                                localInfo.localMillis = momUserGrageInfo.localMillis;
                                localInfo.currentGrade = momUserGrageInfo.currentGrade;
                            }
                        }
                        newGradeInfo = computeGradeInfo(localInfo);
                        boolean needToSave = UserGradeInfoNew.isSucceed(newGradeInfo);
                        if (needToSave) {
                            // Keeps the later of the local and fetched timestamps, so a save never
                            // moves localMillis backwards; with no local info the fetched value
                            // stays.
                            newGradeInfo.localMillis = Math.max(localInfo != null ? localInfo.localMillis : 0,
                                    newGradeInfo.localMillis);
                            cacheStore.put("_acache_key_user_grade_info_new", gson.toJson(newGradeInfo));
                            CommonSettingPrefs.getInstance().setCacheGradeInfo(newGradeInfo.currentGrade,
                                    newGradeInfo.localMillis);
                            // The legacy entry is removed and the flag set only after a successful
                            // save, so a failed fetch tries the migration again next time.
                            if (!AudioSettingsPreferences.getInstance().isListenTimeUpdate()) {
                                cacheStore.remove("_acache_key_user_grade_info");
                                AudioSettingsPreferences.getInstance().setListenTimeUpdate(true);
                            }
                        }
                        // On an unsuccessful fetch the local info, possibly built from the legacy
                        // entry or null, is reported instead.
                        return needToSave ? newGradeInfo : localInfo;
                    }
                })
                        // 回调结果
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UserGradeInfoNew>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        onGradeLoaded(null);
                        if (DebugLog.isDebug) {
                            DebugLog.error(e);
                        }
                    }

                    @Override
                    public void onNext(UserGradeInfoNew userGradeInfoNew) {
                        onGradeLoaded(userGradeInfoNew);
                    }
                });
    }

    /**
     * Only cancels and calls onReset; it loads nothing by itself.
     */
    public void reloadGrade() {
        cancelSubscription();
        onReset();
    }

    public void loadCachedGrade() {
        cancelSubscription();
        // The emitted item is ignored; the map and Gson parsing run on the io scheduler and the
        // callback on the main thread.
        subscription = Observable.just((Object) Observable.empty())
                .subscribeOn(Schedulers.io()).map(new Func1<Object, UserGradeInfoNew>() {
                    @Override
                    public UserGradeInfoNew call(Object dummy) {
                        // Unlike refreshGradeInfo, bad JSON throws here and reaches the error
                        // callback, which reports null.
                        UserGradeInfoNew gradeInfo = gson.fromJson(cacheStore.getAsString("_acache_key_user_grade_info_new"),
                                UserGradeInfoNew.class);
                        return UserGradeInfoNew.isSucceed(gradeInfo)
                                && gradeInfo.userID == UserVipHelper.getLoginUserId() ? gradeInfo
                                : null;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<UserGradeInfoNew>() {
                    @Override
                    public void call(UserGradeInfoNew userGradeInfoNew) {
                        onGradeLoaded(userGradeInfoNew);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onGradeLoaded(null);
                        if (DebugLog.isDebug) {
                            DebugLog.error(throwable);
                        }
                    }
                });
    }

    /**
     * Reports only a successful fetch; being offline, a failed fetch or an error produces no
     * callback, so the subscriber keeps what it had.
     */
    public void loadGradeWhenOnline() {
        cancelSubscription();
        subscription = Observable.just((Object) null)
                // 读取缓存
                .observeOn(Schedulers.io()).map(new Func1<Object, UserGradeInfoNew>() {
                    @Override
                    public UserGradeInfoNew call(Object o) {

                        if (!DisplayUtils.isNetworkAvailable(context)) {
                            return null;
                        }

                        UserGradeInfoNew localInfo = gson.fromJson(cacheStore.getAsString("_acache_key_user_grade_info_new"),
                                UserGradeInfoNew.class);
                        localInfo = UserGradeInfoNew.isSucceed(localInfo)
                                && localInfo.userID == UserVipHelper.getLoginUserId() ? localInfo
                                : null;
                        // Same save rule as refreshGradeInfo: the later timestamp is kept and both
                        // stores are updated.
                        UserGradeInfoNew networkGradeInfo = computeGradeInfo(localInfo);
                        boolean needToSave = UserGradeInfoNew.isSucceed(networkGradeInfo);
                        if (needToSave) {
                            networkGradeInfo.localMillis =
                                    Math.max(localInfo != null ? localInfo.localMillis : 0,
                                            networkGradeInfo.localMillis);
                            cacheStore.put("_acache_key_user_grade_info_new", gson.toJson(networkGradeInfo));
                            CommonSettingPrefs.getInstance().setCacheGradeInfo(networkGradeInfo.currentGrade,
                                    networkGradeInfo.localMillis);
                        }
                        return needToSave ? networkGradeInfo : null;
                    }
                })
                // 回调结果
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UserGradeInfoNew>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (DebugLog.isDebug) {
                            DebugLog.error(e);
                        }
                    }

                    @Override
                    public void onNext(UserGradeInfoNew userGradeInfoNew) {
                        if (userGradeInfoNew != null) {
                            onGradeLoaded(userGradeInfoNew);
                        }
                    }
                });
    }

    // 获取用户等级信息
    private UserGradeInfoNew computeGradeInfo(UserGradeInfoNew localGrade) {
        if (DebugLog.isDebug) {
            if (localGrade != null) {
                DebugLog.error("UserGradeInfoHelper", "localInfo:" + localGrade.toString());
            }
        }
        UserGradeInfoNew userGradeInfo = new UserGradeFetcher().fetchUserGradeInfo(1, localGrade);
        if (localGrade != null && userGradeInfo != null) {
            userGradeInfo.diff_sec = Math.max((localGrade.localMillis / 1000) - userGradeInfo.d_sec, 0);
        }
        return userGradeInfo;
    }

    protected abstract void onReset();

    protected abstract void onGradeLoaded(UserGradeInfoNew newUserGradeInfo);

    /**
     * Deserializes a binary cache entry through ClassMatchingObjectInputStream with the given cls.
     * A missing entry or any read or class error returns null; both streams are closed in finally.
     */
    public Object readCachedObject(String cacheType, Class cls) {
        Object obj = null;
        ObjectInputStream ois = null;
        ByteArrayInputStream bais = null;
        byte[] bytes = cacheStore.getAsBinary(cacheType);
        if (bytes != null) {
            try {
                bais = new ByteArrayInputStream(bytes);
                ois = new ClassMatchingObjectInputStream(bais, cls);
                obj = ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bais != null) {
                    try {
                        bais.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return obj;
    }

    /**
     * Synchronous form of the cache read with the same success and user-id test; bad JSON throws
     * to the caller.
     */
    private UserGradeInfoNew readCachedGradeInfo() {

        UserGradeInfoNew localInfo = gson.fromJson(cacheStore.getAsString("_acache_key_user_grade_info_new"),
                UserGradeInfoNew.class);
        localInfo = UserGradeInfoNew.isSucceed(localInfo)
                && localInfo.userID == UserVipHelper.getLoginUserId() ? localInfo
                : null;
        return localInfo;
    }

    /**
     * Builds a throwaway instance with empty callbacks only to reuse init and the cache read, then
     * releases it; the disk read happens on the caller's thread.
     */
    public static UserGradeInfoNew getCachedGradeInfo() {
        UserGradeCache item = new UserGradeCache() {
            @Override
            protected void onReset() {

            }

            @Override
            protected void onGradeLoaded(UserGradeInfoNew newUserGradeInfo) {

            }
        };
        item.init(KGCommonApplication.getContext());
        UserGradeInfoNew result = item.readCachedGradeInfo();
        item.release();
        return result;

    }
}
