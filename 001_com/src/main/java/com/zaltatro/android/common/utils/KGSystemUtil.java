/*
 * Static helpers for the app's UI layer. They open add-to-playlist and delete-confirmation
 * dialogs, launch login screens and login-expiry prompts, send launcher shortcut broadcasts, set
 * the download items of song menus by fee state, toggle one-key volume boost, and report
 * foreground state. Foreground and top-activity data live in static fields: setForegroundFlag and
 * setRealTimeTopActivityName write them, and isAppOnForeground and getTopTaskInfo read them, with
 * sForeground and sTopActivityClass written together under mutex. The login tips dialog is kept in
 * the static dialog field, so a request made while one is still showing is dropped. The array
 * delete helpers pass the selected items to the dialog through VariableStore, not through
 * constructor arguments.
 */
package com.zaltatro.android.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.zaltatro.android.app.ForegroundStateProvider;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.dialog.base.CloudDialogCallback;
import com.zaltatro.android.app.dialog.confirmdialog.ConfirmDeleteDialog;
import com.zaltatro.android.app.dialog.confirmdialog.DeleteMvCacheDialog;
import com.zaltatro.android.app.dialog.confirmdialog.OneKeyBoostDialog;
import com.zaltatro.android.app.dialog.custom.CommonDialog;
import com.zaltatro.android.app.dialog.DeleteCallback;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.android.download.DownloadStateListener;
import com.zaltatro.android.mymusic.localmusic.SongActionListener;
import com.zaltatro.android.userCenter.UserCenterHelper;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.dao.FileHolderDao;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.useraccount.app.KgUserFirstLoginActivity;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.common.useraccount.app.PageSource;
import com.zaltatro.common.userinfo.helper.LoginHelper;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.SecretAccess;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.router.ServiceRouter;
import com.zaltatro.framework.router.listener.ListenerRouter;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.LocalSongDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.entity.FeeParams;
import com.zaltatro.framework.musicfees.entity.MusicFeeInfo;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.framework.musicfees.privilege.MusicFeeUtils;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.common.player.kugouplayer.LibraryManager;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.path.MediaPathConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import rx.functions.Action1;

/**
 * Holds only static state and static methods; no instance data is used anywhere.
 */
public class KGSystemUtil {

    /**
     * Extra key for the isToast flag on login intents. Every login launcher here sets it except
     * the variant that opens KgUserLoginAndRegActivity.
     */
    public static final String EXTRA_RETURN = "extra_return";
    /**
     * The one login-tips dialog, either on screen now or shown last. showLoginTipsDialog replaces
     * it only when it is null or no longer showing, and isLoginTipsDialogShowing reads it.
     */
    public static MessageDialog dialog;
    /**
     * Gate for showLoginTipsDialog. While it is false the prompt is skipped unless the caller
     * passes forceShow.
     */
    private static boolean isMediaActivityAlive;
    private static String TAG = "KGSystemUtil";

    public static void setMediaActivityAlive(boolean aliveFlag) {
        isMediaActivityAlive = aliveFlag;
    }

    public static boolean isMediaActivityAlive() {
        return isMediaActivityAlive;
    }

    /**
     * Wraps one song in a one-element list, converts it with KGMusic.fromSongs and opens the cloud
     * playlist picker. A null song returns without showing anything. The empty onComplete means
     * nothing else happens after the picker finishes.
     */
    public static void addToPlayList(AbsBaseActivity activity, KGSong song, long playlistId, String path) {
        if (song == null) {
            return;
        }
        ArrayList<KGSong> songs = new ArrayList<>();
        songs.add(song);
        CloudPlaylistHelper.getInstance().showAddToPlaylistDialog(activity, KGMusic.fromSongs(songs), playlistId, new CloudDialogCallback() {
            @Override
            public void onComplete() {

            }
        }, path);
    }

    /**
     * Resolves the song by id from the local song table, passing the fixed "unknown source" label.
     * If no row matches, no picker is shown.
     */
    public static void addToPlayList(AbsBaseActivity activity, long hashId, long playlistId, String path) {
        ArrayList<KGSong> songs = new ArrayList<>();
        KGSong song = LocalSongDao.getSongById(hashId, "未知来源");
        if (song == null) {
            return;
        }
        songs.add(song);
        CloudPlaylistHelper.getInstance().showAddToPlaylistDialog(activity, KGMusic.fromSongs(songs), playlistId, new CloudDialogCallback() {
            @Override
            public void onComplete() {

            }
        }, path);
    }

    /**
     * Same picker flow as the KGSong variant, but the KGMusic goes into the list directly, with no
     * conversion.
     */
    public static void addToPlayList(AbsBaseActivity activity, KGMusic music, long playlistId, String path) {
        if (music == null) {
            return;
        }
        List<KGMusic> musics = new ArrayList<>();
        musics.add(music);
        CloudPlaylistHelper.getInstance().showAddToPlaylistDialog(activity, musics, playlistId, new CloudDialogCallback() {
            @Override
            public void onComplete() {

            }
        }, path);
    }

    /**
     * LocalMusic is added straight to a List<KGMusic>, so it is a KGMusic subtype and needs no
     * conversion here.
     */
    public static void addToPlayList(AbsBaseActivity activity, LocalMusic music, long playlistId, String path) {
        if (music == null) {
            return;
        }
        List<KGMusic> musics = new ArrayList<>();
        musics.add(music);
        CloudPlaylistHelper.getInstance().showAddToPlaylistDialog(activity, musics, playlistId, new CloudDialogCallback() {
            @Override
            public void onComplete() {

            }
        }, path);
    }

