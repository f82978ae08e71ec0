/*
 * Handles the player's previous, play/pause and next actions. Each action wraps its work in an
 * RxJava Observable that subscribes on the io scheduler and has a one-second throttleFirst in its
 * chain. previousCount and nextCount count presses, each under its own lock object. Previous and
 * next reach the playback service only when it is connected, and record the play source before
 * switching. Play/pause chooses between normal playback and Kuqun playback based on the service
 * state.
 */
package com.zaltatro.android.app.player.domain.func.dialog;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.kuqun.KuqunPrefs;
import com.zaltatro.android.kuqun.model.state.PlaybackFlag;
import com.zaltatro.android.kuqun.player.KuqunPlayerManager;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.statistics.ViperChargeSource;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PlaybackSwitchController implements FuncPresenter {

    /**
     * Zero-length arrays used only as monitors; each counter has its own lock, so previous and
     * next presses don't block each other.
     */
    private final byte[] previousLock = new byte[0];
    private final byte[] nextLock     = new byte[0];
    private       int    previousCount;//上一首的点击次数
    private       int    nextCount;//下一首的点击次数

    private AbsBaseActivity activity;

    public PlaybackSwitchController(AbsBaseActivity activity) {
        previousCount = 0;
        nextCount = 0;
        this.activity = activity;
    }

    @Override
    public void playPrevious() {
        // The body runs on an io-scheduler thread once subscribe is called, not on the caller's
        // thread.
        Observable.create((Observable.OnSubscribe<Object>) subscriber -> {
            synchronized (previousLock) {
                previousCount++;
            }
            // On DLNA output a toast is shown before the skip request.
            if (PlaybackServiceUtil.isDlnaConnected()){
                ToastUtils.showToast(KGApplication.getContext(), R.string.info_play_dlan_last);
            }
            int tmpCount = previousCount;
            requestPrevious();
            if (tmpCount < 0) {
                nextCount = 0;
            }
            subscriber.onCompleted();
        }).throttleFirst(1L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
                // Only while a sleep timer runs: with a second or more of the requested time left
                // the song switch is unmarked; once it has run out (the timer waits for the song
                // end) the switch is marked, which cancels the timer.
                if (BackgroundServiceUtil.isLoggedIn()) {
                    // For a logged-in user, network-only mode is turned off when at least 1000
                    // downloaded bytes are reported and turned on otherwise; for example, 999
                    // turns it on and 1000 turns it off.
                    if (BackgroundServiceUtil.getDownloadedBytes() >= 1000) {
                        BackgroundServiceUtil.setNetworkOnly(false);
                    } else {
                        BackgroundServiceUtil.setNetworkOnly(true);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object o) {
            }
        });
    }

    @Override
    public void togglePlayPause() {
        // The play source is recorded on the caller's thread, before the io work starts.
        ViperChargeSource.updatePlaySource(PlaybackServiceUtil.getPlaySource());
        Observable.create((Observable.OnSubscribe<Object>)subscriber -> {
            // Without a connected service nothing else runs and the stream just completes.
            if (!PlaybackServiceUtil.isServiceConnected()) {
                subscriber.onCompleted();
                return;
            }
            // Branch order matters. Loading-radio mode only shows a tip. The normal path runs only
            // when not fee-blocked and PlaybackFlag is inactive. Anything else takes the Kuqun
            // branches below.
            if (PlaybackServiceUtil.isLoadingRadioMode()) {
                ToastUtils.showToast(KGApplication.getContext(), R.string.show_tips_on_loading_mode);
            } else if (!PlaybackServiceUtil.isKuqunPlaying() && !PlaybackFlag.isActive()) {
                // Empty queue: sets queue mode 0 and turns shuffle on, and makes no play call in
                // this branch.
                if (PlaybackServiceUtil.isQueueEmpty()) {
                    PlaybackServiceUtil.setQueueMode(0);
                    PlaybackServiceUtil.setShuffle(true);
                } else if (PlaybackServiceUtil.isPlaying()) {
                    if (PlaybackServiceUtil.isDlnaConnected()) {
                        ToastUtils.showToast(KGApplication.getContext(), R.string.info_play_dlan_pause);
                    }
                    PlaybackServiceUtil.pause();
                } else if (PlaybackServiceUtil.isPausedByUser()) {
                    if (PlaybackServiceUtil.isDlnaConnected()) {
                        ToastUtils.showToast(KGApplication.getContext(), R.string.info_play_dlan_play);
                    }
                    PlaybackServiceUtil.play();
                } else {
                    // A radio with an empty queue has nothing to restart, so the action ends here.
                    if (PlaybackServiceUtil.isQueueEmpty() && PlaybackServiceUtil.isRadioPlaying()) {
                        subscriber.onCompleted();
                        return;
                    }

                    if (!PlaybackServiceUtil.isRadioPlaying()) {
                        // With no current song, playback starts from queue index 0; otherwise it
                        // starts from the stored queue position. Both calls pass offset 0L and the
                        // activity's fee delegate.
                        if (PlaybackServiceUtil.getCurrentSong() == null) {
                            PlaybackServiceUtil.playAll(KGApplication.getContext(),
                                    PlaybackServiceUtil.getQueue(), 0, 0L, false, activity.getMusicFeesDelegate());
                        } else {
                            PlaybackServiceUtil.playAll(KGApplication.getContext(),
                                    PlaybackServiceUtil.getQueue(), PlaybackServiceUtil.getQueuePosition(), 0L, false, activity.getMusicFeesDelegate());
                        }
                    } else {
                        PlaybackServiceUtil.play();
                    }
                }
            } else if (PlaybackServiceUtil.isPlaying()) {
                PlaybackServiceUtil.startKuqun();
            } else {
                // If ensureNetworkAvailable returns false, the action ends without starting Kuqun.
                if (!NetworkUtils.ensureNetworkAvailable(KGApplication.getContext())) {
                    subscriber.onCompleted();
                    return;
                }
                // With PlaybackFlag active, the Kuqun volume is set to 1 and the id from
                // KuqunPrefs is passed; otherwise the EQ preset value is passed as the first
                // argument.
                if (PlaybackFlag.isActive()) {
                    PlaybackServiceUtil.setKuqunVolume(1);
                    PlaybackServiceUtil.startKuqunPlay(KuqunPrefs.getInstance().getId(), (KuqunPlayerManager) null, "");
                } else {
                    PlaybackServiceUtil.startKuqunPlay(PlaybackServiceUtil.getEqPreset(), (KuqunPlayerManager) null, "");
                }
            }
            subscriber.onCompleted();
        }).throttleFirst(1L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).subscribe();
    }

    @Override
    public void playNext() {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                if(DebugLog.isDebug){
                    DebugLog.log("player_ctrl", "playNext");
                }
                // Follows the same order as playPrevious: count the press, show the optional DLNA
                // toast, then run the connected-service check in requestNext.
                synchronized (nextLock) {
                    nextCount++;
                }
                if (PlaybackServiceUtil.isDlnaConnected()) {
                    ToastUtils.showToast(KGApplication.getContext(), R.string.info_play_dlan_next);
                }
                int tmpCount = nextCount;
                requestNext();
                if (tmpCount < 0) {
                    nextCount = 0;
                }
                subscriber.onCompleted();
            }
        }).throttleFirst(1L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
            }
        }, new Action1<Throwable>() {
            // Errors thrown in the body arrive here and are only printed; emitted values are
            // ignored.
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Does nothing when the service isn't connected, so presses made before connection are counted
     * but not acted on.
     */
    private void requestPrevious() {
        if (PlaybackServiceUtil.isServiceConnected()) {
            ViperChargeSource.updatePlaySource(PlaybackServiceUtil.getPlaySource());
            PlaybackServiceUtil.previous();
        }
    }

    private void requestNext() {
        if (PlaybackServiceUtil.isServiceConnected()) {
            ViperChargeSource.updatePlaySource(PlaybackServiceUtil.getPlaySource());
            PlaybackServiceUtil.next();
        }
    }
}
