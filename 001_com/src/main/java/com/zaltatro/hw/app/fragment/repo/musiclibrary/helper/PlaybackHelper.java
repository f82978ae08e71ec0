/*
 * Static helpers that turn recommended single entities into playable music and start or toggle
 * playback from a tapped list item. loadSongs wraps convertToSongs in an Observable that emits the
 * list once, or an error when the list is null or empty. playSong reads network, login and traffic
 * protection. If any of them blocks online play, it may stop early with a toast, a login dialog or
 * a mobile-data warning. Otherwise it toggles the song already current, or queues the whole list
 * from the tapped position.
 */
package com.zaltatro.hw.app.fragment.repo.musiclibrary.helper;

import android.view.View;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.database.LocalSongDao;
import com.zaltatro.framework.service.PlayKeyCache;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.hw.biz.repo.entity.SingleSongInfoEntity;
import com.zaltatro.hw.biz.repo.entity.ViperRecommSingleEntity;
import com.zaltatro.hw.biz.repo.impl.ViperRecommRepo;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class PlaybackHelper {

    /**
     * The conversion runs when subscribed, on the caller's scheduler, and callers get onError
     * rather than an empty list.
     */
    public static Observable<List<KGMusic>> loadSongs(final List<ViperRecommSingleEntity> singles) {
        return Observable.create(new Observable.OnSubscribe<List<KGMusic>>() {
            @Override
            public void call(Subscriber<? super List<KGMusic>> subscriber) {
                List<KGMusic> music = convertToSongs(singles);
                if (music != null && !music.isEmpty()) {
                    subscriber.onNext(music);
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(new Exception("empty music"));
                }
            }
        });
    }

    /**
     * Gives an empty list when no info entity is built; otherwise it returns entity.getData()
     * directly, which loadSongs still checks for null.
     */
    public static List<KGMusic> convertToSongs(List<ViperRecommSingleEntity> song) {
        SingleSongInfoEntity entity = new ViperRecommRepo().buildSingleSongInfo(song);
        if (entity == null)  {
            return new ArrayList<>();
        }
        return entity.getData();
    }

    /**
     * position indexes data, and the same list is later queued in full, so it must be a valid
     * index into data.
     */
    public static void playSong(AbsBaseActivity activity, DelegateFragment fragment, List<KGMusic> data, View view, int position) {
        boolean hasNetwork = DisplayUtils.isNetworkAvailable(activity);
        boolean isLogin = LoginManager.isLoggedIn();
        boolean isTrafficProtected = CommonSettingPrefs.getInstance().isTrafficProtected();

        KGMusic currentMusic = data.get(position);
        KGSong song = currentMusic.getKGSong();

        // With network, login and no traffic protection, the local-copy checks are skipped and
        // playback goes straight on.
        if (hasNetwork && isLogin && !isTrafficProtected) {
            // do nothing
        } else {
            if (currentMusic == null) return;

            // Tapping the song that is already playing pauses it, even offline or logged out.
            if (PlaybackServiceUtil.isCurrentSong(currentMusic) && PlaybackServiceUtil.isPlaying()) {
                PlaybackServiceUtil.pause();
                return;
            }

            boolean hasCache = song.hasCache();
            // -1 means no local file at the preferred quality. Only when there is also no cache do
            // the online checks apply, in this order: offline and logged out shows just the
            // no-network toast.
            int localQualityIdx = LocalSongDao.checkQualityAvailable(song,
                    AudioPlaybackUtils.getPreferredQuality(activity));
            if (localQualityIdx == -1 && !hasCache) {
                if (!hasNetwork) {
                    ToastUtils.show(activity, R.string.no_network);
                    return;
                } else if (!isLogin) {
                    DisplayUtils.showLoginDialog(activity);
                    return;
                } else if (DisplayUtils.needsTrafficConfirm(activity)) {
                    DisplayUtils.showMobileWarning(activity, "继续播放");
                    return;
                }
            }
        }

        // For the current song, a tap flips between play and pause instead of restarting the
        // queue.
        if (PlaybackServiceUtil.isCurrentSong(currentMusic)) {
            if (PlaybackServiceUtil.isPlaying()) {
                PlaybackServiceUtil.pause();
            } else {
                PlaybackServiceUtil.play();
            }
            return;
        }

        KGMusic[] array = new KGMusic[]{ currentMusic };
        // The selected song's key, built from its hash and mix id with an empty middle part, is
        // stored as the current path before the queue starts.
        BackgroundServiceUtil.setCurrentPath(PlayKeyCache.buildKey(
                array[0].getHashValue(),
                "",
                array[0].getMixId()));

        currentMusic.setUserSelected(true);

        // mark the play source of every song in the queue
        for (KGMusic song1 : data) {
            // Each queued item is given this play source, replacing any earlier value.
            song1.playSource = 1014;
        }
        // The whole list is handed over as an array, with playback starting at the tapped position
        // and the fragment's page path attached.
        PlaybackServiceUtil.playAll(activity, data.toArray(new KGMusic[0]), position, -3L, fragment.getPagePath(),
                activity.getMusicFeesDelegate());
    }
}