    /**
     * True when the build's channel id exactly matches one of the comma-separated ids in the
     * not_shortcut_channel string resource. The comparison is case-sensitive. For example,
     * resource "a,b" with channel "b" gives true, while channel "B" gives false.
     */
    public static boolean isNotShortCutPackage(Context context) {
        String channelName = DisplayUtils.getChannelId(context);
        String[] channels = context.getString(ResourceIds.StringRes2.not_shortcut_channel).split(",");
        for (int i = 0; i < channels.length; i++) {
            if (channelName.equals(channels[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Single-song entry point: a null song returns early, and any other song goes through the
     * array variant.
     */
    public static void deleteAudio(Activity activity, KGSong song, int type, Intent result) {
        if (song == null) {
            return;
        }
        deleteAudio(activity, new KGSong[]{song}, type, result);
    }

    /**
     * Looks up the id the same way addToPlayList(long) does. An id with no matching row returns
     * without a dialog.
     */
    public static void deleteAudio(Activity activity, long hashId, int type, Intent result) {
        KGSong song = LocalSongDao.getSongById(hashId, "未知来源");
        if (song == null) {
            return;
        }
        deleteAudio(activity, new KGSong[]{song}, type, result);
    }

    /**
     * Stores the songs in VariableStore, then builds ConfirmDeleteDialog from extras in result.
     * Missing extras fall back to null for the title, Long.MIN_VALUE for playlist, 0 for nowplayid
     * and songarraylength, and false for isedit. Both songs and result are dereferenced directly.
     */
    public static void deleteAudio(Activity activity, KGSong[] songs, int type, Intent result) {
        if (songs.length == 0) {
            return;
        }
        // Each of the three array variants writes to its own store key, so song, local-music and
        // download-task selections do not overwrite one another.
        VariableStore.getInstance().putParcelableArray(10056, songs);
        // The list is used only for its size, which always equals songs.length.
        List<KGSong> deleteSongs = Arrays.asList(songs);
        ConfirmDeleteDialog dlg = new ConfirmDeleteDialog(activity, result.getStringExtra("mTitle"),
                result.getLongExtra("playlist", Long.MIN_VALUE),
                result.getLongExtra("nowplayid", 0), result.getBooleanExtra("isedit", false),
                type, result.getIntExtra("songarraylength", 0), deleteSongs.size());
        dlg.show();
    }

    /**
     * Wraps the item in a one-element array and takes the array path without a click listener.
     */
    public static void deleteAudio(Activity activity, LocalMusic music, int type, Intent result) {
        deleteAudio(activity, new LocalMusic[]{music}, type, result);
    }

    public static void deleteAudio(Activity activity, LocalMusic[] musics, int type, Intent result) {
        deleteAudio(activity, musics, type, result, null);
    }

    /**
     * Follows the KGSong array flow, with two additions: it passes isHideDeleteFileTips (default
     * false) to the dialog, and it attaches clickListener only when one is given. When none is
     * given, the dialog keeps its own handling.
     */
    public static void deleteAudio(Activity activity, LocalMusic[] musics, int type, Intent result,
                                   DialogClickListener clickListener) {
        if (musics == null || musics.length == 0) {
            return;
        }
        VariableStore.getInstance().putParcelableArray(10057, musics);
        ConfirmDeleteDialog dlg = new ConfirmDeleteDialog(activity, result.getStringExtra("mTitle"),
                result.getLongExtra("playlist", Long.MIN_VALUE), result.getLongExtra("nowplayid", 0),
                result.getBooleanExtra("isedit", false), type, result.getIntExtra("songarraylength", 0),
                musics.length, result.getBooleanExtra("isHideDeleteFileTips", false));
        if (clickListener != null) {
            dlg.setClickListener(clickListener);
        }
        dlg.show();
    }

    /**
     * Download-task variant: a null or empty array returns early, and the tasks are stored under a
     * separate key before the dialog is built.
     */
    public static void deleteAudio(Activity activity, DownloadTask[] musics, int type, Intent result) {
        if (musics == null || musics.length == 0) {
            return;
        }
        VariableStore.getInstance().putParcelableArray(10058, musics);
        ConfirmDeleteDialog dlg = new ConfirmDeleteDialog(activity, result.getStringExtra("mTitle"),
                result.getLongExtra("playlist", Long.MIN_VALUE), result.getLongExtra("nowplayid", 0),
                result.getBooleanExtra("isedit", false), type, result.getIntExtra("songarraylength", 0),
                musics.length);
        dlg.show();
    }

    public static void deleteAudio(AbsBaseActivity activity, DownloadTask downloadTask, int type, Intent result) {
        deleteAudio(activity, new DownloadTask[]{downloadTask}, type, result);
    }

    /**
     * Unlike the other delete helpers, this one passes file ids straight to the dialog and uses no
     * VariableStore. The boolean argument is true exactly when fileIds is null or empty. The
     * result intent goes to the dialog through setResultIntent instead of being read here.
     */
    public static void deleteLocalAudioByFileId(Activity activity, long[] fileIds, int from, String title,
                                                String message, String checkTips, Intent result, DeleteCallback callback) {
        ConfirmDeleteDialog dlg = new ConfirmDeleteDialog(activity, from, fileIds, fileIds == null || fileIds.length <= 0, callback);
        dlg.setResultIntent(result);
        dlg.setTitle(title);
        dlg.setMessageText(message);
        dlg.setLocalAudioText(checkTips);
        dlg.show();
    }

    public static void sendFile(Context context, String path) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        Uri uri = Uri.parse("file://" + path);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("audio/*");
        context.startActivity(Intent
                .createChooser(intent, context.getResources().getText(ResourceIds.StringRes2.send_to_title)));
    }

    /** The native player libraries loaded, as the players require before creating a KugouPlayer. */
    public static boolean isSupportedKugouDecoder() {
        return LibraryManager.loadLibrary();
    }

    /**
     * Returns whether the app is in front, plus the simple and full class names of the top
     * activity. The running-tasks lookup is gated by isEnableGetRunningTasks and API level. The
     * other path combines isAppOnForeground with cached class names.
     */
    public static TopTaskInfo getTopTaskInfo(boolean isRealTime) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isEnableGetRunningTasks()) {
            List<ActivityManager.RunningTaskInfo> list = SecretAccess.getRunningTasks(1);
            if (list != null && list.size() > 0) {
                // Only the top task is requested. Its top activity's package is compared with this
                // app's package to decide isForeground.
                ComponentName cp = list.get(0).topActivity;
                boolean isMyPackagetop = cp.getPackageName().equals(KGCommonApplication.getContext().getPackageName());
                return new TopTaskInfo(isMyPackagetop, cp.getShortClassName(), cp.getClassName());
            }
        }

        // isRealTime chooses the class from setRealTimeTopActivityName over the one recorded by
        // setForegroundFlag. In the pair, first is the simple name and second is the full name;
        // both are empty strings when no class was recorded.
        return new TopTaskInfo(isAppOnForeground(), (isRealTime ? getSafeRealTimeTopName() : getSafeTopName()).first, (isRealTime ? getSafeRealTimeTopName() : getSafeTopName()).second);
    }

    /**
     * 获取当前播放音乐在列表中第几首
     */
    public static int getCurrentSelection(ArrayList<KGSong> songs) {
        if (DebugLog.enabled) {
            DebugLog.log("test", "getCurrentSelection==songs===" + songs.size());
        }
        int defIndex = -1;
        long songId = PlaybackServiceUtil.getCurrentSongId();
        if (DebugLog.enabled) {
            DebugLog.log("test", "getCurrentSelection==songId===" + songId);
        }
        // The scan runs only while a song is playing (id above 0) and the list is non-empty.
        // PlaybackServiceUtil.isCurrentSong decides each match, and the first match wins.
        if (songId > 0 && songs != null && songs.size() > 0) {
            for (int i = 0; i < songs.size(); i++) {
                KGSong bean = songs.get(i);
                if (PlaybackServiceUtil.isCurrentSong(bean)) {
                    defIndex = i;
                    break;
                }

            }
        }
        // Positions 0 and 1 are returned unchanged, and later positions are moved back by two. For
        // example, a match at index 5 returns 3. No match returns -1.
        if (defIndex >= 2) {
            defIndex = defIndex - 2;
        }
        return defIndex;
    }

    /**
     * Same exact-match channel test as isNotShortCutPackage, against the vip_360handler_channel
     * resource.
     */
    public static boolean is360vipHandlePackage(Context context) {
        String channelName = DisplayUtils.getChannelId(context);
        String[] channels = context.getString(ResourceIds.StringRes2.vip_360handler_channel).split(",");
        for (int i = 0; i < channels.length; i++) {
            if (channelName.equals(channels[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same channel test, against the no_game_recommend_channel resource.
     */
    public static boolean isNoGameRecommendPackage(Context context) {
        String channelName = DisplayUtils.getChannelId(context);
        String[] channels = context.getString(ResourceIds.StringRes2.no_game_recommend_channel).split(",");
        for (int i = 0; i < channels.length; i++) {
            if (channelName.equals(channels[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same channel test, against the google_conversion_tracking_sdk_channel resource.
     */
    public static boolean isGoogleConversionTrackingSdkPackage(Context context) {
        String channelName = DisplayUtils.getChannelId(context);
        String[] channels = context.getString(ResourceIds.StringRes2.google_conversion_tracking_sdk_channel).split(",");
        for (int i = 0; i < channels.length; i++) {
            if (channelName.equals(channels[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cached result of isGooglePackage. It is null until the first call and fixed for the rest of
     * the process.
     */
    private static Boolean isGooglePackage = null;

    /**
     * Uses the application context, not a caller's context, so it can be called without a UI.
     * Concurrent first calls each compute the same value.
     */
    public static boolean isGooglePackage() {
        if (isGooglePackage == null) {
            String channelName = DisplayUtils.getChannelId(KGCommonApplication.getContext());
            String[] channels = KGCommonApplication.getContext().getString(ResourceIds.StringRes2.google_channel).split(",");
            // Exact, case-sensitive membership test, done with List.contains instead of a loop.
            isGooglePackage = Arrays.asList(channels).contains(channelName);
        }
        return isGooglePackage;
    }

    /**
     * Convenience form that passes false for fromH5ConnerMark.
     */
    public static void startLoginFragment(Context context, boolean finishCurrentActivity, boolean isToast) {
        startLoginFragment(context, finishCurrentActivity, isToast, false);
    }

    /**
     * Opens KgUserFirstLoginActivity with fixed flags and these extras: isToast under
     * EXTRA_RETURN, the login title from resources, go_to_cloud_key false, and the H5 marker under
     * login_with_h5_checker.
     */
    public static void startLoginFragment(Context context, boolean finishCurrentActivity, boolean isToast, boolean fromH5ConnerMark) {
        Intent intent = new Intent(context, KgUserFirstLoginActivity.class);
        intent.setFlags(0x34000000);
        intent.putExtra(EXTRA_RETURN, isToast);
        intent.putExtra("activity_index_key", 18);
        intent.putExtra("title_key", context.getString(ResourceIds.StringRes2.user_login));
        intent.putExtra("go_to_cloud_key", false);
        intent.putExtra("login_with_h5_checker", fromH5ConnerMark);
        context.startActivity(intent);
    }

    /**
     * Same launch as the H5 variant, but it stores the caller's source string under "source"
     * instead of the H5 marker.
     */
    public static void startLoginFragment(Context context, boolean isToast, String source) {
        Intent intent = new Intent(context, KgUserFirstLoginActivity.class);
        intent.setFlags(0x34000000);
        intent.putExtra(EXTRA_RETURN, isToast);
        intent.putExtra("activity_index_key", 18);
        intent.putExtra("title_key", context.getString(ResourceIds.StringRes2.user_login));
        intent.putExtra("go_to_cloud_key", false);
        intent.putExtra("source", source);
        context.startActivity(intent);
    }

    /**
     * isToast is fixed to true here, and the caller's page id is stored under
     * PageSource.fromPageKey.
     */
    public static void startLoginFragment(Context context, int sourceFrom) {
        Intent intent = new Intent(context, KgUserFirstLoginActivity.class);
        intent.setFlags(0x34000000);
        intent.putExtra(EXTRA_RETURN, true);
        intent.putExtra("activity_index_key", 18);
        intent.putExtra("title_key", context.getString(ResourceIds.StringRes2.user_login));
        intent.putExtra("go_to_cloud_key", false);
        intent.putExtra(PageSource.fromPageKey, sourceFrom);
        context.startActivity(intent);
    }

    /**
     * Same launch, with fo stored under the kuqun_bi_fo extra.
     */
    public static void startLoginFragment(Context context, String fo, boolean isToast) {
        Intent intent = new Intent(context, KgUserFirstLoginActivity.class);
        intent.setFlags(0x34000000);
        intent.putExtra(EXTRA_RETURN, isToast);
        intent.putExtra("activity_index_key", 18);
        intent.putExtra("kuqun_bi_fo", fo);
        intent.putExtra("title_key", context.getString(ResourceIds.StringRes2.user_login));
        intent.putExtra("go_to_cloud_key", false);
        context.startActivity(intent);
    }

    /**
     * Same launch, adding the caller's text under login_toast.
     */
    public static void startLoginFragment(Context context, boolean finishCurrentActivity, boolean isToast, String toast) {
        Intent intent = new Intent(context, KgUserFirstLoginActivity.class);
        intent.setFlags(0x34000000);
        intent.putExtra(EXTRA_RETURN, isToast);
        intent.putExtra("activity_index_key", 18);
        intent.putExtra("title_key", context.getString(ResourceIds.StringRes2.user_login));
        intent.putExtra("go_to_cloud_key", false);
        intent.putExtra("login_toast", toast);
        context.startActivity(intent);
    }

    /**
     * Opens KgUserLoginAndRegActivity instead of the first-login screen. It sets neither
     * EXTRA_RETURN nor go_to_cloud_key, and only s is sent, as "source".
     */
    public static void startLoginFragment(Context context, String s, String kg) {
        Intent intent = new Intent(context, KgUserLoginAndRegActivity.class);
        intent.setFlags(0x34000000);
        intent.putExtra("activity_index_key", 18);
        intent.putExtra("title_key", context.getString(ResourceIds.StringRes2.user_login));
        intent.putExtra("source", s);
        context.startActivity(intent);
    }

    /**
     * Starts login with startActivityForResult and request code 256, so the calling Activity's
     * onActivityResult gets the outcome. It also sets from_net_list to true. Unlike the other
     * launchers, it applies no intent flags.
     */
    public static void startLoginForResult(Activity context, boolean finishCurrentActivity, boolean isToast) {
        Intent intent = new Intent(context, KgUserFirstLoginActivity.class);
        intent.putExtra(EXTRA_RETURN, isToast);
        intent.putExtra("activity_index_key", 18);
        intent.putExtra("title_key", context.getString(ResourceIds.StringRes2.user_login));
        intent.putExtra("go_to_cloud_key", false);
        intent.putExtra("from_net_list", true);
        context.startActivityForResult(intent, 256);
    }

    /**
     * Two-button CommonDialog with Log in and Cancel labels. Only OK gets a listener, and it opens
     * the first-login screen with toast off. This dialog is not stored in the static field, so it
     * is independent of the tips dialog's duplicate check.
     */
    public static void showLoginDialog(final DelegateFragment fragment, String title, String msg) {
        final CommonDialog dialog = new CommonDialog(fragment.getContext());
        dialog.showTitle(title);
        dialog.setContentText(msg);
        dialog.setCancelButtonVisibility(android.view.View.VISIBLE);
        dialog.setOkButtonVisibility(android.view.View.VISIBLE);
        dialog.setOkText("登录");
        dialog.setCancelButtonLabel("取消");
        dialog.setOkListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The fragment's context is read when the button is clicked, not when the dialog
                // is built.
                startLoginFragment(fragment.getContext(), true, false);

            }
        });
        dialog.show();
    }

    /**
     * Activity version of the dialog above, with the same buttons and the same login call on OK.
     */
    public static void showLoginDialog(final Activity activity, String title, String msg) {
        final CommonDialog dialog = new CommonDialog(activity);
        dialog.showTitle(title);
        dialog.setContentText(msg);
        dialog.setCancelButtonVisibility(android.view.View.VISIBLE);
        dialog.setOkButtonVisibility(android.view.View.VISIBLE);
        dialog.setOkText("登录");
        dialog.setCancelButtonLabel("取消");
        dialog.setOkListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KGSystemUtil.startLoginFragment(activity, true, false);

            }
        });
        dialog.show();
    }

    /**
     * Shows the invalid-token prompt with no dismiss listener.
     */
    public static void showLoginTipsDialog(Context context) {
        showLoginTipsDialog(context, null);
    }

    /**
     * True only while the stored dialog exists and is on screen. It returns false before the first
     * show and after the dialog is dismissed.
     */
    public static boolean isLoginTipsDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Uses the invalid-token message and button text and does not force the prompt, so it appears
     * only while the media activity is marked alive.
     */
    public static void showLoginTipsDialog(final Context context, final DialogInterface.OnDismissListener listener) {
        showLoginTipsDialog(context, listener, ResourceIds.StringRes2.kg_token_invalid_tips, ResourceIds.StringRes2.kg_token_invaild_dialog_position_hint, false);
    }

    //token为空
    public static void showLoginDialogWithTokenNull(Context context) {
        // The empty-token prompt passes forceShow, so it appears even when the media activity is
        // not marked alive.
        showLoginTipsDialog(context, null, ResourceIds.StringRes2.kg_token_null_message, ResourceIds.StringRes2.kg_token_null_hint, true);
    }

    /**
     * Passes a buttonMode of -1, which leaves the dialog's default mode in place, because only
     * values of 0 or more are applied.
     */
    public static void showLoginTipsDialog(final Context context, final DialogInterface.OnDismissListener listener, int message, int positiveText, boolean forceShow) {
        showLoginTipsDialog(context, listener, message, positiveText, forceShow, -1);
    }

    public static void showLoginTipsDialog(final Context context, final DialogInterface.OnDismissListener listener, int message, int positiveText, boolean forceShow, int buttonMode) {
        // First exit: the prompt is not wanted unless the media activity is alive or the caller
        // forces it.
        if (!isMediaActivityAlive && !forceShow) {
            return;
        }
        // Second exit: while the previous prompt is still showing, new requests are dropped, so
        // repeated token failures produce one dialog.
        if (dialog != null && dialog.isShowing()) {
            return;
        }


        // Overwrites the static reference, so isLoginTipsDialogShowing now tracks this new dialog.
        dialog = new MessageDialog(context);
        dialog.setMessageRes(message);
        dialog.setTitleVisible(false);
        // Touching outside and pressing back are both disabled, so the dialog closes only through
        // its buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setPositiveTextRes(positiveText);
        if (buttonMode >= 0) {
            dialog.setButtonMode(buttonMode);
        }
        dialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // Both buttons clear the login state and reset the user center. Only the positive
                // button then opens the login screen, and it does so after the state is cleared.
                LoginHelper.getInstance().clearLoginState();
                UserCenterHelper.reset();
                startLoginFragment(context, false, false);
            }

            @Override
            public void onNegativeClick() {
                LoginHelper.getInstance().clearLoginState();
                UserCenterHelper.reset();
            }

            @Override
            public void onOptionClick(DialogOption option) {

            }
        });
        // The dismiss listener is attached only when one is supplied.
        if (listener != null) {
            dialog.setOnDismissListener(listener);
        }
        dialog.show();
    }

    /**
     * Sends the launcher INSTALL_SHORTCUT broadcast for the given activity, with the app name and
     * icon and duplicate set to false. The component class is the package name, a dot and the
     * local class name, so package com.x with local name "ui.Main" gives com.x.ui.Main.
     */
    public static void createShortcut(Activity activity) {
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(ResourceIds.StringRes2.app_name));
        shortcut.putExtra("duplicate", false);
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcutIntent.setComponent(new ComponentName(activity.getPackageName(), activity.getPackageName() + "." + activity.getLocalClassName()));
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource
                .fromContext(activity, ResourceIds.DrawableRes2.icon));
        BroadcastUtils.sendGlobal(shortcut);
    }

    /**
     * Same broadcast, but the launch target is named by the Class object's fully qualified name in
     * this package. The launcher starts it by component, so it must be an activity of this app.
     */
    public static void createShortcut(Context context, Class activityClass) {

        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        shortcutIntent.setComponent(
                new ComponentName(context.getPackageName(), activityClass.getName()));


        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(ResourceIds.StringRes2.app_name));
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource
                .fromContext(context, ResourceIds.DrawableRes2.icon));
        BroadcastUtils.sendGlobal(shortcut);
    }


    /**
     * Same broadcast, with the target class given as a string. It is used unchanged as the
     * ComponentName class, so it must be fully qualified.
     */
    public static void createShortcut(Context context, String activityClass) {

        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(ResourceIds.StringRes2.app_name));
        shortcut.putExtra("duplicate", false);


        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        shortcutIntent.setComponent(new ComponentName(context.getPackageName(), activityClass));


        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource
                .fromContext(context, ResourceIds.DrawableRes2.icon));
        BroadcastUtils.sendGlobal(shortcut);
    }

    /**
     * Opens the single-song ranking page through the router. rank_id comes from remote config,
     * with a built-in fallback when nothing is configured, and the bundle also sets custom_type
     * and extra_from_myasset.
     */
    public static void jumpToBasestSellerRankFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt("custom_type", 3);
        bundle.putInt("rank_id", ConfigManager2.getInstance().getInt(AppConfigKeys.LISTEN_RANKMODULE_SINGLE_BESTSELLERS_RANKID, 29951));
        bundle.putBoolean("extra_from_myasset", true);
        ServiceRouter.getInstance().navigate("kugou@common@RankingSingleSongFragment", bundle);
    }

    /**
     * Resolves the playable file and builds a source path from the fragment's path plus a "song
     * list" segment. It asks the SongActionListener to play the file, then logs the similar-song
     * trace.
     */
    public static void searchSimilarSong(KGMusic song, DelegateFragment fragment, String path) {
        KGFile file = AudioPlaybackUtils.getKGFileToPlay(song);
        String sourceStr = MediaPathConstants.newPathBuilder().addSegment(fragment.getSourcePath()).addSegment("歌曲列表").toString();
        ListenerRouter.getInstance().getListener(SongActionListener.class).withSource(sourceStr).play(fragment.getContext(), file);
        statisticSimalarSong(file, fragment, path);
    }

    /**
     * Finds the file in this order: the bean's own file, then a lookup by file id when that id is
     * positive, then the file id of the local-music row found by song id. When nothing resolves,
     * nothing plays, but the trace is still sent with an empty file name.
     */
    public static void showSimilarSong(LocalMusic bean, DelegateFragment fragment, String path) {
        KGFile file = null;
        if (bean == null) {
            //bean == null 空统计
            BackgroundServiceUtil.trackTask(new EasyTraceTask(fragment.getContext(), EasyTraceIds.SIMILAR_SONG).setSource(path));
            return;
        }
        if (bean.getFile() != null) {
            file = bean.getFile();
        } else if (bean.getFileId() > 0) {
            file = DownloadFacade.getFileById(bean.getFileId());
        } else {
            LocalMusic localMusic = LocalMusicDao.getLocalMusicById(bean.getSongId());
            if (localMusic != null) {
                file = DownloadFacade.getFileById(localMusic.getFileId());
            }
        }
        if (file != null) {
            String sourceStr = MediaPathConstants.newPathBuilder().addSegment(fragment.getSourcePath()).addSegment("歌曲列表").toString();
            ListenerRouter.getInstance().getListener(SongActionListener.class).withSource(sourceStr).play(fragment.getContext(), file);
        }

        statisticSimalarSong(file, fragment, path);
    }

    /**
     * KGMusic variant: the file from getKGFileToPlay is handed to the player without a null check
     * of its own, and then the trace is sent.
     */
    public static void showSimilarSong(KGMusic bean, DelegateFragment fragment, String path) {
        KGFile file = null;
        if (bean == null) {
            //bean == null 空统计
            BackgroundServiceUtil.trackTask(new EasyTraceTask(fragment.getContext(), EasyTraceIds.SIMILAR_SONG).setSource(path));
            return;
        }

        file = AudioPlaybackUtils.getKGFileToPlay(bean);

        String sourceStr = MediaPathConstants.newPathBuilder().addSegment(fragment.getSourcePath()).addSegment("歌曲列表").toString();
        ListenerRouter.getInstance().getListener(SongActionListener.class).withSource(sourceStr).play(fragment.getContext(), file);

        statisticSimalarSong(file, fragment, path);
    }

    /**
     * Plays a file the caller has already resolved and logs the trace. It does no lookup.
     */
    public static void showSimilarSong(KGFile file, DelegateFragment fragment, String path) {
        String sourceStr = MediaPathConstants.newPathBuilder().addSegment(fragment.getSourcePath()).addSegment("歌曲列表").toString();
        ListenerRouter.getInstance().getListener(SongActionListener.class).withSource(sourceStr).play(fragment.getContext(), file);

        statisticSimalarSong(file, fragment, path);
    }

    /**
     * Sends the similar-song trace in every case. The file name is the display name, or "" when
     * the file is null or its name is empty.
     */
    private static void statisticSimalarSong(KGFile file, DelegateFragment fragment, String path) {
        String fileName = "";
        if (file != null && !TextUtils.isEmpty(file.getDisplayName())) {
            fileName = file.getDisplayName();
        }
        BackgroundServiceUtil.trackTask(new EasyTraceTask(fragment.getContext(), EasyTraceIds.SIMILAR_SONG).setFileName(fileName).setSource(path));
    }

    /**
     * Same play flow as the other variants, without the trace. A null song does nothing.
     */
    public static void showSimilarSong(final KGMusic song, final DelegateFragment fragment) {
        if (song == null) {
            return;
        }
        KGFile file = AudioPlaybackUtils.getKGFileToPlay(song);
        String sourceStr = MediaPathConstants.newPathBuilder().addSegment(fragment.getSourcePath()).addSegment("歌曲列表").toString();
        ListenerRouter.getInstance().getListener(
                SongActionListener.class).withSource(sourceStr).play(fragment.getContext(), file);
    }

    /**
     * 按音质排序
     */
    public static void sortByQuality(ArrayList<LocalMusic> songs) {
        // In-place exchange sort: for each position i, any later item with lower quality is
        // swapped into i, which leaves quality ascending. For example, [3,1,2] becomes [1,3,2] at
        // i=0 and [1,2,3] at i=1. Every item must have a non-null file.
        for (int i = 0; i < songs.size(); i++) {
            for (int j = i; j < songs.size(); j++) {
                if (songs.get(i).getFile().getQuality() > songs.get(j).getFile().getQuality()) {
                    LocalMusic song = songs.get(i);
                    songs.set(i, songs.get(j));
                    songs.set(j, song);
                }
            }
        }
    }

    /**
     * 判断当前KGFile是否存在本地，文件或者下载信息
     */
    public static boolean isKGFileLocalAndExist(KGFile kgfile, boolean checkPhysicalPath) {
        if (kgfile == null)
            return false;
        boolean exist = false;
        // The download record for the hash decides first, and status 1 counts as present. When no
        // record exists, the file-holder rows for the file key are checked for one of local type.
        KGFileDownloadInfo fileinfo = DownloadFacade.getDownloadInfo(kgfile.getHash());
        if (fileinfo == null) {
            List<FileHolder> holderList = FileHolderDao.getHoldersByKey(kgfile.getFileKey());
            if (holderList != null && holderList.size() > 0) {
                for (FileHolder holder : holderList) {
                    if (holder.getType() == FileHolderType.FILE_HOLDER_TYPE_LOCAL.getCode()) {
                        exist = true;
                        break;
                    }
                }
            }
        } else if (fileinfo.getStatus() == 1) {
            exist = true;
        }
        // The physical check can only turn a positive result negative, and only when a local path
        // is set. A present record with an empty path stays true.
        if (checkPhysicalPath) {
            String tempPath = kgfile.getLocalPath();
            if (exist && !TextUtils.isEmpty(tempPath)) {
                File file = new File(tempPath);
                if (file.exists()) {
                    exist = true;
                } else {
                    exist = false;
                }
            }
        }
        return exist;
    }

    /**
     * Returns false when the reported network type is "unknown" or "nonetwork". endsWith is called
     * on the literal, so a type equal to a trailing part of either word, such as "network", also
     * gives false.
     */
    public static boolean isAvalidNetSetting(Context context) {
        return !"unknown".endsWith(DisplayUtils.getNetworkType(context)) && !"nonetwork".endsWith(
                DisplayUtils.getNetworkType(context));
    }

    /**
     * 获取当前播放音乐在列表中第几首
     */
    public static int getCurrentSelection(List<? extends KGMusic> songs) {
        if (DebugLog.enabled) {
            DebugLog.log("test", "getCurrentSelection==songs===" + songs.size());
        }
        int defIndex = -1;
        long songId = PlaybackServiceUtil.getCurrentSongId();
        if (DebugLog.enabled) {
            DebugLog.log("test", "getCurrentSelection==songId===" + songId);
        }
        if (songId > 0 && songs != null && songs.size() > 0) {
            for (int i = 0; i < songs.size(); i++) {
                if (PlaybackServiceUtil.isCurrentSong(songs.get(i))) {
                    defIndex = i;
                    break;
                }

            }
        }
        if (defIndex >= 2) {
            defIndex = defIndex - 2;
        }
        return defIndex;
    }

    /**
     * Formats the stored start time as "yyyy-MM-dd HH:mm:ss". When nothing is stored, the -1
     * default is formatted as one millisecond before the epoch in local time.
     */
    public static String getAppStartTime() {
        long time = VariableStore.getInstance().getLong(10066, -1L);
        long time1 = VariableStore.getInstance().getLong(10066, -1L);
        if (time1 != -1) {
            time = time1;
        }
        return DateFormatUtils.format(new Date(time), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Raw millisecond form of the stored start time, or -1 when none is stored.
     */
    public static long getAppStartTimeLong() {
        long time = VariableStore.getInstance().getLong(10066, -1L);
        long time1 = VariableStore.getInstance().getLong(10066, -1L);
        return time1 != -1 ? time1 : time;
    }

    /**
     * Treats the text "null" as absent, in any letter case and with surrounding whitespace: " NULL
     * " returns null. Every other input, including null, is returned as is.
     */
    public static String validateHashValue(String hash) {
        if (hash != null && hash.trim().toLowerCase().equals("null")) {
            return null;
        }
        return hash;
    }

    /**
     * Last value passed to setForegroundFlag; it is false until the first call.
     */
    private static boolean sForeground = false;
    /**
     * Activity class recorded together with sForeground. getSafeTopName reads it under mutex.
     */
    @Nullable
    private static Class<?> sTopActivityClass;
    /**
     * Class from setRealTimeTopActivityName. It is written and read without the lock.
     */
    @Nullable
    private static Class<?> sRealTimeTopClass;
    /**
     * Lock that ties sForeground and sTopActivityClass together, so getSafeTopName sees the class
     * from one complete setForegroundFlag call.
     */
    private static final Object mutex = new Object();

    /**
     * In the foreground process with a registered ForegroundStateProvider, the provider answers;
     * otherwise the static flag does. On either path, UserVipHelper.isFlag40Default() returning
     * true makes the result true.
     */
    public static boolean isAppOnForeground() {
        if (KGCommonApplication.isForeProcess() && ListenerRouter.getInstance().getListener(ForegroundStateProvider.class) != null) {
            return UserVipHelper.isFlag40Default() || ListenerRouter.getInstance().getListener(ForegroundStateProvider.class).isForeground();
        }
        return UserVipHelper.isFlag40Default() || sForeground;
    }

    /**
     * Same structure as isAppOnForeground, but the override check uses isFlag40() instead of
     * isFlag40Default().
     */
    public static boolean isAppOnForegroundDeFaultFalse() {
        if (KGCommonApplication.isForeProcess() && ListenerRouter.getInstance().getListener(ForegroundStateProvider.class) != null) {
            return UserVipHelper.isFlag40() || ListenerRouter.getInstance().getListener(ForegroundStateProvider.class).isForeground();
        }
        return UserVipHelper.isFlag40() || sForeground;
    }

    /**
     * Writes the flag and the class under the lock, so paired readers never see a class from one
     * call and a flag from another.
     */
    public static void setForegroundFlag(boolean falg, Class<?> className) {
        synchronized (mutex) {
            sForeground = falg;
            sTopActivityClass = className;
        }
    }

    /**
     * Stores the class without the lock and separately from the flag.
     */
    public static void setRealTimeTopActivityName(Class<?> className) {
        sRealTimeTopClass = className;
    }

    /**
     * Returns empty strings instead of null when no class is set, so callers can build TopTaskInfo
     * without checks.
     */
    private static Pair<String, String> getSafeRealTimeTopName() {
        if (sRealTimeTopClass == null) {
            return new Pair<>("", "");
        }
        return new Pair<>(sRealTimeTopClass.getSimpleName(), sRealTimeTopClass.getName());
    }

    private static Pair<String, String> getSafeTopName() {
        synchronized (mutex) {
            if (sTopActivityClass == null) {
                return new Pair<>("", "");
            }
            return new Pair<>(sTopActivityClass.getSimpleName(), sTopActivityClass.getName());
        }
    }

    /**
     * Calls ErrorReporter.report on every call, then returns the raw static flag, skipping the
     * provider and the VIP override.
     */
    public static boolean isForegroundOnForeProcess() {
        ErrorReporter.report();
        return sForeground;
    }

    /**
     * Immutable snapshot returned by getTopTaskInfo. The constructor is package-private, so only
     * code in this package can create one.
     */
    public static class TopTaskInfo {
        public final boolean isForeground;
        public final String shortClassName;
        public final String className;

        TopTaskInfo(boolean isForeground, String shortClassName, String className) {
            this.isForeground = isForeground;
            this.shortClassName = shortClassName;
            this.className = className;
        }
    }


    /**
     * Gates the running-tasks path in getTopTaskInfo.
     */
    private static boolean isEnableGetRunningTasks() {
        return false;
    }

    /**
     * One lowercase ASCII letter. String.matches must match the whole one-character prefix against
     * it.
     */
    private final static String letterRegEx = "[a-z]";

    // 不以小写字母开头的字符串排到最后
    public static int compareLetterString(String s1, String s2) {
        if (TextUtils.isEmpty(s2) && TextUtils.isEmpty(s1)) {
            return 0;
        }
        if (TextUtils.isEmpty(s1)) {
            return 1;
        }
        if (TextUtils.isEmpty(s2)) {
            return -1;
        }
        // s2 is checked before s1, so whenever s2 starts with something other than a-z the result
        // is -1. For example, ("abc","Abc") gives -1, and ("1x","b") reaches the next check and
        // gives 1.
        String firstletterS2 = s2.substring(0, 1);
        if (!TextUtils.isEmpty(firstletterS2) && !firstletterS2.matches(letterRegEx)) {
            return -1;
        }
        String firstLetterS1 = s1.substring(0, 1);
        if (!TextUtils.isEmpty(firstLetterS1) && !firstLetterS1.matches(letterRegEx)) {
            return 1;
        }
        // Both strings start with a-z, so the comparison is case-sensitive lexicographic order:
        // ("ab","ac") gives a negative value.
        return s1.compareTo(s2);
    }


    /**
     * 音质涉及VIP的音质设置，打开开通VIP的提示
     */
    public static void showQualitySettingOpenVipDialog(final Context context) {
        // OK (Get VIP) routes to the VIP info page through the router with this context. Cancel
        // has no listener set here.
        final CommonDialog cd = new CommonDialog(context);
        cd.setContentText(ResourceIds.StringRes2.fees_dialog_message_quality_setting_open_vip);
        cd.setTitle(ResourceIds.StringRes2.common_alert_title);
        cd.setCancelButtonVisibility(android.view.View.VISIBLE);
        cd.setOkButtonVisibility(android.view.View.VISIBLE);
        cd.setOkText("开通VIP");
        cd.setCancelButtonLabel("取消");
        cd.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceRouter.getInstance().navigate(context, "kugou@common@VIPInfoFragment", null);
            }
        });
        cd.show();
    }

