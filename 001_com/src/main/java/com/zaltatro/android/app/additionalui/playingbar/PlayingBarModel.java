/*
 * Links the playing bar's PlayingBarManager to playback broadcasts, two handlers and Glide image
 * loads. A local broadcast receiver, registered in the constructor, turns playback and lyric
 * actions into calls on the manager. A main-looper handler delivers delayed lyric changes (message
 * 4) and buffering state (message 8). A handler on the looper passed in runs preference writes and
 * delayed PlaybarEvent posts. Cover images load through Glide into targets that scale or copy the
 * bitmap and hand it to the manager. Each static nested class holds the model weakly and drops its
 * work once the model is collected, and release must be called to unregister the receiver.
 */
package com.zaltatro.android.app.additionalui.playingbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.playbar.PlaybarEvent;
import com.zaltatro.android.kuqun.KuqunPrefs;
import com.zaltatro.android.kuqun.model.state.PlaybackFlag;
import com.zaltatro.android.lyric.LyricRefreshManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricView;
import com.zaltatro.framework.lyric2.NewLyricView;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class PlayingBarModel {

    /**
     * Bound to the caller-supplied looper; it has no message cases, so only posted runnables run
     * on it.
     */
    private final LooperHandler workHandler;
    private final Resources resources;
    /**
     * Registered in the constructor; only release unregisters it.
     */
    private final PlaybackStateReceiver receiver;
    private final Context context;

    /**
     * Holds the model weakly, so a still-registered receiver doesn't keep it alive; broadcasts
     * that arrive after collection are ignored.
     */
    private static class PlaybackStateReceiver extends BroadcastReceiver {

        private final WeakReference<PlayingBarModel> ownerRef;

        public PlaybackStateReceiver(PlayingBarModel owner) {
            ownerRef = new WeakReference<>(owner);
        }

        /**
         * Registered through the local broadcast helper, so only the actions listed here reach
         * onReceive.
         */
        public void register() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.zaltatro.android.music.playstatechanged");
            filter.addAction("com.zaltatro.android.music.metachanged");
            filter.addAction("com.zaltatro.android.music.playbackend");
            filter.addAction("com.zaltatro.android.music.lyrloadsuccess");
            filter.addAction("com.zaltatro.android.music.lyrstartload");
            filter.addAction("com.zaltatro.android.music.lyrloadfail");
            filter.addAction("com.zaltatro.viper.action.playback_service_initialized");
            filter.addAction("com.zaltatro.viper.ACTION_SEEK_BAR_PROGRESS_CHANGED");
            BroadcastUtils.registerLocal(this, filter);
        }

        public void unregister() {
            BroadcastUtils.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The owner can be collected while the receiver is still registered, and then the
            // broadcast is dropped.
            final PlayingBarModel owner = ownerRef.get();
            if (owner == null) {
                return;
            }
            String action = intent.getAction();
            if ("com.zaltatro.android.music.playstatechanged".equals(action)) {
                LyricRefreshManager.getInstance().startRefresh();
            } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                // On a track change the lyric offset is reset to 0 and the lyrics refresh. The
                // default message depends on whether a current song exists: a null wrapper gives
                // the slogan string, otherwise the loading-lyrics string.
                KGMusicWrapper kgMusicWrapper = PlaybackServiceUtil.getCurrentWrapper();
                PlaybackServiceUtil.setLyricOffset(0L);
                LyricRefreshManager.getInstance().startRefresh();
                String defaultMsg = kgMusicWrapper == null ? KGCommonApplication.getContext().getResources().getString(
                    R.string.kugou_slogan)
                                                           : KGCommonApplication.getContext().getResources().getString(
                    R.string.kg_playingbar_default_loading_lrc);
                // owner.owner is the PlayingBarManager held by the model, so every UI effect of a
                // broadcast goes through the manager.
                owner.owner.setDefaultMsg2(defaultMsg);
            } else if ("com.zaltatro.android.music.playbackend".equals(action)) {
                owner.owner.onLyricStop();
            } else if ("com.zaltatro.android.music.lyrstartload".equals(action)) {
                // A new lyric load hides any earlier failure notice and zeroes the offset before
                // refreshing.
                owner.owner.setLyricFailVisible(false);
                PlaybackServiceUtil.setLyricOffset(0L);
                LyricRefreshManager.getInstance().startRefresh();
            } else if ("com.zaltatro.android.music.lyrloadsuccess".equals(action)) {
                owner.owner.setLyricFailVisible(false);
                owner.owner.syncLyricData();
            } else if ("com.zaltatro.android.music.lyrloadfail".equals(action)) {
                // The lyric failure notice shows only when the queue has songs.
                if (!PlaybackServiceUtil.isQueueEmpty()) {
                    owner.owner.setLyricFailVisible(true);
                }
            } else if ("com.zaltatro.viper.action.playback_service_initialized".equals(action)) {
                // When the service comes up with the app in the background, the lyrics are
                // stopped. In the foreground they are reset and refreshed only if playback is
                // running.
                if (!DisplayUtils.isAppForeground()) {
                    owner.owner.onLyricStop();
                } else {
                    if (PlaybackServiceUtil.isPlaying()) {
                        LyricRefreshManager.getInstance().reset();
                        LyricRefreshManager.getInstance().startRefresh();
                    }
                }
            } else if ("com.zaltatro.viper.ACTION_SEEK_BAR_PROGRESS_CHANGED".equals(action)) {
                // Seek-bar progress is ignored in FM mode.
                if (!owner.owner.isFmMode()) {
                    owner.owner.resetProgress();
                }
            }
        }
    }

    /**
     * Bound to the main looper, so manager calls from its messages run on the UI thread whichever
     * thread sends them.
     */
    private static class MainThreadHandler extends Handler {

        private final WeakReference<PlayingBarModel> ownerRef;

        public MainThreadHandler(PlayingBarModel owner) {
            super(Looper.getMainLooper());
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayingBarModel owner = ownerRef.get();
            if (owner == null) {
                return;
            }
            switch (msg.what) {
                case 4:
                    owner.owner.requestLyricChange2();
                    break;
                case 8:
                    // Message 8 carries a Boolean in obj; setBufferingState is the only sender
                    // here and always passes false.
                    boolean toBuffer = (Boolean) msg.obj;
                    owner.owner.onBufferingChanged(toBuffer);
                    break;
                default:
                    break;
            }
        }
    }

    static class LooperHandler extends Handler {

        private final WeakReference<PlayingBarModel> ownerRef;

        public LooperHandler(Looper looper, PlayingBarModel owner) {
            super(looper);
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayingBarModel owner = ownerRef.get();
            if (owner == null) {
                return;
            }
            int what = msg.what;
            switch (what) {

                default:
                    break;
            }
            return;
        }
    }

    private final MainThreadHandler mainHandler;

    private final PlayingBarManager owner;

    /**
     * Removing pending message 4 first collapses a burst of calls into one requestLyricChange2,
     * fired `delayed` ms after the last call.
     */
    public void scheduleUpdate(long delayed) {
        mainHandler.removeMessages(4);
        mainHandler.sendEmptyMessageDelayed(4, delayed);
    }

    /**
     * The write is posted to the work looper, so it runs there rather than on the calling thread.
     */
    void savePreference(final String key, final boolean value) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                AudioSettingsPreferences.getInstance().putBoolean(key, value);
            }
        });
    }

    /**
     * Returns the lyric data of either lyric view type; a null view or any other view type gives
     * null.
     */
    LyricData getLyricData2(View view) {
        if (view == null) {
            return null;
        } else if (view instanceof NewLyricView) {
            return ((NewLyricView) view).getLyricData();
        } else if (view instanceof LyricView) {
            return ((LyricView) view).getLyricData();
        }
        return null;
    }

    /**
     * A missing resource id is printed and returns null instead of throwing, so callers must
     * accept null.
     */
    Drawable loadDrawable(int resid) {
        try {
            return resources.getDrawable(resid);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The receiver is registered before the handlers are created. This order works because
     * onReceive only uses the manager field, which is already set.
     */
    public PlayingBarModel(PlayingBarManager owner, Context context, Looper looper) {
        this.owner = owner;
        this.context = context;
        receiver = new PlaybackStateReceiver(this);
        receiver.register();
        mainHandler = new MainThreadHandler(this);
        workHandler = new LooperHandler(looper, this);
        resources = KGApplication.getContext().getResources();
    }

    /**
     * Returns two display strings. In kuqun mode, index 1 is the kuqun name or the short slogan,
     * and index 0 is the given title or the app name. When PlaybackFlag is active, both come from
     * KuqunPrefs instead.
     */
    public String[] getDisplayTexts(String strSongTitle) {
        String songtitle = "";
        String songArt = "";
        String[] songTitleAndAuthor = new String[2];
        if (owner.isKuqunMode() || PlaybackServiceUtil.isKuqunPlaying()) {
            songtitle = PlaybackServiceUtil.getKuqunName();
            songTitleAndAuthor[1] = TextUtils.isEmpty(songtitle) ?
                resources.getString(R.string.kugou_short_slogan) : songtitle;
            songtitle = strSongTitle;
            songTitleAndAuthor[0] = TextUtils.isEmpty(songtitle) ? resources.getString(com.qq.e.R.string.app_name) : songtitle;
            if (PlaybackFlag.isActive()) {
                songtitle = KuqunPrefs.getInstance().getName();
                songArt = KuqunPrefs.getInstance().getDisplayName();
                songTitleAndAuthor[1] = TextUtils.isEmpty(songtitle) ?
                    resources.getString(R.string.kugou_short_slogan) : songtitle;
                // When the stored name is empty, the app name is used; otherwise the display name
                // is shown.
                songTitleAndAuthor[0] = TextUtils.isEmpty(songtitle) ? resources.getString(com.qq.e.R.string.app_name)
                                                                     : songArt;
            }
        } else {
            if (!TextUtils.isEmpty(strSongTitle)) {
                String[] arrName;
                // Outside kuqun mode the title is split by getAllHosts, and only a result with at
                // least two parts is used.
                arrName = BackgroundServiceUtil.getAllHosts(strSongTitle);
                if (arrName != null && arrName.length > 1) {
                    songtitle = arrName[0];
                    songArt = arrName[1];
                }
                // For example, a split of {A, B} gives "A " with a trailing space and "B". A null
                // or one-part split leaves the first part empty, so index 0 gets the
                // unknown-singer text and index 1 an empty string.
                if (TextUtils.isEmpty(songtitle) || "未知歌手".equals(songtitle)) {
                    songTitleAndAuthor[0] = "未知歌手";
                } else {
                    songTitleAndAuthor[0] = songtitle + " ";
                }

                if (!TextUtils.isEmpty(songArt)) {
                    songTitleAndAuthor[1] = songArt;
                } else {
                    songTitleAndAuthor[1] = "";
                }
            } else {
                // With no title at all, the short slogan goes first and the app name second, the
                // reverse of the kuqun fallbacks.
                songTitleAndAuthor[0] = resources.getString(R.string.kugou_short_slogan);
                songTitleAndAuthor[1] = resources.getString(com.qq.e.R.string.app_name);
            }
        }
        return songTitleAndAuthor;
    }

    /**
     * Posts PlaybarEvent 306 on the work looper after the delay. Earlier posts aren't cancelled,
     * so each call adds one event.
     */
    void schedulePlaybarEvent(long delayInMillis) {
        workHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new PlaybarEvent(306, null));
            }
        }, delayInMillis);
    }

    /**
     * Each call posts a new position sync on the main looper; earlier pending syncs are not
     * removed.
     */
    void scheduleDelayedRefresh(long timeInMillis) {
        Runnable delayedRefresh = new Runnable() {

            @Override
            public void run() {
                owner.syncPosition(true);
            }
        };

        mainHandler.postDelayed(delayedRefresh, timeInMillis);
    }

    /**
     * Replaces any pending buffering message with one that turns buffering off; `where` is only
     * logged.
     */
    void setBufferingState(String where) {
        if (DebugLog.DEBUG) {
            DebugLog.info("PlayingBarModel", "operateBufferingState: from=" + where);
        }
        mainHandler.removeMessages(8);
        mainHandler.obtainMessage(8, false).sendToTarget();
    }

    void cancelBufferingMessage() {
        mainHandler.removeMessages(8);
    }

    /**
     * The target scales the bitmap to the playing_bar_album_size square and passes it to
     * updateAvatar; a failed load calls updateAvatar with false and null.
     */
    void loadAlbumCover(String url, boolean delay) {
        com.bumptech.glide.Glide.with(context).load(url).asBitmap().into(new ScaledAlbumTarget(this, delay));
    }

    void loadBackgroundCover(String url, boolean fading, boolean delay) {
        // Skipped in any kuqun state, so in those states the manager's background cover is never
        // updated.
        if (PlaybackServiceUtil.isKuqunPlaying() || owner.isKuqunMode() || PlaybackFlag.isActive()) {
            return;
        }
        com.bumptech.glide.Glide.with(context).load(url).asBitmap().into(new FullAlbumTarget(this, fading, delay));
    }

    private static class ScaledAlbumTarget extends com.bumptech.glide.request.target.SimpleTarget {

        private final boolean delay;
        private WeakReference<PlayingBarModel> ownerRef;

        public ScaledAlbumTarget(PlayingBarModel playingBarModel, boolean delay) {
            ownerRef = new WeakReference<PlayingBarModel>(playingBarModel);
            this.delay = delay;
        }

        /**
         * A null bitmap still reports success, with a null drawable.
         */
        public void applyBitmap(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> anim) {
            PlayingBarModel model = ownerRef.get();
            if (model == null) {
                return;
            }

            com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable drawable = null;
            if (resource != null) {
                Bitmap album = ImageUtil.scaleBitmap(resource, model.resources.getDimensionPixelSize(
                    R.dimen.playing_bar_album_size),
                                           model.resources.getDimensionPixelSize(R.dimen.playing_bar_album_size));
                drawable = new com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable(model.resources, album);
            }

            // `delay` is passed through unchanged; the target itself never waits.
            model.owner.updateAvatar(true, delay, drawable);
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            PlayingBarModel model = ownerRef.get();
            if (model == null) {
                return;
            }
            model.owner.updateAvatar(false, delay, null);

        }

        @Override
        public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation anim) {
            applyBitmap((Bitmap) resource, anim);
        }
    }

    private static class FullAlbumTarget extends com.bumptech.glide.request.target.SimpleTarget {
        private WeakReference<PlayingBarModel> ownerRef;
        private final boolean fading;
        private final boolean delay;

        public FullAlbumTarget(PlayingBarModel playingBarModel, boolean fading, boolean delay) {
            ownerRef = new WeakReference<PlayingBarModel>(playingBarModel);
            this.fading = fading;
            this.delay = delay;
        }

        public void applyBitmap(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> anim) {
            PlayingBarModel model = ownerRef.get();
            if (model == null) {
                return;
            }
            com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable drawable = null;
            // A mutable copy gives the drawable its own pixels. A null or recycled bitmap is
            // reported as success with a null drawable.
            if (resource != null && !resource.isRecycled()) {
                Bitmap albumArt = resource.copy(resource.getConfig(), true);
                drawable = new com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable(model.resources, albumArt);
            }
            model.owner.updateAvatarAndNotify(true, fading, delay, drawable);
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            PlayingBarModel model = ownerRef.get();
            if (model == null) {
                return;
            }
            // Failure reports false with a null drawable, keeping the fading and delay flags the
            // load was started with.
            model.owner.updateAvatarAndNotify(false, fading, delay, null);
        }

        @Override
        public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation anim) {
            applyBitmap((Bitmap) resource, anim);
        }
    }

    /**
     * Only the receiver is released. Messages already posted to the handlers are not removed here.
     */
    public void release() {
        if (receiver != null) {
            receiver.unregister();
        }
    }

}
