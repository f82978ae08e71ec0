/*
 * Decides whether the user may play or download a song at a given audio quality, and steps a
 * requested quality down until playing it is allowed. Both privilege checks first let through
 * songs the trans param makes playable, then refuse users who are not listen VIPs. After that they
 * compare a remote pay config value for the quality's tier with the user's VIP or half-fee status.
 * getAvailableQuality walks a fixed ladder of qualities, calling hasListenQualityPrivilege at each
 * rung.
 */
package com.zaltatro.framework.musicfees.privilege;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;

/**
 * 品质权限
 * 
 */
public class QualityPrivilege {
	public static final String TAG = "g";

    /**
     * The four config getters read ListenConfigKeys switches with no default argument. Their
     * values pick the rule in the privilege checks: 0 lets VIP members pass, 2 lets half-fee users
     * pass, and 1 lets pass anyone who got past the listen-VIP check.
     */
    public static int getPlayLosslessPayConfig(){
        return ConfigManager2.getInstance().getInt(ListenConfigKeys.listenSwitchparamPlayLosslessSongPay);
    }

    public static int getDownloadLosslessPayConfig(){
        return ConfigManager2.getInstance().getInt(ListenConfigKeys.listenSwitchparamDownloadLosslessSongPay);
    }

    public static int getPlayHqPayConfig(){
        return ConfigManager2.getInstance().getInt(ListenConfigKeys.listenSwitchparamPlayHqSongPay);
    }

    public static int getDownloadHqPayConfig(){
        return ConfigManager2.getInstance().getInt(ListenConfigKeys.listenSwitchparamDownloadHqSongPay);
    }

    public static boolean hasListenQualityPrivilege(int songQuality, int listId) {
        return hasListenQualityPrivilege(songQuality, listId, null);
    }

    public static boolean hasListenQualityPrivilege(int songQuality, int listId, MusicTransParamEnenty enenty) {

        // Only these four high-end codes are gated for listening; every other quality, SUPER and
        // HIGHEST included, returns true at the end.
        if (songQuality == AudioQuality.QUALITY_HI_RES.getCode()
                || songQuality == AudioQuality.QUALITY_VIPER_CLEAR.getCode()
                || songQuality == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()
                || songQuality == AudioQuality.QUALITY_DSD.getCode()) {
            // A free playlist or a playable trans param lets the quality through before any user
            // check; a null entity fails the trans test.
            if (MusicTransParamUtils.isFreePlayListId(listId)) {
                return true;
            }

            if (MusicTransParamUtils.isTransAccessible(enenty)) {
                return true;
            }
            if (DebugLog.DEBUG) {
                DebugLog.e(TAG, "hasListenQualityPrivilege");
            }

            //非畅听用户
            if (!UserVipHelper.isListenVip() ) {
                return  false;
            }

            int playLosslessAuth = 0;

            if (songQuality == AudioQuality.QUALITY_HIGHEST.getCode()) {
                playLosslessAuth = getPlayHqPayConfig();
            } else if (songQuality == AudioQuality.QUALITY_SUPER.getCode()
                    || songQuality == AudioQuality.QUALITY_HI_RES.getCode()
                    || songQuality == AudioQuality.QUALITY_VIPER_CLEAR.getCode()
                    || songQuality == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()
                    || songQuality == AudioQuality.QUALITY_DSD.getCode()) {
                playLosslessAuth = getPlayLosslessPayConfig();
            }

            // Example: with the lossless play config at 0, a listen VIP who is also a VIP member
            // passes, and with 2 a half-fee user (type 6) passes. Any other combination passes
            // only when the config is 1.
            if(playLosslessAuth == 0 && UserVipHelper.isVipMember()){
                return true;
            }

            if(playLosslessAuth == 2 && isHalfFeeUser()){
                return true;
            }

            return playLosslessAuth == 1;

        } else {
            return true;
        }
    }

    public static boolean hasDownloadQualityPrivilege(int songQuality, MusicTransParamEnenty enenty) {
        // Downloads gate six codes, HIGHEST and SUPER included, and skip the free-playlist test
        // that listening applies.
        if (songQuality == AudioQuality.QUALITY_HIGHEST.getCode()
                || songQuality == AudioQuality.QUALITY_SUPER.getCode()
                || songQuality == AudioQuality.QUALITY_HI_RES.getCode()
                || songQuality == AudioQuality.QUALITY_VIPER_CLEAR.getCode()
                || songQuality == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()
                || songQuality == AudioQuality.QUALITY_DSD.getCode()) {
            if(MusicTransParamUtils.isTransAccessible(enenty)){
                return true;
            }

            if (DebugLog.DEBUG) {
                DebugLog.e(TAG, "hasDownloadQualityPrivilege");
            }

            //非畅听用户
            if (!UserVipHelper.isListenVip() ) {
                return  false;
            }

            int downLoadAuth = 0;

            // HIGHEST reads the HQ download config, and the other five gated codes read the
            // lossless one.
            if (songQuality == AudioQuality.QUALITY_HIGHEST.getCode()) {
                downLoadAuth = getDownloadHqPayConfig();
            } else if (songQuality == AudioQuality.QUALITY_SUPER.getCode()
                    || songQuality == AudioQuality.QUALITY_HI_RES.getCode()
                    || songQuality == AudioQuality.QUALITY_VIPER_CLEAR.getCode()
                    || songQuality == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()
                    || songQuality == AudioQuality.QUALITY_DSD.getCode()) {
                downLoadAuth = getDownloadLosslessPayConfig();
            }

            if(downLoadAuth == 0 && UserVipHelper.isVipMember()){
                return true;
            }

            if(downLoadAuth == 2 && isHalfFeeUser()){
                return true;
            }

            return downLoadAuth == 1;
        } else {
            return true;
        }
    }

