/*
 * Keeps song names for live rooms up to date. A repeating timer asks SongNameLoader for songs at
 * the provider's current positions, and the loader replies through a main-thread Handler. Each
 * reply replaces a map from room id to song, and fillSongNames copies names and singing flags from
 * that map into RoomInfo objects. No request is made until startTimer runs, reqEnabled and the
 * service flag gate every tick, and stopTimer ends the schedule.
 */
package com.zaltatro.android.app.fanxing.live.list;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.collection.ArrayMap;

import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.live.list.view.LiveModelRefresher;
import com.zaltatro.android.app.fanxing.live.list.view.RoomListProvider;
import com.zaltatro.android.app.fanxing.live.list.view.RoomListener;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.livehall.logic.request.SongNameLoader;
import com.zaltatro.fanxing.pro.imp.ISong;
import com.zaltatro.fanxing.pro.imp.SGetSongName;
import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class SongNameModel implements LiveModelRefresher {

    private Subscription subscription;
    private SongNameLoader songNameLoader;
    /**
     * Holds only the latest non-empty reply; handleMessage rebuilds it from scratch and
     * fillSongNames reads it.
     */
    private ArrayMap<Integer, ISong> songsByRoomId;
    private RoomListProvider roomProvider;
    private RoomListener listener;

    public SongNameModel(RoomListProvider roomProvider, RoomListener listener) {
        this.roomProvider = roomProvider;
        this.listener = listener;
        songsByRoomId = new ArrayMap();
        // handler is declared below, but as an instance field initializer it is assigned before
        // this constructor body runs, so the loader receives a non-null handler.
        songNameLoader = new SongNameLoader(handler);
    }

    /**
     * Bound to the main looper, so replies are applied and listeners are notified on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            //歌名请求结果
            if (msg.what != 18)
                return;
            SGetSongName sGetSongName = (SGetSongName) msg.obj;
            // A null or empty reply returns before the clear below, so the previous songs stay in
            // place.
            if (sGetSongName == null || CollectionUtils.isEmpty(sGetSongName.getSongs())) {
                return;
            }

            // Clearing first drops rooms that are missing from the new reply; if two songs share a
            // room id, the later one wins.
            songsByRoomId.clear();
            for (ISong song : sGetSongName.getSongs()) {
                if (song == null) continue;
                songsByRoomId.put(song.getRoomId(), song);
            }
            // The cast assumes the provider is a LiveModelManager; any exception here, including a
            // failed cast, is only printed, and onDataChanged still runs afterwards.
            try {
                ((LiveModelManager) roomProvider).getView().onDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
            listener.onDataChanged();
        }
    };

    @Override
    public void fillSongNames(RoomInfo... infos) {
        for (RoomInfo info : infos) {
            // Rooms with no matching song keep whatever songName and isSing they already had.
            ISong song = songsByRoomId.get(info.getRoomId());
            if (song == null) continue;
            if (DebugLog.isDebug())
                DebugLog.print("LiveModel", "SongNameModel refreshSongName:" + song.getSongName());
            info.songName = song.getSongName();
            info.isSing = song.isSing;
        }
    }

    private boolean reqEnabled = true;

    @Override
    public void setReqEnable(boolean reqEnabled) {
        if (DebugLog.isDebug()) DebugLog.print("LiveModel", "SongNameModel setReqEnable:" + reqEnabled);
        this.reqEnabled = reqEnabled;
    }

    @Override
    public boolean isReqEnable() {
        return this.reqEnabled;
    }

    @Override
    public void startTimer() {
        SubscriptionUtils.unsubscribe(subscription);
        // The first tick comes after 5 seconds, then one every 15; unsubscribing the old
        // subscription above keeps only one schedule alive. RxJava delivers interval ticks off the
        // main thread by default.
        subscription = Observable.interval(5, 15, TimeUnit.SECONDS).subscribe(new Action1<Long>() {
            @Override
            public void call(Long timer) {
                onTick(timer);
            }

            public void onTick(Long timer) {
                if (DebugLog.isDebug())
                    DebugLog.print("LiveModel", "SongNameModel startReqSongNameTimer:" + timer);
                // A tick is skipped, not queued, while requests are disabled, the service flag is
                // off, or there are no positions to ask about.
                if (!reqEnabled || !UserVipHelper.isServiceFlag()) {
                    return;
                }
                if (CollectionUtils.isEmpty(roomProvider.getPositions())) return;

                if (DebugLog.isDebug())
                    DebugLog.print("LiveModel", "SongNameModel startReqSongNameTimer real request.");
                songNameLoader.loadSongNames(KGApplication.getContext(), roomProvider.getPositions());
            }
        }, new SimpleErrorAction1());
    }

    @Override
    public void stopTimer() {
        SubscriptionUtils.unsubscribe(subscription);
    }
}
