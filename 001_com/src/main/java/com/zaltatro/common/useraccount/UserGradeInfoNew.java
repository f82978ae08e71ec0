/*
 * Response entity for user grade data, extended with profile-completion progress. isSucceed
 * decides whether a response is usable. isShowCompleteInfoValid and getInfoPercentInfo decide
 * whether to show a profile-completion prompt and which text to show, using a config switch and
 * per-user click records in SettingPreferences.
 */
package com.zaltatro.common.useraccount;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

public final class UserGradeInfoNew implements PtcBaseEntity {
    public int status;
    public int errorCode;
    public long userID;
    public int currentGrade;
    public int nextGrade;
    public long currentPoint;
    public long minPointOfCurrentGrade;
    public long minPointOfNextGrade;
    public int speedType;
    public long serverTime;
    public long netTotalMinutes;


    public long d_sec = 0;
    public long diff_sec;
    public long localMillis;
    /**
     * The default of 100 counts as complete, so no prompt is shown unless a lower value is set.
     */
    public int finish_percent = 100;//完成度

    /**
     * Requires a non-null object with status 1 and errorCode 0. For example, status 1 with
     * errorCode 5 gives false.
     */
    public static boolean isSucceed(UserGradeInfoNew ugin) {
        return ugin != null && ugin.status == 1 && ugin.errorCode == 0;
    }

    /**
     * All three conditions must hold: finish_percent in [0, 100), the config switch on, and
     * isRealWhiteList. For example, 60 with the switch on and no click record gives true, while
     * 100 or -1 gives false.
     */
    public  boolean isShowCompleteInfoValid() {
        if (finish_percent >= 0 && finish_percent < 100 &&
                ConfigManager2.getInstance().getBoolean(ListenConfigKeys.listenSwitchparamPersonalDataComplete) && isRealWhiteList()) {
            return true;
        }
        return false;
    }

    private  boolean isRealWhiteList() {
        //未点击过 是白名单用户
        if (!SettingPreferences.getInstance().hasClickCompleteUserinfoAccount(String.valueOf(userID))) {
            if (DebugLog.isDebug) {
                DebugLog.e("xyz-log", "userId:" + userID + "has not click");
            }
            return true;
        } else {
            // Once a click record exists, the boolean stored under the bare user-id string
            // decides, defaulting to false.
            boolean isClicked = SettingPreferences.getInstance().getBoolean(String.valueOf(userID), false);
            if (DebugLog.isDebug) {
                DebugLog.e("xyz-log", "userId:" + userID + "has  click--" + isClicked);
            }
            return isClicked;
        }
    }

    public String getInfoPercentInfo() {
        // Progress text such as "45%" is used only for users with a click record and
        // finish_percent above 0. Everyone else gets the plain prompt string, including a clicked
        // user at 0.
        if (SettingPreferences.getInstance().hasClickCompleteUserinfoAccount(String.valueOf(userID)) && finish_percent > 0) {
            //已经点击过 白名单用户有完成进度的显示进度
            return KGCommonApplication.getContext().getString(ResourceIds.StringRes2.kg_navigation_user_info_compete_progress, String.valueOf(finish_percent).concat("%"));
        } else {
            //其他显示前往完善
            return KGCommonApplication.getContext().getString(ResourceIds.StringRes2.kg_navigation_click_compelete_userinfo);
        }
    }

    @Override
    public String toString() {
        return "UserGradeInfoNew{" +
                "status=" + status +
                ", errorCode=" + errorCode +
                ", userID=" + userID +
                ", currentGrade=" + currentGrade +
                ", nextGrade=" + nextGrade +
                ", currentPoint=" + currentPoint +
                ", minPointOfCurrentGrade=" + minPointOfCurrentGrade +
                ", minPointOfNextGrade=" + minPointOfNextGrade +
                ", speedType=" + speedType +
                ", serverTime=" + serverTime +
                ", netTotalMinutes=" + netTotalMinutes +
                ", d_sec=" + d_sec +
                ", diff_sec=" + diff_sec +
                ", localMillis=" + localMillis +
                '}';
    }
}
