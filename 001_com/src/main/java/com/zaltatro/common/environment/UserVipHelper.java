package com.zaltatro.common.environment;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.IntRange;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.config.BusinessGate;
import com.zaltatro.common.business.unicom.entity.UnicomServerStatus;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.entity.FxUserInfoEntity;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.userCenter.PersonalInfo;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.utils.Base64Utils;
import com.zaltatro.common.useraccount.utils.DesUtils;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.userinfo.helper.LoginHelper;
import com.zaltatro.common.utils.CommonUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.youngmode.YoungModePreferences;
import com.zaltatro.fanxing.base.session.GlobalUserManager;
import com.zaltatro.framework.musicfees.vip2.VipLevelUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserVipHelper {

    /**
     * These are bit masks for the value from getVipFlags; hasFlagBit1 and hasFlagBit2 test 1 and 2
     * directly.
     */
    public static int FLAG_BIT_1 = 1;
    public static int FLAG_BIT_2 = 2;
    public static int FLAG_BIT_4 = 4;

    /** Set once the user starts a share of custom content (web page, text or image). */
    private static volatile boolean shareFlag;

    public static String getVipEndTime() {
        return getVipEndTimeStr();
    }

    /**
     * A negative day count from daysUntilExpiry means the VIP has expired.
     */
    public static boolean isVipExpired() {
        String endTimeMillis = getVipEndTime();
        int left = CommonUtils.daysUntilExpiry(endTimeMillis);
        return left < 0;
    }

    public static boolean isVipValid() {
        return isVipMember();
    }

    public static int getVipFlags() {
        return CommonSettingPrefs.getInstance().getYearVomType();
    }

    public static String getPayTag() {
        return VariableStore.getInstance().getString(90, "");
    }

    public static void setPayTag(String payTag) {
        VariableStore.getInstance().putString(90, payTag);
    }

    /**
     * The gate is checked first; while it is off, key 91 is ignored and false is returned.
     */
    public static boolean isFlag91() {
        boolean unicom = BusinessGate.isShowKing();
        if (!unicom) {
            return false;
        }
        boolean value = VariableStore.getInstance().getBoolean(91, false);
        return value;
    }

    public static void setFlag91(boolean flag) {
        VariableStore.getInstance().putBoolean(91, flag);
    }

    public static boolean hasFlagBit2() {
        int flags = getVipFlags();
        return (flags & 2) != 0;
    }

    public static boolean hasFlagBit1() {
        int flags = getVipFlags();
        return (flags & 1) != 0;
    }

    public static void setUserType(int type) {
        VariableStore.getInstance().putInt(2, type);
    }

    public static int getUserType() {
        int value = VariableStore.getInstance().getInt(2, 0);
        return value;
    }

    public static void setFlag3(boolean flag) {
        VariableStore.getInstance().putBoolean(3, flag);
    }

    public static boolean isFlag3() {
        boolean value = VariableStore.getInstance().getBoolean(3, false);
        return value;
    }

    public static void setUnicomStatus(UnicomServerStatus status) {
        VariableStore.getInstance().putServerStatus(92, status);
    }

    /**
     * A new default object is built on every call, even when key 92 already holds a value.
     */
    public static UnicomServerStatus getUnicomStatus() {
        UnicomServerStatus defaultStatus = new UnicomServerStatus();
        UnicomServerStatus status = VariableStore.getInstance().getServerStatus(92, defaultStatus);
        return status;
    }

    /** Why the unicom proxy last became unavailable (0 when it is usable), as the proxy tip broadcast says. */
    public static void setProxyTip(int tip) {
        VariableStore.getInstance().putInt(195, tip);
    }

    public static int getProxyTip() {
        return VariableStore.getInstance().getInt(195, 0);
    }

    /**
     * The server's overseas check (status, flag, country) as its JSON reply, asked on each call
     * and on the calling thread; "" when it fails.
     */
    public static String getOverseasInfo() {
        com.zaltatro.android.app.overseas.OverseasCheckResponse response = new com.zaltatro.android.app.overseas.OverseasCheckResponse();
        try {
            com.zaltatro.common.network.RequestExecutor2.create().execute(new com.zaltatro.android.app.overseas.CheckChinaIpRequest(), response);
        } catch (Exception e) {
            return "";
        }
        return response.getResponseText();
    }

    /** Set once a status sync finds the unicom proxy usable and unrestricted. */
    public static void setUnicomProxyUsable(boolean usable) {
        VariableStore.getInstance().putBoolean(196, usable);
    }

    public static void setKey6(String value) {
        VariableStore.getInstance().putString(6, value);
    }

    public static void setUserId(long userId) {
        // The old id is read before the write, so onUserChanged fires only on a real change,
        // including a change to or from 0.
        long lastId = VariableStore.getInstance().getLong(8, 0L);
        VariableStore.getInstance().putLong(8, userId);
        if (userId != lastId) {
            DisplayUtils.onUserChanged();
        }
    }

    /**
     * Key 8 is used first. With auto-login on and key 8 at 0, the settings user id is tried next,
     * then a lookup by the last user name. Returns 0 when all of these are empty.
     */
    public static long getUserId() {
        long userId = VariableStore.getInstance().getLong(8, 0L);
        if (userId == 0L && CommonSettingPrefs.getInstance().isLoveAutoLogin()) {
            userId = CommonSettingPrefs.getInstance().getUserId();
            if (userId == 0L) {
                String lastName = CommonSettingPrefs.getInstance().getLoveUsername();
                if (!TextUtils.isEmpty(lastName)) {
                    userId = LoginHelper.getInstance().getUserIdByName(lastName);
                }
            }
        }
        return userId;
    }

    /**
     * Falls back to getUserId only when the login record has id 0, auto-login is on and the stored
     * id is positive. That id is then written onto the record before it is returned.
     */
    public static long getLoginUserId() {
        UserInfo info = LoginHelper.getInstance().getLoginInfo();

        if (info.userId == 0L) {
            long lastId = getUserId();
            if (CommonSettingPrefs.getInstance().isLoveAutoLogin()) {
                if (lastId > 0L) {
                    info.userId = lastId;
                }
            }
        }
        return info.userId;
    }

    /** Ends a preference key kept per user, after the user id (e.g. the daily-bill counter). */
    public static String getUserKeySuffix() {
        return "_user";
    }

    /**
     * The value is stored even when it is empty; an empty or null token is then reported.
     */
    public static void setToken(String token) {
        VariableStore.getInstance().putString(13, token);
        if (TextUtils.isEmpty(token)) {
            LoginHelper.getInstance().reportTokenNull();
        }
    }

    /**
     * The record from LoginHelper is preferred. The stored id and token are read first so they can
     * be compared with it; a mismatch is reported but never corrected. Stored values fill the
     * record only under auto-login, and only when the record has neither an id nor a token.
     */
    /** The mobile bound to the account, as the bind and unbind pages store it. */
    public static String getUserPhone() {
        return CommonSettingPrefs.getInstance().getUserBindPhone();
    }

    public static void setBindPhone(String phone) {
        CommonSettingPrefs.getInstance().putString("user_bind_phone", phone);
    }

    /** The account name or mobile the user last logged in with (LoginManager). */
    public static void setLoginAccount(String account) {
        CommonSettingPrefs.getInstance().putString("user_login_account", account);
    }

    /** Whether the login-times answer asks to show the login times. */
    public static void setShowLoginTimes(boolean show) {
        CommonSettingPrefs.getInstance().putBoolean("show_login_times", show);
    }

    /** The user's first login, ms since the epoch. */
    public static void setFirstLoginTime(long time) {
        CommonSettingPrefs.getInstance().putLong("first_login_time", time);
    }

    /** The user's last login before this one, ms since the epoch. */
    public static void setLastLoginTime(long time) {
        CommonSettingPrefs.getInstance().putLong("last_login_time", time);
    }

    /** The login-times text of the login-times answer. */
    public static void setLoginTimesInfo(String info) {
        CommonSettingPrefs.getInstance().putString("login_times_info", info);
    }

    /** Version of the favourites list found at the last cloud sync, 0 when there was none. */
    public static void setEarlyFavVersion(int version) {
        CommonSettingPrefs.getInstance().putInt("early_fav_version", version);
    }

    /** Song count of the favourites list found at the last cloud sync, 0 when there was none. */
    public static void setEarlyFavSongCount(int count) {
        CommonSettingPrefs.getInstance().putInt("early_fav_song_count", count);
    }

    public static UserInfo getLoginInfo() {
        long userId = getUserId();
        String token = getToken();

        UserInfo info = LoginHelper.getInstance().getLoginInfo();
        // A null record is replaced by an empty UserInfo so the field checks below cannot throw.
        if (info == null) {
            info = new UserInfo();
        }

        // A record with a token and a positive id is returned as it is.
        if (!TextUtils.isEmpty(info.token) && info.userId > 0L) {
            if (!(userId == info.userId && info.token.equals(token))) {
                LoginHelper.getInstance().reportDataDiff(userId, info.userId, token, info.token);
            }
            return info;
        }

        if (CommonSettingPrefs.getInstance().isLoveAutoLogin()) {
            if (userId > 0L && !TextUtils.isEmpty(token)) {
                // Fields are assigned on the returned instance only when both are still empty, so
                // a half-filled record is never mixed with stored values.
                if (info.userId == 0L && TextUtils.isEmpty(info.token)) {
                    info.userId = userId;
                    info.token = token;
                    return info;
                }
            }
        }

        // The record has no token while a stored one exists. This is reported, and the record is
        // returned without the stored token.
        if (TextUtils.isEmpty(info.token) && !TextUtils.isEmpty(token)) {
            LoginHelper.getInstance().reportDataDiff(userId, info.userId, token, info.token);
            return info;
        }

        return info;
    }

    /**
     * Follows the same order as getUserId: key 13, then the saved sign, then a lookup by the last
     * user name. The last two run only under auto-login, and the result may be empty.
     */
    public static String getToken() {
        String token = VariableStore.getInstance().getString(13, "");
        if (TextUtils.isEmpty(token)) {
            if (CommonSettingPrefs.getInstance().isLoveAutoLogin()) {
                token = CommonSettingPrefs.getInstance().getLoveSign();
                if (TextUtils.isEmpty(token)) {
                    String lastName = CommonSettingPrefs.getInstance().getLoveUsername();
                    if (!TextUtils.isEmpty(lastName)) {
                        token = LoginHelper.getInstance().getTokenByName(lastName);
                    }
                }
            }
        }
        return token;
    }

    /**
     * Returns the login record's token. It is filled from getToken only under auto-login, and only
     * with a non-empty token.
     */
    public static String getTokenOrCloud() {
        UserInfo info = LoginHelper.getInstance().getLoginInfo();
        if (TextUtils.isEmpty(info.token)) {
            String token = getToken();
            if (CommonSettingPrefs.getInstance().isLoveAutoLogin()) {
                if (!TextUtils.isEmpty(token)) {
                    info.token = token;
                }
            }
        }
        return info.token;
    }

    public static void setShareFlag(boolean flag) {
        shareFlag = flag;
    }

    public static void setFlag20(boolean flag20) {
        VariableStore.getInstance().putBoolean(20, flag20);
    }

    public static boolean isFlag20() {
        boolean value = VariableStore.getInstance().getBoolean(20, false);
        return value;
    }

    public static void setFlag19(boolean flag) {
        VariableStore.getInstance().putBoolean(19, flag);
    }

    public static void setFlag18(boolean flag) {
        VariableStore.getInstance().putBoolean(18, flag);
    }

    public static boolean isFlag18() {
        boolean value = VariableStore.getInstance().getBoolean(18, false);
        return value;
    }

    public static boolean isFlag19() {
        boolean value = VariableStore.getInstance().getBoolean(19, true);
        return value;
    }

    public static boolean isServiceFlag() {
        boolean value = CommonServiceUtil2.isAppForeground();
        return value;
    }

    public static void setFlag31(boolean flag) {
        VariableStore.getInstance().putBoolean(31, flag);
    }

    /**
     * True when either the stored flag or DisplayUtils.isForcedOn is set.
     */
    public static boolean isFlag31OrService() {
        return VariableStore.getInstance().getBoolean(31, false)
                || DisplayUtils.isForcedOn();
    }

    public static FxUserInfoEntity getFxUserInfo() {
        return VariableStore.getInstance().getFxUserInfoEntity(15,
                FxUserInfoEntity.newEmptyInstance());
    }

    public static void setFxUserInfo(FxUserInfoEntity value) {
        VariableStore.getInstance().putFxUserInfoEntity(15, value);
        saveFanxingPrefs(true);
    }

    /**
     * Builds JSON from the account fields, plus fanxing profile fields when asked, and stores it
     * Base64-encoded under "fanxing" in the "fanxing" preferences file. apply() writes
     * asynchronously. Only JSONException is caught.
     */
    public static void saveFanxingPrefs(boolean includeFanxing) {
        SharedPreferences prefs = KGCommonApplication.getContext().getSharedPreferences("fanxing", 0);
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null field is left out rather
            // than written as null.
            json.put("kg_img", getUserImage());
            json.put("kg_nickname", getNickname());
            json.put("kg_userId", LoginHelper.getInstance().getLoginInfo().userId);
            json.put("kg_name", getUserName());
            if (includeFanxing) {
                json.put("fx_imgM6", GlobalUserManager.getCurrentUserInfo().userLogoM6);
                json.put("fx_img", GlobalUserManager.getCurrentUserInfo().userLogo);
                json.put("fx_nickname", GlobalUserManager.getCurrentUserInfo().nickName);
                json.put("fx_userId", GlobalUserManager.getCurrentUserInfo().userId);
            }
            json.put("appid", ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
            if (DebugLog.DEBUG_ENABLED) {
                DebugLog.logD("dev_fx_token", json.toString());
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("fanxing", Base64Utils.encode(json.toString()));
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static long getLong14() {
        return VariableStore.getInstance().getLong(14, 0L);
    }

    public static void setLong14(long value) {
        VariableStore.getInstance().putLong(14, value);
    }

    /** The last screen broadcast that ScreenStateReceiver heard: 0 unlocked, 1 screen on, 2 screen off. */
    public static void setScreenState(int state) {
        VariableStore.getInstance().putInt(114, state);
    }

    /** The screen state left by the last screen broadcast (see setScreenState); 2 when the screen is off. */
    public static int getLockScreenAction() {
        return VariableStore.getInstance().getInt(114, 0);
    }

    /** Whether today's listen card was received (1) or not yet (0), as the listen card request last answered. */
    public static void setListenCardTodayStatus(int status) {
        VariableStore.getInstance().putInt(198, status);
    }

    public static int getListenCardStatus() {
        return VariableStore.getInstance().getInt(198, 0);
    }

    /** Whether a listen card can be received now (1) or not (0), as the last check found. */
    public static void setListenCardReceiveState(int state) {
        VariableStore.getInstance().putInt(199, state);
    }

    /** Whether the app's screens are in the foreground, as AppForegroundTracker last saw it, for every process. */
    public static void setAppForeground(boolean foreground) {
        VariableStore.getInstance().putBoolean(197, foreground);
    }

    public static boolean isAppForeground() {
        return VariableStore.getInstance().getBoolean(197, false);
    }

    /** Set when the app leaves the foreground while playback is timed, cleared when it returns. */
    public static void setBackgroundPlayTiming(boolean playing) {
        VariableStore.getInstance().putBoolean(115, playing);
    }

    public static boolean isPlayingInBackground() {
        return VariableStore.getInstance().getBoolean(115, false);
    }

    /** When background play timing started (elapsedRealtime); 0 while none runs. */
    public static long getBackgroundPlayStartTime() {
        return VariableStore.getInstance().getLong(116, 0L);
    }

    public static void setBackgroundPlayStartTime(long time) {
        VariableStore.getInstance().putLong(116, time);
    }

    public static boolean isFlag22() {
        boolean value = VariableStore.getInstance().getBoolean(22, false);
        return value;
    }

    public static void setFlag22(boolean flag) {
        VariableStore.getInstance().putBoolean(22, flag);
    }

    /**
     * Reads key 8 alone, without the auto-login lookups, so this can be false while hasLoginUser
     * is true.
     */
    public static boolean hasUserId() {
        return VariableStore.getInstance().getLong(8, 0L) > 0;
    }

    /** The wallet balance as the wallet service last answered it ("0" until it has). */
    private static volatile String walletBalance = "0";

    public static String getWalletBalance() {
        return walletBalance;
    }

    public static void setWalletBalance(String balance) {
        walletBalance = balance;
    }

    public static boolean hasLoginUser() {
        return getLoginUserId() > 0L;
    }

    public static boolean isFlag16() {
        boolean value = VariableStore.getInstance().getBoolean(16, false);
        return value;
    }

    public static void setFlag16(boolean flag) {
        VariableStore.getInstance().putBoolean(16, flag);
    }

    public static void setInt21(int value) {
        VariableStore.getInstance().putInt(21, value);
    }

    public static int getInt21() {
        int value = VariableStore.getInstance().getInt(21, 0);
        return value;
    }

    public static boolean isFlag17() {
        boolean value = VariableStore.getInstance().getBoolean(17, false);
        return value;
    }

    public static void setFlag17(boolean flag) {
        VariableStore.getInstance().putBoolean(17, flag);
    }

    /**
     * LoginHelper.clearToken runs before the stored identity is reset. Key 36 gets "0" rather than
     * null, matching the default that getString36 returns.
     */
    public static void clearUserData() {
        LoginHelper.getInstance().clearToken();
        VariableStore.getInstance().putLong(8, 0L);
        VariableStore.getInstance().putString(13, null);
        VariableStore.getInstance().putString(7, null);
        VariableStore.getInstance().putString(9, null);
        VariableStore.getInstance().putString(10, null);
        VariableStore.getInstance().putString(11, null);
        VariableStore.getInstance().putString(12, null);
        VariableStore.getInstance().putBoolean(23, false);
        VariableStore.getInstance().putBoolean(28, false);
        VariableStore.getInstance().putInt(25, 0);
        VariableStore.getInstance().putInt(49, 0);
        VariableStore.getInstance().putBoolean(29, false);
        VariableStore.getInstance().putString(36, "0");
        VariableStore.getInstance().putInt(35, 0);
        VariableStore.getInstance().putInt(39, 0);
        VariableStore.getInstance().putInt(79, 0);
    }

    /**
     * Writes identity fields and key 23 but not the level in key 25, so getVipLevel still sees the
     * previous level.
     */
    public static void saveUserData(UserData userData) {
        if (userData != null) {
            VariableStore.getInstance().putLong(8, userData.getUserId());
            VariableStore.getInstance().putString(7, userData.getUserName());
            VariableStore.getInstance().putString(9, userData.getNickname());
            VariableStore.getInstance().putString(10, userData.getUserImage());
            VariableStore.getInstance().putInt(79, userData.getInt79());
            boolean isVip = false;
            // Key 23 is true for every level except 0 and 5. This test is wider than isVipMember:
            // level 7 stores true here while isVipMember returns false.
            if (userData.getVipLevel() != 0 && userData.getVipLevel() != 5) {
                isVip = true;
            }
            VariableStore.getInstance().putBoolean(23, isVip);
        }
    }

    /**
     * Updates the user id, nickname and VIP fields; the user name and image are left untouched.
     */
    public static void saveUserCenterData(PersonalInfo personalInfo) {
        if (personalInfo != null) {
            VariableStore.getInstance().putLong(8, personalInfo.getUserId());
            boolean isVip = false;
            if (personalInfo.getVipType() != 0 && personalInfo.getVipType() != 5) {
                isVip = true;
            }
            VariableStore.getInstance().putBoolean(23, isVip);
            VariableStore.getInstance().putInt(25, personalInfo.getVipType());
            // The user centre's music-package end time, package type (m_type) and year type (y_type).
            VariableStore.getInstance().putString(27, personalInfo.getMusicPackageEndTime());
            VariableStore.getInstance().putInt(39, personalInfo.getMusicPackType());
            VariableStore.getInstance().putInt(37, personalInfo.getYearType());
            VariableStore.getInstance().putString(9, personalInfo.getNickname());
        }
    }

    /**
     * Overwrites all identity and VIP fields, and resets key 29 to false.
     */
    public static void saveUserDataFull(UserData userData) {
        if (userData != null) {
            VariableStore.getInstance().putLong(8, userData.getUserId());
            VariableStore.getInstance().putString(7, userData.getUserName());
            VariableStore.getInstance().putString(9, userData.getNickname());
            VariableStore.getInstance().putString(10, userData.getUserImage());
            boolean isVip = false;
            if (userData.getVipLevel() != 0 && userData.getVipLevel() != 5) {
                isVip = true;
            }
            VariableStore.getInstance().putBoolean(23, isVip);
            VariableStore.getInstance().putInt(25, userData.getVipLevel());

            VariableStore.getInstance().putString(11, userData.getString11());
            VariableStore.getInstance().putString(12, userData.getString12());

            VariableStore.getInstance().putString(26, userData.getString26());
            VariableStore.getInstance().putString(27, userData.getString27());

            // Joining with "" stores the value as text, so key 24 is never null after this call.
            VariableStore.getInstance().putString(24, "" + userData.getValue24());
            VariableStore.getInstance().putString(30, userData.getString30());

            VariableStore.getInstance().putBoolean(29, false);
            VariableStore.getInstance().putInt(39, userData.getInt39());
            VariableStore.getInstance().putInt(38, userData.getInt38());
            VariableStore.getInstance().putInt(37, userData.getInt37());
            VariableStore.getInstance().putInt(79, userData.getInt79());
            VariableStore.getInstance().putString(97, userData.getString97());
        }
    }

    /**
     * Updates VIP fields only; the user id, names and image keep their current values.
     */
    public static void saveUserDataPartial(UserData userData) {
        if (userData != null) {
            boolean isVip = false;
            if (userData.getVipLevel() != 0 && userData.getVipLevel() != 5) {
                isVip = true;
            }
            VariableStore.getInstance().putBoolean(23, isVip);
            VariableStore.getInstance().putInt(25, userData.getVipLevel());
            VariableStore.getInstance().putInt(49, userData.getInt49());

            VariableStore.getInstance().putString(26, userData.getString26());
            VariableStore.getInstance().putString(27, userData.getString27());

            VariableStore.getInstance().putString(24, "" + userData.getValue24());

            VariableStore.getInstance().putInt(39, userData.getInt39());
            VariableStore.getInstance().putInt(38, userData.getInt38());
            VariableStore.getInstance().putInt(37, userData.getInt37());

            VariableStore.getInstance().putString(97, userData.getString97());
        }
    }

    /**
     * Falls back to the settings image URL and never returns null.
     */
    public static String getUserImage() {
        String value = VariableStore.getInstance().getString(10, "");
        if (TextUtils.isEmpty(value)) {
            value = CommonSettingPrefs.getInstance().getUserImageUrl();
        }

        if (value == null) {
            value = "";
        }
        return value;
    }

    public static String getNickname() {
        String value = VariableStore.getInstance().getString(9, "");
        return value;
    }

    public static void setNickname(String nickname) {
        VariableStore.getInstance().putString(9, nickname);
    }

    public static int getInt79() {
        int value = VariableStore.getInstance().getInt(79, 0);
        return value;
    }

    public static void setInt79(int value) {
        VariableStore.getInstance().putInt(79, value);
    }

    public static String getString11() {
        String value = VariableStore.getInstance().getString(11, "");
        return value;
    }

    public static String getString12() {
        String value = VariableStore.getInstance().getString(12, "");
        return value;
    }

    public static void setString12(String value) {
        VariableStore.getInstance().putString(12, value);
    }

    public static void setString7(String value) {
        VariableStore.getInstance().putString(7, value);
    }

    public static String getUserName() {
        String value = VariableStore.getInstance().getString(7, "");
        if (value == null) {
            value = "";
        }
        return value;
    }

    public static void setFlag28(boolean flag) {
        VariableStore.getInstance().putBoolean(28, flag);
    }

    /**
     * Levels 1 to 4 and level 6 count as a member; 0, 5 and every other value do not.
     */
    public static boolean isVipMember() {
        int vipLevel = getVipLevel();
        return (vipLevel > 0 && vipLevel < 5) || vipLevel == 6;
    }

    /** The account flag the account-info packet carries: 1 for a VIP member, 0 otherwise. */
    public static short getAccountFlag() {
        return (short) (isVipMember() ? 1 : 0);
    }

    /** VIP skins (privilege 1) are for VIP members. */
    public static boolean canUseVipSkin() {
        return isVipMember();
    }

    /**
     * Skins of the second privilege (2) are for holders of a music package that has not run out,
     * as the skin preview and grid tell ("开通音乐包即可使用").
     */
    public static boolean canUseSuperVipSkin() {
        return isMusicPackUser() && isMusicPackValid();
    }

    public static boolean isVipLimited() {
        int vipLevel = getVipLevel();
        return vipLevel > 0 && vipLevel < 5;
    }

    public static boolean isVipType12() {
        int vipLevel = getVipLevel();
        return vipLevel == 1 || vipLevel == 2;
    }

    public static boolean isVip6() {
        return getVipLevel() == 6;
    }

        /**
     * Writes the level read by getVipLevel (key 25); clearUserData resets the same key to 0.
     */
    public static void setVipLevel(int vipLevel) {
        VariableStore.getInstance().putInt(25, vipLevel);
    }

/**
     * Reads the level from key 25, defaulting to 65530. The saved VIP type and the cached
     * vip_info_json are consulted only when VipLevelUtils.isVip rejects that value and a login
     * user exists. A failure at any step is logged and keeps the level found so far.
     */
    public static int getVipLevel() {
        int vipLevel = VariableStore.getInstance().getInt(25, 65530); //key25
        if (!VipLevelUtils.isVip(vipLevel) && getLoginUserId() > 0L) {
            String vipLevelKeyString = CommonSettingPrefs.getInstance().getLocalVipTypeString();
            try {
                // Integer.valueOf throws NumberFormatException on null, empty or non-numeric text.
                // The outer catch then keeps the key-25 level and skips the JSON lookup.
                int realVipLevel = Integer.valueOf(vipLevelKeyString);

                if (VipLevelUtils.isVip(realVipLevel)) {
                    vipLevel = realVipLevel;
                } else {
                    // Every backslash is removed before the text is parsed.
                    String vipInfoJson = CommonSettingPrefs.getInstance().getString("vip_info_json", "").replace("\\", "");
                    if (!TextUtils.isEmpty(vipInfoJson)) {
                        try {
                            JSONObject jObj = new JSONObject(vipInfoJson);
                            // Two response shapes are read: status 1 with h_type, and error_code 0
                            // with is_vip. A value of 1 maps to level 3 and anything else to 0. If
                            // both conditions hold, the second assignment decides.
                            if (jObj.optInt("status") == 1) {
                                JSONObject vipObj = new JSONObject(jObj.getString("data"));
                                int h_type = vipObj.optInt("h_type");
                                vipLevel = h_type == 1 ? 3 : 0;
                            }
                            if (jObj.optInt("error_code") == 0) {
                                JSONObject vipObj = new JSONObject(jObj.optString("data"));
                                int is_vip = vipObj.optInt("is_vip");
                                vipLevel = is_vip == 1 ? 3 : 0;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return vipLevel;
    }

    /**
     * baidu_onkey_limit_song_count of the VIPER config: how many songs one Baidu-disk one-key
     * transfer takes at most. 0 until a config has been fetched.
     */
    public static void setBaiduOnkeyLimitSongCount(int count) {
        CommonSettingPrefs.getInstance().putInt("viper_baidu_onkey_limit_song_count", count);
    }

    public static int getOneKeyTransferLimit() {
        return CommonSettingPrefs.getInstance().getInt("viper_baidu_onkey_limit_song_count", 0);
    }

    /** The downloads left in the user's music package, as the fee server last gave them (BuyRequester.requestRemain). */
    public static int getDownloadRemainCount() {
        return CommonSettingPrefs.getInstance().getMediaStoreLastVipRemainNum();
    }

    /** bi_real_send_open of the VIPER config; true (the config default) until a config says otherwise. */
    public static void setBiRealSendOpen(boolean open) {
        CommonSettingPrefs.getInstance().putBoolean("viper_bi_real_send_open", open);
    }

    /** can_show_flow_tips_dialog of the VIPER config; false (the config default) until fetched. */
    public static void setCanShowFlowTipsDialog(boolean canShow) {
        CommonSettingPrefs.getInstance().putBoolean("viper_can_show_flow_tips_dialog", canShow);
    }

    /**
     * signed of the last VIPER VIP reply: 1 when the member has signed up for automatic renewal,
     * 0 otherwise (also when no reply is cached), so 0 means the user has to renew by hand.
     */
    public static int getRenewState() {
        return getVipInfoData().optInt("signed");
    }

    /** had_welfare of the last VIPER VIP reply (cached as vip_info_json): 1 once the user took the welfare price. */
    public static int getUserHadWelfare() {
        return getVipInfoData().optInt("had_welfare");
    }

    /** price_welfare of the last VIPER VIP reply: the welfare price offered to the user. */
    public static int getWelfarePrice() {
        return getVipInfoData().optInt("price_welfare");
    }

    /** The data object of the cached VIPER VIP reply; empty when none is cached or it cannot be read. */
    private static JSONObject getVipInfoData() {
        String vipInfoJson = CommonSettingPrefs.getInstance().getString("vip_info_json", "");
        if (!TextUtils.isEmpty(vipInfoJson)) {
            try {
                JSONObject data = new JSONObject(vipInfoJson).optJSONObject("data");
                if (data != null) {
                    return data;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }

    /**
     * Uses the saved end time unless it is empty or "0". Otherwise it reads h_end_time or end_time
     * from the cached vip_info_json, with the same two shapes as getVipLevel. optString yields ""
     * for a missing field, and a failed parse keeps the saved value.
     */
    public static String getVipEndTimeStr() {
        String vipEndTime = CommonSettingPrefs.getInstance().getUserVipEndTime();
        if (TextUtils.isEmpty(vipEndTime) || "0".equals(vipEndTime)) {
            try {
                String vipInfoJson = CommonSettingPrefs.getInstance().getString("vip_info_json", "").replace("\\", "");
                if (!TextUtils.isEmpty(vipInfoJson)) {
                    try {
                        JSONObject jObj = new JSONObject(vipInfoJson);
                        if (jObj.optInt("status") == 1) {
                            JSONObject vipObj = new JSONObject(jObj.getString("data"));
                            vipEndTime = vipObj.optString("h_end_time");
                        }
                        if (jObj.optInt("error_code") == 0) {
                            JSONObject vipObj = new JSONObject(jObj.optString("data"));
                            vipEndTime = vipObj.optString("end_time");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return vipEndTime;
    }

    /**
     * Performs the same conversion for the string in key 26; null or empty gives "0".
     */
    public static String getVipEndMillisFromStr26() {
        String timeStr = VariableStore.getInstance().getString(26, null);
        if (timeStr == null || "".equals(timeStr)) {
            timeStr = "0";
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date d = formatter.parse(timeStr);
                timeStr = d.getTime() + "";
            } catch (ParseException pe) {

            }
        }
        return timeStr;
    }

    public static String getVipEndOrZeroStr() {
        String endTime = getVipEndTimeStr();
        return TextUtils.isEmpty(endTime) ? "0" : endTime;
    }

    /**
     * Converts the end time text to epoch milliseconds using the pattern below in the device's
     * default time zone. Empty text gives "0", and text that does not match is returned unchanged,
     * so callers can receive either form.
     */
    public static String getVipEndTimeMillis() {
        String endTime = getVipEndTimeStr();
        if (TextUtils.isEmpty(endTime)) {
            endTime = "0";
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date d = formatter.parse(endTime);
                endTime = d.getTime() + "";
            } catch (ParseException pe) {

            }
        }
        return endTime;
    }

    /**
     * The VIP's start time (user_vip_begin_time, saved with the login and VIP answers) in epoch ms,
     * or "0" when none is saved; text that is not a date is returned as it is.
     */
    public static String getVipStartTime() {
        String beginTime = CommonSettingPrefs.getInstance().getString("user_vip_begin_time", "");
        if (TextUtils.isEmpty(beginTime)) {
            return "0";
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(beginTime).getTime() + "";
        } catch (ParseException pe) {
            return beginTime;
        }
    }

    /** The music package's end time as getVipEndTimeMillis gives the VIP's: epoch ms, or "0" when none is saved. */
    public static String getMusicEndTimeMillis() {
        String endTime = CommonSettingPrefs.getInstance().getUserMusicEndTime();
        if (TextUtils.isEmpty(endTime)) {
            return "0";
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endTime).getTime() + "";
        } catch (ParseException pe) {
            return endTime;
        }
    }

    /**
     * The super VIP's end time ("yyyy-MM-dd HH:mm:ss") from the user centre info cached for the
     * logged-in user (user_personal_info); "" when none is cached for this user.
     */
    public static String getSuperVipEndTime() {
        PersonalInfo info = PersonalInfo.fromJson(CommonSettingPrefs.getInstance().getString("user_personal_info", ""));
        if (info == null || info.getUserId() != getLoginUserId() || info.getSuperVipEndTime() == null) {
            return "";
        }
        return info.getSuperVipEndTime();
    }

    public static String getVipEndOrZero() {
        String endTimeMillis = getVipEndTimeStr();
        return TextUtils.isEmpty(endTimeMillis) ? "0" : endTimeMillis;
    }

    public static String getVipEndOrZeroAlt() {
        String endTimeMillis = getVipEndTimeStr();
        return TextUtils.isEmpty(endTimeMillis) ? "0" : endTimeMillis;
    }

    public static String getVipEndMillisAlt() {
        String endTimeMillis = getVipEndTimeStr();
        if (TextUtils.isEmpty(endTimeMillis)) {
            endTimeMillis = "0";
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date d = formatter.parse(endTimeMillis);
                endTimeMillis = d.getTime() + "";
            } catch (ParseException pe) {

            }
        }
        return endTimeMillis;
    }

    /**
     * A null or empty value reads as "0"; getString27 and getString36 behave the same way.
     */
    public static String getString24() {
        String value = VariableStore.getInstance().getString(24, null);
        if (value == null || "".equals(value)) {
            value = "0";
        }
        return value;
    }

    /**
     * getVipLevel runs twice here, and each run may repeat the JSON lookup.
     */
    public static boolean isVipLevelLow() {
        return getVipLevel() > 0 && getVipLevel() < 5;

    }

    public static boolean isVipLevelRange() {
        return getVipLevelRaw() > 0 && getVipLevelRaw() <= 2;
    }

    public static boolean isVipLevelAbove2() {
        return getVipLevelRaw() > 2;
    }

    public static int getVipLevelRaw() {
        return getVipLevel();
    }

    public static String getString27() {
        String value = VariableStore.getInstance().getString(27, null);
        if (value == null || "".equals(value)) {
            value = "0";
        }
        return value;
    }

    public static String getString36() {
        String value = VariableStore.getInstance().getString(36, null);
        if (TextUtils.isEmpty(value)) {
            value = "0";
        }
        return value;
    }

    public static void setString36(String value) {
        VariableStore.getInstance().putString(36, value);
    }

    public static int getInt35() {
        int value = VariableStore.getInstance().getInt(35, 0);
        return value;
    }

    public static void setInt35(int value) {
        // Negative values are clamped, so -3 is stored as 0.
        if (value <= 0) {
            value = 0;
        }

        VariableStore.getInstance().putInt(35, value);
    }

    /**
     * Marks that the profile (nickname, avatar) of the third-party account the user signed in with
     * (QQ, WeChat) was taken over at this login.
     */
    public static void setThirdLoginFlag(boolean flag) {
        VariableStore.getInstance().putBoolean(117, flag);
    }

    public static boolean isFlag29() {
        boolean value = VariableStore.getInstance().getBoolean(29, false);
        return value;
    }

    public static void setFlag29(boolean flag) {
        VariableStore.getInstance().putBoolean(29, flag);
    }

    public static String getServiceString() {
        return CommonServiceUtil2.getProcessName();
    }

    public static int getInt32() {
        int value = VariableStore.getInstance().getInt(32, 0);
        return value;
    }

    public static void incrementInt32() {
        int value = VariableStore.getInstance().getInt(32, 0) + 1;
        VariableStore.getInstance().putInt(32, value);
    }

    /**
     * Stores DES ciphertext under DesUtils.desKey2; getString5 returns it still encrypted.
     */
    public static void setEncryptedString5(String value) {
        DesUtils des = new DesUtils();
        value = des.encrypt(value, DesUtils.desKey2);
        VariableStore.getInstance().putString(5, value);
    }

    public static String getString5() {
        String value = VariableStore.getInstance().getString(5, null);
        return value;
    }

    /**
     * When nothing is stored, the bundled string resource is decrypted with the same key instead.
     */
    public static String getDecryptedString5() {
        String ret = getString5();
        if (!TextUtils.isEmpty(ret)) {
            DesUtils des = new DesUtils();
            ret = des.decrypt(ret, DesUtils.desKey2);
        } else {
            DesUtils des = new DesUtils();
            ret = des.decrypt(KGCommonApplication.getContext().getResources().getString(ResourceIds.StringRes2.unicom_auth_des), DesUtils.desKey2);
        }
        return ret;
    }

    public static void setServiceInt(int value) {
        CommonServiceUtil2.setServiceInt(value);
    }

    public static int getInt1() {

        return VariableStore.getInstance().getInt(1, 0);
    }

    public static void setInt1(int val) {
        VariableStore.getInstance().putInt(1, val);
    }

    public static void setInt34(int value) {
        VariableStore.getInstance().putInt(34, value);
    }

    public static void setInt33(int value) {
        VariableStore.getInstance().putInt(33, value);
    }

    /**
     * Reads key 40 with a default of true, while isFlag40 passes false; the two differ only in
     * that default.
     */
    public static boolean isFlag40Default() {
        boolean value = VariableStore.getInstance().getBoolean(40, true);
        return value;
    }

    public static boolean isFlag40() {
        boolean value = VariableStore.getInstance().getBoolean(40, false);
        return value;
    }

    public static void setFlag40(boolean value) {
        VariableStore.getInstance().putBoolean(40, value);
    }

    public static void setFlag42(boolean value) {
        VariableStore.getInstance().putBoolean(42, value);
    }

    public static boolean isFlag42() {
        return VariableStore.getInstance().getBoolean(42, true);
    }

    public static void setLong43(long value) {
        VariableStore.getInstance().putLong(43, value);
    }

    public static long getLong43() {
        return VariableStore.getInstance().getLong(43, 0L);
    }

    public static void setString66(String value) {
        VariableStore.getInstance().putString(66, value);
    }

    public static void setFlag44(boolean value) {
        VariableStore.getInstance().putBoolean(44, value);
    }

    public static boolean isFlag44() {
        return VariableStore.getInstance().getBoolean(44, true);
    }

    public static String getString102() {
        String value = VariableStore.getInstance().getString(102, "");
        return value;
    }

    public static int getInt103() {
        return VariableStore.getInstance().getInt(103, -1);
    }

    public static int getInt104() {
        return VariableStore.getInstance().getInt(104, -1);
    }

    public static int getInt105() {
        return VariableStore.getInstance().getInt(105, 0);
    }

    public static int getInt46() {
        return VariableStore.getInstance().getInt(46, 0);
    }

    public static void setInt46(int value) {
        VariableStore.getInstance().putInt(46, value);
    }

    public static int getInt47() {
        return VariableStore.getInstance().getInt(47, 0);
    }

    public static void setInt47(int value) {
        VariableStore.getInstance().putInt(47, value);
    }

    public static void setInt10082(int value) {
        VariableStore.getInstance().putInt(10082, value);
    }

    public static int getInt10082() {
        return VariableStore.getInstance().getInt(10082, -1);
    }

    public static void setInt64(int value) {
        VariableStore.getInstance().putInt(64, value);
    }

    public static int getInt64() {
        return VariableStore.getInstance().getInt(64, 0);
    }

    public static void setString10083(String value) {
        VariableStore.getInstance().putString(10083, value);
    }

    public static String getString10083() {
        return VariableStore.getInstance().getString(10083, "");
    }

    public static void setFlag10084(boolean flag) {
        VariableStore.getInstance().putBoolean(10084, flag);
    }

    public static boolean isFlag10084() {
        return VariableStore.getInstance().getBoolean(10084, false);
    }

    public static void setFlag10092(boolean flag) {
        VariableStore.getInstance().putBoolean(10092, flag);
    }

    public static boolean isFlag10092() {
        return VariableStore.getInstance().getBoolean(10092, false);
    }

    public static void setString65(String value) {
        VariableStore.getInstance().putString(65, value);
    }

    public static String getString65() {
        return VariableStore.getInstance().getString(65, "");
    }

    public static int getInt70() {
        return VariableStore.getInstance().getInt(70, 0);
    }

    public static void setInt70(int value) {
        VariableStore.getInstance().putInt(70, value);
    }

    /** The float ball's one-time video-identify guide is waiting for the next show of the ball. */
    private static volatile boolean showVideoGuide;
    /** The USB ball's main panel is to open on the next show of the ball. */
    private static volatile boolean mainBallPending;

    public static boolean isShowVideoGuide() {
        return showVideoGuide;
    }

    public static void setShowVideoGuide(boolean show) {
        showVideoGuide = show;
    }

    public static boolean isMainBallPending() {
        return mainBallPending;
    }

    public static void setMainBallPending(boolean pending) {
        mainBallPending = pending;
    }

    /** Both float balls (identify and USB) are switched off in the settings. */
    public static boolean isFloatBallDisabled() {
        com.zaltatro.common.settings.AudioSettingsPreferences prefs =
                com.zaltatro.common.settings.AudioSettingsPreferences.getInstance();
        return !prefs.isIdentifyBallOpen() && !prefs.isUsbBallOpen();
    }

    public static int getInt76() {
        return VariableStore.getInstance().getInt(76, 0);
    }

    public static void setInt76(int value) {
        VariableStore.getInstance().putInt(76, value);
    }

    /**
     * Any positive mask reads as 1; zero or a negative mask reads as 0.
     */
    public static int getFlag77() {
        return VariableStore.getInstance().getInt(77, 0) > 0 ? 1 : 0;
    }

    /**
     * A set of 0 clears the bits in flag and a set of 1 adds them; any other value writes 0 and
     * wipes every bit. With current 5 and flag 4, clearing gives 1 and setting gives 5.
     */
    public static void updateFlags77(int set, int flag) {
        int current = VariableStore.getInstance().getInt(77, 0);
        int updated = 0;
        if (set == 0) {
            updated = current & ~flag;
        } else if (set == 1) {
            updated = current | flag;
        }
        VariableStore.getInstance().putInt(77, updated);
    }

    /** The song-recognition screen's last mode (0 recognise a playing song, 1 humming), kept across starts. */
    public static int getIdentifyMode() {
        return CommonSettingPrefs.getInstance().getInt("IDENTIFY_MODE_KEY", 0);
    }

    public static void setIdentifyMode(int mode) {
        CommonSettingPrefs.getInstance().putInt("IDENTIFY_MODE_KEY", mode);
    }

    public static String getHifiGrade() {
        return CommonSettingPrefs.getInstance().getString("HIFI_GRADE_KEY", "");
    }

    public static void setHifiGrade(String value) {
        CommonSettingPrefs.getInstance().putString("HIFI_GRADE_KEY", value);
    }

    public static boolean isFlag107() {
        return VariableStore.getInstance().getBoolean(107, false);
    }

    public static void setFlag107(boolean flag) {
        VariableStore.getInstance().putBoolean(107, flag);
    }

    public static long getLong110() {
        return VariableStore.getInstance().getLong(110, 0L);
    }

    public static void setLong110(long value) {
        VariableStore.getInstance().putLong(110, value);
    }

    public static long getLong186() {
        return VariableStore.getInstance().getLong(186, 0L);
    }

    public static void setLong186(@IntRange(from = 0L) long value) {
        VariableStore.getInstance().putLong(186, value);
    }

    public static int getInt192() {
        return VariableStore.getInstance().getInt(192, 0);
    }

    public static void setInt192(@IntRange(from = 0L) int value) {
        VariableStore.getInstance().putInt(192, value);
    }

    public static int getInt112() {
        return VariableStore.getInstance().getInt(112, 0);
    }

    public static void setInt112(int value) {
        VariableStore.getInstance().putInt(112, value);
    }

    public static String getPlaySource() {
        String value = VariableStore.getInstance().getString(100, null);
        return value;
    }

    public static void setPlaySource(String value) {
        VariableStore.getInstance().putString(100, value);
    }

    public static boolean isFlag101() {
        return VariableStore.getInstance().getBoolean(101, false);
    }

    public static void setFlag101(boolean flag) {
        VariableStore.getInstance().putBoolean(101, flag);
    }

    public static void setAreaCode(String value) {
        VariableStore.getInstance().putString(80, value);
    }

    /**
     * The area code that the IP check answered, which the music requests send as area_code; "1"
     * is the mainland, and the default here.
     */
    public static String getAreaCode() {
        String value = VariableStore.getInstance().getString(80, "1");
        return value;
    }

    public static void setInt94(int value) {
        VariableStore.getInstance().putInt(94, value);
    }

    public static int getInt94() {
        return VariableStore.getInstance().getInt(94, 0);
    }

    public static boolean isInt94One() {
        return getInt94() == 1;
    }

    public static void setFlag84(boolean value) {
        VariableStore.getInstance().putBoolean(84, value);
    }

    public static boolean isFlag84() {
        return VariableStore.getInstance().getBoolean(84, false);
    }

    public static void setLong85(long value) {
        VariableStore.getInstance().putLong(85, value);
    }

    public static long getLong85() {
        return VariableStore.getInstance().getLong(85, 0L);
    }

    public static void setFlag86(boolean flag) {
        VariableStore.getInstance().putBoolean(86, flag);
    }

    public static boolean isFlag86() {
        return VariableStore.getInstance().getBoolean(86, false);
    }

    public static void setFlag87(boolean flag) {
        VariableStore.getInstance().putBoolean(87, flag);
    }

    public static boolean isFlag87() {
        return VariableStore.getInstance().getBoolean(87, false);
    }

    public static void setFlag93(boolean flag) {
        VariableStore.getInstance().putBoolean(93, flag);
    }

    public static boolean isFlag93() {
        return VariableStore.getInstance().getBoolean(93, false);
    }

    public static void setFlag109(boolean value) {
        VariableStore.getInstance().putBoolean(109, value);
    }

    public static boolean isFlag109() {
        return VariableStore.getInstance().getBoolean(109, true);
    }

    public static void setInt193(int value) {
        VariableStore.getInstance().putInt(193, value);
    }

    /**
     * The default here is 100, not 0.
     */
    public static int getInt193() {
        return VariableStore.getInstance().getInt(193, 100);
    }

    public static void setFlag110(boolean flag) {
        VariableStore.getInstance().putBoolean(110, flag);
    }

    public static boolean isFlag110() {
        return VariableStore.getInstance().getBoolean(110, false);
    }

    @Deprecated()
    public static void setDeprecatedString113(String value) {
        VariableStore.getInstance().putString(113, value);
    }

    @Deprecated()
    public static String getDeprecatedString113() {
        return VariableStore.getInstance().getString(113, "");
    }

    public static void setString181(String value) {
        VariableStore.getInstance().putString(181, value);
    }

    public static String getString181() {
        return VariableStore.getInstance().getString(181, "");
    }

    /**
     * The cloud password in key 181 is checked first, then the deprecated one in key 113. Only
     * whether each is set is logged, never the value.
     */
    public static boolean hasParentalPassword() {
        String parentalPatternCloudPwd = getString181();
        if (DebugLog.isEnabled()) {
            DebugLog.logE("parental_dev", "parentalPatternCloudPwd set: " + !TextUtils.isEmpty(parentalPatternCloudPwd));
        }
        if (!TextUtils.isEmpty(parentalPatternCloudPwd)) {
            return true;
        }

        String parentalPatternPwd = getDeprecatedString113();
        if (DebugLog.isEnabled()) {
            DebugLog.logE("parental_dev", "parentalPatternPwd set:" + !TextUtils.isEmpty(parentalPatternPwd));
        }
        if (!TextUtils.isEmpty(parentalPatternPwd)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the parental password period has run out. A period of -2 means never
     * set and -1 means permanent, and a local Integer.MAX_VALUE also counts as permanent. When
     * both the local and the cloud record are usable, the one that ends later decides.
     */
    public static boolean isParentalPatternOverdue() {
        long now = System.currentTimeMillis();
        int pwdPeriodLocal = CommonSettingPrefs.getInstance().getParentalPatternPwdPeriod();
        float pwdPeriodCloud = YoungModePreferences.getInstance().getCloudPasswordRemainTime();

        long parentalPatternSetDate = CommonSettingPrefs.getInstance().getParentalPatternSetPwdTime();
        long parentalPatternSetDateCloud = YoungModePreferences.getInstance().getCloudPasswordSetTime();
        DebugLog.logE("parental_dev", "isParentalPatternOverdue: pwdPeriodLocal:" + pwdPeriodLocal
                + "  pwdPeriodCloud:" + pwdPeriodCloud + "  parentalPatternSetDate:" + parentalPatternSetDate + "  parentalPatternSetDateCloud:" + parentalPatternSetDateCloud);

        // Neither source has ever had a password set, so there is nothing to expire.
        if (pwdPeriodLocal == -2 && pwdPeriodCloud == -2) {
            //未设置密码过
            if (DebugLog.isEnabled()) {
                DebugLog.logE("parental_dev", "isParentalPatternOverdue:本地和运动都没有设置过密码:----true");
            }
            return false;
        } else if (pwdPeriodLocal == -1 || pwdPeriodLocal == Integer.MAX_VALUE
                || pwdPeriodCloud == -1) {
            //设密码时选的是“永久”
            if (DebugLog.isEnabled()) {
                DebugLog.logE("parental_dev", "isParentalPatternOverdue:本地或云端为永久:----false");
            }
            // A permanent period on either side wins over any finite one, even when the other side
            // has already expired.
            return false;
        } else {
            float pwdPeriod;
            long setTime;
            // The local record was never set while the cloud one is finite, so only the cloud
            // period and set time are used.
            if (pwdPeriodLocal == -2) {
                pwdPeriod = pwdPeriodCloud;
                setTime = parentalPatternSetDateCloud;
            } else if (pwdPeriodLocal > 0 && pwdPeriodCloud > 0 && parentalPatternSetDate > 0 && parentalPatternSetDateCloud > 0) {
                // Multiplying by 1L first makes the whole product a long. Without it, 30 days
                // would be 30 × 86,400,000 = 2,592,000,000 ms, which overflows int.
                long localSurplusTime = parentalPatternSetDate + pwdPeriodLocal * 1L * 24L * 60L * 60L * 1000L - now;
                // The cloud period is a float, so fractional days count: 0.5 days adds 43,200,000
                // ms.
                double cloudSurplusTime = parentalPatternSetDateCloud + pwdPeriodCloud * 1f * 24f * 60f * 60f * 1000f - now;

                if (DebugLog.isEnabled()) {
                    DebugLog.logE("parental_dev", "isParentalPatternOverdue:localSurplusTime:" + localSurplusTime + "  cloudSurplusTime:" + cloudSurplusTime);
                }
                // Both records have already ended, so the choice between them is skipped.
                if (localSurplusTime < 0 && cloudSurplusTime < 0) {
                    return true;
                }

                // The record with more time left wins. With 2 days left locally and 1 day left in
                // the cloud, the local period and set time are used.
                if (localSurplusTime > cloudSurplusTime) {
                    pwdPeriod = pwdPeriodLocal;
                    setTime = parentalPatternSetDate;
                } else {
                    pwdPeriod = pwdPeriodCloud;
                    setTime = parentalPatternSetDateCloud;
                }

            } else if (pwdPeriodLocal > 0 && parentalPatternSetDate > 0) {
                // Reached when the cloud period or cloud set time is not positive; only the local
                // record is used.
                pwdPeriod = pwdPeriodLocal;
                setTime = parentalPatternSetDate;
            } else {
                // No usable record was found, and this zero pair makes the check below return
                // false.
                setTime = 0;
                pwdPeriod = 0;
            }

            if (DebugLog.isEnabled()) {
                DebugLog.logE("parental_dev", "isParentalPatternOverdue   pwdPeriod:" + pwdPeriod + "  setTime" + setTime);
            }
            if (pwdPeriod == 0 && setTime == 0) {
                return false;
            }
            // Converts the period from days to milliseconds and adds it to the set time.
            float endTime = setTime + pwdPeriod * 1f * 24f * 60f * 60f * 1000f;
            return endTime < now;
        }

    }

    /**
     * Returns the larger of the local and cloud periods. The -2 and -1 markers compare as plain
     * numbers, so a local -1 with a cloud 7.0 gives 7.0.
     */
    public static float getParentalPeriodFloat() {
        float pwdPeriod = 0;
        int pwdPeriodLocal = CommonSettingPrefs.getInstance().getParentalPatternPwdPeriod();
        float pwdPeriodCloud = YoungModePreferences.getInstance().getCloudPasswordRemainTime();

        if (pwdPeriodLocal > pwdPeriodCloud) {
            pwdPeriod = pwdPeriodLocal;
        } else {
            pwdPeriod = pwdPeriodCloud;
        }
        return pwdPeriod;
    }

    /**
     * Returns the later of the local and cloud set times.
     */
    public static long getParentalSetDateLong() {
        long parentalPatternSetDate = CommonSettingPrefs.getInstance().getParentalPatternSetPwdTime();
        long parentalPatternSetDateCloud = YoungModePreferences.getInstance().getCloudPasswordSetTime();

        long setTime = 0;
        if (parentalPatternSetDate > parentalPatternSetDateCloud) {
            setTime = parentalPatternSetDate;
        } else {
            setTime = parentalPatternSetDateCloud;
        }
        return setTime;
    }

    public static boolean isFlag185() {
        return VariableStore.getInstance().getBoolean(185, false);
    }

    public static void setFlag185(boolean flag) {
        VariableStore.getInstance().putBoolean(185, flag);
    }

    public static boolean isFlag187() {
        return VariableStore.getInstance().getBoolean(187, false);
    }

    public static void setFlag187(boolean flag) {
        VariableStore.getInstance().putBoolean(187, flag);
    }

    public static boolean isFlag10188() {
        return VariableStore.getInstance().getBoolean(10188, false);
    }

    public static void setFlag10188(boolean flag) {
        VariableStore.getInstance().putBoolean(10188, flag);
    }

    public static boolean isFlag10191() {
        return VariableStore.getInstance().getBoolean(10191, false);
    }

    public static void setFlag10191(boolean flag) {
        VariableStore.getInstance().putBoolean(10191, flag);
    }

    public static boolean isFlag10189() {
        return VariableStore.getInstance().getBoolean(10189, true);
    }

    public static void setFlag10189(boolean flag) {
        VariableStore.getInstance().putBoolean(10189, flag);
    }

    public static boolean isFlag10195() {
        return VariableStore.getInstance().getBoolean(10195, true);
    }

    public static void setFlag10195(boolean flag) {
        VariableStore.getInstance().putBoolean(10195, flag);
    }

    public static boolean isFlag190() {
        return VariableStore.getInstance().getBoolean(190, false);
    }

    public static void setFlag190(boolean flag) {
        VariableStore.getInstance().putBoolean(190, flag);
    }

    public static boolean isFlag194() {
        return VariableStore.getInstance().getBoolean(194, false);
    }

    public static void setFlag194(boolean flag) {
        VariableStore.getInstance().putBoolean(194, flag);
    }

    /**
     * Keeps only the low 32 bits, so 4,294,967,297 becomes 1.
     */
    @Deprecated()
    public static int longToInt(long value) {
        return (int) value;
    }


    /** Set by the download quality dialog on each download: whether its "音乐云盘文件" row was picked. */
    private static volatile boolean cloudDiskDownload;

    public static void setCloudDiskDownload(boolean cloudDisk) {
        cloudDiskDownload = cloudDisk;
    }

    private static volatile boolean finishActivityOnBack;

    /**
     * Whether leaving a page that is still loading also closes its activity: back on its progress
     * dialog, or the purchase page pausing. Each of them clears it when it acts.
     */
    public static boolean isFinishActivityOnBack() {
        return finishActivityOnBack;
    }

    public static void setFinishActivityOnBack(boolean finish) {
        finishActivityOnBack = finish;
    }

    private static volatile String chargeSourcePath = "";

    /** Where the user was when a charge was last offered (such as "播放页-乐库"); ViperChargeSource maps it to the funnel id. */
    public static String getChargeSourcePath() {
        return chargeSourcePath;
    }

    public static void setChargeSourcePath(String path) {
        chargeSourcePath = path == null ? "" : path;
    }

    private static volatile boolean sampleRealtime;

    /** Whether this process sends its statistics samples at once (from the config's sample rate). */
    public static void setSampleRealtime(boolean realtime) {
        sampleRealtime = realtime;
    }

    /** The app's version code stored at the last start; -1 before the first. */
    public static int getLastVersionCode() {
        return CommonSettingPrefs.getInstance().getVersionCode();
    }

    private static volatile boolean newUser;

    /** Whether the account that logged in last was new to the service (from the login answer). */
    public static boolean isNewUser() {
        return newUser;
    }

    /** 1 when the account that logged in last was not new to the service (isNewUser), else 0. */
    public static int getOldUserFlag() {
        return newUser ? 0 : 1;
    }

    public static void setNewUser(boolean isNew) {
        newUser = isNew;
    }

    /** Whether the app-update dialog is on screen in this process. */
    private static volatile boolean updateDialogShowing;

    private static volatile boolean feeDialogShowing;

    /** Set while the music-package download (fee) dialog is on screen, cleared when it is dismissed. */
    public static void setFeeDialogShowing(boolean showing) {
        feeDialogShowing = showing;
    }

    /** Set by UpdateManager once the update dialog shows, cleared when UpdateDialog is dismissed. */
    public static void setUpdateDialogShowing(boolean showing) {
        updateDialogShowing = showing;
    }

    /** Whether the logged-in user holds a music package, by the music type that the last grade answer saved. */
    public static boolean isMusicPackUser() {
        return VipLevelUtils.isMusicPackage(CommonSettingPrefs.getInstance().getUserMusicType());
    }

    /**
     * The music package has not run out: its saved end time (getMusicEndTimeMillis) lies ahead. No
     * end time, or one that does not read as a time, is not valid.
     */
    public static boolean isMusicPackValid() {
        try {
            return Long.parseLong(getMusicEndTimeMillis()) > DisplayUtils.getCurrentTime();
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** A holder of a music package that has not run out: one that has run out doesn't count. */
    public static boolean isMusicPackageUser() {
        return isMusicPackUser() && isMusicPackValid();
    }

    /**
     * A "listen" (畅听) user, whom QualityPrivilege's pay configs may let play or download the
     * gated qualities: a VIP member, or a holder of a music package that has not run out.
     */
    public static boolean isListenVip() {
        return isVipMember() || (isMusicPackUser() && isMusicPackValid());
    }

    /** Reloads the signed-in user's account and VIP info in the background (UserAccountHelper.refresh). */
    public static void refresh() {
        com.zaltatro.framework.useraccount.UserAccountHelper.refresh();
    }

    /**
     * How many songs one package purchase may buy: the downloads left in the user's music
     * package (getDownloadRemainCount); 0 when none is known.
     */
    public static int getMaxBuyCount() {
        return Math.max(0, getDownloadRemainCount());
    }

    /** Whether that music package is the deluxe one (types 3 and 4, as VipLevelUtils.getPackageName names them). */
    public static boolean isDeluxeMusicPackUser() {
        int musicType = CommonSettingPrefs.getInstance().getUserMusicType();
        return VipLevelUtils.isMusicPackage(musicType) && musicType >= 3;
    }

    /** Whether personal FM was started in this process; set by the middle page once it starts it. */
    private static volatile boolean fmStarted;

    public static boolean isFmStarted() {
        return fmStarted;
    }

    public static void setFmStarted(boolean started) {
        fmStarted = started;
    }

    /** The king card's state as the unicom proxy last checked it: active, and for which SIM. */
    private static volatile boolean kingCardActive;
    private static volatile String kingCardSim = "";

    public static boolean isKingCardActive() {
        return kingCardActive;
    }

    public static void setKingCardActive(boolean active) {
        kingCardActive = active;
    }

    public static String getKingCardSim() {
        return kingCardSim;
    }

    public static void setKingCardSim(String sim) {
        kingCardSim = sim;
    }

    /** The singer whose sound effect EqManager loaded last; 0 while none is loaded. */
    private static volatile int singerViperId;

    public static int getSingerViperId() {
        return singerViperId;
    }

    public static void setSingerViperId(int singerId) {
        singerViperId = singerId;
    }

    /** The VIP's end time in epoch ms (getVipEndTimeMillis); 0 when there is none. */
    public static long getVipTime() {
        try {
            return Long.parseLong(getVipEndTimeMillis());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Whether the user's wallet holds money (its balance, as the wallet answer set it, is above 0). */
    public static boolean isRecharged() {
        try {
            return Double.parseDouble(getWalletBalance()) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** Server switch: traces check only the connection, not the offline-mode setting. Off by default. */
    private static final com.zaltatro.common.config.ConfigKey TRACE_STRICT_NETWORK =
            new com.zaltatro.common.config.ConfigKey("listen.switchparam.trace_strict_network");

    public static boolean isStrictNetworkCheck() {
        try {
            return ConfigManager2.getInstance().getBoolean(TRACE_STRICT_NETWORK, false);
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether the user lets transfers use mobile data (the Wi-Fi-only setting is off). */
    public static boolean isNetSettingMode() {
        return !CommonSettingPrefs.getInstance().isEnabledDownloadShortname();
    }

    /**
     * The carrier's (Unicom) VIP package is a carrier billing service that this app cannot reach,
     * so it is never held.
     */
    public static boolean isUnicomVip() {
        return false;
    }

    /** The key the carrier proxy token is salted with; it is not in the app (hidden), so "". */
    public static String getProxyTokenKey() {
        return "";
    }

    /** The VIP state that a play starts with: the VIP level (getVipLevel). */
    public static int getVipState() {
        return getVipLevel();
    }

    private static volatile int playVipState;

    /** Keeps the VIP state of the play that started last. */
    public static void setPlayVipState(int state) {
        playVipState = state;
    }

    /** Error statistics carry the debug error log only while debug logging is on. */
    public static boolean isUploadErrorLogEnabled() {
        return DebugLog.isDebugMode();
    }

    /**
     * The right to play local encrypted songs without the encrypted-song fee task. Nothing the
     * app reads grants it, so the fee task always runs.
     */
    public static boolean hasEncryptSongRight() {
        return false;
    }

    private static final com.zaltatro.common.config.ConfigKey HIGH_QUALITY_TIP_SWITCH =
            new com.zaltatro.common.config.ConfigKey("listen.switchparam.high_quality_tip");
    private static final com.zaltatro.common.config.ConfigKey HIGH_QUALITY_TIP_TEXT =
            new com.zaltatro.common.config.ConfigKey("listen.switchparam.high_quality_tip_text");
    private static final com.zaltatro.common.config.ConfigKey BANNER_EXPIRY_SWITCH =
            new com.zaltatro.common.config.ConfigKey("listen.switchparam.hifi_banner_expiry");

    /** The server's high-quality tip is on: only when the config sends 1. */
    public static boolean isHighQualityTipEnabled() {
        return ConfigManager2.getInstance().getInt(HIGH_QUALITY_TIP_SWITCH) == 1;
    }

    /** The server's high-quality tip text; "" when none is sent. */
    public static String getHighQualityTipText() {
        String text = ConfigManager2.getInstance().getString(HIGH_QUALITY_TIP_TEXT);
        return text == null ? "" : text;
    }

    /** Banners with a closing date are checked against it: only when the config sends 1. */
    public static boolean isBannerExpiryEnabled() {
        return ConfigManager2.getInstance().getInt(BANNER_EXPIRY_SWITCH) == 1;
    }

    /** The local song table may hold rows of a signed-out use to merge: no user is signed in. */
    public static boolean isDatabaseMergeNeeded() {
        return !hasLoginUser();
    }

    /** The number of local song rows (LocalSongDao.countSongs). */
    public static int getLocalRecordCount() {
        return com.zaltatro.framework.database.LocalSongDao.countSongs();
    }

    /** The VIP track: the VIP level while a VIP member, else "0" (no VIP). */
    public static String getVipTrack() {
        return isVipMember() ? String.valueOf(getVipLevel()) : "0";
    }

    /** The music package state: 0 without a package, 1 while it runs, 2 once it has run out. */
    public static int getMusicPackState() {
        if (!isMusicPackUser()) {
            return 0;
        }
        return isMusicPackValid() ? 1 : 2;
    }

    /** The music package's remaining level, as last saved (CommonSettingPrefs.getPackageRemainLevel). */
    public static int getPackageRemainLevel() {
        return CommonSettingPrefs.getInstance().getPackageRemainLevel();
    }

    /** Ads are off for a VIP member (isVipMember). */
    public static boolean isAdDisabled() {
        return isVipMember();
    }
}
