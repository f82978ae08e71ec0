/*
 * Starts or resumes personal radio playback for a fragment. attach must come first, because it
 * creates the NetRequestor that loadAndPlay uses, with this object as its callback. onPlayClicked
 * goes through togglePlayback, which pauses, resumes the existing queue, or calls loadAndPlay.
 * loadAndPlay pauses whatever is playing and asks NetRequestor for radio items, both on io
 * threads. The songs come back through onRadioSongsLoaded, which opens them as the playlist, and
 * subclasses supply the tags and the UI hooks. detach drops the fragment and cancels both
 * subscriptions, so later callbacks skip playback and toasts.
 */
package com.zaltatro.android.mymusic;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.radio.channel.RadioChannelFactory;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.netmusic.personalfm.NetRequestor;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Subclasses supply the source tags and four UI hooks: start and end of loading, playback paused,
 * and queue resumed.
 */
public abstract class GuessYouLikeController implements NetRequestor.RequestCallback {
    private NetRequestor netRequestor;
    private AbsFrameworkFragment fragment;
    /**
     * Guards against overlapping requests. It is set on the main thread in loadAndPlay and cleared
     * in onRadioSongsLoaded or onError.
     */
    private boolean loading = false;
    private Subscription requestSubscription;
    private Subscription pauseSubscription;

    /**
     * Must run before detach or loadAndPlay, since both use netRequestor without a null check.
     */
    public void attach(AbsFrameworkFragment fragment) {
        this.fragment = fragment;
        netRequestor = new NetRequestor(fragment, this, getSourceTag());
    }

    /**
     * Clearing fragment makes checkCanPlay report an error and refuse, and makes
     * onRadioSongsLoaded skip opening the playlist and the toast.
     */
    public void detach() {
        fragment = null;
        netRequestor.release();

        if (requestSubscription != null)
            requestSubscription.unsubscribe();
        if (pauseSubscription != null)
            pauseSubscription.unsubscribe();
    }

    public boolean isPlayingGuessYouLike() {
        return FavPlaylistLoader.isGuessYouLikePlaying();
    }

