/*
 * Polls the song status of a room and reports each result through MatchCallback. On resume, if the
 * app was in the background or the screen was off for more than five minutes, it calls
 * onSongChanged with the saved songName. Otherwise it restarts interval polling for currentSong's
 * room. Each poll calls FxMvMatcher.matchSong, and the shared resultListener compares the returned
 * song name with songName. recordTimes keeps, per room, the last time the two names agreed, and a
 * mismatch is reported with the time elapsed since then. Subclasses supply the lifecycle
 * transformer through createObserver; onSongChanged does nothing here.
 */
package com.zaltatro.android.mv.fanxing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.mv.request.RoomInfoHolder;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.fxdialog.entity.FollowStatusMap;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.lifecycle.LifecycleTransformer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public abstract class FxMvMatcherController implements FanxingController {

    private final String tag = "FxMvMatcherController";

    /**
     * Maps a room id to the wall-clock millis when the polled song name last equalled songName; a
     * mismatch reads it to compute the offset.
     */
    private Map<Long, Long> recordTimes = new HashMap<>();

    // 匹配间隔
    private final int matchDelaySeconds =
            ConfigManager2.getInstance().getInt(AppConfigKeys.LISTEN_OTHERPARAM_MV_MATCH_FX_LIVE_INTERVAL, 30);
    // 前台和后台 与当前时间对比的超时  单位:毫秒
    private final int foregroundTimeoutMs = 300000;

    /**
     * Both timeouts are 300000 ms, five minutes; resume compares the elapsed background or
     * screen-off time against them with a strict greater-than.
     */
    private final int backgroundTimeoutMs = 300000;

    private RoomInfoHolder.RoomInfo2 currentSong;

    private String songName;

    private Subscription timerSubscription;

    private Subscription matchSubscription;

    private ScreenStateReceiver screenReceiver = new ScreenStateReceiver();

    /**
     * Millis of the last screen-off broadcast, or -1 when none is pending; every resume resets it.
     */
    private long screenOffTime = -1;

    /**
     * Set when the app is found in the background five seconds after start, and -1 when nothing is
     * recorded.
     */
    private long backgroundTime = -1;

    private FxMvMatcherCallbacks.MatchCallback callback;

    public FxMvMatcherController(FxMvMatcherCallbacks.MatchCallback callback) {
        this.callback = callback;

        // The receiver is registered here and unregistered only in stop, so stop must run to
        // release it.
        screenReceiver.register();
    }

    @Override
    public void start() {
        // Stops any running poll before the background check is scheduled.
        cancelMatch();

        // One-shot five-second timer: if the app is not in the foreground by then, that moment is
        // recorded as the time it went to the background.
        timerSubscription = Observable.timer(5, TimeUnit.SECONDS).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                if (!KGSystemUtil.isAppOnForeground()) {
                    backgroundTime = DisplayUtils.currentTimeMillis();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    @Override
    public void resume() {
        // Example: background recorded at t=0 and resume at t=300001 ms gives 300001 > 300000, so
        // the song-change path runs; at exactly 300000 ms it falls through to the screen-off
        // check.
        if (backgroundTime > 0 && DisplayUtils.currentTimeMillis() - backgroundTime > backgroundTimeoutMs) {
            if (!TextUtils.isEmpty(songName)) {
                onSongChanged(songName);
            }
        } else if (screenOffTime > 0 && DisplayUtils.currentTimeMillis() - screenOffTime > foregroundTimeoutMs) {
            if (!TextUtils.isEmpty(songName)) {
                onSongChanged(songName);
            }
        } else {

            // Neither timeout has passed, so polling restarts for the current room with no initial
            // delay; parseLong throws if roomId is not numeric.
            if (currentSong != null && !TextUtils.isEmpty(currentSong.roomId)) {
                startMatch(Long.parseLong(currentSong.roomId), 0);
            }
        }

        // Both markers are cleared on every resume, so a later resume cannot reuse a stale time.
        backgroundTime = -1;
        screenOffTime = -1;
    }

    /**
     * 开启匹配
     */
    private void startMatch(final Long roomId, long first) {

        // Cancelling first keeps at most one polling stream alive per controller.
        cancelMatch();
        // Ticks after first seconds and then every matchDelaySeconds (config, default 30); each
        // tick starts a new request without waiting for the previous reply.
        matchSubscription =
                Observable.interval(first, matchDelaySeconds, TimeUnit.SECONDS)
                        .compose(this.<Long>createObserver())
                        .subscribe(
                                new Action1<Long>() {
                                    @Override
                                    public void call(Long aLong) {
                                        FxMvMatcher.getInstance()
                                                .matchSong(
                                                        roomId,
                                                        resultListener,
                                                        FxMvMatcherController.this.<FollowStatusMap.FollowStatus>createObserver());
                                    }
                                },
                                new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                });
    }

    /**
     * 停止请求歌曲
     */
    private void cancelMatch() {
        // In RxJava, unsubscribing an already cancelled subscription has no further effect, so
        // repeated calls do nothing more.
        if (matchSubscription != null) {
            matchSubscription.unsubscribe();
        }
    }

    @Override
    public void stop() {
        // Releases the screen receiver and the five-second timer; matchSubscription is left as it
        // is.
        screenReceiver.unregister();


        if (timerSubscription != null) {
            timerSubscription.unsubscribe();
        }
    }

    /**
     * Runs on the main thread once per poll result; a null status is only logged and never reaches
     * callback.
     */
    private FxMvMatcher.SongResultListener resultListener = new FxMvMatcher.SongResultListener() {

        @Override
        public void onSongMatched(Long roomId, FollowStatusMap.FollowStatus songBean) {

            if (songBean == null) {
                DebugLog.log(tag, "FxMvMatcher.ISingingSongResultListener songBean is null!");
                return;
            }
            // The returned name counts only while isSing is 1; otherwise it is compared as an
            // empty string.
            String currentSongName = "";
            if (songBean.isSing == 1) {
                currentSongName = songBean.songName;
            }
            long matchInterval = -1;
            // On a match, the room's record time is refreshed and the offset is reported as -1.
            if (DisplayUtils.isSame(songName, currentSongName)) {
                // 判断接口返回的歌名等于当前歌名则记录时间
                recordTimes.put(roomId, DisplayUtils.currentTimeMillis());
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.log(
                            "TAG",
                            "recordTime roomId:"
                                    + roomId
                                    + " ,currentTimeMillis:"
                                    + String.valueOf(recordTimes.get(roomId)));
                }
                matchInterval = -1;
            } else { // 判断接口返回的歌名不等于当前歌名则判断时间偏移
                // 获取歌名偏移时间
                matchInterval = DisplayUtils.currentTimeMillis() - recordTimes.get(roomId);
            }
            if (callback != null) {
                // currentSong and songName are read when the result arrives, not when the request
                // was made.
                callback.onMatched(currentSong, songName, songBean, matchInterval);
            }
        }
    };

    @Override
    public void onSongChanged(String data) {

    }


    /**
     * Supplies the lifecycle transformer for the polling interval and for each matchSong request;
     * it is called once per startMatch and once per tick.
     */
    public abstract <T> LifecycleTransformer<T> createObserver();

    /**
     * Only screen-off changes controller state, by stamping screenOffTime for resume to read; the
     * other actions are only logged.
     */
    class ScreenStateReceiver extends BroadcastReceiver {
        public ScreenStateReceiver() {
        }

        public void register() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            BroadcastUtils.registerReceiver2(this, intentFilter);
        }

        public void unregister() {
            BroadcastUtils.unregisterGlobal(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_USER_PRESENT.equals(action)) {
                // 解锁
                DebugLog.log("devuser siganid", "解锁");
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // 开屏
                DebugLog.log("devuser siganid", "开屏");

            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // 锁屏
                DebugLog.log("devuser siganid", "锁屏");
                // Each screen-off overwrites the stamp, so resume measures from the most recent
                // one.
                screenOffTime = DisplayUtils.currentTimeMillis();
            }
        }
    }
}
