/*
 * Keeps the playback service's ongoing notification in step with player state. Broadcasts, the
 * show entry point and the public methods collect song, artist and subtitle text. The static
 * NotificationProvider then builds either a media notification or a pair of RemoteViews, and the
 * handler posts the result. Only the handler promotes the service to foreground with id 1199 or
 * stops it. Each rebuild removes any pending message 1 before scheduling a new one, so bursts of
 * updates within 200 or 500 ms collapse into one post.
 */
package com.zaltatro.framework.service.channel;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

import com.zaltatro.android.kuqun.KuqunPrefs;
import com.zaltatro.android.kuqun.model.state.PlaybackFlag;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.entity.KGNotificationInfo;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.notification.NotificationService;
import com.zaltatro.common.notify.NotificationBuilder;
import com.zaltatro.common.playcontrol.PlayerOwner;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.MyFavUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor;

public class NotificationController extends NotificationService.Stub {
    private static final String TAG = "d";

    /**
     * Supplies the content. createNotification returns the media-style notification, and
     * buildRemoteViews returns the collapsed layout at index 0 and the expanded one at index 1.
     * The visible flag is cleared before each rebuild and when the notification is taken down.
     */
    public interface NotificationProvider {
        Notification createNotification(Service context, int notifyType, String tickerText,
                                        Bitmap bitmap, String songName, String albumName, String fileName, String title, Boolean isFav);

        void setVisible(boolean visible);

        boolean isVisible();

        boolean isShowingSong(String songId);

        RemoteViews[] buildRemoteViews(int notifyType, String tickerText, Bitmap bitmap,
                                       String songName, String albumName, String fileName);
    }

    /**
     * Shared by all instances and set through setProvider. While it is null, nothing new is built
     * and the handler reuses what was built before. If nothing was built, a media post uses a
     * placeholder and a normal post is skipped because it has no content view.
     */
    private static NotificationProvider provider;
    /**
     * Layout modes passed as notifyType. FM mode takes the song name from the current radio entry.
     * Lyric mode shows the kuqun display name and name in place of song and artist.
     */
    private final int modeBasic = 1;
    private final int modeFm = 2;
    private final int modeLyric = 3;
    private final int modeSuperBar = 4;

    /**
     * Static so getNotifyType can report the mode of the latest build. It is written at the start
     * of every showNotification2 call, even if the build then fails.
     */
    private static int notifyType;
    private Service service = null;
    private RemoteViews contentView = null;
    private RemoteViews bigContentView = null;
    /**
     * These hold the built content between a build and the delayed message 1 that posts it.
     * foregroundNotification records the one last handed to startForeground.
     */
    private Notification normalNotification = null;
    private Notification mediaNotification = null;
    private Notification foregroundNotification = null;
    /**
     * Created once in the constructor and reused for every post. Message 1 rewrites its
     * key_is_media_notification extra each time.
     */
    private Intent launchIntent = null;
    /**
     * text carries the cover path, or the text from showTextNotification, into the provider.
     * prepareNotification resets it to empty first.
     */
    private String text = null;
    private String songName = null;
    private String artistName = null;
    private String subtitle = null;
    /**
     * Null until isMediaNotification first runs, then fixed for the life of this instance.
     */
    private Boolean useMediaNotification = null;
    private Bitmap albumBitmap;

    /**
     * Delays for message 1: shortDelay when showNotification2 gets delay true, longDelay
     * otherwise. cancel2 and scheduleRefresh wait longDelay plus 100, that is 600 ms.
     */
    private final int shortDelay = 200;
    private final int longDelay = 500;

