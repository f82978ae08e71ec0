/*
 * Builds the media playback notification in two forms. One is a pair of custom RemoteViews
 * layouts, compact first and expanded second. The other is a NotificationCompat MediaStyle
 * notification with action buttons. Both paths turn each button into an explicit service intent
 * wrapped in an immutable PendingIntent, and take title, artist and artwork from the arguments and
 * player state. They also record in isSaveImageSuccess and savePath whether artwork came from an
 * existing local file, which isVisible and isShowingSong later report. The constructor samples the
 * text color of a system-built notification once so the custom layouts can reuse it.
 */
package com.zaltatro.android.appwidget;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.core.app.NotificationCompat;

import com.zaltatro.android.appwidget.notify.NotifyImageLoader;
import com.zaltatro.android.kuqun.model.state.PlaybackFlag;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.notify.NotificationBuilder;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.framework.player.PlayerManager;
import com.zaltatro.framework.service.KugouPlaybackService;
import com.zaltatro.framework.service.channel.NotificationController;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

public class StatusBarNotifier implements NotificationController.NotificationProvider {
    /** 上下文. */
    private Context context;

    /**
     * Cached default artwork decoded at notification icon size; getDefaultBitmap reuses it until
     * the bitmap is recycled.
     */
    private Bitmap defaultBitmap = null;

    /**
     * Whether the artwork comes from a local image file.
     */
    private boolean isSaveImageSuccess;
    /**
     * Path of the local image currently shown.
     */
    private String savePath;


    public StatusBarNotifier(Context context) {
        this.context = context;
        // Sampled here so textColor is ready before the first buildRemoteViews call; if sampling
        // fails, the layouts keep their own text colors.
        loadTextColor();
    }


    /**
     * Marker title for the probe notification; findSampleTextView locates the title view by
     * comparing against it, so it must differ from any other text the built notification shows.
     */
    private final String sample = "SOME_SAMPLE_TEXT";
    /**
     * Null means not sampled yet or sampling failed; buildRemoteViews applies a color only when
     * this is set.
     */
    private Integer textColor = null;
    /**
     * Builds a throwaway notification titled with the sample text, inflates its content view and
     * walks the views for the TextView showing that text, copying its color into textColor.
     * Returns at once when a color is already stored.
     */
    private void loadTextColor() {
        if(textColor != null) {
            // already init
            return ;
        }
        try {
            Notification notification = NotificationBuilder.build(KGCommonApplication.getContext(), sample, "Utest", null);
            LinearLayout linearLayout = new LinearLayout(KGCommonApplication.getContext());
            // apply inflates the RemoteViews into real views with the application context; the
            // LinearLayout only serves as the parent.
            ViewGroup group = (ViewGroup) notification.contentView.apply(KGCommonApplication.getContext(),linearLayout);
            findSampleTextView(group);
            // Drops the inflated views; only the sampled color is kept.
            linearLayout.removeAllViews();
        } catch (Exception e) {
            // Any exception while building or inflating leaves the color unsampled, so
            // buildRemoteViews skips the setTextColor calls.
            textColor = null; // set null again
        }
    }

    /**
     * Depth-first search: each child TextView is compared with the sample text and each child
     * ViewGroup is searched recursively. A match sets textColor, and a later match found while
     * siblings are still scanned overwrites it. Returns true only for a match among the direct
     * children; loadTextColor ignores the result and reads textColor instead.
     */
    private boolean findSampleTextView(ViewGroup viewGroup) {
        for(int i=0; i < viewGroup.getChildCount(); i++) {
            View childAt = viewGroup.getChildAt(i);
            if(childAt instanceof TextView) {
                TextView textView = (TextView) childAt;
                if (sample.equals(textView.getText().toString())) {
                    // getDefaultColor takes the color for the default state of the view's
                    // ColorStateList.
                    textColor = textView.getTextColors().getDefaultColor();
                    DisplayMetrics dm = new DisplayMetrics();
                    WindowManager windowManager = (WindowManager) KGCommonApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
                    windowManager.getDefaultDisplay().getMetrics(dm);
                    return true;
                }
            }
            if(childAt instanceof ViewGroup) {
                findSampleTextView((ViewGroup) viewGroup.getChildAt(i));
            }
        }
        return false;
    }


