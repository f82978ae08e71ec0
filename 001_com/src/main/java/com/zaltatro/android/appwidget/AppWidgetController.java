/*
 * Keeps three home-screen widget layouts and the floating desk-lyric, float-ball and USB-ball
 * windows in step with the playback service. Each refresh method reads title, times, play state
 * and mode from PlaybackServiceUtil, fills a fresh KGWidgetRemoteViews for one layout, lets the
 * matching provider bind it and pushes it through AppWidgetManager. Full refreshes then re-arm
 * MSG_REFRESH_ALL_VIEWS, and the lighter progress ticks re-arm MSG_UPDATE_WIDGET, both on the
 * private messageHandler. Float-window work goes to FloatWidgetManager, mostly posted to the
 * caller-supplied callbackHandler, and is gated by screenOff, app foreground state and audio
 * settings. Two one-shot flags ask the service for a missing avatar at most once each.
 */
package com.zaltatro.android.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.AppForegroundTracker;
import com.zaltatro.android.app.ForegroundStateProvider;
import com.zaltatro.android.app.deskwidget.FloatWidgetManager;
import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.kuqun.KuqunPrefs;
import com.zaltatro.android.kuqun.model.state.PlaybackFlag;
import com.zaltatro.android.lyric.LyricRefreshManager;
import com.zaltatro.android.lyric.utils.OSType;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.constant.KGIntent;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.player.manager.PlayMode;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.avatar.util.AvatarPathUtils;
import com.zaltatro.framework.avatar.util.AvatarUtils;
import com.zaltatro.framework.service.channel.MiniLyricController;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import java.io.File;

/**
 * Must be constructed on a thread with a Looper, because messageHandler uses the no-argument
 * Handler constructor. Float-window changes that are posted need callbackHandler, which only the
 * two-argument constructor supplies.
 */
public class AppWidgetController implements MiniLyricController.MiniLyricListener {
    /**
     * Each ComponentName names one widget provider in the fixed package. isWidgetInstalled asks
     * AppWidgetManager for its ids, and updateWidget pushes to every instance of it. Layout 4
     * carries times, play mode, the mini-lyric button and the full-screen avatar.
     */
    private static ComponentName widget4Component = new ComponentName("com.zaltatro.viper",
            "com.zaltatro.android.appwidget.KugouAppWidgetProvider4");
    /**
     * Layout 2 carries times, play mode, the mini-lyric button and the author avatar.
     */
    private static ComponentName widget2Component = new ComponentName("com.zaltatro.viper",
            "com.zaltatro.android.appwidget.KugouAppWidgetProvider2");

    /**
     * Layout 1 carries only title, progress bar, play toggle, prev/next and the author avatar.
     */
    private static ComponentName widget1Component = new ComponentName("com.zaltatro.viper",
            "com.zaltatro.android.appwidget.KugouAppWidgetProvider1");

    /**
     * Used for resources, system services and Glide; every RemoteViews is built for its package
     * name.
     */
    private Context context;
    private AppWidgetManager widgetManager;
    /**
     * Fetched lazily and cached by messageHandler and by isScreenOff.
     */
    private PowerManager powerManager;

    /**
     * Singleton providers whose bindViews is applied to each RemoteViews before it is pushed. The
     * full refresh methods fetch them again if a field is ever null.
     */
    private KugouAppWidgetProvider1 provider1 = KugouAppWidgetProvider1.getInstance();
    private KugouAppWidgetProvider2 provider2 = KugouAppWidgetProvider2.getInstance();
    private KugouAppWidgetProvider4 provider4 = KugouAppWidgetProvider4.getInstance();

    /**
     * Thread the floating windows are changed on. It is null after the one-argument constructor,
     * and then every method that posts to it does nothing.
     */
    private Handler callbackHandler;
    private String lockScreenClassName = null;
    /**
     * Owns the desk lyric, float ball and USB ball windows; created once in the constructor.
     */
    private FloatWidgetManager deskWidgetHelper;
    /**
     * Written only by setLocked. While true, canShowDeskLyric returns false, which blocks desk
     * lyric, float ball and USB ball alike.
     */
    private boolean screenOff;
    private boolean destroyed = false;
    /**
     * Both flags are set true in the constructor and cleared after the first change_avatar or
     * change_avatar_full_screen broadcast. Nothing sets them true again, so each request goes out
     * at most once per controller.
     */
    private boolean avatarChangePending = false;
    private boolean fullScreenAvatarPending = false;

    /**
     * Maps the service's play order to a PlayMode: 3 gives RANDOM, 2 gives REPEAT_SINGLE, and 1 or
     * any other value gives REPEAT_ALL. REPEAT_ALL is also returned when the service is not
     * connected, and during Kuqun playback reported by either the service or KuqunPrefs.
     */
    private PlayMode getPlayMode() {
        if (!PlaybackServiceUtil.isServiceConnected()) {
            return PlayMode.REPEAT_ALL;
        }

        boolean cannotSwitchPlayMode = PlaybackServiceUtil.isKuqunPlaying();

        if (cannotSwitchPlayMode || KuqunPrefs.getInstance().isPlaying()) {
            return PlayMode.REPEAT_ALL;
        }

        int mode = PlaybackServiceUtil.getPlayOrder();
        if (mode == 3) {
            return PlayMode.RANDOM;
        } else if (mode == 2) {
            return PlayMode.REPEAT_SINGLE;
        } else if (mode == 1) {
            return PlayMode.REPEAT_ALL;
        }

        return PlayMode.REPEAT_ALL;
    }

    @Override
    public void setLocked(boolean isCreate) {
        if (isCreate && isScreenOff()) {
            screenOff = true;
        } else {
            screenOff = false;
        }
    }

    /**
     * True when at least one instance of the provider is placed. A null widgetManager, an empty or
     * null id array, or an exception from getAppWidgetIds all yield false. Every refresh method
     * treats that as no widget and returns without work.
     */
    boolean isWidgetInstalled(ComponentName keyName) {
        int widgetsIds[] = null;

        if (widgetManager != null) {
            try {
                widgetsIds = widgetManager.getAppWidgetIds(keyName);
            } catch (Exception e) {
            }
        }
        if (widgetsIds != null && widgetsIds.length != 0) {
            return true;
        } else if (DebugLog.isDebug) {
            DebugLog.e("widgethost", "isWidgetExist 0");
        }
        return false;
    }

