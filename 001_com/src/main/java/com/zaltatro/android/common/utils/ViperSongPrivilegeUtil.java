/*
 * Decides whether a song may be played at its chosen quality without a valid VIP membership and,
 * when it may not, sends the user to the login page or to a membership prompt. checkViperPrivilege
 * stores the song's hash and id in ViperChargeSource, picks the quality to check, attaches fee
 * info to the transfer parameters and asks needsViperUpgrade whether an upgrade is needed. The
 * prompt is not drawn here: sendPrivilegeDialogBroadcast packs its text, button label and the ids
 * from ViperChargeSource into a broadcast Intent. The int type chooses the action wording; types 0
 * to 4 are handled, and any other value leaves the text null.
 */
package com.zaltatro.android.common.utils;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.R;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.ViperChargeSource;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.scan.FileTypeUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

public class ViperSongPrivilegeUtil {
    /**
     * Sent as dialog_source_id with each prompt broadcast, separately from the album id taken from
     * ViperChargeSource.
     */
    private static String sourceId;

    /**
     * Returns true only when a prompt was triggered. It returns false for a null song, for a
     * protected local file, or when no upgrade is needed. The hash and id are stored in
     * ViperChargeSource before any check, so a later broadcast carries them.
     */
    public static boolean checkViperPrivilege(Context context, KGMusicWrapper song) {
        if (song != null) {
            ViperChargeSource.setSongHash(song.getHash());
            ViperChargeSource.setSongId(song.getSongId() + "");
            // An existing local file is protected when fees are off or the user is VIP, or when
            // its path has no encrypted extension; such a file skips the check.
            boolean isProtect = FileUtils.exists(song.getFilePath()) && (MusicFeeHelper.isFeeOffOrVip() || !FileTypeUtils.hasEncryptedExtension(song.getFilePath()));
            // The user's selected quality is used only when it compares lower than the song's own
            // quality; otherwise the song's quality code is used.
            AudioQuality q = song.isUserSelQuality() && AudioQuality.compareQuality(song.getUserSelQuality().getCode(), song.getSongQuality()) < 0 ? song.getUserSelQuality() : AudioQuality.fromCode(song.getSongQuality());
            DebugLog.d("ViperSongPrivilegeUtil", "getFilePath:" + song.getFilePath() + " isUserSelQuality:" + song.isUserSelQuality() + " getUserSelQuality:" + song.getUserSelQuality() + " getSongQuality:" + AudioQuality.fromCode(song.getSongQuality()) + " quality:" + q + " isHifiVIP:" + UserVipHelper.isVipValid() + " isHiFiVIPOutOfDate:" + UserVipHelper.isVipExpired() + " isLogin:" + UserVipHelper.hasLoginUser() + " getUserID:" + UserVipHelper.getLoginUserId());
            MusicTransParamEnenty paramEnenty = song.getMusicTransParam();
            // The wrapper's fee info is set first, then overwritten with the fee info for the
            // chosen quality code when the music entity exists, so the per-quality value wins.
            if (paramEnenty != null) {
                paramEnenty.setFeeInfo(song.getTransFeeInfo());
            }
            if (paramEnenty != null && song.getMusic() != null) {
                paramEnenty.setFeeInfo(song.getMusic().getFeeInfoForQuality(q.getCode()));
            }
            // Comes after the fee info is attached, so the transfer parameters are updated even
            // when no prompt follows.
            if (isProtect) {
                return false;
            }
            if (!needsViperUpgrade(song, q, paramEnenty)) {
                return false;
            }
            showViperPrivilegeDialog(context, 0);
            return true;
        }
        return false;
    }

    /**
     * A valid, unexpired VIP never needs an upgrade. Otherwise every condition must hold: quality
     * is DSD or Hi-Res, or Super without viper support in the parameters; the fee state exists and
     * is not charged; the goods and the transfer parameters are both not accessible; and the song
     * still needs a fee check.
     */
    private static boolean needsViperUpgrade(KGMusicWrapper song, AudioQuality quality, MusicTransParamEnenty transParam) {
        if (UserVipHelper.isVipValid() && !UserVipHelper.isVipExpired()) {
            return false;
        }
        boolean allow = (quality == AudioQuality.QUALITY_DSD || quality == AudioQuality.QUALITY_HI_RES || (quality == AudioQuality.QUALITY_SUPER && !MusicTransParamUtils.isViperSupported(transParam))) && song.getFeeState() != null && !song.getFeeState().isCharged() && song.getMusic() != null && !MusicTransParamUtils.isGoodsAccessible(song.getMusic().getGoods()) && !MusicTransParamUtils.isTransAccessible(transParam) && song.needCheckFee();
        return allow;
    }

    public static void showViperPrivilegeDialog(Context context, int type) {
        showViperPrivilegeDialog(context, type, false);
    }

    /**
     * Login is checked first, so without a user only the login path runs. A logged-in user gets
     * the membership prompt only when VIP is invalid or expired.
     */
    public static void showViperPrivilegeDialog(Context context, int type, boolean isKuXP) {
        if (DebugLog.isDebug) {
            DebugLog.d("ViperSongPrivilegeUtil", "showViperPrivilegeDialog type:" + type);
        }
        if (!UserVipHelper.hasLoginUser()) {
            showViperLoginDialog(context, type, isKuXP);
            return;
        }
        if (!UserVipHelper.isVipValid() || UserVipHelper.isVipExpired()) {
            showViperVipActivateDialog(context, type);
        }
    }