    /**
     * 处理Notification显示逻辑
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        @TargetApi(21)
        public void handleMessage(@NonNull Message msg) {
            // Message 1 posts the built notification as foreground and 2 stops foreground and
            // hides the provider. Message 3 rebuilds in the paused state and 4 rebuilds FM in the
            // playing state.
            switch (msg.what) {
                case 1:
                    boolean isMediaNotification = isMediaNotification();
                    Notification notification = null;
                    if (isMediaNotification)
                        notification = mediaNotification;
                    else
                        notification = normalNotification;
                    if (notification == null) {

                        // Nothing has been built yet, so a bare notification on the kg_viper_play
                        // channel is posted instead.
                        notification = NotificationBuilder.build(service, "VIPER HiFi", "", null, "kg_viper_play");
                    }
                    notification.flags |= Notification.FLAG_ONGOING_EVENT;
                    // From API 21 the notification is marked public so its content shows on the
                    // lock screen, and the icon resource for that release is used.
                    if (DisplayUtils.getSdkVersion() >= 21) {
                        notification.visibility = Notification.VISIBILITY_PUBLIC;
                        notification.icon = ResourceIds.DrawableRes2.stat_notify_musicplayer_for5;
                    } else {
                        notification.icon = ResourceIds.DrawableRes2.stat_notify_musicplayer;
                    }
                    Drawable d = null;
                    // The icon is loaded only as a check. If the resource cannot be loaded, the
                    // post is skipped and the service is not moved to foreground.
                    try {
                        d = service.getResources().getDrawable(notification.icon);
                    } catch (Throwable e) {
                        break;
                    }
                    if (d == null) {
                        break;
                    }
                    // Only normal notifications take the ticker and collapsed layout from this
                    // controller; media notifications keep what the provider built.
                    if (!isMediaNotification) {
                        notification.tickerText = songName;
                        notification.contentView = contentView;
                    }
                    // The launch intent is shared, so this extra is overwritten on each post and
                    // the activity sees the kind of the latest notification.
                    launchIntent.putExtra("key_is_media_notification", isMediaNotification);
                    // Android 12 and later require a mutability flag on PendingIntent. A
                    // SecurityException is only logged, and contentIntent then keeps its earlier
                    // value.
                    try {
                        notification.contentIntent = PendingIntent.getActivity(KGCommonApplication.getContext(), 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);
                    } catch (SecurityException e) {
                        DebugLog.logException(e);
                    }

                    // A normal notification without a layout, or any notification without a
                    // content intent, is not posted, so a half-built notification never reaches
                    // startForeground.
                    if (!isMediaNotification && notification.contentView == null) {
                        break;
                    }
                    if (notification.contentIntent == null) {
                        break;
                    }

                    try {
                        // foregroundNotification is set before the call, so it records this
                        // notification even when startForeground throws. Reusing id 1199 replaces
                        // the notification already shown.
                        foregroundNotification = notification;
                        service.startForeground(1199, notification);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    break;
                // The argument true removes the notification along with the foreground state; then
                // the provider is marked hidden.
                case 2:
                    service.stopForeground(true);

                    if (provider != null)
                        provider.setVisible(false);
                    break;
                // Sent by scheduleRefresh. It rebuilds in the paused state, in FM mode when the FM
                // bar setting is on and in basic mode otherwise.
                case 3:
                    prepareNotification(SettingPreferences.getInstance().isShowFmbar() ? modeFm : modeBasic, 2);
                    if (provider != null)
                        provider.setVisible(false);
                    break;
                // Sent by show for notify type 1.
                case 4:
                    prepareNotification(modeFm, 1);
                    break;
            }
        }
    };

    /**
     * Handles the local broadcasts registered in registerReceiver. Each handled action ends in a
     * rebuild that schedules message 1.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.logVerbose(TAG, "BroadcastReceiver()》》onReceive()");
            String action = intent.getAction();
            if (DebugLog.enabled)
                DebugLog.logVerbose("showNotification", PlaybackServiceUtil.isPlaying() + ".onReceive");
            // While the FM radio holds playback (media keys and the notification go to it), every broadcast is ignored.
            if (KGFmPlaybackServiceUtil.isFmMode()) {
                return;
            }
            if ("com.zaltatro.android.music.playstatechanged".equals(action)) {
                if (DebugLog.enabled)
                    DebugLog.logVerbose("wu", PlaybackServiceUtil.isPlaying() + ".PLAYSTATE_CHANGED");
                // Lyric mode is used whenever kuqun playback or PlaybackFlag is active. State 1 is
                // passed while playing and 2 when paused.
                if (PlaybackServiceUtil.isPlaying()) {
                    if ((!PlaybackServiceUtil.isKuqunPlaying()) && !PlaybackFlag.isActive())
                        prepareNotification(modeBasic, 1);
                    else
                        prepareNotification(modeLyric, 1);
                } else {
                    if ((!PlaybackServiceUtil.isKuqunPlaying()) && !PlaybackFlag.isActive()) {
                        prepareNotification(modeBasic, 2);
                    } else {
                        prepareNotification(modeLyric, 2);
                    }
                }
            } else if ("com.zaltatro.android.music.playmodechanged".equals(action)) {
                // A play-mode change redraws in basic mode with the short delay, except while
                // radio is playing.
                if (!PlaybackServiceUtil.isRadioPlaying())
                    showNotification2(modeBasic, true);
            } else if ("com_zaltatro_android_switch_statusbar_lyric_status".equals(action)
                    || "com_zaltatro_android_switch_lyric_status".equals(action)
                    || "com.zaltatro.android.music.minilyricchanged".equals(action)
                    || "com.zaltatro.viper.minilyric.lock_state_changed".equals(action)) {
                // Lyric-display changes redraw with the 500 ms delay, choosing FM mode while FM is
                // playing.
                if (KGFmPlaybackServiceUtil.isPlaying()) {
                    showNotification2(modeFm, false);
                } else {
                    showNotification2(modeBasic, false);
                }
            } else if ("com.zaltatro.viper.app_start".equals(action)) {
                if (DebugLog.enabled)
                    DebugLog.logDebug("com.zaltatro.viper.app_start");
                if (DebugLog.enabled)
                    DebugLog.logVerbose("showNotification", PlaybackServiceUtil.isPlaying() + ".ACTION_APP_START");
                // On app start the refresh is forced, so it runs even if the exit-app setting is
                // on. A kuqun session still marked playing in KuqunPrefs also sets PlaybackFlag
                // active, which makes later broadcasts keep lyric mode.
                if (PlaybackServiceUtil.isPlaying()) {
                    if (KuqunPrefs.getInstance().isPlaying()) {
                        PlaybackFlag.setActive(true);
                        refreshNotification(modeLyric, 1, true);
                    } else {
                        refreshNotification(SettingPreferences.getInstance().isShowFmbar() ? modeFm : modeBasic, 1, true);
                    }
                } else {
                    if (KuqunPrefs.getInstance().isPlaying()) {
                        PlaybackFlag.setActive(true);
                        refreshNotification(modeLyric, 2, true);
                    } else {
                        refreshNotification(SettingPreferences.getInstance().isShowFmbar() ? modeFm : modeBasic, 2, true);
                    }
                }
            } else if ("com.zaltatro.viper.update_fav_btn_state".equals(action) ||
                    "android.intent.action.cloudmusic.fail.song.outofspace".equals(action) ||
                    "android.intent.action.cloudmusic.fail.fav.outofspace".equals(action) ||
                    "com.zaltatro.viper.cloud_music_delete_success".equals(action)) {
                if (DebugLog.enabled)
                    DebugLog.logWarn("jamesNotify4", "refreshNotificationSample!!! " + action);
                // Favourite and cloud-storage results trigger a basic-mode rebuild. The rebuild
                // rereads the favourite flag in buildMediaNotification.
                refreshNotificationSample();
                if (handler != null && (DisplayUtils.isPad() || DisplayUtils.isWideDisplay())) {
                    // 延迟后再刷新一次
                    handler.postDelayed(this::refresh, 500);
                }
            }
        }

        private void refresh() {
            refreshNotificationSample();
        }
    };

    /**
     * Only stores the service and builds the launch intent. Broadcasts are handled only after
     * registerReceiver is called.
     */
    public NotificationController(Service rootService) {
        DebugLog.logVerbose(TAG, "KGNotificationOperation -super()");
        service = rootService;

        createLaunchIntent();
    }