    /**
     * Resets each placed widget to a neutral state: a fresh layout with only the play icon set,
     * bound by its provider and pushed. No playback data is read, so this works without a service
     * connection. onServiceStart calls it after clearing all pending refreshes.
     */
    public void initWidgets() {
        if (isWidgetInstalled(widget4Component)) {
            RemoteViews kgRemoteViews = new KGWidgetRemoteViews(context.getPackageName(),
                    R.layout.appwidget_layout4);
            kgRemoteViews.setImageViewResource(R.id.appwidget4_play_toggle, R.drawable.widget_play_button_default);

            this.provider4.bindViews(context, kgRemoteViews);
            updateWidget(widget4Component, kgRemoteViews);
        }

        if (isWidgetInstalled(widget2Component)) {
            RemoteViews kgRemoteViews = new KGWidgetRemoteViews(context.getPackageName(),
                    R.layout.appwidget_layout2);
            kgRemoteViews.setImageViewResource(R.id.appwidget2_play_toggle, R.drawable.widget_play_button_default);

            this.provider2.bindViews(context, kgRemoteViews);
            updateWidget(widget2Component, kgRemoteViews);
        }

        if (isWidgetInstalled(widget1Component)) {
            RemoteViews kgRemoteViews = new KGWidgetRemoteViews(context.getPackageName(),
                    R.layout.appwidget_layout1);
            kgRemoteViews.setImageViewResource(R.id.appwidget1_play_toggle, R.drawable.widget_play_button_default);

            this.provider1.bindViews(context, kgRemoteViews);
            updateWidget(widget1Component, kgRemoteViews);
        }

    }

    @Override
    public void refreshLyric() {

        if (!isWidgetInstalled(widget4Component)) {
            return;
        }

        PlayMode modeStr = null;

        int playProgress = 0;
        int totalProgress = 0;
        boolean isplaying = false;
        boolean cName;
        String cPos;
        String cTime;

        String title = null;
        // A fresh views object on each call, so only what is set below reaches the widget in this
        // push.
        RemoteViews kgRemoteViews = new KGWidgetRemoteViews(context.getPackageName(),
                R.layout.appwidget_layout4);

        if (PlaybackServiceUtil.isServiceConnected()) {
            // Duration and position arrive in milliseconds and are shown in whole seconds. For
            // example, 215400 ms becomes 215, which is also the progress bar maximum.
            totalProgress = (int) (PlaybackServiceUtil.getDuration() / 1000);
            playProgress = (int) (PlaybackServiceUtil.getPosition() / 1000);

            // Title precedence: in Kuqun playback, the service's Kuqun name, falling back to the
            // KuqunPrefs name when that is empty. When only KuqunPrefs reports playing, its name
            // is used. Otherwise the track's display name is used.
            if (PlaybackServiceUtil.isKuqunPlaying()) {
                title = PlaybackServiceUtil.getKuqunName();
                if (TextUtils.isEmpty(title)) {
                    title = KuqunPrefs.getInstance().getName();
                }
            } else if (KuqunPrefs.getInstance().isPlaying()) {
                title = KuqunPrefs.getInstance().getName();
            } else {
                title = PlaybackServiceUtil.getDisplayName();
            }

            cPos = AudioPlaybackUtils.formatDuration(context, PlaybackServiceUtil.getDuration() / 1000);
            cTime = AudioPlaybackUtils.formatDuration(context, PlaybackServiceUtil.getPosition() / 1000);
            isplaying = PlaybackServiceUtil.isPlaying();
            DebugLog.log("updateWidget===4" + isplaying);
            // cName holds whether the play mode is fixed; below, it hides the play-mode button.
            cName = PlaybackServiceUtil.isPlayModeFixed();
            modeStr = getPlayMode();

            {
                Resources res = context.getResources();
                if (DebugLog.isDebug) {
                    DebugLog.e("updateWidget4", "" + title);
                }

                // An empty title means nothing is loaded: the slogan, default times, the default
                // image and an empty bar of 0 out of 100 are shown.
                if (TextUtils.isEmpty(title)) {
                    kgRemoteViews.setTextViewText(R.id.appwidget4_music_name_txt, res.getText(R.string.kugou_slogan));
                    kgRemoteViews.setTextViewText(R.id.appwidget4_totaltime, res.getText(R.string.default_time));
                    kgRemoteViews.setTextViewText(R.id.appwidget4_currenttime, res.getText(R.string.default_time));
                    kgRemoteViews.setImageViewResource(R.id.appwidget4_img_artist,
                            R.drawable.kg_appwidget_default_image7);
                    kgRemoteViews.setProgressBar(R.id.appwidget4_progressBar, 100, 0, false);
                } else {
                    kgRemoteViews.setViewVisibility(R.id.appwidget4_music_name_txt, View.VISIBLE);
                    kgRemoteViews.setTextViewText(R.id.appwidget4_music_name_txt, title);
                    kgRemoteViews.setTextViewText(R.id.appwidget4_totaltime, cPos);
                    kgRemoteViews.setTextViewText(R.id.appwidget4_currenttime, cTime);
                    kgRemoteViews.setProgressBar(R.id.appwidget4_progressBar, totalProgress, playProgress, false);
                }
                // A paused Kuqun stream with play disabled shows the grey play icon; every other
                // paused case shows the normal play icon.
                if (isplaying) {
                    kgRemoteViews.setImageViewResource(R.id.appwidget4_play_toggle,
                            R.drawable.widget_pause_button_default);
                } else {
                    if (PlaybackServiceUtil.isKuqunPlaying() && PlaybackServiceUtil.isPlayDisabled()) {
                        kgRemoteViews.setImageViewResource(R.id.appwidget4_play_toggle,
                                R.drawable.widget_play_button_gray);
                    } else {
                        kgRemoteViews.setImageViewResource(R.id.appwidget4_play_toggle,
                                R.drawable.widget_play_button_default);
                    }
                }

                // The icon is the inverse of the setting: with desktop lyric on, the off drawable
                // is shown, and otherwise the on drawable.
                if (AudioSettingsPreferences.getInstance().isDesktopLyr())
                {
                    kgRemoteViews.setImageViewResource(R.id.appwidget4_minilyric, R.drawable.widget_minilyric_off);
                } else {
                    kgRemoteViews.setImageViewResource(R.id.appwidget4_minilyric, R.drawable.widget_minilyric_on);
                }

                // The play-mode button and its background are hidden when the mode is fixed or
                // during Kuqun playback, the same cases where getPlayMode does not read the
                // service's order.
                if (cName || PlaybackServiceUtil.isKuqunPlaying() || KuqunPrefs.getInstance().isPlaying()) {
                    kgRemoteViews.setViewVisibility(R.id.appwidget4_play_mode, View.GONE);
                    kgRemoteViews.setViewVisibility(R.id.appwidget4_play_mode_bg, View.GONE);
                } else {
                    kgRemoteViews.setViewVisibility(R.id.appwidget4_play_mode, View.VISIBLE);
                    kgRemoteViews.setViewVisibility(R.id.appwidget4_play_mode_bg, View.VISIBLE);
                    setPlayModeIcon(kgRemoteViews, modeStr, R.id.appwidget4_play_mode);
                }
                // setButtonEnabled takes a disabled flag, so next and prev are greyed out only
                // during Kuqun playback and stay enabled otherwise.
                if (PlaybackServiceUtil.isKuqunPlaying() || KuqunPrefs.getInstance().isPlaying()) {
                    setButtonEnabled(kgRemoteViews, true, R.id.appwidget4_next);
                    setButtonEnabled(kgRemoteViews, true, R.id.appwidget4_prev);
                } else {
                    setButtonEnabled(kgRemoteViews, false, R.id.appwidget4_next);
                    setButtonEnabled(kgRemoteViews, false, R.id.appwidget4_prev);
                }

                if (this.provider4 == null) {
                    this.provider4 = KugouAppWidgetProvider4.getInstance();
                }
                // Binding comes before the artist image is resolved. That is fine because the same
                // views object, with the image set later, is what gets pushed at the end.
                this.provider4.bindViews(context, kgRemoteViews);
                // The full-screen avatar path from the common service is preferred. When it is
                // empty, the first file listed in the FULL_AVATAR_DIR folder for this track's
                // avatar hash is tried instead.
                String url_1 = CommonServiceUtil2.getFullScreenAvatarPath();
                if (DebugLog.isDebug) {
                    DebugLog.d("avatar_dev", "url_1: " + url_1);
                }

                if (!PlaybackServiceUtil.isKuqunPlaying() && !KuqunPrefs.getInstance().isPlaying()) {

                    if (TextUtils.isEmpty(url_1)) {
                        // The hash is built from singer id, track hash, title and mix id, and it
                        // selects the cache folder searched next.
                        int hash = AvatarUtils.getAvatarHash(
                                PlaybackServiceUtil.getSingerId(),
                                PlaybackServiceUtil.getCurrentHash(),
                                title,
                                PlaybackServiceUtil.getCurrentMixId());
                        String ph = AvatarPathUtils.getAvatarDir(CommonConstants.FULL_AVATAR_DIR, hash);
                        File[] files = FileUtils.listFiles(ph);
                        // Only the first entry is taken, in whatever order FileUtils lists them. A
                        // null or empty listing leaves the path empty, which leads to the default
                        // image below.
                        if (files != null && files.length > 0) {
                            url_1 = files[0].getAbsolutePath();
                        }
                    }

                    if (DebugLog.isDebug) {
                        DebugLog.d("avatar_dev", "url_2: " + url_1);
                    }
                    if (FileUtils.isFileExist(url_1)) {
                        // Decoded scaled to the screen size, then cropped from the top to at most
                        // a square. A 1080x1920 bitmap yields 1080x1080, while a 1920x1080 bitmap
                        // keeps its full 1080 height.
                        Bitmap b = PlayerUtils.decodeFileScaled(url_1, PlayerUtils.getScreenSize(context), false);
                        // A failed or recycled decode falls back to the default artist drawable.
                        if (b == null || b.isRecycled()) {
                            kgRemoteViews.setImageViewResource(R.id.appwidget4_img_artist,
                                    R.drawable.kg_appwidget_default_image7);
                        } else {
                            kgRemoteViews.setImageViewBitmap(R.id.appwidget4_img_artist,
                                    Bitmap.createBitmap(b, 0, 0, b.getWidth(), Math.min(b.getWidth(), b.getHeight())));
                        }
                    } else {
                        kgRemoteViews.setImageViewResource(R.id.appwidget4_img_artist,
                                R.drawable.kg_appwidget_default_image7);

                        // With no image on disk, a one-shot request asks the service for a
                        // full-screen avatar. It is sent only while both service connections are
                        // up; otherwise the flag stays set and a later refresh tries again.
                        if (this.fullScreenAvatarPending && CommonServiceUtil2.isServiceConnected()
                                && BroadcastUtils.isServiceBound()) {
                            BroadcastUtils.send(new Intent(
                                    "com.zaltatro.android.music.musicservicecommand.change_avatar_full_screen"));
                            this.fullScreenAvatarPending = false;
                        }
                    }
                } else {
                    // 酷群播放
                    loadArtistImage(kgRemoteViews,
                            R.id.appwidget4_img_artist, R.drawable.kg_appwidget_default_image7);
                }

            }

        } else {
            // No service: the provider-bound layout is pushed, and the method returns before
            // scheduleRefresh, so this widget no longer re-arms the full-refresh loop.
            this.provider4.bindViews(context, kgRemoteViews);
            updateWidget(widget4Component, kgRemoteViews);
            return;
        }

        updateWidget(widget4Component, kgRemoteViews);
        // Re-arms the all-views refresh; scheduleRefresh grows the delay on every call.
        scheduleRefresh();
    }

