package com.zaltatro.android.musiccircle;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.player.comment.SongCommentSupporterFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.musiccircle.bean.MusicZoneBean;
import com.zaltatro.android.musiccircle.protocol.MusicZonePrivacyProtocol;
import com.zaltatro.android.userCenter.GuestCloudMusicListFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.viper.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the music-zone screens: times and counts as shown, the network check before an online
 * play, and the user and playlist pages an item opens.
 */
public class MusicZoneUtils {
    private static final long MINUTE = 60;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /** A time in seconds as 刚刚, n分钟前, n小时前, 昨天 HH:mm, MM-dd or yyyy-MM-dd. */
    public static String formatTime(long seconds) {
        long now = System.currentTimeMillis() / 1000;
        long diff = now - seconds;
        if (diff < 0) {
            return format("yyyy-MM-dd", seconds);
        }
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        if (diff < DAY && isSameDay(seconds, now)) {
            return diff / HOUR + "小时前";
        }
        if (isSameDay(seconds + DAY, now)) {
            return "昨天 " + format("HH:mm", seconds);
        }
        if (isSameYear(seconds, now)) {
            return format("MM-dd", seconds);
        }
        return format("yyyy-MM-dd", seconds);
    }

    /** The time of a feed item, as formatTime. */
    public static String formatPublishTime(long seconds) {
        return formatTime(seconds);
    }

    /** The time of a status: relative within a day, else with the hour (MM-dd HH:mm, or the year before it). */
    public static String formatStatusTime(long seconds) {
        long now = System.currentTimeMillis() / 1000;
        long diff = now - seconds;
        if (diff >= 0 && diff < DAY && isSameDay(seconds, now)) {
            return formatTime(seconds);
        }
        return format(isSameYear(seconds, now) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm", seconds);
    }

    /** Now as "yyyy-MM-dd HH:mm:ss", the form of a comment's addtime. */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** A play count as shown beside a moment ("1.2万播放"); empty for none. */
    public static String format(long count) {
        return count <= 0 ? "" : StringUtils.formatCount(count, false) + "播放";
    }

    public static int dipToPx(float dp) {
        return DisplayUtils.dip2px(KGCommonApplication.getContext(), dp);
    }

    public static int roundToInt(float value) {
        return Math.round(value);
    }

    /** Whether the network may be used now; with showTip, says why not. */
    public static boolean checkNetwork(Context context, boolean showTip) {
        if (!DisplayUtils.isNetworkAvailable(context)) {
            if (showTip) {
                ToastUtils.show(context, R.string.no_network);
            }
            return false;
        }
        if (!LoginManager.isNetworkAllowed()) {
            if (showTip) {
                DisplayUtils.showOfflineDialog(context);
            }
            return false;
        }
        return true;
    }

    /** The check before a music-zone song plays online (a local copy plays without it). */
    public static boolean checkAvailable(Context context, boolean showTip) {
        return checkNetwork(context, showTip);
    }

    public static boolean checkMusicZone(Context context, boolean showTip) {
        return checkNetwork(context, showTip);
    }

    public static boolean ensureLocalMusic(Context context, boolean showTip) {
        return checkNetwork(context, showTip);
    }

    /** Whether the app may read the location; with showTip, says that it may not. */
    public static boolean checkLocation(boolean showTip, Context context) {
        boolean granted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!granted && showTip) {
            ToastUtils.show(context, R.string.comm_rational_permission_location);
        }
        return granted;
    }

    public static boolean isOwnComment(CommentEntity entity) {
        return entity != null && String.valueOf(UserVipHelper.getUserId()).equals(entity.userId);
    }

    public static KGMusic getMusic(MusicZoneBean bean) {
        return bean == null ? null : bean.music;
    }

    /** Sets who may see the user's music zone, in the background. */
    public static void setMusicZonePrivacy(final int privacyType) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                new MusicZonePrivacyProtocol().setPrivacy(privacyType);
            }
        });
    }

    public static void openUserCenter(DelegateFragment fragment, long userId, String userName, String userPic) {
        NavigationUtils.startUserCenter(fragment, userId, 0);
    }

    public static void startUserCenter(DelegateFragment fragment, long userId, String userName, String userPic) {
        openUserCenter(fragment, userId, userName, userPic);
    }

    public static void openUserPage(DelegateFragment fragment, long userId, String userName, String userPic) {
        openUserCenter(fragment, userId, userName, userPic);
    }

    public static void openUserZone(DelegateFragment fragment, long userId, String userName, String userPic) {
        openUserCenter(fragment, userId, userName, userPic);
    }

    /** Opens the playlist that a playlist item (dynamic_type 1) names: its listid of its author. */
    public static void openPlaylist(DelegateFragment fragment, MusicZoneBean bean, long myUserId) {
        if (bean == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("playlist_id", bean.listid);
        bundle.putLong("list_user_id", bean.userid);
        bundle.putLong("userid", bean.userid);
        bundle.putString("list_user_name", bean.username);
        bundle.putString("list_user_pix_path", bean.userpic);
        bundle.putInt("source_type", bean.userid == myUserId ? 1 : 0);
        bundle.putBoolean("flag_new_instance", true);
        fragment.startFragment(GuestCloudMusicListFragment.class, bundle);
    }

    public static void startPlaylistFragment(DelegateFragment fragment, MusicZoneBean bean, long myUserId) {
        openPlaylist(fragment, bean, myUserId);
    }

    /** Opens the list of users who liked a music-zone comment, on the comment supporters page. */
    public static void openLikeList(DelegateFragment fragment, int likeCount, String commentId) {
        Bundle bundle = new Bundle();
        bundle.putInt("supporter_count", likeCount);
        bundle.putString("request_children_id", "1");
        bundle.putString("comment_cid", commentId);
        bundle.putString("key_request_source", "musiczone");
        fragment.startFragment(SongCommentSupporterFragment.class, bundle);
    }

    private static String format(String pattern, long seconds) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000));
    }

    private static boolean isSameDay(long a, long b) {
        Calendar ca = calendar(a);
        Calendar cb = calendar(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    private static boolean isSameYear(long a, long b) {
        return calendar(a).get(Calendar.YEAR) == calendar(b).get(Calendar.YEAR);
    }

    private static Calendar calendar(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        return c;
    }
}