    /**
     * Targets the splash activity with FLAG_ACTIVITY_NEW_TASK and
     * FLAG_ACTIVITY_RESET_TASK_IF_NEEDED. The class is looked up by name; if it is absent, the
     * intent keeps only ACTION_MAIN and CATEGORY_LAUNCHER, with no component or flags.
     */
    private void createLaunchIntent() {
        launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            Class<?> spclass = Class.forName("com.zaltatro.android.app.splash.SplashActivity");
            ComponentName cn = new ComponentName(service, spclass);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            launchIntent.setComponent(cn);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes notification 1199 at once and drops any pending post or stop, so a queued message 1
     * cannot bring it back. Foreground is then stopped 600 ms later through message 2.
     */
    @Override
    public void cancel2() {
        NotificationManager noti = (NotificationManager) service
                .getSystemService(Context.NOTIFICATION_SERVICE);
        noti.cancel(1199);
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, longDelay + 100);
    }

    /**
     * Replaces any pending post or refresh with a single message 3 after 600 ms. Repeated calls
     * restart the wait, so only the last one rebuilds.
     */
    public void scheduleRefresh() {
        handler.removeMessages(1);
        handler.removeMessages(3);
        handler.sendEmptyMessageDelayed(3, longDelay + 100);
    }

    public void showTextNotification(int notifyType, int state, String texts) {
        // Returns early when the provider already shows the song named by texts. It also returns
        // early when the FM bar setting is on, when kuqun or PlaybackFlag is active, or when the
        // app is exiting.
        if ((provider != null) && provider.isVisible() && provider.isShowingSong(texts)) {
            return;
        }

        if (SettingPreferences.getInstance().isShowFmbar()) {
            return;
        }

        if (PlaybackServiceUtil.isKuqunPlaying() || PlaybackFlag.isActive())
            return;

        if (CommonSettingPrefs.getInstance().isExitApp())
            return;

        // Non-empty texts replace the cover path as the provider's text, and the post uses the
        // short delay.
        if (!TextUtils.isEmpty(texts)) {
            if (normalNotification == null) {
                normalNotification = NotificationBuilder.build(service, "VIPER HiFi", "", null, "kg_viper_play");
            }
            this.text = texts;
            showNotification2(notifyType, true);
        }
    }