    @Override
    public void refreshPlayer() {

        if (!isWidgetInstalled(widget2Component)) {
            return;
        }
        PlayMode modeStr = null;
        int playProgress = 0;
        int totalProgress = 0;
        boolean isplaying = false;
        boolean cName;
        String cPos;
        String cTime;

        String albumName = null;
        String title = null;
        RemoteViews kgRemoteViews = new KGWidgetRemoteViews(context.getPackageName(),
                R.layout.appwidget_layout2);
        if (PlaybackServiceUtil.isServiceConnected()) {
            totalProgress = (int) (PlaybackServiceUtil.getDuration() / 1000);
            playProgress = (int) (PlaybackServiceUtil.getPosition() / 1000);

            if (PlaybackServiceUtil.isKuqunPlaying()) {
                title = PlaybackServiceUtil.getKuqunName();
                if (TextUtils.isEmpty(title)) {
                    title = KuqunPrefs.getInstance().getName();
                }
            } else if (KuqunPrefs.getInstance().isPlaying()) {
                title = KuqunPrefs.getInstance().getName();
            } else {
                title = PlaybackServiceUtil.getDisplayName();
            }

            albumName = PlaybackServiceUtil.getArtistName();
            // Computed up front so it is ready for the cached author-avatar lookup further down.
            int hash = AvatarUtils.getAvatarHash(
                    PlaybackServiceUtil.getSingerId(),
                    PlaybackServiceUtil.getCurrentHash(),
                    title,
                    PlaybackServiceUtil.getCurrentMixId());
            cPos = AudioPlaybackUtils.formatDuration(context, PlaybackServiceUtil.getDuration() / 1000);
            cTime = AudioPlaybackUtils.formatDuration(context, PlaybackServiceUtil.getPosition() / 1000);
            isplaying = PlaybackServiceUtil.isPlaying();
            DebugLog.log("updateWidget===2" + isplaying);
            cName = PlaybackServiceUtil.isPlayModeFixed();
            modeStr = getPlayMode();

            {
                Resources res = context.getResources();
                // The avatar path reported by the common service wins. The cached author avatar
                // for the hash is tried only when that path is empty.
                String albumartPath = CommonServiceUtil2.getAvatarPath();
                if (DebugLog.isDebug) {
                    DebugLog.e("avatar_widget", "titleName:" + title + " current:" + cTime + " albumartPath: " + albumartPath);
                }

                if (TextUtils.isEmpty(title)) {
                    kgRemoteViews.setTextViewText(R.id.appwidget2_music_name_txt, res.getText(R.string.kugou_slogan));
                    kgRemoteViews.setTextViewText(R.id.appwidget2_totaltime, res.getText(R.string.default_time));
                    kgRemoteViews.setTextViewText(R.id.appwidget2_currenttime, res.getText(R.string.default_time));
                    kgRemoteViews.setImageViewResource(R.id.appwidget2_img_artist, R.drawable.notification_default_icon);
                    kgRemoteViews.setProgressBar(R.id.appwidget2_progressBar, 100, 0, false);
                } else {
                    kgRemoteViews.setViewVisibility(R.id.appwidget2_music_name_txt, View.VISIBLE);
                    kgRemoteViews.setTextViewText(R.id.appwidget2_music_name_txt, title);
                    kgRemoteViews.setTextViewText(R.id.appwidget2_totaltime, cPos);
                    kgRemoteViews.setTextViewText(R.id.appwidget2_currenttime, cTime);
                    kgRemoteViews.setProgressBar(R.id.appwidget2_progressBar, totalProgress, playProgress, false);
                }
                // Kuqun playback skips local avatars entirely and loads its remote image
                // asynchronously.
                if (!PlaybackServiceUtil.isKuqunPlaying() && !KuqunPrefs.getInstance().isPlaying()) {

                    if (TextUtils.isEmpty(albumartPath)) {
                        String savePath = AvatarPathUtils.getAuthorAvatarPath(hash);
                        if (DebugLog.isDebug) {
                            DebugLog.d("avatar_widget", "savePath: " + savePath);
                        }
                        File fh = new FileHelper2(savePath);
                        // The cached file is used only if it exists as a regular file and the
                        // artist name does not contain the fixed marker string. Otherwise the
                        // default icon is shown and the one-shot change_avatar request may be
                        // sent.
                        if (fh.exists() && fh.isFile() && !albumName.contains("未知歌手")) {
                            int dim = DisplayUtils.getImageSize(context);
                            // DisplayUtils.getImageSize gives one edge used for both width and
                            // height. A null or recycled result falls back to the default icon.
                            Bitmap b = ImageUtil.decodeScaled(savePath, dim, dim);
                            if (b == null || b.isRecycled()) {
                                kgRemoteViews.setImageViewResource(R.id.appwidget2_img_artist,
                                        R.drawable.notification_default_icon);
                            } else {
                                kgRemoteViews.setImageViewBitmap(R.id.appwidget2_img_artist, b);
                            }
                        } else {
                            kgRemoteViews.setImageViewResource(R.id.appwidget2_img_artist,
                                    R.drawable.notification_default_icon);

                            // Same one-shot request as the full-screen avatar, using
                            // avatarChangePending. refreshViews shares this flag, so whichever
                            // widget refresh reaches it first sends the request.
                            if (this.avatarChangePending && CommonServiceUtil2.isServiceConnected()
                                    && BroadcastUtils.isServiceBound()) {
                                BroadcastUtils.send(new Intent(
                                        "com.zaltatro.android.music.musicservicecommand.change_avatar"));
                                avatarChangePending = false;
                            }
                        }
                    } else {
                        int dim = DisplayUtils.getImageSize(context);
                        Bitmap b = ImageUtil.decodeScaled(albumartPath, dim, dim);
                        if (b == null || b.isRecycled()) {
                            kgRemoteViews.setImageViewResource(R.id.appwidget2_img_artist,
                                    R.drawable.notification_default_icon);
                        } else {
                            kgRemoteViews.setImageViewBitmap(R.id.appwidget2_img_artist, b);
                        }
                    }
                } else {
                    // 酷群播放
                    loadArtistImage(kgRemoteViews,
                            R.id.appwidget2_img_artist, R.drawable.notification_default_icon);
                }
                // When paused, the play icon is set first and then set again by the nested branch,
                // so that branch decides the final icon: grey for Kuqun playback with play
                // disabled, and the default otherwise.
                if (isplaying) {
                    kgRemoteViews.setImageViewResource(R.id.appwidget2_play_toggle,
                            R.drawable.widget_pause_button_default);
                } else {
                    kgRemoteViews.setImageViewResource(R.id.appwidget2_play_toggle,
                            R.drawable.widget_play_button_default);
                    if (PlaybackServiceUtil.isKuqunPlaying() && PlaybackServiceUtil.isPlayDisabled()) {
                        kgRemoteViews.setImageViewResource(R.id.appwidget2_play_toggle,
                                R.drawable.widget_play_button_gray);
                    } else {
                        kgRemoteViews.setImageViewResource(R.id.appwidget2_play_toggle,
                                R.drawable.widget_play_button_default);
                    }

                }

                if (AudioSettingsPreferences.getInstance().isDesktopLyr())
                {
                    kgRemoteViews.setImageViewResource(R.id.appwidget2_minilyric, R.drawable.widget_minilyric_off);
                } else {
                    kgRemoteViews.setImageViewResource(R.id.appwidget2_minilyric, R.drawable.widget_minilyric_on);
                }

                if (cName || PlaybackServiceUtil.isKuqunPlaying() || KuqunPrefs.getInstance().isPlaying()) {
                    kgRemoteViews.setViewVisibility(R.id.appwidget2_play_mode, View.GONE);
                    kgRemoteViews.setViewVisibility(R.id.appwidget2_play_mode_bg, View.GONE);
                } else {
                    kgRemoteViews.setViewVisibility(R.id.appwidget2_play_mode, View.VISIBLE);
                    kgRemoteViews.setViewVisibility(R.id.appwidget2_play_mode_bg, View.VISIBLE);
                    setPlayModeIcon(kgRemoteViews, modeStr, R.id.appwidget2_play_mode);
                }
                if (PlaybackServiceUtil.isKuqunPlaying() || KuqunPrefs.getInstance().isPlaying()) {
                    setButtonEnabled(kgRemoteViews, true, R.id.appwidget2_next);
                    setButtonEnabled(kgRemoteViews, true, R.id.appwidget2_prev);
                } else {
                    setButtonEnabled(kgRemoteViews, false, R.id.appwidget2_next);
                    setButtonEnabled(kgRemoteViews, false, R.id.appwidget2_prev);
                }
                if (this.provider2 == null) {
                    this.provider2 = KugouAppWidgetProvider2.getInstance();
                }
                this.provider2.bindViews(context, kgRemoteViews);
            }
        } else {
            // No service: the provider-bound layout is pushed without scheduling another full
            // refresh.
            this.provider2.bindViews(context, kgRemoteViews);
            updateWidget(widget2Component, kgRemoteViews);
            return;
        }
        updateWidget(widget2Component, kgRemoteViews);
        scheduleRefresh();
    }