    /**
     * 打开开通VIP的提示
     */
    public static void showOpenVipDialog(final Context context) {
        final CommonDialog cd = new CommonDialog(context);
        cd.setContentText(ResourceIds.StringRes2.fees_dialog_message_copyright_vip_need);
        cd.setTitle(ResourceIds.StringRes2.common_alert_title);
        cd.setCancelButtonVisibility(android.view.View.VISIBLE);
        cd.setOkButtonVisibility(android.view.View.VISIBLE);
        cd.setOkText("开通VIP");
        cd.setCancelButtonLabel("取消");
        cd.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceRouter.getInstance().navigate(context, "kugou@common@VIPInfoFragment", null);
            }
        });
        cd.show();
    }

    /**
     * 因版权问题不能试听的提示框，确定或关闭时可finish当前Activity
     */
    public static void showMusicFeesForbiddenDialog(final Activity activity, final boolean finishActivityOnDismiss) {

        // Single button labeled "Got it". When finishActivityOnDismiss is true, both the OK click
        // and any dismissal finish the activity, so either way of closing the dialog ends it.
        final CommonDialog cd = new CommonDialog(activity);
        cd.setContentText(ResourceIds.StringRes2.fees_dialog_message_copyright_forbidden);
        cd.setTitle(ResourceIds.StringRes2.common_alert_title);
        cd.setOkButtonVisibility(android.view.View.VISIBLE);
        cd.setCancelButtonVisibility(android.view.View.GONE);
        cd.setOkText("知道了");
        cd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (finishActivityOnDismiss) {
                    activity.finish();
                }
            }
        });
        cd.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finishActivityOnDismiss) {
                    activity.finish();
                }
            }
        });
        cd.show();
    }

    public static void showPlayLaterTipDialog(final Context context) {
        // The preference is set to false before the dialog is built, so the tip appears at most
        // once across calls, even if the user never reads it.
        if (AudioSettingsPreferences.getInstance().isShowPlayLaterTip()) {
            AudioSettingsPreferences.getInstance().setShowPlayLaterTip(false);
            MessageDialog dialog = new MessageDialog(context);
            dialog.setTitleVisible(false);
            dialog.setNegativeText(context.getResources().getText(ResourceIds.StringRes2.play_later_dialog_btn_text));
            dialog.setButtonMode(0);
            dialog.setMessageRes(ResourceIds.StringRes2.play_later_dialog_content);
            dialog.show();
        }
    }

    /**
     * Game-center shortcut aimed at a named activity class in this package. Unlike createShortcut,
     * the inner intent gets no ACTION_MAIN, category or flags.
     */
    public static void createGameCenterShortcut(Context context) {
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(ResourceIds.StringRes2.gc_shortcut_name));
        shortcut.putExtra("duplicate", false);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), "com.zaltatro.android.app.splash.GCShortcutEntryActivity"));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(
                context, ResourceIds.DrawableRes2.kg_gamecenter_shortcut));
        BroadcastUtils.sendGlobal(shortcut);
    }

    /**
     * Titled "Delete MV", with a message that quotes the MV's name. A null MV returns without a
     * dialog.
     */
    public static void deleteMV(final Activity activity, MV selectedMv) {
        if (selectedMv == null) {
            return;
        }
        final DeleteMvCacheDialog dialog = new DeleteMvCacheDialog(activity, selectedMv);
        dialog.setTitle("删除MV");
        dialog.setContentText("确定删除“" + selectedMv.getName() + "”MV？");
        dialog.show();
    }

    /**
     * Keeps exactly one of the two download items. A free code, or fees being disabled, selects
     * the plain item; otherwise the fee item is used. Both get the same title, icon and order 1
     * and differ only by id. If the wanted item is already present, nothing changes.
     */
    public static Menu changeDownloadIconState(int code, Menu menu) {
        if (FeeChecker.isFreeCode(code) || !MusicFeeHelper.isFeeEnabled()) {
            if (menu.findItem(ResourceIds.Id.pop_rightmenu_download) == null) {
                if (menu.findItem(ResourceIds.Id.pop_rightmenu_download_fee) != null) {
                    menu.removeItem(ResourceIds.Id.pop_rightmenu_download_fee);
                }
                menu.add(0, ResourceIds.Id.pop_rightmenu_download, 1,
                        ResourceIds.StringRes2.pop_rightmenu_download).setIcon(ResourceIds.DrawableRes2.audio_list_item_rightmenu_down);
            }
        } else {
            if (menu.findItem(ResourceIds.Id.pop_rightmenu_download_fee) == null) {
                if (menu.findItem(ResourceIds.Id.pop_rightmenu_download) != null) {
                    menu.removeItem(ResourceIds.Id.pop_rightmenu_download);
                }
                menu.add(0, ResourceIds.Id.pop_rightmenu_download_fee, 1,
                        ResourceIds.StringRes2.pop_rightmenu_download).setIcon(ResourceIds.DrawableRes2.audio_list_item_rightmenu_down);
            }
        }

        return menu;
    }

    /**
     * The first pass picks the item by downloadability. The second pass adjusts the items further
     * and runs only when fees are enabled.
     */
    public static Menu changeDownloadIconState(MusicFeeInfo info, Menu menu) {
        menu = changeDownloadIconStateV1(info, menu);
        if (MusicFeeHelper.isFeeEnabled()) {
            menu = changeDownloadIconStateV2(info, menu);
        }
        return menu;
    }

    /**
     * Same swap as the code-based variant, but FeeChecker.isDownloadable(info) makes the choice.
     */
    private static Menu changeDownloadIconStateV1(MusicFeeInfo info, Menu menu) {
        if (FeeChecker.isDownloadable(info)) {
            if (menu.findItem(ResourceIds.Id.pop_rightmenu_download) == null) {
                if (menu.findItem(ResourceIds.Id.pop_rightmenu_download_fee) != null) {
                    menu.removeItem(ResourceIds.Id.pop_rightmenu_download_fee);
                }
                menu.add(0, ResourceIds.Id.pop_rightmenu_download, 1,
                        ResourceIds.StringRes2.pop_rightmenu_download).setIcon(ResourceIds.DrawableRes2.audio_list_item_rightmenu_down);
            }
        } else {
            if (menu.findItem(ResourceIds.Id.pop_rightmenu_download_fee) == null) {
                if (menu.findItem(ResourceIds.Id.pop_rightmenu_download) != null) {
                    menu.removeItem(ResourceIds.Id.pop_rightmenu_download);
                }
                menu.add(0, ResourceIds.Id.pop_rightmenu_download_fee, 1,
                        ResourceIds.StringRes2.pop_rightmenu_download).setIcon(ResourceIds.DrawableRes2.audio_list_item_rightmenu_down);
            }
        }

        return menu;
    }

    /**
     * Always removes the single-buy item. When fees are enabled, it resets the title of
     * whichever download item exists, preferring the fee item.
     */
    private static Menu changeDownloadIconStateV2(MusicFeeInfo info, Menu menu) {
        MusicFeeHelper.isFeatureDisabled();
        if (menu.findItem(ResourceIds.Id.pop_rightmenu_single_buy) != null) {
            menu.removeItem(ResourceIds.Id.pop_rightmenu_single_buy);
        }
        if (MusicFeeHelper.isFeeEnabled()) {
            MusicFeeUtils.isChargeable(info.feeType, info.albumType);
            if (menu.findItem(ResourceIds.Id.pop_rightmenu_download_fee) != null) {
                menu.findItem(ResourceIds.Id.pop_rightmenu_download_fee).setTitle(ResourceIds.StringRes2.pop_rightmenu_download);
            } else if (menu.findItem(ResourceIds.Id.pop_rightmenu_download) != null) {
                menu.findItem(ResourceIds.Id.pop_rightmenu_download).setTitle(ResourceIds.StringRes2.pop_rightmenu_download);
            }
        }
        return menu;
    }

    /**
     * Hides the comment item when the menu has more than 10 items and shows it when it has fewer.
     * At exactly 10, the item keeps its current visibility. Menu.size counts hidden items too, so
     * hiding an item does not lower the count. The single-buy item is then re-placed.
     */
    public static void checkMenuCount(Menu menu) {
        if (menu == null) {
            return;
        }
        if (menu.findItem(ResourceIds.Id.pop_rightmenu_comment) != null) {
            if (menu.size() > 10) {
                menu.findItem(ResourceIds.Id.pop_rightmenu_comment).setVisible(false);
            } else if (menu.size() < 10) {
                menu.findItem(ResourceIds.Id.pop_rightmenu_comment).setVisible(true);
            }
        }
        checkSingleBuyMenuPosition(menu);
    }

    /**
     * Menu order is fixed when an item is added, so removing and re-adding the single-buy item is
     * how it is moved to order 3. The re-added item also gets the coin-buy title and icon. This
     * happens only when the item is present.
     */
    public static void checkSingleBuyMenuPosition(Menu menu) {
        if (menu.findItem(ResourceIds.Id.pop_rightmenu_single_buy) != null) {
            menu.removeItem(ResourceIds.Id.pop_rightmenu_single_buy);
            menu.add(0, ResourceIds.Id.pop_rightmenu_single_buy, 3,
                    ResourceIds.StringRes2.pop_rightmenu_download_coin_buy).setIcon(ResourceIds.DrawableRes2.audio_list_item_rightmenu_single_buy);
        }
    }

    /**
     * A pop_count of 0 or less becomes 6. With 6, a menu of 7 hides the info item, 5 shows it, and
     * 6 leaves it as it is. The single-buy item is re-placed afterwards.
     */
    public static void checkMenuCountForSingle(Menu menu, int pop_count) {
        if (menu == null) {
            return;
        }
        if (pop_count <= 0) {
            pop_count = 6;
        }
        if (menu.findItem(ResourceIds.Id.pop_rightmenu_info) != null) {
            if (menu.size() > pop_count) {
                menu.findItem(ResourceIds.Id.pop_rightmenu_info).setVisible(false);
            } else if (menu.size() < pop_count) {
                menu.findItem(ResourceIds.Id.pop_rightmenu_info).setVisible(true);
            }
        }
        checkSingleBuyMenuPosition(menu);
    }

    /**
     * Forces the plain download item regardless of fee state, removing the fee item if it is
     * there.
     */
    public static Menu changeDownloadIconFreeState(Menu menu) {
        if (menu.findItem(ResourceIds.Id.pop_rightmenu_download) == null) {
            if (menu.findItem(ResourceIds.Id.pop_rightmenu_download_fee) != null) {
                menu.removeItem(ResourceIds.Id.pop_rightmenu_download_fee);
            }
            menu.add(0, ResourceIds.Id.pop_rightmenu_download, 1,
                    ResourceIds.StringRes2.pop_rightmenu_download).setIcon(ResourceIds.DrawableRes2.audio_list_item_rightmenu_down);
        }

        return menu;
    }

    /**
     * Queues an outside song for download. It builds a KGFile with the hash as both hash and
     * download hash, high quality, the name taken from the path, and fixed type 6, and inserts a
     * KGMusic row first to get musicId. A positive job id queues it; any other id registers it as
     * local music instead. The job is returned either way and must be non-null.
     */
    public static KGDownloadJob startThridPartSong(String hash, String path) {
        KGFile file = new KGFile();
        file.setHash(hash);
        String name = StringUtils.getFileName(path);
        String suffix = StringUtils.getFileExtension(path);
        file.setDownloadHash(hash);
        file.setQuality(AudioQuality.QUALITY_HIGH.getCode());
        // The file key is the path's extension, and the else branch later looks the file up by
        // that same key.
        file.setFileKey(suffix);
        file.setFileName(name);
        file.setFileType(6);
        KGMusic song = new KGMusic();
        song.setFilePath(path);
        long musicId = SongDao.insertMusic(song);
        KGDownloadJob jobInfo = DownloadFacade.startDownload(file, DownloadManager.downloadHolder, true);
        if (jobInfo.getJobId() > 0) {
            // A task row is inserted only when none exists for this hash, so queuing the same hash
            // again does not add a duplicate row.
            if (DownloadTaskDao.queryTaskByKey(file.getHash()) == null) {
                DownloadTaskDao.insertTask(DownloadManager.createDownloadTask(file, musicId, false));
            }
            KGCommonApplication.showMsg(path + "已经添加到了下载队列");
            ListenerRouter.getInstance().getListener(DownloadStateListener.class).notifyChanged();
        } else {
            // When no job was started, the music row is marked finished at high quality and added
            // as a local music file. Its id goes to the background tracker only when the add
            // returns an id above 0.
            DownloadTaskDao.markFinished(musicId, AudioQuality.QUALITY_HIGH.getCode(), 0);
            long localMusicId = CommonServiceUtil2.addMusicFile(song, DownloadFacade.getFileByKey(file.getFileKey()));
            if (localMusicId > 0) {
                BackgroundServiceUtil.addTrackId(localMusicId);
            }
        }

        return jobInfo;
    }

    /**
     * Toggles one-key volume boost. In earphone mode or below full volume, it shows a toast and
     * returns without calling the callback. If boost is off and the intro dialog is enabled, the
     * dialog shows and the callback gets the real state on dismiss; otherwise boost turns on
     * directly with true. If boost is on, it turns off and the callback gets false. callback may
     * be null.
     */
    public static void oneKeyInc(final Activity ct, final Action1<Boolean> callback) {
        if (DisplayUtils.isEarphoneMode(ct)) {
            ToastUtils.showToast(ct, false, "耳机模式无法使用一键强音");
            return;
        }
        if (!DisplayUtils.isVolumeMax(ct)) {
            ToastUtils.showToast(ct, false, "音量未满无法使用一键强音");
            return;
        }
        if (!AudioPlaybackUtils.isOneKeyBoostEnabled()) {
            if (SettingPreferences.getInstance().isShowOnekeyIncreaseVolumnDialog()) {
                OneKeyBoostDialog dialog = new OneKeyBoostDialog(ct);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (callback != null)
                            callback.call(AudioPlaybackUtils.isOneKeyBoostEnabled());
                    }
                });
                dialog.show();
            } else {
                AudioPlaybackUtils.setOneKeyBoost(ct, true, false);
                if (callback != null)
                    callback.call(true);

            }
        } else {
            AudioPlaybackUtils.setOneKeyBoost(ct, false, false);
            if (callback != null)
                callback.call(false);
        }
    }

    /**
     * Same decision tree as oneKeyInc, but it updates an ImageView instead of a callback. The icon
     * is set to unchecked before the dialog and corrected on dismiss to match the boost state; the
     * direct paths set the icon and the state together. widget must be non-null.
     */
    public static void processOneKeyInc(final Activity ct, final ImageView widget) {
        if (DisplayUtils.isEarphoneMode(ct)) {
            ToastUtils.showToast(ct, false, "耳机模式无法使用一键强音");
            return;
        }
        if (!DisplayUtils.isVolumeMax(ct)) {
            ToastUtils.showToast(ct, false, "音量未满无法使用一键强音");
            return;
        }
        if (!AudioPlaybackUtils.isOneKeyBoostEnabled()) {
            if (SettingPreferences.getInstance().isShowOnekeyIncreaseVolumnDialog()) {
                widget.setImageResource(ResourceIds.DrawableRes2.btn_onekeyincrease_volumn_uncheck);
                OneKeyBoostDialog dialog = new OneKeyBoostDialog(ct);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (AudioPlaybackUtils.isOneKeyBoostEnabled()) {
                            widget.setImageResource(ResourceIds.DrawableRes2.btn_onekeyincrease_volumn_checked);
                        } else {
                            widget.setImageResource(ResourceIds.DrawableRes2.btn_onekeyincrease_volumn_uncheck);
                        }
                    }
                });
                dialog.show();
            } else {
                widget.setImageResource(ResourceIds.DrawableRes2.btn_onekeyincrease_volumn_checked);
                AudioPlaybackUtils.setOneKeyBoost(ct, true, false);
            }
        } else {
            widget.setImageResource(ResourceIds.DrawableRes2.btn_onekeyincrease_volumn_uncheck);
            AudioPlaybackUtils.setOneKeyBoost(ct, false, false);
        }
    }


    /**************************** 用户相关的帮助方法 ***********************/

    /**
     * 为登录失败弹出登录dialog的方法
     */
    public static void showLoginDialogWithTokenIllegal(Context context) {
        // Acts only when a user is logged in. It clears the login state and resets the user center
        // before showing the non-forced prompt, so the state is cleared even if the prompt is
        // skipped because the media activity is not alive.
        if (!UserVipHelper.hasLoginUser()) {
            return;
        }
        LoginHelper.getInstance().clearLoginState();
        UserCenterHelper.reset();
        showLoginTipsDialog(context);
    }


    /**
     * 云上等地方混id跟hash处理方式
     * 如果id > 0 这直接使用id查询，小于0则需要使用hash加id的方式查询
     */
    public static String checkMixIdHash(String id, long idValue, String hash, String mixHash) {
        // 转义双引号，避免拼接进查询条件时被截断
        String quotedHash = mixHash == null ? null : mixHash.replace("\"", "\"\"");
        // id and hash are column names inserted as they are. For example,
        // ("songid",12,"hash","ab") gives songid=12, while ("songid",0,"hash","ab") gives
        // songid<=0 and hash="ab". With an empty id, only hash="ab" is built, and with both names
        // empty the result is "".
        StringBuilder result = new StringBuilder();
        if (!TextUtils.isEmpty(id)) {
            if (idValue > 0) {
                result.append(id).append("=").append(idValue);
            } else {
                // A non-positive id cannot identify a row by itself, so rows with id <= 0 are
                // matched and, when a hash column is given, the hash must match as well.
                result.append(id).append("<=0");
                if (!TextUtils.isEmpty(hash)) {
                    result.append(" and ").append(hash).append("=").append("\"").append(quotedHash).append("\"");
                }
            }
        } else {
            if (!TextUtils.isEmpty(hash)) {
                result.append(hash).append("=").append("\"").append(quotedHash).append("\"");
            }
        }
        return result.toString();
    }

    /**
     * A null params object returns null. Otherwise its code, fee type, album type, extra and trans
     * params are passed to the full variant.
     */
    public static Pair<String, String> getsubTitle(FeeParams params) {
        Pair<String, String> subTitle = null;
        if (params == null) {
            return subTitle;
        }
        return getsubTitle(params.code, params.feeType, params.albumType, params.extra, params.transParam);
    }

    /**
     * Returns a pair only for a non-free code whose fee and album type allow VIP download. The
     * first part is a notice that downloaded songs play offline during membership; the second is
     * the "Get membership" label. Every other case returns null.
     */
    public static Pair<String, String> getsubTitle(int feeCode, int feeType, int albumType, int extra, MusicTransParamEnenty transParam) {
        Pair<String, String> subTitle = null;
        if (!FeeChecker.isFreeCode(feeCode)) {
            boolean canDownload = FeeChecker.isVipDownloadAllowed(feeType, albumType);
            if (canDownload) {
                subTitle = Pair.create("您已开通VIP，下载的歌曲会员期内可离线播放", "开通会员");
            }
        }
        return subTitle;
    }


}