    /** The quality is restricted to privileged users (isQualityPrivileged). */
    public static boolean isRestricted(int songQuality) {
        return isQualityPrivileged(songQuality);
    }

    /**
     * The quality is one whose download needs a privilege: the six codes
     * hasDownloadQualityPrivilege gates (HIGHEST, SUPER, HI_RES, VIPER_CLEAR, VIPER_MASTERTAPE, DSD).
     */
    public static boolean isQualityPrivileged(int songQuality) {
        return songQuality == AudioQuality.QUALITY_HIGHEST.getCode()
                || songQuality == AudioQuality.QUALITY_SUPER.getCode()
                || songQuality == AudioQuality.QUALITY_HI_RES.getCode()
                || songQuality == AudioQuality.QUALITY_VIPER_CLEAR.getCode()
                || songQuality == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()
                || songQuality == AudioQuality.QUALITY_DSD.getCode();
    }

    public static boolean isDownloadQualityPayOn(int songQuality){
        int downLoadAuth = 0;

        // True only when the quality's tier config is exactly 1; codes outside the six keep 0 and
        // return false.
        if (songQuality == AudioQuality.QUALITY_HIGHEST.getCode()) {
            downLoadAuth = getDownloadHqPayConfig();
        } else if (songQuality == AudioQuality.QUALITY_SUPER.getCode()
                || songQuality == AudioQuality.QUALITY_HI_RES.getCode()
                || songQuality == AudioQuality.QUALITY_VIPER_CLEAR.getCode()
                || songQuality == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()
                || songQuality == AudioQuality.QUALITY_DSD.getCode()) {
            downLoadAuth = getDownloadLosslessPayConfig();
        }

        return downLoadAuth == 1;
    }


    /*
     用户类型是否为 6
     */
    public static boolean isHalfFeeUser(){
    	return UserVipHelper.getUserType() == 6;
    }

    /**
     * 从给定品质开始逐级降低，直到有收听权限的品质
     * @return
     */
    public static AudioQuality getAvailableQuality(AudioQuality taskQuality, int id, MusicTransParamEnenty enenty){
        // Each step fires only when the current value equals that rung, so one call can fall
        // several rungs. For example, DSD with no privilege at DSD, VIPER_MASTERTAPE or
        // VIPER_CLEAR but privilege at HI_RES returns HI_RES.
        if(taskQuality == AudioQuality.QUALITY_DSD &&
                !hasListenQualityPrivilege(taskQuality.getCode(), id, enenty)){
            taskQuality = AudioQuality.QUALITY_VIPER_MASTERTAPE;
        }

        if(taskQuality == AudioQuality.QUALITY_VIPER_MASTERTAPE &&
                !hasListenQualityPrivilege(taskQuality.getCode(), id, enenty)){
            taskQuality = AudioQuality.QUALITY_VIPER_CLEAR;
        }

        if(taskQuality == AudioQuality.QUALITY_VIPER_CLEAR &&
                !hasListenQualityPrivilege(taskQuality.getCode(), id, enenty)){
            taskQuality = AudioQuality.QUALITY_HI_RES;
        }

        if(taskQuality == AudioQuality.QUALITY_HI_RES &&
                !hasListenQualityPrivilege(taskQuality.getCode(), id, enenty)){
            taskQuality = AudioQuality.QUALITY_SUPER;
        }

        if(taskQuality == AudioQuality.QUALITY_SUPER &&
                !hasListenQualityPrivilege(taskQuality.getCode(), id, enenty)){
            taskQuality = AudioQuality.QUALITY_HIGHEST;
        }

        if(taskQuality == AudioQuality.QUALITY_HIGHEST &&
                !hasListenQualityPrivilege(taskQuality.getCode(), id, enenty)){
            taskQuality = AudioQuality.QUALITY_HIGH;
        }

        // HIGH is the lowest rung, and a quality not on the ladder comes back unchanged.
        return taskQuality;
    }
}