    @Override
    public void refreshViews() {

        if (!isWidgetInstalled(widget1Component)) {
            return;
        }

        int playProgress = 0;
        int totalProgress = 0;
        boolean isplaying = false;

        String albumName = null;
        String title = null;
        RemoteViews kgRemoteViews = new KGWidgetRemoteViews(context.getPackageName(),
                R.layout.appwidget_layout1);

        if (PlaybackServiceUtil.isServiceConnected()) {
            totalProgress = (int) (PlaybackServiceUtil.getDuration() / 1000);
            playProgress = (int) (PlaybackServiceUtil.getPosition() / 1000);

            if (PlaybackServiceUtil.isKuqunPlaying()) {
                title = PlaybackServiceUtil.getKuqunName();
                if (TextUtils.isEmpty(title)) {
                    title = KuqunPrefs.getInstance().getName();
                }
            } else if (KuqunPrefs.getInstance().isPlaying()) {
                title = KuqunPrefs.getInstance().getName();
            } else {
                title = PlaybackServiceUtil.getDisplayName();
            }

            albumName = PlaybackServiceUtil.getArtistName();
            int hash = AvatarUtils.getAvatarHash(
                    PlaybackServiceUtil.getSingerId(),
                    PlaybackServiceUtil.getCurrentHash(),
                    title,
                    PlaybackServiceUtil.getCurrentMixId());
            isplaying = PlaybackServiceUtil.isPlaying();
            DebugLog.log("updateWidget===1" + isplaying);
            String albumartPath = CommonServiceUtil2.getAvatarPath();
            {
                Resources res = context.getResources();

                // Empty title: slogan, default icon and an empty 0 out of 100 bar; this layout has
                // no time views to reset.
                if (TextUtils.isEmpty(title)) {
                    kgRemoteViews.setTextViewText(R.id.appwidget1_txt_display_name, res.getText(R.string.kugou_slogan));
                    kgRemoteViews.setImageViewResource(R.id.appwidget1_img_artist, R.drawable.notification_default_icon);
                    kgRemoteViews.setProgressBar(R.id.appwidget1_progressBar, 100, 0, false);
                } else {
                    kgRemoteViews.setViewVisibility(R.id.appwidget1_txt_display_name, View.VISIBLE);
                    kgRemoteViews.setTextViewText(R.id.appwidget1_txt_display_name, title);
                    kgRemoteViews.setProgressBar(R.id.appwidget1_progressBar, totalProgress, playProgress, false);
                }
                if (PlaybackServiceUtil.isKuqunPlaying() || KuqunPrefs.getInstance().isPlaying()) {
                    setButtonEnabled(kgRemoteViews, true, R.id.appwidget1_next);
                    setButtonEnabled(kgRemoteViews, true, R.id.appwidget1_prev);
                } else {
                    setButtonEnabled(kgRemoteViews, false, R.id.appwidget1_next);
                    setButtonEnabled(kgRemoteViews, false, R.id.appwidget1_prev);
                }
                if (!PlaybackServiceUtil.isKuqunPlaying() && !KuqunPrefs.getInstance().isPlaying()) {
                    if (TextUtils.isEmpty(albumartPath)) {
                        String savePath = AvatarPathUtils.getAuthorAvatarPath(hash);
                        File fh = new FileHelper2(savePath);
                        if (fh.exists() && fh.isFile() && !albumName.contains("未知歌手")) {
                            int dim = DisplayUtils.getImageSize(context);
                            Bitmap b = ImageUtil.decodeScaled(savePath, dim, dim);
                            if (b == null || b.isRecycled()) {
                                kgRemoteViews.setImageViewResource(R.id.appwidget1_img_artist,
                                        R.drawable.notification_default_icon);
                            } else {
                                kgRemoteViews.setImageViewBitmap(R.id.appwidget1_img_artist, b);
                            }
                        } else {
                            kgRemoteViews.setImageViewResource(R.id.appwidget1_img_artist,
                                    R.drawable.notification_default_icon);

                            if (this.avatarChangePending && CommonServiceUtil2.isServiceConnected()
                                    && BroadcastUtils.isServiceBound()) {
                                BroadcastUtils.send(new Intent(
                                        "com.zaltatro.android.music.musicservicecommand.change_avatar"));
                                this.avatarChangePending = false;
                            }
                        }
                    } else {
                        int dim = DisplayUtils.getImageSize(context);
                        Bitmap b = ImageUtil.decodeScaled(albumartPath, dim, dim);
                        if (b == null || b.isRecycled()) {
                            kgRemoteViews.setImageViewResource(R.id.appwidget1_img_artist,
                                    R.drawable.notification_default_icon);
                        } else {
                            kgRemoteViews.setImageViewBitmap(R.id.appwidget1_img_artist, b);
                        }
                    }
                } else {
                    // In Kuqun playback the remote image arrives later, and the widget is pushed
                    // again from the Glide callback.
                    loadArtistImage(kgRemoteViews, R.id.appwidget1_img_artist, R.drawable.notification_default_icon);
                }
                if (isplaying) {
                    kgRemoteViews.setImageViewResource(R.id.appwidget1_play_toggle,
                            R.drawable.widget_pause_button_default);
                } else {
                    if (PlaybackServiceUtil.isKuqunPlaying() && PlaybackServiceUtil.isPlayDisabled()) {
                        kgRemoteViews.setImageViewResource(R.id.appwidget1_play_toggle,
                                R.drawable.widget_play_button_gray);
                    } else {
                        kgRemoteViews.setImageViewResource(R.id.appwidget1_play_toggle,
                                R.drawable.widget_play_button_default);
                    }
                }
                if (this.provider1 == null) {
                    this.provider1 = KugouAppWidgetProvider1.getInstance();
                }
                this.provider1.bindViews(context, kgRemoteViews);
            }
        } else {
            this.provider1.bindViews(context, kgRemoteViews);
            updateWidget(widget1Component, kgRemoteViews);
            return;
        }
        // Each successful full refresh re-arms the loop. With several widgets placed, one
        // MSG_REFRESH_ALL_VIEWS cycle therefore calls scheduleRefresh several times.
        updateWidget(widget1Component, kgRemoteViews);
        scheduleRefresh();
    }