    public static void showViperLoginDialog(Context context, int type) {
        showViperLoginDialog(context, type, false);
    }

    /**
     * isKuXP changes only the type 0 text. For every type the method ends by opening the login
     * fragment.
     */
    public static void showViperLoginDialog(Context context, int type, boolean isKuXP) {
        if (DebugLog.isDebug) {
            DebugLog.d("ViperSongPrivilegeUtil", "showViperLoginDialog type:" + type);
        }
        // The texts are built but not shown; the login page is opened directly.
        String content = null;
        switch (type) {
            case 0:
                if (isKuXP) {
                    content = context.getString(R.string.viper_not_login_local_vip_music_tips).replace("{action}", "播放");
                    break;
                } else {
                    content = context.getString(R.string.viper_not_login_tips).replace("{action}", "播放");
                    break;
                }
            case 1:
                content = context.getString(R.string.viper_not_login_tips).replace("{action}", "下载");
                break;
            case 2:
                content = context.getString(R.string.viper_not_login_tips).replace("{action}", "插播");
                break;
            case 3:
                content = context.getString(R.string.viper_not_login_addto_tips);
                break;
            case 4:
                content = context.getString(R.string.viper_not_login_fav_tips);
                break;
        }
        String okText = context.getString(R.string.viper_login_now);
        KGSystemUtil.startLoginFragment(context, true, false);
    }

    /**
     * Wording follows membership state: an invalid VIP gets the activate texts, and a valid but
     * expired one gets the out-of-date texts with the re-activate button. Because the invalid
     * check comes first, a membership that is both invalid and expired uses the activate texts. A
     * valid, unexpired VIP gets no broadcast.
     */
    public static void showViperVipActivateDialog(Context context, int type) {
        if (DebugLog.isDebug) {
            DebugLog.d("ViperSongPrivilegeUtil", "showViperVipActivateDialog type:" + type);
        }
        String content = null;
        String activateText = null;
        // Keeps the type 0 wording unless type is 1; types 2 to 4 keep this default.
        String openVipType = "播放";
        if (!UserVipHelper.isVipValid()) {
            switch (type) {
                case 0:
                    content = context.getString(R.string.no_viper_vip_play_tips);
                    break;
                case 1:
                    openVipType = "下载";
                    content = getUnactivateTips(context).replace("{action}", "下载");
                    break;
                case 2:
                    content = getUnactivateTips(context).replace("{action}", "插播");
                    break;
                case 3:
                    content = getAddToTips(context);
                    break;
                case 4:
                    content = context.getString(R.string.no_viper_vip_fav_tips);
                    break;
            }
            activateText = getActivateNowText(context);
            sendPrivilegeDialogBroadcast(content, true, activateText, openVipType);
        } else if (UserVipHelper.isVipExpired()) {
            switch (type) {
                case 0:
                    content = context.getString(R.string.no_viper_vip_play_tips);
                    break;
                case 1:
                    openVipType = "下载";
                    content = getOutOfDateText(context).replace("{action}", "下载");
                    break;
                case 2:
                    content = getOutOfDateText(context).replace("{action}", "插播");
                    break;
                case 3:
                    content = getOutOfDateAddToTips(context);
                    break;
                case 4:
                    content = context.getString(R.string.viper_vip_out_of_date_fav_tips);
                    break;
            }
            activateText = getReactivateText(context);
            sendPrivilegeDialogBroadcast(content, true, activateText, openVipType);
        }
    }

    /**
     * Both callers pass true for isLogin. Album id and hash are read from ViperChargeSource, so
     * they are whatever was last stored there, such as by checkViperPrivilege.
     */
    private static void sendPrivilegeDialogBroadcast(String content, boolean isLogin, String positiveButton, String openVipType) {
        Intent intent = new Intent("com.zaltatro.viper.action.viper.song.privilege.dialog");
        intent.putExtra("is_login", isLogin);
        intent.putExtra("dialog_content", content);
        intent.putExtra("dialog_positive_button", positiveButton);
        intent.putExtra("dialog_source_id", sourceId);
        intent.putExtra("dialog_album_id", ViperChargeSource.getSourceId());
        intent.putExtra("dialog_hash", ViperChargeSource.getSongHash());
        intent.putExtra("dialog_open_vip_type", openVipType);
        BroadcastUtils.send(intent);
    }

    private static String getUnactivateTips(Context context) {
        return context.getString(R.string.viper_unactivate_tips);
    }

    private static String getActivateNowText(Context context) {
        return context.getString(R.string.viper_vip_activate_now);
    }

    private static String getReactivateText(Context context) {
        return context.getString(R.string.viper_vip_re_activate);
    }

    private static String getOutOfDateText(Context context) {
        return context.getString(R.string.viper_vip_out_of_date);
    }

    private static String getAddToTips(Context context) {
        return context.getString(R.string.no_viper_vip_addto_tips);
    }

    private static String getOutOfDateAddToTips(Context context) {
        return context.getString(R.string.viper_vip_out_of_date_addto_tips);
    }
}