    /**
     * @param state 1:播放; 2:暂停
     */
    public void prepareNotification(final int notifyType, final int state) {
        // Returns at once while the exit-app setting is on; refreshNotification's forceRefresh is
        // the way past this check.
        if (CommonSettingPrefs.getInstance().isExitApp())
            return;

        // Clearing the bitmap and text first keeps the previous song's image and text out of this
        // build.
        albumBitmap = null;
        text = "";
        normalNotification = NotificationBuilder.build(service, "VIPER HiFi", "", null, "kg_viper_play");
        // FM mode needs a current radio entry, and without one nothing is shown. The URL's 90x90
        // part is replaced, so .../90x90/a.jpg is requested as .../160x160/a.jpg. On success the
        // bitmap is stored and the notification built again.
        if (notifyType == modeFm) {
            final RadioEntry radio = KGFmPlaybackServiceUtil.getKGFmCurrentEntry();
            if (null == radio) {
                return;
            }
            //提示栏图片使用160x160尺寸
            NotificationImageLoader.loadNotificationImage(radio.getImageUrl().replace("90x90", "160x160"), new NotificationImageLoader.ImageCallback() {
                @Override
                public void onImageLoaded(Bitmap result) {
                    albumBitmap = result;
                    showNotification2(notifyType, true);
                }

                @Override
                public void onImageError(String imageUrl) {
                }
            });
        } else {
            text = PlaybackServiceUtil.getCoverPath();
        }
        // Builds at once without waiting for the image. If the image arrives within the 200 ms
        // delay, its own call removes this pending post, and only the version with the bitmap is
        // posted.
        showNotification2(notifyType, true);
    }

