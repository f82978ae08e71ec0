/*
 * Holds process-wide player settings and default cover bitmaps in static fields. The cover style
 * is read from settings and cached, except in support processes. The cover bitmap is chosen by
 * that style and loaded lazily: either a default album image scaled to the screen or the skin
 * engine's player page image. Each bitmap stays cached until it is recycled or clearBitmapCache
 * drops it.
 */
package com.zaltatro.android.app.player.config;

import android.content.Context;
import android.graphics.Bitmap;

import com.zaltatro.android.app.player.cover.CoverTypeHelper;
import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.android.app.player.view.PlayerMode;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.entity.SkinPage;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

public class PlayerConfig {
    public static CoverTypeHelper.CoverType cachedCoverStyle;
    public static CoverTypeHelper.CoverType cachedCoverType = null;
    public static boolean channelModeEnabled = false;
    public static int defaultCoverMode = 2;
    private static Bitmap defaultAlbumBitmap = null;
    public static int fallbackCoverMode = 2;
    public static final int[] themeColors = {-953438, -940680, -724359, -6555527, -10630913, -2719756};
    private static Bitmap playerBitmap = null;
    @PlayerMode
    public static String playerMode = "Normal";

    /**
     * Returns true only when the mode actually changes, so callers can skip work on a repeated
     * value; the check uses the current mode's equals.
     */
    public static boolean setPlayerMode(@PlayerMode String mode) {
        if (DebugLog.isDebug) {
            DebugLog.debug("player_dev8", "setIsChannelMode: " + mode);
        }
        if (playerMode.equals(mode)) {
            return false;
        }
        playerMode = mode;
        return true;
    }

    public static CoverTypeHelper.CoverType getCoverStyle() {
        // Support processes always read the setting instead of the cached value
        if (KGCommonApplication.isSupportProcess()) {
            return SettingPreferences.getInstance().getShowAlbumScreenAvatarDft();
        }
        // Read once and then kept until the public cached field is reset, so later changes to the
        // setting are not seen here until then.
        if (cachedCoverStyle == null) {
            cachedCoverStyle = SettingPreferences.getInstance().getShowAlbumScreenAvatarDft();
        }
        return cachedCoverStyle;
    }

    public static Bitmap getCoverBitmap(Context context) {
        return getCoverBitmapForStyle(context, getCoverStyle());
    }

    /**
     * Only the Album type picks the album image; every other type, null included, uses the skin's
     * player image.
     */
    public static Bitmap getCoverBitmapForStyle(Context context, CoverTypeHelper.CoverType coverType) {
        try {
            if (coverType == CoverTypeHelper.CoverType.Album) {
                return getAlbumBitmap(context);
            }
            return getPlayerBitmap();
        } catch (OutOfMemoryError e) {
            return Bitmap.createBitmap(480, 480, Bitmap.Config.RGB_565);
        }
    }

    /**
     * Decodes again whenever the cache is empty or the cached bitmap was recycled. The cache is
     * shared with getAlbumBitmapAlt, so whichever method fills it first decides which resource
     * both of them return until it is cleared.
     */
    public static Bitmap getAlbumBitmap(Context context) {
        Bitmap bitmap = defaultAlbumBitmap;
        if (bitmap == null || bitmap.isRecycled()) {
            int[] screenSize = PlayerUtils.getScreenSize(context);
            Bitmap decodedBitmap = PlayerUtils.decodeResourceScaled(context.getResources(), ResourceIds.DrawableRes2.viper_player_album_default_bg2, screenSize, false);
            // A failed decode is reported and leaves the cache empty, so the next call retries.
            if (decodedBitmap == null) {
                ErrorReporter.report();
                return null;
            }
            defaultAlbumBitmap = decodedBitmap;
        }
        return defaultAlbumBitmap;
    }

    public static Bitmap getAlbumBitmapAlt(Context context) {
        Bitmap bitmap = defaultAlbumBitmap;
        if (bitmap == null || bitmap.isRecycled()) {
            int[] screenSize = PlayerUtils.getScreenSize(context);
            Bitmap decodedBitmap = PlayerUtils.decodeResourceScaled(context.getResources(), ResourceIds.DrawableRes2.viper_player_album_default_bg, screenSize, false);
            if (decodedBitmap == null) {
                ErrorReporter.report();
                return null;
            }
            defaultAlbumBitmap = decodedBitmap;
        }
        return defaultAlbumBitmap;
    }

    /**
     * Follows the same lazy pattern as the album image, but takes the skin engine's player page
     * bitmap; a null from the engine is reported and null is returned.
     */
    public static Bitmap getPlayerBitmap() {
        Bitmap bitmap = playerBitmap;
        if (bitmap == null || bitmap.isRecycled()) {
            Bitmap pageBitmap = SkinEngine.getInstance().getPageBitmap(SkinPage.PLAYER);
            if (pageBitmap == null) {
                ErrorReporter.report();
                return null;
            }
            playerBitmap = pageBitmap;
        }
        return playerBitmap;
    }

    /**
     * Drops only the references and does not recycle the bitmaps; the next getter call loads them
     * again.
     */
    public static void clearBitmapCache() {
        playerBitmap = null;
        defaultAlbumBitmap = null;
    }
}
