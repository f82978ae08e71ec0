/*
 * Drives a playlist import: it fetches a URL's songs on an io thread, falls back to URLs queued
 * through onImportFailed when a fetch yields nothing, then checks fees for the fetched songs and
 * reports to the ImportResultCallback on the main thread. onImportSuccess starts or retries a
 * fetch, and a result with songs goes on to verifyFees, which sorts songs into two maps before
 * calling onMatched. pendingUrls, the two song maps and startTime are shared by these steps. The
 * queue is touched from main-thread callbacks, while the fee maps are filled on the io thread.
 */
package com.zaltatro.android.mymusic.playlist.importotherplaylist;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.entity.ImportResult;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.network.PlaylistImportFetcher;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.util.PlaylistImportUtils;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ImportPresenter  implements ImportContract.ViewCallback{
    /**
     * URLs to fall back to, newest failure first; onImportFailed pushes to the front and skips
     * duplicates, and onImportSuccess removes a URL once its fetch comes back empty or with a
     * status other than 1.
     */
    private ArrayList<String> pendingUrls;
    private  ImportContract.ImportResultCallback callback;
    /**
     * Start of the step being timed for debug logs; reset when a fetch starts and again when the
     * fee check starts, so each log line reports whole seconds of its own step only.
     */
    private long startTime = 0;


    public ImportPresenter(ImportContract.ImportResultCallback callback) {

        this.callback = callback;
        pendingUrls = new ArrayList<>();
    }

    /**
     * Adds url to the front unless it is already queued. Example: calls with a, b, a leave the
     * queue as [b, a], so b is the next fallback tried.
     */
    @Override
    public void onImportFailed(String url) {
        if (pendingUrls.contains(url)) {
            return;
        }
        pendingUrls.add(0, url);
    }

    /**
     * Both maps are passed as they are to onMatched, so the callback holds these same objects and
     * the next verifyFees call clears what it was handed.
     */
    private HashMap<String, Integer> matchedSongs  = new HashMap<>();
    private HashMap<String, Integer> failedSongs = new HashMap<>();


    /**
     * Copies a fee type onto each fetched song from a fee query on the io thread, then calls
     * onMatched on the main thread with allowed true only when the query succeeded. Example: 3
     * songs and a status-1 response with 3 fee songs give song j the fee type of fee song j; a
     * response with 2 fee songs yields false, and onMatched gets both maps empty.
     */
    public void verifyFees(final  ImportResult result){
        DebugLog.logMessage("===导入歌单鉴权:匹配结束=" + (System.currentTimeMillis() - startTime) / 1000 + "秒");
        startTime = System.currentTimeMillis();
        matchedSongs.clear();
        failedSongs.clear();
        // Kept in subscription so onStart can cancel this chain.
        subscription =  Observable.just(null).subscribeOn(Schedulers.io()).
                map(new Func1<Object, Boolean>() {
                    @Override
                    public Boolean call(Object o) {
                        ArrayList<MediaItemEntity> eneities = PlaylistImportUtils.toMusicEntities(result.getSongs());
                        MusicFeesResponse response = new ListUtils().queryFees(eneities, "import_playlist", "download", 1, 0, true);
                        // Fee songs are paired with songs by index, so a size mismatch rejects the
                        // whole list instead of applying a fee type to the wrong song.
                        if (response != null && response.getStatus() == 1 && response.getFeeSongs().size() == result.getSongs().size()) {
                            int len = result.getSongs().size();
                            // The returned instance is discarded; the call only makes getInstance
                            // run before the static getQualityIndex calls in the loop.
                            QualityIconHelper.getInstance(KGApplication.getContext());
                            for (int j = 0; j < len; j++) {
                                KGMusicForUI musicForUI = result.getSongs().get(j);
                                musicForUI.setFeeType(response.getFeeSongs().get(j).getFeeType());
                                // Songs whose fee type is both paid and limited go to matchedSongs
                                // with that fee type; other songs with quality index 3 or 4 go to
                                // failedSongs with the index. Keys are hash values, so songs
                                // sharing a hash keep only the last entry.
                                if (FeeChecker.isPaidType(musicForUI.getFeeType()) && FeeChecker.isLimitedType(musicForUI.getFeeType())) {
                                    matchedSongs.put(musicForUI.getHashValue(), musicForUI.getFeeType());
                                } else {
                                    int curQualityIndex = QualityIconHelper.getQualityIndex(musicForUI);
                                    if (curQualityIndex == 4 || curQualityIndex == 3) {
                                        failedSongs.put(musicForUI.getHashValue(), curQualityIndex);
                                    }
                                }
                                result.getSongs().set(j, musicForUI);
                            }
                            return true;
                        }
                        return false;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean allowed) {
                DebugLog.logMessage("===导入歌单鉴权:" + (System.currentTimeMillis() - startTime) / 1000 + "秒" + "," + allowed);
                callback.onMatched(result, matchedSongs, failedSongs, allowed);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DebugLog.logMessage("===导入歌单鉴权:" + "onError");
            }
        });
    }

    /**
     * Fetches url's playlist and decides the next step on the main thread: a status-1 result with
     * songs goes to the fee check, while an empty or failed result drops url from the queue and
     * either fetches the queue head or, with nothing left, reports the result's error code and
     * message through onError.
     */
    public void onImportSuccess(final String url) {
        if (DebugLog.isDebug) {
            DebugLog.log("jdoe_url", "which " + url);
        }
        startTime = System.currentTimeMillis();
        Observable.just(null).subscribeOn(Schedulers.io()).
                map(new Func1<Object, ImportResult>() {
                    @Override
                    public ImportResult call(Object o) {
                        // waitForFirstStart runs on the io thread before every fetch, retries included.
                        callback.waitForFirstStart();
                        PlaylistImportFetcher fetcher = new PlaylistImportFetcher();
                        return fetcher.fetchPlaylist(url);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ImportResult>() {
            @Override
            public void call(ImportResult result) {
                if (result.getStatus() == 1) {
                    if (result.getCount() == 0) {
                        // Example: with queue [b, a], url x returning no songs makes removing x a
                        // no-op and b is fetched; if b fails it is removed and a is fetched; after
                        // a fails the queue is empty and onError carries a's error.
                        pendingUrls.remove(url);
                        // An empty string at the head also counts as nothing left to try.
                        if ((pendingUrls.size() == 0||TextUtils.isEmpty(pendingUrls.get(0)))) {
                            callback.onError(result.getErrorCode(), result.getErrMsg());
                        } else {
                            // Retrying through onImportSuccess restarts the timer and starts a new
                            // chain for the head URL.
                            onImportSuccess(pendingUrls.get(0));
                        }
                    } else {
                        verifyFees(result);
                    }
                } else {
                    pendingUrls.remove(url);
                    if (pendingUrls.size() == 0||TextUtils.isEmpty(pendingUrls.get(0))) {
                        callback.onError(result.getErrorCode(), result.getErrMsg());
                    } else {
                        onImportSuccess(pendingUrls.get(0));
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Exceptions thrown during the fetch end here with a stack trace and a log line;
                // the queue and the callback are left untouched.
                throwable.printStackTrace();
                DebugLog.logMessage("===导入歌单鉴权:" + "onError");
            }
        });
    }

    /**
     * Assigned only by verifyFees, so it holds the latest fee-check chain; fetch chains are not
     * stored here.
     */
    public Subscription subscription;

    /**
     * Cancels the pending fee check so no onMatched arrives for it; a fetch already under way goes
     * on.
     */
    @Override
    public void onStart() {
        PlaylistImportUtils.unsubscribeSafely(subscription);
    }

}