    /**
     * Gathers the title strings into fields and builds the media or normal content. It always
     * schedules message 1, even when the build throws: delay true waits 200 ms, false 500 ms.
     */
    private void showNotification2(final int notifyType, final boolean delay) {
        DebugLog.logVerbose(TAG, "showNotification() 生成提示栏");
        if (DebugLog.enabled)
            DebugLog.logInfo("zlx_lyric", "-----> showNotification");

        boolean isMediaNotification = isMediaNotification();
        try {
            // The provider is marked hidden at the start of every build.
            if (provider != null)
                provider.setVisible(false);
            NotificationController.notifyType = notifyType;

            if (notifyType == modeFm) {
                final RadioEntry radio = KGFmPlaybackServiceUtil.getKGFmCurrentEntry();
                // With no radio entry, songName keeps its value from the previous build.
                if (null != radio) {
                    songName = radio.getName();
                }
            } else {
                songName = PlaybackServiceUtil.getCurrentSongName();
            }

            artistName = PlaybackServiceUtil.getArtistName();
            // Only an exactly empty artist name gets the placeholder; null is passed on as null.
            if ("".equals(artistName))
                artistName = "未知歌手";
            subtitle = PlaybackServiceUtil.getCurrentSongName();

            // An empty song name falls back to the slogan for both song and subtitle, before lyric
            // mode may replace them.
            if (TextUtils.isEmpty(songName)) {
                songName = service.getResources().getString(ResourceIds.StringRes2.kugou_slogan);
                subtitle = service.getResources().getString(ResourceIds.StringRes2.kugou_slogan);
            }

            // Lyric mode, fee-blocked playback or an active PlaybackFlag show the display name as
            // both title and song, with the kuqun name as subtitle. When these are empty, the
            // slogan and the app name are used instead.
            if (notifyType == modeLyric || (PlaybackServiceUtil.isKuqunPlaying() || PlaybackFlag.isActive())) {
                artistName = PlaybackServiceUtil.getDisplayName();
                if (TextUtils.isEmpty(artistName)) {
                    artistName = service.getResources().getString(ResourceIds.StringRes2.kugou_slogan);
                }

                songName = artistName;
                if (PlaybackFlag.isActive()) {
                    subtitle = KuqunPrefs.getInstance().getName();
                } else {
                    subtitle = PlaybackServiceUtil.getKuqunName();
                }
                if (TextUtils.isEmpty(subtitle)) {
                    subtitle = service.getResources().getString(ResourceIds.StringRes2.app_name);
                }
            }

            // The choice is cached, so it matches the one message 1 makes when picking which
            // notification to post.
            if (isMediaNotification) {
                buildMediaNotification(notifyType);
            } else {
                buildNormalNotification(notifyType);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Removing message 1 first means only the latest call in a burst reaches the handler.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, delay ? shortDelay : longDelay);
    }

    /**
     * 构造专辑播放大图提示栏
     */

    private synchronized void buildMediaNotification(final int notifyType) {
        // Without a provider, mediaNotification keeps its last value; if it is still null, message
        // 1 posts a placeholder.
        if (provider == null) {
            return;
        }

        String musicPath = "";
        Boolean isFav = false;

        // Path and favourite state come from the current track; with no track they stay empty and
        // false.
        KGMusicWrapper musicWrapper = PlaybackServiceUtil.getCurrentWrapper();
        if (musicWrapper != null) {
            musicPath = musicWrapper.getMusicPath();
            isFav = MyFavUtils.isFavorite(musicWrapper.getMusic());
        }

        // By position, text fills tickerText, artistName fills albumName, subtitle fills fileName
        // and musicPath fills title in the interface's parameter names.
        mediaNotification = provider.createNotification(service, notifyType,
                text, albumBitmap, songName, artistName, subtitle, musicPath, isFav);
        // 确保通知所用的渠道已创建
        NotificationChannelUtil.createChannelFor(service, mediaNotification);
    }

    /**
     * Rebuilds from the current cover path with the short delay. forceRefresh lets
     * broadcast-driven refreshes run even after the exit-app setting is on.
     */
    private void refreshNotification(int type, int playState, boolean forceRefresh) {
        if (CommonSettingPrefs.getInstance().isExitApp() && !forceRefresh)
            return;

        // A fresh notification is built so flags and fields set on the last posted one are not
        // carried over.
        normalNotification = NotificationBuilder.build(service, "VIPER HiFi", "", null, "kg_viper_play");
        text = PlaybackServiceUtil.getCoverPath();
        showNotification2(type, true);
    }

    /**
     * 构造普通Notification
     */
    private synchronized void buildNormalNotification(int notifyType) {
        DebugLog.logVerbose(TAG, "constructSuperCommonBar() 一个带头像和下一首按钮和超大BIG控制栏的通知栏");
        // Without a provider, the layouts from the previous build are reused.
        if (provider != null) {
            RemoteViews[] views = provider.buildRemoteViews(notifyType,
                    text, albumBitmap, songName, artistName, subtitle);
            contentView = views[0];
            bigContentView = views[1];
        }
        // Builds one if no earlier call has, for example when a broadcast reaches
        // showNotification2 directly.
        if (normalNotification == null) {
            normalNotification = NotificationBuilder.build(service, "VIPER HiFi", "", null, "kg_viper_play");
        }
        // From API 16 the expanded layout is attached and priority set to PRIORITY_MAX. The
        // collapsed layout is attached later, by message 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // 4.1及以上支持bigContentView
            normalNotification.bigContentView = bigContentView;
            normalNotification.priority = Notification.PRIORITY_MAX;
        } else {
            ErrorReporter.reportUnsupported();
        }
    }

