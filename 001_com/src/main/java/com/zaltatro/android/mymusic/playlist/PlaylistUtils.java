/*
 * Static helpers for playlist screens. They cover a feature switch read from remote config, a
 * validity check, compact count formatting in 万 and 亿, a share guard that shows a toast while a
 * playlist is under review, and packing a Playlist into a Bundle.
 */
package com.zaltatro.android.mymusic.playlist;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;

import java.util.Locale;

public class PlaylistUtils {
    private static boolean disabled = false;

    public static boolean isFeatureEnabled() {
        // When disabled is true the config is not read; the config key defaults to true.
        if (disabled) return false;
        return ConfigManager2.getInstance().getBoolean(AppConfigKeys.LISTEN_SWITCHPARAM_GET_PLAYLIST_BY_NEW_PROTOCOL, true);
    }

    public static boolean isInvalidInfo(String name, int count, long id) {
        // Invalid only when the name is empty and the id or the count is not positive. For
        // example, an empty name with id 5 and count 0 is invalid, while any non-empty name is
        // valid.
        return TextUtils.isEmpty(name) && (id <= 0 || count <= 0);
    }

    public static String formatCount(long count) {
        String unit ="", result;

        if (count >= 100_000_000) {
            // Shown in 亿 with one decimal. For example, 123,456,789 / 1e7 = 12.35, which rounds to
            // 12 and gives "1.2亿". 100,000,000 shows as "1亿".
            double dWan = count / 1e7;

            dWan = Math.round(dWan)/10.0;
            // 限制最大上限为 999.9 亿
            dWan = Math.min(dWan, 999.9);
            final long wholeWan = (long) dWan;
            // A whole value prints without a decimal, so 1.0 becomes 1.
            if (dWan - wholeWan == 0) {
                result = String.valueOf(wholeWan);
            } else {
                // Locale.CHINA keeps the decimal separator a dot whatever the device locale.
                result = String.format(Locale.CHINA, "%.1f", dWan);
            }

            unit = "亿";
        } else if (count >= 10_000) {
            // Rounds to tenths of 万. 12,345 / 1000 = 12.345, which rounds to 12 and gives 1.2万,
            // while 10,000 gives 1万. Values just under 亿 stay in this branch, so 99,999,999 gives
            // 10000万.
            double dWan = count / 1_000.0;

            dWan = Math.round(dWan) / 10.0;
            final long wholeWan = (long) dWan;
            if (dWan - wholeWan == 0) {
                result = String.valueOf(wholeWan);
            } else {
                result = String.format(Locale.CHINA, "%.1f", dWan);
            }

            unit = "万";
        } else {
            if (count >= 0) {
                result = String.valueOf(count);
            } else {
                // Negative counts show as 0 with no unit.
                result = "0";
            }
        }
        return result + unit;
    }

    public static boolean canShare(Context context, Playlist playlist) {
        if (isUnderReview(playlist)) {
            ToastUtils.showToast(context, "歌单正在审核中，无法分享");
            return false;
        }
        return true;
    }

    public static boolean isUnderReview(Playlist playlist) {
        return playlist.getModifyCount() > 0 && playlist.getMediaType() == 1;
    }

    /**
     * 从Playlist构建Bundle参数
     *
     * @param playlist 歌单对象
     * @return 包含歌单数据的Bundle
     */
    public static Bundle buildPlaylistBundle(Playlist playlist) {
        Bundle bundle = new Bundle();

        bundle.putString("time", playlist.getSubtitle());
        bundle.putString("singer", playlist.getIntroduction());
        bundle.putString("mTitle", playlist.getName());
        // The name is stored under both title keys.
        bundle.putString("mTitleClass", playlist.getName());
        bundle.putLong("singerid", playlist.getCreateTime());
        bundle.putInt("albumid", playlist.getCollectCount());
        if (DebugLog.isDebug) DebugLog.log("dev_tracer", "cloudToAlbum: musicLibId="+playlist.getCollectCount()+", albumid="+playlist.getRecommendType());

        return bundle;
    }
}
