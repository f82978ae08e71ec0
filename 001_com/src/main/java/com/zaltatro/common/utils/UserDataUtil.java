/*
 * Moves the signed-in user's profile between UserData objects and the shared CommonSettingPrefs
 * store. getCurrentUserData parses a stored JSON string. saveUserData writes each profile field
 * under its own preference key in one batch, then updates the cached image and the saved server
 * time. buildUserDataFromAccount rebuilds a smaller UserData from the login info plus stored
 * preferences, and saveLoveUserData adds the lovesign value before delegating to saveUserData.
 */
package com.zaltatro.common.utils;

import android.text.TextUtils;

import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.entity.UserDataParser;
import com.zaltatro.common.userinfo.helper.LoginHelper;

public class UserDataUtil {
    public static UserData getCurrentUserData() {
        // An absent entry reaches the parser as an empty string, not null.
        String json = com.zaltatro.common.settings.CommonSettingPrefs.getInstance().getString("user_data_json", "");
        return UserDataParser.parse(json);
    }

    public static void saveUserData(UserData loginUd) {
        com.zaltatro.common.preferences.provider.PreferenceValues cv = new com.zaltatro.common.preferences.provider.PreferenceValues();
        // Every field goes into one PreferenceValues batch so that a single putValues call stores
        // them together.
        cv.put("userid", loginUd.getUserId());
        cv.put("loveusername", loginUd.getUserName());
        cv.put("user_true_name", loginUd.getTrueName());
        cv.put("love_login_nick_name", loginUd.getNickName());
        cv.put("user_sex", loginUd.getSex());
        cv.put("user_image_url", loginUd.getImageUrl());
        cv.put("user_score", loginUd.getScore());
        cv.put("localviptype", loginUd.getVipType());
        cv.put("year_vom_type", loginUd.getYearVomType());
        cv.put("user_vip_begin_time", loginUd.getVipBeginTime());
        cv.put("user_vip_end_time", loginUd.getVipEndTime());
        cv.put("user_reg_time", loginUd.getRegTime());
        cv.put("user_province", loginUd.getProvince());
        cv.put("user_city", loginUd.getCity());
        cv.put("user_memo", loginUd.getMemo());
        cv.put("user_signature", loginUd.getSignature());
        cv.put("user_tags", loginUd.getTags());
        cv.put("user_last_login_time", loginUd.getLastLoginTime());
        cv.put("user_birthday", loginUd.getBirthday());
        cv.put("user_vip_clearday", loginUd.getVipClearDay());
        cv.put("user_security_email", loginUd.getSecurityEmail());
        cv.put("user_bind_mail", loginUd.getBindMail());
        cv.put("user_bind_phone", loginUd.getBindPhone());
        cv.put("user_question_id", loginUd.getQuestionId());
        cv.put("user_servertime", loginUd.getServerTime());
        cv.put("user_tags", loginUd.getTags());
        cv.put("user_music_type", loginUd.getMusicType());
        cv.put("user_m_is_old", loginUd.getMIsOld());
        cv.put("user_music_begin_time", loginUd.getMusicBeginTime());
        cv.put("user_music_end_time", loginUd.getMusicEndTime());
        cv.put("is_hifi_auto_charge", loginUd.getHifiAutoCharge());

        // The batch is written before the image is cached and the server time is saved, so those
        // two steps run after the profile fields are stored.
        com.zaltatro.common.settings.CommonSettingPrefs.getInstance().putValues(cv);
        com.zaltatro.common.settings.CommonSettingPrefs.getInstance().cacheUserImage(loginUd.getImageUrl());
        DisplayUtils.saveServerTime(loginUd.getServerTime());
    }
    
    
    
    public static UserData buildUserDataFromAccount(){
        com.zaltatro.common.userinfo.entity.UserInfo ua = com.zaltatro.common.environment.UserVipHelper.getLoginInfo();
        // Only the user id and nickname come from the login info; every other field set here is
        // read from CommonSettingPrefs. Fields not set keep whatever UserData.create gives.
        long user_id = ua.userId;
        String loveusername = com.zaltatro.common.settings.CommonSettingPrefs.getInstance().getLoveUsername();
        String loveusername_inner = com.zaltatro.common.settings.CommonSettingPrefs
                .getInstance().getLoveUserNameInner();
        String loveusernick = ua.nickName;
        String local_viptype = com.zaltatro.common.settings.CommonSettingPrefs.getInstance().getLocalVipTypeString();
        String imgPath_ = com.zaltatro.common.settings.CommonSettingPrefs.getInstance().getUserImageSavePath();
        String user_bind_mail = com.zaltatro.common.settings.CommonSettingPrefs.getInstance().getUserBindMail();
        String user_bind_phone = com.zaltatro.common.settings.CommonSettingPrefs.getInstance().getUserBindPhone();
        int user_music_type = com.zaltatro.common.settings.CommonSettingPrefs.getInstance().getUserMusicType();
        int user_m_is_old = com.zaltatro.common.settings.CommonSettingPrefs.getInstance().getUserMIsOld();
        String user_music_end_time = com.zaltatro.common.settings.CommonSettingPrefs.getInstance().getUserMusicEndTime();
        String user_vip_end_time = com.zaltatro.common.settings.CommonSettingPrefs.getInstance().getUserVipEndTime();
        UserData loginUd = UserData.create();
        loginUd.setUserId(user_id);
        loginUd.setUserName(loveusername);
        // An empty or null inner user name is replaced by a fixed placeholder text, so this field
        // is never left empty.
        loginUd.setUserNameInner(TextUtils.isEmpty(loveusername_inner) ? "网络错误" : loveusername_inner);
        loginUd.setNickName(loveusernick);
        // Integer.valueOf throws NumberFormatException when the stored vip type string is null or
        // not a number, and nothing here catches it.
        loginUd.setVipType(Integer.valueOf(local_viptype));
        loginUd.setMusicType(user_music_type);
        loginUd.setMIsOld(user_m_is_old);
        loginUd.setBindMail(user_bind_mail);
        loginUd.setBindPhone(user_bind_phone);
        loginUd.setImagePath(imgPath_);
        loginUd.setMusicEndTime(user_music_end_time);
        loginUd.setVipEndTime(user_vip_end_time);
        return loginUd;
    }

    public static void saveLoveUserData(UserData loginUd) {
        // lovesign is written only when the UserData carries a non-empty value; otherwise this
        // method leaves the stored lovesign untouched.
        if (!TextUtils.isEmpty(loginUd.getLoveSign())) {
            com.zaltatro.common.preferences.provider.PreferenceValues cv = new com.zaltatro.common.preferences.provider.PreferenceValues();
            cv.put("lovesign", loginUd.getLoveSign());
               if (TextUtils.isEmpty( loginUd.getLoveSign()) ) {
			     LoginHelper.getInstance().reportTokenNull();
            }
           
            com.zaltatro.common.settings.CommonSettingPrefs.getInstance().putValues(cv);
        }
        // The profile fields are saved whether or not lovesign was written.
        saveUserData(loginUd);
    }
}