    /**
     * Desktop lyrics count as on only when the preference is set and, given a context, the app may
     * draw overlays; with a null context only the preference is checked. The result picks the
     * lyric button's intent action and icon.
     */
    private boolean isMiniLyricEnabled() {
        if (context != null) {
            return AudioSettingsPreferences.getInstance().isDesktopLyr() && DisplayUtils.canDrawOverlays(context);
        } else {
            return AudioSettingsPreferences.getInstance().isDesktopLyr();
        }
    }

    /**
     * Writes the same flag the artwork branches set, so the next buildRemoteViews or
     * createNotification call can replace this value.
     */
    @Override
    public void setVisible(boolean visible) {
        this.isSaveImageSuccess = visible;
    }

    /**
     * True only for a non-empty path equal to savePath. Example: after a build where the file at
     * path p exists, isShowingSong(p) is true; after a build with neither file nor bitmap,
     * savePath is null and every call returns false.
     */
    @Override
    public boolean isShowingSong(String path) {
        return !TextUtils.isEmpty(path) && path.equals(savePath);
    }

    @Override
    public boolean isVisible() {
        return isSaveImageSuccess;
    }

    /**
     * Returns {compact, expanded}: index 0 uses the statusbar layout, index 1 the big content
     * layout. statusbarType 2 selects the app-title variant with the play-mode button. Type 1 with
     * desktop lyrics enabled and locked selects the horizontal layout with the unlock control.
     */
    @Override
    public RemoteViews[] buildRemoteViews(int statusbarType, String path,Bitmap bitmap, String kgAppTitle, String singerName, String songName) {
        ComponentName serviceName = new ComponentName(KGCommonApplication.getContext(),
                KugouPlaybackService.class);

        boolean miniLyricEnabled = isMiniLyricEnabled();

        Intent next = new Intent("com.zaltatro.android.music.musicservicecommand.next.from.noti").putExtra(
                "com.zaltatro.android.STATUSBAR_FLAG",
                true);
        Intent toggle = new Intent("com.zaltatro.android.music.musicservicecommand.togglepause.from.noti").putExtra(
                "com.zaltatro.android.STATUSBAR_FLAG",
                true);
        Intent previous = new Intent("com.zaltatro.android.music.musicservicecommand.previous.from.noti").putExtra(
                "com.zaltatro.android.STATUSBAR_FLAG",
                true);
        Intent unlockMiniLyrIntent = new Intent("com.zaltatro.android.music.musicservicecommand.unlock.mini_lyric.from.noti");
        Intent exitKugouIntent = new Intent("com.zaltatro.android.music.musicservicecommand.exit_kugou_by_statusbar");
        Intent enterFMIntent = new Intent("com.zaltatro.android.music.musicservicecommand.fm_by_statusbar")
                                    .putExtra("com.zaltatro.android.STATUSBAR_FLAG", true);
        // The action follows the current state, so the same button closes the lyrics when they are
        // on and opens them when they are off.
        Intent miniLyrIntent = new Intent(miniLyricEnabled ?
                "com.zaltatro.android.music.musicservicecommand.close_mini_lyric.from.noti"
                : "com.zaltatro.android.music.musicservicecommand.open.mini_lyric.from.noti").
                putExtra("com.zaltatro.android.STATUSBAR_FLAG",
                        true);
        // Only the three transport intents carry fromFM; the other actions are the same for every
        // type.
        if (statusbarType == 2) {
            next.putExtra("fromFM", Boolean.TRUE);
            toggle.putExtra("fromFM", Boolean.TRUE);
            previous.putExtra("fromFM", Boolean.TRUE);
        }
        // An explicit component makes each PendingIntent start the playback service class
        // directly.
        miniLyrIntent.setComponent(serviceName);
        unlockMiniLyrIntent.setComponent(serviceName);
        next.setComponent(serviceName);
        toggle.setComponent(serviceName);
        previous.setComponent(serviceName);
        exitKugouIntent.setComponent(serviceName);
        enterFMIntent.setComponent(serviceName);
        // All use request code 0 and stay distinct because their actions differ; the platform
        // compares action and component, not extras. FLAG_CANCEL_CURRENT replaces any earlier
        // PendingIntent with the same action, so extras such as fromFM follow the latest build,
        // and buttons built earlier with that action stop working.
        PendingIntent contentPendingIntent = PendingIntent.getService(context, 0, next, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent lockPendingIntent = PendingIntent.getService(context, 0, unlockMiniLyrIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent togglePendingIntent = PendingIntent.getService(context, 0, toggle, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent prevPendingIntent = PendingIntent.getService(context, 0, previous, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent exitPendingIntent = PendingIntent.getService(context, 0, exitKugouIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent enterFmPendingIntent = PendingIntent.getService(context, 0, enterFMIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent miniLyrPendingIntent = PendingIntent.getService(context, 0, miniLyrIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        RemoteViews normalRemoteView = new RemoteViews(context.getPackageName(), R.layout.statusbar_big_content_view);
        // Picks the big view's title and artist ids; later lines call isHorizontalLayout again,
        // reading the same preferences.
        boolean isHorilayout = isHorizontalLayout(statusbarType);
        int songnameRes = isHorilayout ? R.id.statusbar_song_name_horizontal : R.id.statusbar_song_name_vertical;
        int singernameRes = isHorilayout ? R.id.statusbar_singer_name_horizontal : R.id.statusbar_singer_name_vertical;

        normalRemoteView.setViewVisibility(R.id.statusbar_song_and_singer_name_container_horizontal,
                isHorilayout ? View.VISIBLE : View.GONE);
        normalRemoteView.setViewVisibility(R.id.statusbar_song_and_singer_name_container_vertical,
                isHorilayout ? View.GONE : View.VISIBLE);

        // While kuqun playback or PlaybackFlag is active, next and previous show their pressed
        // drawables and get no click PendingIntent in this build.
        boolean fee = PlaybackServiceUtil.isKuqunPlaying();
        fee = fee || PlaybackFlag.isActive();
        if(fee){
            normalRemoteView.setImageViewResource(R.id.statusbar_big_content_next_btn, R.drawable.kg_btn_noti_next_pressed);
            normalRemoteView.setImageViewResource(R.id.statusbar_big_content_prev_btn, R.drawable.kg_btn_noti_pre_pressed);
        }else{
            normalRemoteView.setImageViewResource(R.id.statusbar_big_content_next_btn, R.drawable.kg_btn_noti_next);
            normalRemoteView.setImageViewResource(R.id.statusbar_big_content_prev_btn, R.drawable.kg_btn_noti_pre);
            normalRemoteView.setOnClickPendingIntent(R.id.statusbar_big_content_next_btn,
                    contentPendingIntent);
            normalRemoteView.setOnClickPendingIntent(R.id.statusbar_big_content_prev_btn,
                    prevPendingIntent);
        }
        // Unlock, toggle, close and lyric buttons are wired in every state; the visibility calls
        // below decide which ones appear.
        normalRemoteView.setOnClickPendingIntent(R.id.statusbar_big_content_unlock_layout, lockPendingIntent);
        normalRemoteView.setOnClickPendingIntent(R.id.statusbar_big_content_pause_or_play, togglePendingIntent);
        normalRemoteView.setOnClickPendingIntent(R.id.statusbar_big_content_close_btn, exitPendingIntent);
        normalRemoteView.setOnClickPendingIntent(R.id.statusbar_big_lyric_btn, miniLyrPendingIntent);
        // Type 2 replaces the lyric button with the play-mode button, which fires the
        // fm_by_statusbar intent.
        if (statusbarType == 2) {
            normalRemoteView.setViewVisibility(R.id.statusbar_big_content_play_mode, View.VISIBLE);
            normalRemoteView.setViewVisibility(R.id.statusbar_big_lyric_btn, View.GONE);
            normalRemoteView.setImageViewResource(R.id.statusbar_big_content_play_mode, R.drawable.ic_player_shouyinji);
            normalRemoteView.setOnClickPendingIntent(R.id.statusbar_big_content_play_mode, enterFmPendingIntent);
        } else {
            normalRemoteView.setViewVisibility(R.id.statusbar_big_content_play_mode, View.GONE);
            normalRemoteView.setViewVisibility(R.id.statusbar_big_lyric_btn, View.VISIBLE);
        }
        // The horizontal layout hides the top line and shows the unlock area; the vertical layout
        // does the opposite.
        normalRemoteView.setViewVisibility(R.id.kg_big_notification_top_line, isHorizontalLayout(statusbarType) ? View.GONE : View.VISIBLE);
        normalRemoteView.setViewVisibility(R.id.statusbar_big_content_unlock_layout, isHorizontalLayout(statusbarType) ? View.VISIBLE : View.GONE);



        // 正常状态下的statusbar
        RemoteViews lightRemoteView = new RemoteViews(KGCommonApplication.getAppPackageName(), R.layout.statusbar);
        // Same check as for the big view, applied to the compact next button; no previous button
        // is set on the compact layout.
        if(PlaybackServiceUtil.isKuqunPlaying() || PlaybackFlag.isActive()){
            lightRemoteView.setImageViewResource(R.id.statusbar_super_content_next_btn, R.drawable.kg_btn_noti_next_pressed);
        }else{
            lightRemoteView.setImageViewResource(R.id.statusbar_super_content_next_btn, R.drawable.kg_btn_noti_next);
            lightRemoteView.setOnClickPendingIntent(R.id.statusbar_super_content_next_btn, contentPendingIntent);
        }
        lightRemoteView.setOnClickPendingIntent(R.id.statusbar_super_content_pause_or_play, togglePendingIntent);
        lightRemoteView.setOnClickPendingIntent(R.id.statusbar_super_content_close_btn, exitPendingIntent);
        // In the horizontal layout the small lyric button sends the unlock intent instead of
        // toggling the lyrics; updateLyricButton gives it the matching icon.
        lightRemoteView.setOnClickPendingIntent(R.id.statusbar_small_lyric_btn, isHorizontalLayout(statusbarType) ? lockPendingIntent : miniLyrPendingIntent);
        // Passes the compact view first and the big view second, matching updateLyricButton's
        // parameter order.
        updateLyricButton(miniLyricEnabled, statusbarType, lightRemoteView, normalRemoteView);


        // The big view reads title and artist from the player, while the compact view shows the
        // songName and singerName arguments, so the two can differ.
        String kgTitle = PlaybackServiceUtil.getCurrentSongName();
        String singer = PlaybackServiceUtil.getArtistName();

        // Type 2 shows kgAppTitle in both views and hides the artist; setting singer to null makes
        // the big view hide its artist line further down.
        if (statusbarType == 2) {
            lightRemoteView.setViewVisibility(R.id.statusbar_small_lyric_btn, View.GONE);
            lightRemoteView.setViewVisibility(R.id.statusbar_singer_name, View.GONE);
            kgTitle = kgAppTitle;
            singer = null;
            lightRemoteView.setTextViewText(R.id.statusbar_song_name, kgAppTitle);
        } else {
            lightRemoteView.setViewVisibility(R.id.statusbar_fl_lyric, View.VISIBLE);
            lightRemoteView.setViewVisibility(R.id.statusbar_small_lyric_btn, View.VISIBLE);
            lightRemoteView.setTextViewText(R.id.statusbar_singer_name, singerName);
            lightRemoteView.setTextViewText(R.id.statusbar_song_name, songName);
            // Only the horizontal big layout truncates; the compact title stays whole.
            if (isHorilayout) {
                kgTitle = truncateText(kgTitle);
            }
        }

        // This runs after the type-2 branch, so the slogan overrides both the FM title and the
        // song title. The singer line is hidden and the slogan becomes the title.
        if (context.getResources().getString(R.string.kugou_slogan).equals(songName)) {
            lightRemoteView.setViewVisibility(R.id.statusbar_singer_name, View.GONE);
            singer = null;
            kgTitle = songName;
        }
        // A null title or artist hides its line rather than leaving an empty one.
        normalRemoteView.setTextViewText(songnameRes, kgTitle);
        normalRemoteView.setTextViewText(singernameRes, singer);
        normalRemoteView.setViewVisibility(songnameRes, kgTitle == null ? View.GONE : View.VISIBLE);
        normalRemoteView.setViewVisibility(singernameRes, singer == null ? View.GONE : View.VISIBLE);

        // Only the song title lines get the sampled color; artist lines keep the layout's color.
        if (textColor != null) {
            lightRemoteView.setTextColor(R.id.statusbar_song_name, textColor);
            normalRemoteView.setTextColor(songnameRes, textColor);
        }

        // 歌手头像图片
        if (FileUtils.exists(path)) {
            // Flag and path are recorded as soon as the file exists, even when decoding fails
            // below.
            isSaveImageSuccess = true;
            savePath = path;
            int dislaySize = DisplayUtils.getNotificationIconSize(context);
            // One decoded bitmap is shared by both views.
            Bitmap bp = ImageUtil.decodeFile(path, dislaySize, dislaySize);
            if (bp != null) {
                normalRemoteView.setImageViewBitmap(R.id.statusbar_artist_image, bp);
                normalRemoteView.setViewVisibility(R.id.kugou_logo, View.VISIBLE);
                lightRemoteView.setImageViewBitmap(R.id.statusbar_artist_image, bp);
                lightRemoteView.setViewVisibility(R.id.kugou_logo, View.VISIBLE);
            } else {
                // An unreadable file gets the default icon with the logo hidden, while the flag
                // and path stay recorded.
                normalRemoteView.setImageViewResource(R.id.statusbar_artist_image, getDefaultIconRes());
                normalRemoteView.setViewVisibility(R.id.kugou_logo, View.GONE);
                lightRemoteView.setImageViewResource(R.id.statusbar_artist_image, getDefaultIconRes());
                lightRemoteView.setViewVisibility(R.id.kugou_logo, View.GONE);
            }
        } else {
            // A supplied bitmap is shown without touching isSaveImageSuccess or savePath, which
            // keep their values from the previous build.
            if (bitmap != null) {
                normalRemoteView.setImageViewBitmap(R.id.statusbar_artist_image, bitmap);
                normalRemoteView.setViewVisibility(R.id.kugou_logo, View.VISIBLE);
                lightRemoteView.setImageViewBitmap(R.id.statusbar_artist_image, bitmap);
                lightRemoteView.setViewVisibility(R.id.kugou_logo, View.VISIBLE);
            } else {
                // With neither file nor bitmap the record is cleared, so isVisible returns false
                // and isShowingSong matches no path.
                isSaveImageSuccess = false;
                savePath = null;
                normalRemoteView.setImageViewResource(R.id.statusbar_artist_image, getDefaultIconRes());
                normalRemoteView.setViewVisibility(R.id.kugou_logo, View.GONE);
                lightRemoteView.setImageViewResource(R.id.statusbar_artist_image, getDefaultIconRes());
                lightRemoteView.setViewVisibility(R.id.kugou_logo, View.GONE);
            }
        }
        // The pause drawable shows while either the main player or the FM player is playing.
        if (PlaybackServiceUtil.isPlaying() || KGFmPlaybackServiceUtil.isKGFmPlaying()) {
            normalRemoteView.setImageViewResource(R.id.statusbar_big_content_pause_or_play,
                    R.drawable.kg_btn_noti_pause);
            lightRemoteView.setImageViewResource(R.id.statusbar_super_content_pause_or_play,
                    R.drawable.kg_btn_noti_pause);
        } else {
            // When neither plays, muted kuqun playback gets the pressed play drawable and every
            // other case the normal play drawable.
            boolean feesBlocked = PlaybackServiceUtil.isKuqunPlaying();
            if (feesBlocked && PlaybackServiceUtil.isKuqunMuted()) {
                normalRemoteView.setImageViewResource(R.id.statusbar_big_content_pause_or_play,
                        R.drawable.kg_btn_noti_play_pressed);
                lightRemoteView.setImageViewResource(R.id.statusbar_super_content_pause_or_play,
                        R.drawable.kg_btn_noti_play_pressed);
            } else {
                normalRemoteView.setImageViewResource(R.id.statusbar_big_content_pause_or_play,
                        R.drawable.kg_btn_noti_play);
                lightRemoteView.setImageViewResource(R.id.statusbar_super_content_pause_or_play,
                        R.drawable.kg_btn_noti_play);
            }
        }



        return new RemoteViews[] { lightRemoteView, normalRemoteView };
    }

    /**
     * Same playing test as buildRemoteViews without the muted kuqun case: the play icon appears
     * only when neither player is playing.
     */
    private int getPlayPauseIcon() {
        return !PlaybackServiceUtil.isPlaying() && !KGFmPlaybackServiceUtil.isKGFmPlaying() ?
                R.drawable.kg_btn_noti_play : R.drawable.kg_btn_noti_pause;
    }

    /**
     * Adds key_is_media_notification=true to each non-null intent; a null array or null elements
     * are skipped.
     */
    private void markStatusBarFlag(Intent ... intents) {
        if (intents != null) {
            for (Intent intent : intents) {
                if (intent != null) {
                    intent.putExtra("key_is_media_notification", true);
                }
            }
        }
    }

    /**
     * Returns the cached bitmap while it exists and is not recycled; otherwise it decodes iconRes
     * at notification icon size and caches it. Once cached, iconRes is not read, so callers get
     * the first decoded resource.
     */
    private Bitmap getDefaultBitmap(@IntRange(from = Integer.MIN_VALUE) int iconRes) {
        if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
            if (DebugLog.isDebug) {
                DebugLog.log("jamesNotify", "KGNotificationOperationImpl getDefaultBitmap=" + defaultBitmap);
            }
            return defaultBitmap;
        }
        int dislaySize = DisplayUtils.getNotificationIconSize(context);
        defaultBitmap = ImageUtil.decodeResource(context.getResources(), iconRes, dislaySize, dislaySize);
        return defaultBitmap;
    }

    private int getDefaultIconRes() {
        return R.drawable.notification_default_icon;
    }

    /**
     * Builds an ongoing, silent MediaStyle notification on channel kg_viper_play, linked to the
     * player's media session token. Title, artist and artwork follow the same rules as
     * buildRemoteViews, but title and artist always come from the arguments. isFav must be
     * non-null, since it is unboxed to choose the favorite icon.
     */
    @Override
    public Notification createNotification(Service service, int statusbarType, String path, Bitmap bitmap, String kgAppTitle, String singerName,
                                           String songName, String hash, Boolean isFav) {
        ComponentName serviceName = new ComponentName(service,
                KugouPlaybackService.class);

        Intent next = new Intent("com.zaltatro.android.music.musicservicecommand.next.from.noti").putExtra(
                "com.zaltatro.android.STATUSBAR_FLAG",
                true);
        Intent toggle = new Intent("com.zaltatro.android.music.musicservicecommand.togglepause.from.noti").putExtra(
                "com.zaltatro.android.STATUSBAR_FLAG",
                true);
        Intent previous = new Intent("com.zaltatro.android.music.musicservicecommand.previous.from.noti").putExtra(
                "com.zaltatro.android.STATUSBAR_FLAG",
                true);
        Intent unlockMiniLyrIntent = new Intent("com.zaltatro.android.music.musicservicecommand.unlock.mini_lyric.from.noti");
        Intent exitKugouIntent = new Intent("com.zaltatro.android.music.musicservicecommand.exit_kugou_by_statusbar");
        Intent enterFMIntent = new Intent("com.zaltatro.android.music.musicservicecommand.fm_by_statusbar")
                                    .putExtra("com.zaltatro.android.STATUSBAR_FLAG", true);
        Intent playModeIntent = new Intent("com.zaltatro.viper.android.music.switch_play_mode_from_noti");
        // hash and isFav ride on the intent, and FLAG_CANCEL_CURRENT below keeps them matched to
        // this build's song.
        Intent collectButtonIntent = new Intent("com.zaltatro.android.music.musicservicecommand.fav_song_from_noti").putExtra("hash",hash).putExtra("isFav",isFav);
        Intent tag0Intent = new Intent("com.zaltatro.android.music.musicservicecommand.unlike_song_from_noti");
        // collectButtonIntent and tag0Intent are left unmarked.
        markStatusBarFlag(next, toggle, previous, unlockMiniLyrIntent, exitKugouIntent, enterFMIntent,
                playModeIntent);
        if (statusbarType == 2) {
            next.putExtra("fromFM", Boolean.TRUE);
            toggle.putExtra("fromFM", Boolean.TRUE);
            previous.putExtra("fromFM", Boolean.TRUE);
        }
        unlockMiniLyrIntent.setComponent(serviceName);
        next.setComponent(serviceName);
        toggle.setComponent(serviceName);
        previous.setComponent(serviceName);
        exitKugouIntent.setComponent(serviceName);
        playModeIntent.setComponent(serviceName);
        collectButtonIntent.setComponent(serviceName);
        tag0Intent.setComponent(serviceName);
        // Same request code and flags as buildRemoteViews, so for shared actions such as next,
        // toggle and previous, each path cancels the PendingIntents the other path created.
        PendingIntent contentPendingIntent = PendingIntent.getService(context, 0, next, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent togglePendingIntent = PendingIntent.getService(context, 0, toggle, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent prevPendingIntent = PendingIntent.getService(context, 0, previous, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent playModePendingIntent = PendingIntent.getService(context, 0, playModeIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent collectButtonPendingIntent = PendingIntent.getService(context, 0, collectButtonIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Action action0 = new NotificationCompat.Action(R.drawable.kg_btn_noti_next, "下一首", contentPendingIntent);
        NotificationCompat.Action action1 = new NotificationCompat.Action(R.drawable.kg_btn_noti_pre, "上一首", prevPendingIntent);
        NotificationCompat.Action action2 = new NotificationCompat.Action(getPlayPauseIcon(), "播放或暂停", togglePendingIntent);
        NotificationCompat.Action action3 = new NotificationCompat.Action(isFav?R.drawable.viper_playerpage_fav_icon:R.drawable.viper_playerpage_unfav_icon, "收藏", collectButtonPendingIntent);

        // The play order value picks the mode icon: 1 gives circle, 2 single, 3 random, and any
        // other value keeps the circle icon.
        int loopCount = PlaybackServiceUtil.getPlayOrder();

        int modeIconId=  R.drawable.hw_viper_icon_noti_mode_circle;
        if (loopCount == 1) {
            modeIconId = R.drawable.hw_viper_icon_noti_mode_circle;
        } else if (loopCount == 3) {
            modeIconId = R.drawable.hw_viper_icon_noti_mode_random;
        } else if (loopCount == 2) {
            modeIconId = R.drawable.hw_viper_icon_noti_mode_single;
        }
        NotificationCompat.Action action4 = new NotificationCompat.Action(modeIconId, "模式", playModePendingIntent);


        String kgTitle = songName;
        String singer = singerName;

        if (statusbarType == 2) {
            kgTitle = kgAppTitle;
            singer = null;
        }

        if (context.getResources().getString(R.string.kugou_slogan).equals(songName)) {
            singer = null;
            kgTitle = songName;
        }

        // An existing file records the path; a failed load or a missing image falls back to the
        // cached default bitmap, so the large icon uses the default resource instead of staying
        // empty. A supplied bitmap leaves the record unchanged.
        Bitmap artworkBitmap = null;
        if (FileUtils.exists(path)) {
            isSaveImageSuccess = true;
            savePath = path;
            artworkBitmap = NotifyImageLoader.loadBitmap(path);
            if (artworkBitmap == null) {
                artworkBitmap = getDefaultBitmap(getDefaultIconRes());
            }
        } else {
            if (bitmap != null) {
                artworkBitmap = bitmap;
            } else {
                isSaveImageSuccess = false;
                savePath = null;
                artworkBitmap = getDefaultBitmap(getDefaultIconRes());
            }
        }

        // Actions land at index 0 mode, 1 previous, 2 play/pause, 3 next, 4 favorite.
        // setShowActionsInCompactView(2, 3, 4) keeps play/pause, next and favorite in the
        // collapsed view, so reordering the addAction calls changes those buttons.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "kg_viper_play")
                .addAction(action4)
                .addAction(action1)
                .addAction(action2)
                .addAction(action0)
                .addAction(action3)

                .setContentTitle(kgTitle)
                .setContentText(singer)
                .setLargeIcon(artworkBitmap)
                .setSmallIcon(R.drawable.stat_notify_musicplayer_for5)
                .setOngoing(true)
                .setNotificationSilent()
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(2, 3, 4)
                        .setMediaSession(PlayerManager.getInstance().getSessionToken())
                );

        return builder.build();

    }

    /**
     * remoteViews is the compact view and statusbarRemoteViews the big one. The big lyric button
     * gets the open icon when lyrics are enabled and the close icon otherwise; the compact button
     * gets the same icon, except the unlock icon in the horizontal layout.
     */
    private void updateLyricButton(boolean miniLyricEnabled, int type,
                                   RemoteViews remoteViews, RemoteViews statusbarRemoteViews) {
        int resId = miniLyricEnabled ? R.drawable.kg_btn_noti_lyr_open : R.drawable.kg_btn_noti_lyr_close;

        if (statusbarRemoteViews != null) {
            statusbarRemoteViews.setImageViewResource(R.id.statusbar_big_lyric_btn, resId);
        }

        if (isHorizontalLayout(type)) {
            resId = R.drawable.kg_btn_noti_lyr_unlock;
        }
        remoteViews.setImageViewResource(R.id.statusbar_small_lyric_btn, resId);
    }



    /**
     * Horizontal only for type 1 with desktop lyrics both enabled and locked; every other type is
     * vertical.
     */
    private boolean isHorizontalLayout(int type) {
        return type == 1
                && AudioSettingsPreferences.getInstance().isDesktopLyricLock()
                && AudioSettingsPreferences.getInstance().isDesktopLyr();
    }

    /**
     * Gives each char a width weight, 2 below U+0100 and 3 otherwise, and once the running sum
     * exceeds 18 returns the chars before the current one plus "...". Example: "ABCDEFGHIJ"
     * reaches 18 after nine chars and 20 at the tenth, giving "ABCDEFGHI...". Six chars of weight
     * 3 fit exactly; a seventh cuts to the first six plus "...". Null or empty input returns null,
     * which hides the title line.
     */
    private static final String truncateText(String string) {
        if (TextUtils.isEmpty(string)) {
            return null;
        }

        int summation = 0;
        char temp;
        int index = 0;
        int size = string.length();
        while (index < size) {
            temp = string.charAt(index);
            // counting
            summation += (0 <= temp && temp < '\u0100') ? 2 : 3;
            // Checked after adding, so the char that crosses the limit is the first one dropped.
            if (summation > 18) {
                return string.substring(0, index) + "...";
            }
            index++;
        }

        return string;
    }
}