    /**
     * Registers for local broadcasts only, with the same actions onReceive handles; pair it with
     * unregisterReceiver.
     */
    public void registerReceiver() {
        IntentFilter f = new IntentFilter();
        f.addAction("com.zaltatro.android.music.playstatechanged");
        f.addAction("com.zaltatro.android.music.playmodechanged");
        f.addAction("com.zaltatro.viper.app_start");
        f.addAction("com_zaltatro_android_switch_statusbar_lyric_status");
        f.addAction("com_zaltatro_android_switch_lyric_status");
        f.addAction("com.zaltatro.android.music.minilyricchanged");
        f.addAction("com.zaltatro.viper.minilyric.lock_state_changed");
        f.addAction("com.zaltatro.viper.update_fav_btn_state");
        f.addAction("android.intent.action.cloudmusic.fail.song.outofspace");
        f.addAction("android.intent.action.cloudmusic.fail.fav.outofspace");
        f.addAction("com.zaltatro.viper.cloud_music_delete_success");
        BroadcastUtils.registerLocal(stateReceiver, f);
    }

    /**
     * Picks state 1 when playing and 2 otherwise, always in basic mode and always forced.
     */
    private void refreshNotificationSample() {
        if (PlaybackServiceUtil.isPlaying()) {
            refreshNotification(modeBasic, 1, true);
        } else {
            refreshNotification(modeBasic, 2, true);
        }
    }

    public void unregisterReceiver() {
        BroadcastUtils.unregisterReceiver(stateReceiver);
    }

    /**
     * Returns the mode of the latest build by any instance, or 0 before any build.
     */
    public static int getNotifyType() {
        return notifyType;
    }

    /**
     * Acts only when the player owner matches the info's notify type, or both are FM types 3 or 4.
     * Type 1 queues message 4 after dropping a pending one. Types -1 and 0 prepare basic mode in
     * the playing state, and other types do nothing.
     */
    @Override
    public void show(KGNotificationInfo info, boolean isAdPlaying) {
        if (PlayerOwner.getInstance().getOwner() == info.getNotifyType() || isFmType(PlayerOwner.getInstance().getOwner()) && isFmType(info.getNotifyType())) {
            switch (info.getNotifyType()) {
                case -1:
                case 0:
                case 1:
                    if (info.getNotifyType() == 1) {
                        if (DebugLog.enabled)
                            DebugLog.logVerbose("showNotification", "showFM");
                        handler.removeMessages(4);
                        handler.sendEmptyMessage(4);
                    } else {
                        prepareNotification(modeBasic, 1);
                    }
                    break;
            }
        }
    }

    /**
     * Static, so the provider set here serves every controller instance.
     */
    public static void setProvider(NotificationProvider provider) {
        NotificationController.provider = provider;
    }

    public boolean isMediaNotification() {
        // 结果只计算一次并缓存
        if (this.useMediaNotification == null) {
            if (Build.VERSION.SDK_INT == 28 && DeviceInfoMonitor.getModel().equals("SM-G9500")) {
                // 该机型在Android 9.0上固定使用媒体通知
                this.useMediaNotification = Boolean.valueOf(true);
                if (DebugLog.enabled)
                    DebugLog.logInfo("jamesNotify", "SM-G9500 9.0 useMediaNotification!!!");
            } else {
                // For every other device and release, the cached value is the negation of
                // prefersMediaNotification.
                this.useMediaNotification = !this.prefersMediaNotification();
                if (DebugLog.enabled)
                    DebugLog.logWarn("jamesNotify", "DefaultPrefs useMediaNotification: " + this.useMediaNotification);
            }
        }

        return this.useMediaNotification.booleanValue();
    }

    /**
     * Returns true when DisplayUtils.shouldUseMediaNotification() is true and false otherwise.
     */
    public boolean prefersMediaNotification() {
        if (DisplayUtils.shouldUseMediaNotification()) {
            if (DebugLog.enabled)
                DebugLog.logInfo("KgNotify", "DefaultPrefs return true 111");
            return true;
        } else return !DisplayUtils.shouldUseNormalNotification() && false;
    }

    /**
     * Owner and notify types 3 and 4 count as FM, so show accepts either one for the other.
     */
    public boolean isFmType(int t) {
        return t == 3 || t == 4;
    }
}