    /**
     * Returns true only when a fragment is attached, the network is available and no
     * mobile-traffic confirmation is needed.
     */
    private boolean checkCanPlay() {
        if (fragment == null) {
            ErrorReporter.reportError();
            return false;
        }
        final FragmentActivity activity = fragment.getActivity();
        if (!DisplayUtils.checkNetworkAvailable(activity))
            return false;

        // Returns false for now. The warning's button calls loadAndPlay again, which repeats every
        // check here before loading.
        if (DisplayUtils.needsTrafficConfirm(activity)) {
            DisplayUtils.showMobileWarning(activity, "继续播放", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAndPlay();
                }
            });
            return false;
        }
        return true;
    }

    private void loadAndPlay() {
        if (!checkCanPlay())
            return;

        // loading is cleared in onRadioSongsLoaded or when the request fails, not in onLoadFinish.
        // Until then, every further call returns here.
        if (loading)
            return;

        // Drops any earlier pause or request subscription before new ones replace the fields.
        if (requestSubscription != null)
            requestSubscription.unsubscribe();
        if (pauseSubscription != null)
            pauseSubscription.unsubscribe();

        loading = true;
        onLoadStart();

        // 暂停播放
        pauseSubscription = Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                // The FM service is checked first. The regular playback service is only queried
                // once it reports being connected.
                if (KGFmPlaybackServiceUtil.isPlaying()) {
                    KGFmPlaybackServiceUtil.pause();
                } else if (PlaybackServiceUtil.isServiceConnected()) {
                    if (PlaybackServiceUtil.isPlaying()) {
                        PlaybackServiceUtil.pause();
                    }
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).subscribe();

        // 请求数据
        requestSubscription = Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                // The tag is read again at request time, so a subclass can return a different tag
                // than the one passed at attach.
                netRequestor.setSourceTag(getSourceTag());
                netRequestor.playRadioItem(null, -1, 9, 102, null);
                // Completion fires as soon as playRadioItem returns, and onLoadFinish then
                // runs on the main thread. Songs are delivered separately through
                // onRadioSongsLoaded.
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
                onLoadFinish();
            }

            @Override
            public void onError(Throwable e) {
                // Resetting loading here lets the next tap retry after a failed request.
                if (DebugLog.isDebug)
                    DebugLog.e(e);
                loading = false;
                onLoadFinish();
            }

            @Override
            public void onNext(Object o) {

            }
        });
    }

    /**
     * Passes force=true, so a tap while this queue is playing pauses it instead of ignoring it.
     */
    public void onPlayClicked() {
        togglePlayback(true);
    }

    /**
     * Picks one of three actions. Example: this queue is current, FM is idle, playback is stopped
     * and the queue size is 3, so the queue resumes and onQueueStarted fires. With queue size 0 it
     * reloads, and in every other case it calls loadAndPlay.
     */
    private void togglePlayback(boolean force) {
        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1010);
            return;
        }

        RadioChannelFactory.refreshChannelAsync(2);

        // Both must hold: the current list belongs to this feature and the FM service is not
        // playing. Otherwise a fresh load replaces what is playing.
        if (isPlayingGuessYouLike() && !KGFmPlaybackServiceUtil.isPlaying()) {
            if (PlaybackServiceUtil.isPlaying()) {
                //正在播放中
                if (force) {
                    PlaybackServiceUtil.pause();
                    onPlaybackPaused();
                }
            } else if (PlaybackServiceUtil.getQueueSize() > 0) {
                // 暂停中
                if (DebugLog.isDebug)
                    DebugLog.log("guess_like", "isPlayingGuessYouLikeChannel, QueueSize > 0");
                // Resumes the existing queue without a network request.
                PlaybackServiceUtil.play();
                onQueueStarted();
            } else {
                if (DebugLog.isDebug)
                    DebugLog.log("guess_like", "isPlayingGuessYouLikeChannel, QueueSize <= 0");
                loadAndPlay();
            }
        } else {
            loadAndPlay();
        }
    }

    protected abstract String getSourceTag();

    protected abstract String getPlaySourceTag();

    protected abstract void onLoadStart();

    protected abstract void onLoadFinish();

    protected abstract void onPlaybackPaused();

    protected abstract void onQueueStarted();

    /**
     * Ignored. Only the radio callback below drives playback.
     */
    @Override
    public void onSongsLoaded(KGSong[] songs) {

    }

    @Override
    public void onRadioSongsLoaded(KGSong[] songs, int page, int index, Channel channel) {
        // Resolved once, so a detached controller gets null and skips both the playlist and the
        // toast.
        final AbsBaseActivity activity = fragment == null ? null : (AbsBaseActivity) fragment.getActivity();
        // Cleared on every result, including null and empty, so the next click can start a new
        // load.
        loading = false;

        Integer toastRes = null;

        // A null array is reported as a network error, while an empty array is reported as the
        // service returning no songs.
        if (songs == null) {
            toastRes = R.string.guess_you_like_net_err;
        } else if (songs.length == 0) {
            toastRes = R.string.guess_you_like_service_count_zero;
        } else {
            // Only the first song goes to the background service. Every song is then tagged with
            // the source path before the whole array is opened.
            BackgroundServiceUtil.setSongList(new KGSong[]{songs[0]});
            for (KGSong song : songs) {
                song.setSourcePath("/私人fm");
            }
            if (activity != null)
                PlaybackServiceUtil.openPlaylist(activity, songs, -4L, getPlaySourceTag(), activity.getMusicFeesDelegate());
        }

        // A toast shows only for the null or empty cases, and only while an activity is available.
        if (activity != null && toastRes != null)
            ToastUtils.show(activity, toastRes);
    }
}
