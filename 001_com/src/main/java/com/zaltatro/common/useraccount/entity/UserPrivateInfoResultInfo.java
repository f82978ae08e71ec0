package com.zaltatro.common.useraccount.entity;

import java.util.List;

/**
 * A user's own profile as UserInfoFetcher2 parses it from the user-info service, and as the
 * profile editors change it locally. success is true only for a response with status 1.
 */
public class UserPrivateInfoResultInfo {
    public List<ThirdPartyInfo> thirdPartyInfos;
    public List<BindingItem> bindingItems;
    private boolean success;
    private String errorCode;
    private String userId;
    private String nickname;
    private int sex;
    private String pic;
    private String serverTime;
    private String birthday;
    private String city;
    private String lastLoginTime;
    private String loginEmail;
    private String loginMobile;
    private String province;
    private String regTime;
    private String securityEmail;
    private String signature;
    private String tags;
    private String occupation;
    private String username;
    private int constellation;
    private String wechat;
    private String qq;
    private String hobby;
    private String company;
    private String school;
    private String oftenAppear;
    private int maritalStatus;
    private int cityId;
    private int provinceId;
    private int contactStatus;
    private int risk;
    private int vipType;
    private int mType;
    private int yType;
    private int finishPercent;
    private String locationName;
    private String locationCode;
    private boolean fromNavigation;

    /** The account's extra info text ("extra_info"), merged on its own when only it is reloaded. */
    private String extraInfo;

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * How the account signs in: 2 when a mobile number is bound (login_mobile), so a password
     * change goes through a code sent to it; 1 otherwise.
     */
    public int getBindType() {
        return loginMobile == null || loginMobile.length() == 0 ? 1 : 2;
    }

    /** The account type the user center checks before a password change: the bind type (getBindType). */
    public int getAccountType() {
        return getBindType();
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isValid() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String GetErrCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserIdString() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public int getGender() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getPic() {
        return pic;
    }

    public String getAvatarUrl() {
        return pic;
    }

    public String getHeadImageUrl() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setAvatarUrl(String pic) {
        this.pic = pic;
    }

    public void setHeadImageUrl(String pic) {
        this.pic = pic;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getBirthDate() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setBirthdayText(String birthday) {
        this.birthday = birthday;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getEmail() {
        return loginEmail;
    }

    public void setLoginEmail(String loginEmail) {
        this.loginEmail = loginEmail;
    }

    public String getMobile() {
        return loginMobile;
    }

    public String getPhone() {
        return loginMobile;
    }

    public void setLoginMobile(String loginMobile) {
        this.loginMobile = loginMobile;
    }

    public void setMobile(String loginMobile) {
        this.loginMobile = loginMobile;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getRegTime() {
        return regTime;
    }

    public void setRegTime(String regTime) {
        this.regTime = regTime;
    }

    public String getBindEmail() {
        return securityEmail;
    }

    public void setSecurityEmail(String securityEmail) {
        this.securityEmail = securityEmail;
    }

    public String getSignature() {
        return signature;
    }

    public String getDescription() {
        return signature;
    }

    public String getIntroduction() {
        return signature;
    }

    public String getShortIntroduction() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getJob() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public void setJob(String occupation) {
        this.occupation = occupation;
    }

    public String getUserName() {
        return username;
    }

    public String getLoginName() {
        return username;
    }

    public String getAccount() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setConstellation(int constellation) {
        this.constellation = constellation;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public void setOftenAppear(String oftenAppear) {
        this.oftenAppear = oftenAppear;
    }

    public void setMaritalStatus(int maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public void setContactStatus(int contactStatus) {
        this.contactStatus = contactStatus;
    }

    public int getRiskLevel() {
        return risk;
    }

    public void setRisk(int risk) {
        this.risk = risk;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public void setMType(int mType) {
        this.mType = mType;
    }

    public void setYType(int yType) {
        this.yType = yType;
    }

    public int getCompleteProgress() {
        return finishPercent;
    }

    public void setFinishPercent(int finishPercent) {
        this.finishPercent = finishPercent;
    }

    public void setCompleteProgress(int finishPercent) {
        this.finishPercent = finishPercent;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setLocationCode(String locationCode) {
        this.locationCode = locationCode;
    }

    /** Whether the edit page was opened from the listen navigation; updates then save its setting. */
    public boolean isFromNavigation() {
        return fromNavigation;
    }

    public void setFromNavigation(boolean fromNavigation) {
        this.fromNavigation = fromNavigation;
    }

    /** The edited location name, else the province and city the service sent. */
    public String getLocation() {
        if (locationName != null) {
            return locationName;
        }
        if (province == null) {
            return city;
        }
        return city == null ? province : province + " " + city;
    }

    public boolean isCompleteProgressVisible() {
        return finishPercent < 100;
    }

    /** A linked third-party account (type 1 QQ, 2 Migu, 3 HMT, 4 QQ music) with its vip data. */
    public class ThirdPartyInfo {
        public String p;
        public String nickname;
        public boolean isMain;
        public int type;
    }

    /** One account binding shown in the account settings. */
    public class BindingItem {
        public int type;
        public boolean bound;
        public String value;
    }
}
