/*
 * Decides, per song hash, whether an accompaniment URL is available and reports the answer through
 * a callback on the main thread. Instances live in a static registry by tag, each with its own
 * UrlStore. requestUrl stores the callback, then answers from the process-wide checkedHashes map
 * or starts step 1, which reads the store on an IO thread. A fresh stored URL is reported and
 * remembered. A missing or stale one leads to step 2, which fetches remotely on an IO thread,
 * saves any hit and reports. Callback and map access happen on the main thread.
 */
package com.zaltatro.android.netmusic.accompaniment;

import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.android.netmusic.accompaniment.remote.RemoteUrlFetcher;
import com.zaltatro.common.utils.DebugLog;

import java.util.HashMap;
import java.util.WeakHashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MusicUrlCache {
    
    public static interface UrlStore
    {
        public UrlCacheEntry get(String hash) ;
        public void put(String hash, UrlCacheEntry entry);
    }

    public static interface UrlCallback {
        public void onResult(MusicUrlCache cache, boolean found, String musicHash);
    }

    /**
     * One day in milliseconds (86,400,000), the unit isExpired divides by; expireDays is how many
     * whole units make an entry stale.
     */
    private static long expireMillis = 24 * 3600 * 1000;
    private static int expireDays = 1;
    /**
     * Shared by every instance: maps a hash to its last known answer. The keys are weak, so an
     * entry may vanish once its hash string is unreferenced elsewhere, which only makes the next
     * request check again.
     */
    private static WeakHashMap<String, Boolean> checkedHashes = new WeakHashMap<String, Boolean>();
    /**
     * Maps a tag to its instance; register replaces any instance already under that tag without
     * clearing that instance's callbacks.
     */
    private static HashMap<String, MusicUrlCache> instances = new HashMap<String, MusicUrlCache>();
    
    /**
     * Holds one callback per music hash. A later request for the same hash replaces the earlier
     * callback, and entries stay until clearCallbacks.
     */
    private HashMap<String, UrlCallback> callbacks = new HashMap<String, UrlCallback>();
    private UrlStore store = null;
    /**
     * The last hash passed to requestUrl, so callers can use isCurrentHash to tell whether a
     * result belongs to the song they asked about last.
     */
    private String currentHash=null;
    
    /**
     * Must be called on the main thread, because the constructor throws
     * IllegalThreadStateException otherwise.
     */
    public static void register(String tag, UrlStore store) {
        MusicUrlCache instance = new MusicUrlCache(store);
        instances.put(tag, instance);
    }
    
    /**
     * Callbacks are cleared first, so checks still in flight for this instance finish and update
     * checkedHashes but notify no one.
     */
    public static void unregister(String tag) {
        MusicUrlCache instance = instances.get(tag);
        if (instance != null) {
            instance.clearCallbacks();
            instances.remove(tag);
        }
    }
    
    public static MusicUrlCache getInstance(String tag) {
        return instances.get(tag);
    }
    
    private MusicUrlCache(UrlStore store) {
        checkMainThread();
        
        this.store = store;
    }
    
    public void clearCallbacks() {
        callbacks.clear();
    }
    
    public boolean isCurrentHash(String musicHash) {
        return currentHash != null && currentHash.equals(musicHash);
    }
    
    private void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalThreadStateException("Make Sure Current Thread is MAIN Thread.");
        }
    }
    
    /**
     * Does nothing when either hash is empty or the callback is null. The callback can fire twice
     * for one request: true from step 1 for a stale stored URL, then the remote result from step
     * 2.
     */
    public void requestUrl(final String originalHash, final String musicHash, UrlCallback callback) {
        checkMainThread();
        
        if (TextUtils.isEmpty(originalHash) || TextUtils.isEmpty(musicHash) || callback == null)
            return;
        
        currentHash = musicHash;
        
        // 先储存callback, 无论成功(~__~)还是不成功
        callbacks.put(musicHash, callback);

        if (DebugLog.isDebug) DebugLog.log("log.test", "Put Callback(" + callback + ") for music hash " + musicHash);
        
        // 再检测
        Boolean checkedResult = checkedHashes.get(musicHash);
        // A remembered answer is reported synchronously, inside this call.
        if (checkedResult != null) {
            MenuFadeHelper.setPendingFade(false);
            notifyCallback(checkedResult, musicHash);
        }
        else {
            startCheckStep1(originalHash, musicHash);
        }
    }

    /**
     * The original hash travels as the request's songId and reaches the remote fetch in step 2.
     */
    private void startCheckStep1(String originalHash, String musicHash) {
        if (DebugLog.isDebug) DebugLog.log("log.test", "check step 1 with music hash " + musicHash);

        Observable.just(new UrlRequest(originalHash, musicHash)).subscribeOn(Schedulers.io())
            .map(new Func1<UrlRequest, Step1Result>() {
                @Override
                public Step1Result call(UrlRequest request) {
                    if (DebugLog.isDebug) DebugLog.log("log.test.thread", "check step 1 in map call with music hash " + request.hash);
                    Step1Result result = new Step1Result();
                    result.hash = request.hash;
                    result.songId = request.songId;
                    
                    UrlCacheEntry entry = fetchFromStore(request.hash);
                    // An entry with an empty URL counts as not found, just like no entry.
                    if (entry != null && hasValue(entry.getUrl())) {
                        result.found = true;
                        result.expired= isExpired(entry.getTime());
                        result.cached = entry;
                    }
                    return result;
                }
            }).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Step1Result>() {
                @Override
                public void call(Step1Result result) {
                    if (DebugLog.isDebug){
                        DebugLog.log("log.test.thread", "check step 1 in subscribe call with music hash "
                                + result.hash);
                    }                
                    if (result != null && result.found) { // 找到了地址，先进行回调
                        MenuFadeHelper.setPendingFade(true);
                        notifyCallback(true, result.hash);
                        if (!result.expired) { // 未过期，记录结果，不再请求
                            checkedHashes.put(result.hash, true);
                            return;
                        }
                    }
                    // Reached when nothing usable was stored or the stored URL is stale; in the
                    // stale case the true already reported may be followed by false if the remote
                    // fetch misses.
                    startCheckStep2(new UrlRequest(result.songId, result.hash));
                }
            });
    }

    private void startCheckStep2(final UrlRequest request) {
        Observable.just(request).subscribeOn(Schedulers.io()).map(new Func1<UrlRequest, Step2Result>() {
            @Override
            public Step2Result call(UrlRequest urlRequest) {
                if (DebugLog.isDebug) DebugLog.log("log.test.thread", "check step 2 in map call with music hash " + urlRequest.hash);
                Step2Result result = new Step2Result();
                UrlCacheEntry entry = fetchFromRemote(urlRequest.songId, urlRequest.hash);
                // Only a usable remote URL is written to the store; a miss leaves the stored entry
                // as it was.
                if (entry == null || !hasValue(entry.getUrl()) ||
                    isExpired(entry.getTime())) {
                    result.found = false;
                    result.hash = urlRequest.hash;
                } else {
                    saveToStore(urlRequest.hash, entry);
                    result.found = true;
                    result.hash = urlRequest.hash;
                }
                return result;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Step2Result>() {
                                                                          @Override
                                                                          public void call(
                                                                                  Step2Result result) {
                                                                              // Misses are remembered too, so later requests for
                                                                              // this hash report false without a new remote fetch
                                                                              // while the map entry lasts.
                                                                              checkedHashes.put(result.hash, result.found);
                                                                              MenuFadeHelper
                                                                                      .setPendingFade(result.found);
                                                                              notifyCallback(
                                                                                      result.found,
                                                                                      result.hash);
                                                                          
                                                                          }
                                                                      }, new Action1<Throwable>() {
                // On an error nothing is recorded and no callback fires for this request.
                @Override
                public void call(Throwable throwable) {
                    if (DebugLog.isDebug) DebugLog.logError("checkStep2", "exception" + throwable.getMessage());
                }
            });
    }

    /**
     * Looks the callback up by hash at delivery time, so a replaced or cleared callback decides
     * who hears the result.
     */
    private void notifyCallback(boolean found, String musicHash) {
        UrlCallback callback = callbacks.get(musicHash);
        if (DebugLog.isDebug) DebugLog.log("log.test.callback", "musicHash(" + musicHash + ") Callback is " + callback);
        if (DebugLog.isDebug) DebugLog.log("log.test.callback", "Current Callback Count is " + callbacks.size());
        if (callback != null)
        {
            callback.onResult(this, found, musicHash);
        }
    }

    private UrlCacheEntry fetchFromStore(String musicHash)
    {
        return store != null ? store.get(musicHash) : null;
    }

    private boolean hasValue(String url)
    {
        return !TextUtils.isEmpty(url);
    }

    /**
     * Counts whole days by integer division. With expireDays 1, 23 h gives 0 and is fresh, while
     * 30 h gives 108,000,000 / 86,400,000 = 1 and is stale. A cached time in the future gives a
     * value below 1 and counts as fresh.
     */
    private boolean isExpired(long cachedTime)
    {
        boolean expired = false;
        long now = System.currentTimeMillis();
        if (DebugLog.isDebug) DebugLog.log("log.test.time", "CurrentTime(" + now + ") - Time(" + cachedTime + ") = " + (now - cachedTime));
        if (DebugLog.isDebug) DebugLog.log("log.test.time", "Day Interval = " + (now - cachedTime) / expireMillis);
        if ((now - cachedTime) / expireMillis >= expireDays) {
            if (DebugLog.isDebug) DebugLog.log("log.test.time", "Expired");            
            expired = true;
        } else
        {
            if (DebugLog.isDebug) DebugLog.log("log.test.time", "Not Expired");
        }
        return expired;
    }

    /**
     * Stamps a found URL with the current time; an empty result gives null.
     */
    private UrlCacheEntry fetchFromRemote(String songId, String hash)
    {
        RemoteUrlFetcher task = new RemoteUrlFetcher();
        String url = task.fetchUrl(songId, hash, null);
        if (!TextUtils.isEmpty(url))
        {
            UrlCacheEntry entry = new UrlCacheEntry();
            entry.setUrl(url);
            entry.setTime(System.currentTimeMillis());
            return entry;
        }
        return null;
    }

    private void saveToStore(String musicHash, UrlCacheEntry entry)
    {
        if (store != null)
            store.put(musicHash, entry);
    }

    /**
     * Carries step 1's outcome from the IO thread to the main thread; songId is kept so step 2 can
     * reuse it.
     */
    private class Step1Result {
        String hash;
        String songId;
        UrlCacheEntry cached;
        boolean found;
        boolean expired;
    }
    
    private class Step2Result {
        String hash;
        boolean found;
    }
    
    private class UrlRequest {

        private String songId;
        private String hash;

        public UrlRequest(String original, String hash)
        {
            this.songId = original;
            this.hash = hash;
        }
    }
}