    /**
     * Keeps a single pending MSG_REFRESH_ALL_VIEWS by removing any queued one first. After a reset
     * to 0 the delay is 60 ms, and each later call adds 1000 ms. With one widget placed, firings
     * come after 60, 1060, 2060 ms and so on. With all three placed, a cycle makes three calls
     * (60, 1060, 2060), so the delays between firings step by 3000 ms.
     */
    private void scheduleRefresh() {
        messageHandler.removeMessages(MSG_REFRESH_ALL_VIEWS);
        if (refreshDelay == 0) {
            refreshDelay = 60;
        } else {
            refreshDelay = refreshDelay + 1000;
        }
        messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_ALL_VIEWS, refreshDelay);
    }

    /**
     * Codes on messageHandler: 5 drives the progress tick, 6 the full refresh and 7 the lyric
     * lock.
     */
    final static int MSG_REFRESH_ALL_VIEWS = 0x6;

    /**
     * Milliseconds until the next full refresh. The value 0 makes the next scheduleRefresh use 60
     * ms; toggleDeskLyric and setBufferPercent overwrite it.
     */
    private long refreshDelay = 0;

    // Position used instead of the player's one while it is not negative
    private long positionOverride = -1;

    @Override
    public void refreshAvatar() {
        if (!isWidgetInstalled(widget4Component)) {
            return;
        }

        if (!PlaybackServiceUtil.isServiceConnected()) {

            return;
        }

        long pos = PlaybackServiceUtil.getPosition();
        long dur = PlaybackServiceUtil.getDuration();

        RemoteViews kgRemoteViews = new KGWidgetRemoteViews(context.getPackageName(),
                R.layout.appwidget_layout4);
        if (positionOverride >= 0) {
            pos = positionOverride;
        }

        // Delay to the next second boundary. At 12345 ms the remainder is 345, so the next tick
        // comes after 655 ms; at exactly 12000 ms it is a full 1000 ms.
        final long nextUpdate = 1000 - pos % 1000;
        // A zero or negative duration, or a negative position, shows the default time with an
        // empty bar of 0 out of 100.
        if (pos >= 0 && dur > 0) {
            // The text rounds to the nearest second while the bar truncates. At 12600 ms the text
            // shows 13 seconds and the bar sits at 12.
            kgRemoteViews.setTextViewText(R.id.appwidget4_currenttime,
                    AudioPlaybackUtils.formatDuration(context, (long) Math.round(((double) (pos / 1000.0)))));
            kgRemoteViews.setProgressBar(R.id.appwidget4_progressBar, (int) dur / 1000, (int) (pos) / 1000, false);
        } else {
            kgRemoteViews.setTextViewText(R.id.appwidget4_currenttime, context.getString(R.string.default_time));
            kgRemoteViews.setProgressBar(R.id.appwidget4_progressBar, 100, 0, false);
        }

        updateWidget(widget4Component, kgRemoteViews);

        // The tick is scheduled even when paused. The handler then skips refreshing and does not
        // reschedule, which ends the tick loop until another refresh method runs.
        scheduleProgressUpdate(nextUpdate);
    }

    @Override
    public void refreshPlayMode() {
        if (!isWidgetInstalled(widget2Component)) {
            return;
        }

        if (!PlaybackServiceUtil.isServiceConnected()) {
            return;
        }

        long pos = PlaybackServiceUtil.getPosition();
        long dur = PlaybackServiceUtil.getDuration();

        RemoteViews kgRemoteViews = new KGWidgetRemoteViews(context.getPackageName(),
                R.layout.appwidget_layout2);
        if (positionOverride >= 0) {
            pos = positionOverride;
        }

        final long nextUpdate = 1000 - pos % 1000;
        if (pos >= 0 && dur > 0) {
            kgRemoteViews.setTextViewText(R.id.appwidget2_currenttime,
                    AudioPlaybackUtils.formatDuration(context, (long) Math.round(((double) (pos / 1000.0)))));
            kgRemoteViews.setProgressBar(R.id.appwidget2_progressBar, (int) dur / 1000, (int) (pos) / 1000, false);
        } else {
            kgRemoteViews.setTextViewText(R.id.appwidget2_currenttime, context.getString(R.string.default_time));
            kgRemoteViews.setProgressBar(R.id.appwidget2_progressBar, 100, 0, false);
        }

        updateWidget(widget2Component, kgRemoteViews);

        scheduleProgressUpdate(nextUpdate);
    }

    @Override
    public void refreshTitle() {
        if (!isWidgetInstalled(widget1Component)) {
            return;
        }

        if (!PlaybackServiceUtil.isServiceConnected()) {
            return;
        }

        long pos = PlaybackServiceUtil.getPosition();
        long dur = PlaybackServiceUtil.getDuration();

        RemoteViews kgRemoteViews = new KGWidgetRemoteViews(context.getPackageName(),
                R.layout.appwidget_layout1);
        if (positionOverride >= 0) {
            pos = positionOverride;
        }

        final long nextUpdate = 1000 - pos % 1000;

        if (pos >= 0 && dur > 0) {
            kgRemoteViews.setProgressBar(R.id.appwidget1_progressBar, (int) dur / 1000, (int) (pos) / 1000, false);
        } else {
            kgRemoteViews.setProgressBar(R.id.appwidget1_progressBar, 100, 0, false);
        }

        updateWidget(widget1Component, kgRemoteViews);

        scheduleProgressUpdate(nextUpdate);
    }

    @Override
    public void clearLyric() {

        if (isDeskLyricVisibleAllowed() && callbackHandler != null) {
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (DebugLog.isDebug) {
                        DebugLog.d("desklyric", "KGWidgetOperation canShowDeskLyric and show it ");
                    }
                    LyricRefreshManager.getInstance().startRefresh();
                    deskWidgetHelper.showDeskLyric();
                }
            });
        }
    }

    @Override
    public void hideDeskLyric() {
        if (DebugLog.isDebug) {
            DebugLog.d("desklyric", "KGWidgetOperation hideMiniLyric() is running");
        }
        if (callbackHandler != null) {
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    deskWidgetHelper.hideDeskLyric();
                    refreshLyric();
                    refreshPlayer();
                    if (DebugLog.isDebug) {
                        DebugLog.d("desklyric", "KGWidgetOperation hideMiniLyric() execute");
                    }
                }
            });
        }
    }

    @Override
    public void toggleDeskLyric() {
        if (DebugLog.isDebug) {
            DebugLog.d("minilyric", "setMiniLyricBtn=================");
        }
        if (AudioSettingsPreferences.getInstance().isDesktopLyr())
        {
            AudioSettingsPreferences.getInstance().setDesktopLyr(false);
            deskWidgetHelper.hideDeskLyric();
        } else if (OSType.isSupportedOsType()
                && (!KGPermission.hasFloatWindowPermission(context) || OSType.isVivoBlocked())) {
            // The preference is left unchanged in this branch, so the widgets redrawn below still
            // reflect the setting being off.
            ToastUtils.show(context, "请先打开Example Player，开启悬浮框权限");
            BroadcastUtils.send(new KGIntent("com_zaltatro_android_open_desktop_lyric_permission"));
        } else {
            AudioSettingsPreferences.getInstance().setDesktopLyr(true);
            deskWidgetHelper.showDeskLyric();
            BroadcastUtils.send(new KGIntent("com.zaltatro.android.music.minilyricchanged"));
        }
        // Resets the full-refresh delay so the loop restarts from 60 ms on the first
        // scheduleRefresh call below.
        this.refreshDelay = 0;
        refreshLyric();
        refreshViews();
        refreshPlayer();
        // Sent in every branch, including after the enable branch has already sent its own
        // KGIntent broadcast.
        BroadcastUtils.send(new Intent("com.zaltatro.android.music.minilyricchanged"));
    }

    @Override
    public void onServiceStart() {
        this.destroyed = true;

        if (isDeskLyricVisible()) {
            hideDeskLyric();
        }
        // A null token removes every message and callback, so both MSG_UPDATE_WIDGET and
        // MSG_REFRESH_ALL_VIEWS are cancelled before initWidgets runs.
        this.messageHandler.removeCallbacksAndMessages(null);
        initWidgets();
        LyricRefreshManager.getInstance().stopRefresh();
    }

    /**
     * Needs a Context for AppWidgetManager and system services. Both one-shot avatar flags start
     * armed here. callbackHandler stays null, so posted float-window work needs the two-argument
     * constructor.
     */
    public AppWidgetController(Context context) {
        this.context = context;
        widgetManager = AppWidgetManager.getInstance(context);

        WidgetPlaybackBinder.init(this.context);

        lockScreenClassName = context.getPackageName().toString() + ".app.lockscreen.LockScreenActivity";
        avatarChangePending = true;
        fullScreenAvatarPending = true;
        deskWidgetHelper = new FloatWidgetManager(context);
    }

    /**
     * Runs the common setup first, then stores the handler on which every posted float-window
     * change will run.
     */
    public AppWidgetController(Context context, Handler handler) {
        this(context);
        callbackHandler = handler;
    }

    private static final int MSG_UPDATE_WIDGET = 0x5;

    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that built
     * the controller. Every refresh it triggers therefore runs on that thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_UPDATE_WIDGET:
                    // The tick continues only while the service is connected, playback is running
                    // and the screen is on. In every other case nothing reschedules
                    // MSG_UPDATE_WIDGET, so the loop stops.
                    if (PlaybackServiceUtil.isServiceConnected() && PlaybackServiceUtil.isPlaying()) {
                        DebugLog.log("updateWidget===" + PlaybackServiceUtil.isPlaying());
                        // PowerManager is fetched once and cached in the field shared with
                        // isScreenOff.
                        if(powerManager==null){
                            powerManager=(PowerManager) AppWidgetController.this.context
                                    .getSystemService(Context.POWER_SERVICE);
                        }
                        if (powerManager != null && powerManager.isScreenOn()) {
                            // Each of the three tick methods removes the pending MSG_UPDATE_WIDGET
                            // and sends a new one, so only the last call's delay stands.
                            refreshTitle();
                            refreshPlayMode();
                            refreshAvatar();
                        }
                    }
                    break;
                case MSG_REFRESH_ALL_VIEWS:
                    if (DebugLog.isDebug) {
                        DebugLog.e("APP_WIDGET_REFRESH_ALL_VIEWS", "APP_WIDGET_REFRESH_ALL_VIEWS");
                    }
                    if(powerManager==null){
                        powerManager=(PowerManager) AppWidgetController.this.context
                                .getSystemService(Context.POWER_SERVICE);
                    }
                    // With the screen off the full refresh is skipped. Since only the refresh
                    // methods reschedule, MSG_REFRESH_ALL_VIEWS then stays idle until a refresh is
                    // triggered from elsewhere.
                    if (powerManager != null && powerManager.isScreenOn()) {
                        refreshViews();
                        refreshLyric();
                        refreshPlayer();
                    }
                    break;
                case MSG_LYRIC_LOCK:
                    // The lock state arrives boxed in message.obj from setLyricLocked and is
                    // unboxed here on the handler's thread.
                    boolean locked = (Boolean) message.obj;
                    deskWidgetHelper.updateDeskLyric(locked, false);
                    break;
                default:
                    break;
            }
        }
    };
    private static final int MSG_LYRIC_LOCK = 7;


    private boolean isDeskLyricVisible() {
        return deskWidgetHelper.isDeskLyricShowing();
    }

    @Override
    public void refreshPlayButton() {
        deskWidgetHelper.release();
    }

    @Override
    public void refreshLyricLoadFailure() {
        deskWidgetHelper.showDeskLyricTemporarily();
    }

    @Override
    public void onPlayStateUpdate() {
        if (PlaybackServiceUtil.isPlaying() && isDeskLyricVisibleAllowed() && callbackHandler != null) {
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (DebugLog.isDebug) {
                        DebugLog.d("desklyric", "KGWidgetOperation updateDeskLyricVisibility and show it ");
                    }
                    deskWidgetHelper.onResume();
                }
            });
        }
    }

    /**
     * Allowed means canShowDeskLyric holds and the desktop-lyric preference is on. clearLyric and
     * onPlayStateUpdate use this check before posting.
     */
    private boolean isDeskLyricVisibleAllowed() {
        return canShowDeskLyric()
                && AudioSettingsPreferences.getInstance().isDesktopLyr();
    }

    /**
     * 是否可显示桌面歌词
     */
    private boolean canShowDeskLyric() {
        // The desk lyric may show only when no display is off (per setLocked), the app
        // is not in the foreground, and the top activity is neither of the chooser activities
        // named below.
        if (!screenOff) {
            if (!isAppActive()) {
                // getTopTaskInfo(false) supplies the top activity's class name. The two chooser
                // names are compared exactly, so while a chooser is on top the lyric stays hidden.
                String topClassName = KGSystemUtil.getTopTaskInfo(false).className;
                if (!"com.android.internal.app.ChooserActivity".equals(topClassName)
                        && !"com.huawei.android.internal.app.HwChooserActivity".equals(topClassName)) {
                    return true;
                }
            }

        }

        return false;
    }

    /**
     * When AppForegroundTracker is available, the app counts as active if either UserVipHelper or
     * the tracker reports foreground. Only when getInstance returns null does it fall back to the
     * top task's foreground flag.
     */
    private boolean isAppActive() {
        ForegroundStateProvider foregroundStateProvider = AppForegroundTracker.getInstance();
        if (foregroundStateProvider != null) {
            return UserVipHelper.isAppForeground() || AppForegroundTracker.getInstance().isForeground();
        }
        return KGSystemUtil.getTopTaskInfo(false).isForeground;
    }



    /**
     * On API 20 and later, any display in STATE_OFF counts, so one dark display among several is
     * enough to return true. Older releases invert PowerManager.isScreenOn, caching the manager in
     * the shared field.
     */
    private boolean isScreenOff() {
        boolean isScreenOff;
        if (Build.VERSION.SDK_INT >= 20) {
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            isScreenOff = false;
            for (Display display : dm.getDisplays()) {
                if (display.getState() == Display.STATE_OFF) {
                    isScreenOff = true;
                    break;
                }
            }
        } else {
            if (powerManager == null) {
                powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            }
            isScreenOff = !powerManager.isScreenOn();
        }
        return isScreenOff;
    }

    /**
     * 更新Widget
     */
    private void updateWidget(ComponentName componentName, RemoteViews remoteViews) {
        if (widgetManager != null) {
            try {
                widgetManager.updateAppWidget(componentName, remoteViews);
            } catch (Exception e) {
                if(DebugLog.isDebug){
                    DebugLog.log("exception: "+e.getMessage());
                }
            }
        }
    }

    // Disabling uses the inverted flag: true greys the button out
    private void setButtonEnabled(RemoteViews remoteViews, boolean disabled, int viewId) {
        remoteViews.setBoolean(viewId, "setEnabled", !disabled);
    }

    /**
     * Sets the icon for the three known modes. Any other value, including null, leaves the icon
     * the layout defines.
     */
    private void setPlayModeIcon(RemoteViews remoteViews, PlayMode playMode, int viewId) {
        if (playMode == PlayMode.RANDOM) {
            remoteViews.setImageViewResource(viewId, R.drawable.widget_playmode_repeate_random_default);
        } else if (playMode == PlayMode.REPEAT_SINGLE) {
            remoteViews.setImageViewResource(viewId, R.drawable.widget_playmode_repeate_single_default);
        } else if (playMode == PlayMode.REPEAT_ALL) {
            remoteViews.setImageViewResource(viewId, R.drawable.widget_playmode_repeate_all_default);
        }
    }

    /**
     * Only Kuqun playback has a remote image. The service URL is used in Kuqun mode or while
     * PlaybackFlag is active, else the KuqunPrefs URL when it reports playing. With no URL the
     * default resource is set.
     */
    private void loadArtistImage(final RemoteViews remoteViews, final int viewId, final int defaultResId) {
        String imageUrl;
        if (!PlaybackServiceUtil.isKuqunPlaying() && !PlaybackFlag.isActive()) {
            imageUrl = null;
        } else {
            imageUrl = PlaybackServiceUtil.getKuqunImageUrl();
        }
        if (TextUtils.isEmpty(imageUrl) && KuqunPrefs.getInstance().isPlaying()) {
            imageUrl = KuqunPrefs.getInstance().getImgUrl();
        }
        if (DebugLog.isDebug) {
            DebugLog.d("imgUrl", "img url :" + imageUrl);
        }
        if (TextUtils.isEmpty(imageUrl)) {
            remoteViews.setImageViewResource(viewId, defaultResId);
        } else {
            // On success the bitmap is set on the same RemoteViews the caller passed in; on
            // failure the default resource is set there instead. Either way the views are sent
            // again to the widget that owns viewId.
            final ComponentName component = viewId == R.id.appwidget4_img_artist ? widget4Component
                    : viewId == R.id.appwidget2_img_artist ? widget2Component : widget1Component;
            // The caller pushes its views before this load completes, so the widget first appears
            // without the remote image. The callback then adds the bitmap to the same views
            // object, which still carries all of the caller's other settings, and pushes it again.
            Glide.with(context).load(imageUrl).asBitmap().into(new SimpleTarget() {
                @Override
                public void onResourceReady(Object resource, GlideAnimation animation) {
                    // The target is raw, so the resource arrives as Object. asBitmap makes it a
                    // Bitmap, and it is cast before use.
                    onBitmapReady((Bitmap) resource, animation);
                }

                public void onBitmapReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                    // A null or recycled bitmap is ignored, leaving whatever the widget already
                    // shows.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        RemoteViews views = remoteViews;
                        if (views != null) {
                            views.setImageViewBitmap(viewId, bitmap);
                            updateWidget(component, views);
                        }
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable drawable) {
                    remoteViews.setImageViewResource(viewId, defaultResId);
                    updateWidget(component, remoteViews);
                }
            });
        }
    }

    /**
     * Keeps at most one pending MSG_UPDATE_WIDGET; each call replaces the earlier delay with the
     * new one.
     */
    private void scheduleProgressUpdate(long delay) {
        messageHandler.removeMessages(MSG_UPDATE_WIDGET);
        messageHandler.sendEmptyMessageDelayed(MSG_UPDATE_WIDGET, delay);
    }

    @Override
    public void showAvatarFullscreen() {
        if (isLocked() && callbackHandler != null) {
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (DebugLog.isDebug) {
                        DebugLog.d("floatBallWidget", "KGWidgetOperation canShowMusicIdentifyView and show it ");
                    }
                    deskWidgetHelper.showFloatBall();
                }
            });
        }

    }

    @Override
    public void onAvatarSwitch() {
        if (callbackHandler != null) {
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    deskWidgetHelper.hideFloatBall();
                    if (DebugLog.isDebug)
                        DebugLog.d("floatBallWidget", "KGWidgetOperation hideMusicIdentifyView() execute");
                }
            });
        }

    }

    @Override
    public void onPlayModeSwitch() {
        if (canShowUsbBallView() && callbackHandler != null) {
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (DebugLog.isDebug) {
                        DebugLog.d("UsbBallWidget", "KGWidgetOperation canShowUsbBallView and show it ");
                    }
                    deskWidgetHelper.showUsbBall();
                }
            });
        }
    }

    @Override
    public void onPlayStateRefresh() {
        if (callbackHandler != null) {
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    deskWidgetHelper.hideUsbBall();
                    if (DebugLog.isDebug)
                        DebugLog.d("UsbBallWidget", "KGWidgetOperation hideUsbBallView() execute");
                }
            });
        }
    }

    @Override
    public void onIdentifyStart() {
        deskWidgetHelper.showFloatBallPanel();
    }

    @Override
    public void onIdentifyStop() {
        deskWidgetHelper.hideFloatBallPanel();
    }

    @Override
    public void onPlaybackEnd() {
        deskWidgetHelper.resumeDeskLyric();
    }

    @Override
    public void onIdentifyFail() {
        deskWidgetHelper.showFloatBallLyric();

    }

    @Override
    public void onLyricLoadFail() {
        deskWidgetHelper.hideDeskLyricTemporarily();
    }

    @Override
    public void setLyricLocked(boolean locked) {
        Message message = Message.obtain();
        message.what = MSG_LYRIC_LOCK;
        message.obj = locked;
        messageHandler.sendMessage(message);
    }

    @Override
    public void updateIdentifyTime(int time) {
        deskWidgetHelper.setFloatBallState(time);
    }

    @Override
    public void showIdentifyResult(
            KGSong kgSong, long playProgress, double playSpeed, String startTime, String endTime) {
        // Passes the identified song, its progress, speed and time range to the float ball
        // unchanged.
        deskWidgetHelper.updateFloatBallSong(kgSong, playProgress, playSpeed, startTime, endTime);

    }

    @Override
    public void hideIdentifyView() {
        deskWidgetHelper.hideFloatBallLyric();
    }


    /**
     * True when the desk lyric could show and music identify is enabled. This gates the float ball
     * in showAvatarFullscreen.
     */
    private boolean isLocked() {
        return canShowDeskLyric()
                && AudioSettingsPreferences.getInstance().isIdentifyBallOpen();
    }

    private boolean canShowUsbBallView() {
        // All four must hold at once: canShowDeskLyric, DisplayUtils reporting the screen on, the
        // USB ball setting on, and playback routed to USB output.
        return canShowDeskLyric() && DisplayUtils.isScreenOn(context)
                && AudioSettingsPreferences.getInstance().isUsbBallOpen() && PlaybackServiceUtil.isUsbOutput();
    }

    @Override
    public void setAppStarted(boolean isStarted) {
        this.destroyed = isStarted;
    }

    @Override
    public void onLockFromNotification() {
        // Tells the float widget manager the app went to the background, called directly on the
        // caller's thread.
        deskWidgetHelper.onAppBackground();
    }

    @Override
    public void setBufferPercent(int orientation) {
        this.refreshDelay = orientation;
    }
}
