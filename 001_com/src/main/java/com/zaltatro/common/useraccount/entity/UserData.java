package com.zaltatro.common.useraccount.entity;

import android.os.Parcel;
import android.os.Parcelable;
import java.io.Serializable;

/**
 * Entity that holds and hands back its fields.
 */
public class UserData implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private String password;
    private String sessionKey;
    private long userId;
    private String userName;
    /** The inner account name stored beside the login name. */
    private String userNameInner;
    private String nickName;
    private int vipType;
    private int musicType;
    private int mIsOld;
    private String bindMail;
    private String bindPhone;
    private String imagePath;
    private String musicEndTime;
    private String vipEndTime;
    private int errorCode;
    private String token;
    private String mobile;
    private int vipLevel;
    private String nickname;
    private String securityUrl;
    private int resultCode;
    private int status;
    private String message;
    private String loveSign;
    private String hashNickName;
    private String city;
    private String userImage;
    private int int79;
    private String string26;
    private String string27;
    private int value24;
    private int int39;
    private int int38;
    private int int37;
    private String string97;
    private String errorMessage;
    private String imageUrl;
    private int tags;
    private long serverTime;
    private String account;
    private String encryptMobile;
    private long kugouId;
    private int kInfo;
    private int kValue;
    private int memberInfo;
    private int memberType;
    private int stampLevel;
    private String string11;
    private String string12;
    private String string30;
    private int int49;
    private boolean handled;
    private String accountName;
    private int registerFlag;
    private String rawData;
    private String nativeToken;
    private int userType;
    private int loginExtra;
    private int newUserFlag;
    private String boundMobile;
    private boolean autoLogin;
    private String ageInfo;
    private int musicPackageType;
    private String loginToken;
    private long verifyTime;
    private String trueName;
    private int sex;
    private int score;
    private int yearVomType;
    private String vipBeginTime;
    private long regTime;
    private String province;
    private String memo;
    private String signature;
    private long lastLoginTime;
    private String birthday;
    private int vipClearDay;
    private String securityEmail;
    private long questionId;
    private long musicBeginTime;
    private int hifiAutoCharge;

    public String getUserName() {
        return userName;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public long getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getNickName() {
        return nickName;
    }

    public String getMobile() {
        return mobile;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSecurityUrl() {
        return securityUrl;
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getLoveSign() {
        return loveSign;
    }

    public String getHashNickName() {
        return hashNickName;
    }

    public String getCity() {
        return city;
    }

    public String getUserImage() {
        return userImage;
    }

    public int getInt79() {
        return int79;
    }

    public String getString26() {
        return string26;
    }

    public String getString27() {
        return string27;
    }

    public int getValue24() {
        return value24;
    }

    public int getInt39() {
        return int39;
    }

    public int getInt38() {
        return int38;
    }

    public int getInt37() {
        return int37;
    }

    public String getString97() {
        return string97;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getTags() {
        return tags;
    }

    public long getServerTime() {
        return serverTime;
    }

    public String getAccount() {
        return account;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getEncryptMobile() {
        return encryptMobile;
    }

    public long getKugouId() {
        return kugouId;
    }

    public int getKInfo() {
        return kInfo;
    }

    public int getKValue() {
        return kValue;
    }

    public int getMemberInfo() {
        return memberInfo;
    }

    public int getMemberType() {
        return memberType;
    }

    public int getStampLevel() {
        return stampLevel;
    }

    public String getString11() {
        return string11;
    }

    public String getString12() {
        return string12;
    }

    public String getString30() {
        return string30;
    }

    public int getInt49() {
        return int49;
    }

    public boolean isHandled() {
        return handled;
    }

    public String getAccountName() {
        return accountName;
    }

    public int getRegisterFlag() {
        return registerFlag;
    }

    public String getRawData() {
        return rawData;
    }

    public String getNativeToken() {
        return nativeToken;
    }

    public int getUserType() {
        return userType;
    }

    public int getLoginExtra() {
        return loginExtra;
    }

    public int getNewUserFlag() {
        return newUserFlag;
    }

    public String getBoundMobile() {
        return boundMobile;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public String getAgeInfo() {
        return ageInfo;
    }

    public int getMusicPackageType() {
        return musicPackageType;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public long getVerifyTime() {
        return verifyTime;
    }

    /** The reply's error_msg, which the parser keeps as the error message. */
    public String getServerMessage() {
        return errorMessage;
    }

    public String getTrueName() {
        return trueName;
    }

    public int getSex() {
        return sex;
    }

    public int getScore() {
        return score;
    }

    public int getVipType() {
        return vipType;
    }

    public int getYearVomType() {
        return yearVomType;
    }

    public String getVipBeginTime() {
        return vipBeginTime;
    }

    public String getVipEndTime() {
        return vipEndTime;
    }

    public long getRegTime() {
        return regTime;
    }

    public String getProvince() {
        return province;
    }

    public String getMemo() {
        return memo;
    }

    public String getSignature() {
        return signature;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getVipClearDay() {
        return vipClearDay;
    }

    public String getSecurityEmail() {
        return securityEmail;
    }

    public String getBindMail() {
        return bindMail;
    }

    public String getBindPhone() {
        return bindPhone;
    }

    public long getQuestionId() {
        return questionId;
    }

    public int getMusicType() {
        return musicType;
    }

    public int getMIsOld() {
        return mIsOld;
    }

    public long getMusicBeginTime() {
        return musicBeginTime;
    }

    public String getMusicEndTime() {
        return musicEndTime;
    }

    public int getHifiAutoCharge() {
        return hifiAutoCharge;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public void setSessionKey(String value) {
        this.sessionKey = value;
    }

    public void setUserId(long value) {
        this.userId = value;
    }

    public void setUserName(String value) {
        this.userName = value;
    }

    public void setUserNameInner(String value) {
        this.userNameInner = value;
    }

    public void setNickName(String value) {
        this.nickName = value;
    }

    public void setVipType(int value) {
        this.vipType = value;
    }

    public void setMusicType(int value) {
        this.musicType = value;
    }

    public void setMIsOld(int value) {
        this.mIsOld = value;
    }

    public void setBindMail(String value) {
        this.bindMail = value;
    }

    public void setBindPhone(String value) {
        this.bindPhone = value;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String value) {
        this.imagePath = value;
    }

    public void setMusicEndTime(String value) {
        this.musicEndTime = value;
    }

    public void setVipEndTime(String value) {
        this.vipEndTime = value;
    }

    public void setVipBeginTime(String value) {
        this.vipBeginTime = value;
    }

    public void setStatus(int value) {
        this.status = value;
    }

    public void setErrorCode(int value) {
        this.errorCode = value;
    }

    public void setErrorMessage(String value) {
        this.errorMessage = value;
    }

    public void setToken(String value) {
        this.token = value;
    }

    /** The account service's reply that these values were read from. */
    public void setRawData(String value) {
        this.rawData = value;
    }

    public void setUserImage(String value) {
        this.userImage = value;
    }

    public void setSex(int value) {
        this.sex = value;
    }

    public void setSecurityEmail(String value) {
        this.securityEmail = value;
    }

    public void setRegTime(long value) {
        this.regTime = value;
    }

    public void setLastLoginTime(long value) {
        this.lastLoginTime = value;
    }

    public void setServerTime(long value) {
        this.serverTime = value;
    }

    /** The user data that the last login or fetch built; clear() drops it before a refetch. */
    private static UserData sCurrent;

    public UserData() {
    }

    public static synchronized UserData newInstance() {
        sCurrent = new UserData();
        return sCurrent;
    }

    public static UserData create() {
        return newInstance();
    }

    public static synchronized void clear() {
        sCurrent = null;
    }

    protected UserData(Parcel in) {
        password = in.readString();
        sessionKey = in.readString();
        userId = in.readLong();
        userName = in.readString();
        userNameInner = in.readString();
        nickName = in.readString();
        vipType = in.readInt();
        musicType = in.readInt();
        mIsOld = in.readInt();
        bindMail = in.readString();
        bindPhone = in.readString();
        imagePath = in.readString();
        musicEndTime = in.readString();
        vipEndTime = in.readString();
        errorCode = in.readInt();
        token = in.readString();
        mobile = in.readString();
        vipLevel = in.readInt();
        nickname = in.readString();
        securityUrl = in.readString();
        resultCode = in.readInt();
        status = in.readInt();
        message = in.readString();
        loveSign = in.readString();
        hashNickName = in.readString();
        city = in.readString();
        userImage = in.readString();
        int79 = in.readInt();
        string26 = in.readString();
        string27 = in.readString();
        value24 = in.readInt();
        int39 = in.readInt();
        int38 = in.readInt();
        int37 = in.readInt();
        string97 = in.readString();
        errorMessage = in.readString();
        imageUrl = in.readString();
        tags = in.readInt();
        serverTime = in.readLong();
        account = in.readString();
        encryptMobile = in.readString();
        kugouId = in.readLong();
        kInfo = in.readInt();
        kValue = in.readInt();
        memberInfo = in.readInt();
        memberType = in.readInt();
        stampLevel = in.readInt();
        string11 = in.readString();
        string12 = in.readString();
        string30 = in.readString();
        int49 = in.readInt();
        handled = in.readInt() != 0;
        accountName = in.readString();
        registerFlag = in.readInt();
        rawData = in.readString();
        nativeToken = in.readString();
        userType = in.readInt();
        loginExtra = in.readInt();
        newUserFlag = in.readInt();
        boundMobile = in.readString();
        autoLogin = in.readInt() != 0;
        ageInfo = in.readString();
        musicPackageType = in.readInt();
        loginToken = in.readString();
        verifyTime = in.readLong();
        trueName = in.readString();
        sex = in.readInt();
        score = in.readInt();
        yearVomType = in.readInt();
        vipBeginTime = in.readString();
        regTime = in.readLong();
        province = in.readString();
        memo = in.readString();
        signature = in.readString();
        lastLoginTime = in.readLong();
        birthday = in.readString();
        vipClearDay = in.readInt();
        securityEmail = in.readString();
        questionId = in.readLong();
        musicBeginTime = in.readLong();
        hifiAutoCharge = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(password);
        dest.writeString(sessionKey);
        dest.writeLong(userId);
        dest.writeString(userName);
        dest.writeString(userNameInner);
        dest.writeString(nickName);
        dest.writeInt(vipType);
        dest.writeInt(musicType);
        dest.writeInt(mIsOld);
        dest.writeString(bindMail);
        dest.writeString(bindPhone);
        dest.writeString(imagePath);
        dest.writeString(musicEndTime);
        dest.writeString(vipEndTime);
        dest.writeInt(errorCode);
        dest.writeString(token);
        dest.writeString(mobile);
        dest.writeInt(vipLevel);
        dest.writeString(nickname);
        dest.writeString(securityUrl);
        dest.writeInt(resultCode);
        dest.writeInt(status);
        dest.writeString(message);
        dest.writeString(loveSign);
        dest.writeString(hashNickName);
        dest.writeString(city);
        dest.writeString(userImage);
        dest.writeInt(int79);
        dest.writeString(string26);
        dest.writeString(string27);
        dest.writeInt(value24);
        dest.writeInt(int39);
        dest.writeInt(int38);
        dest.writeInt(int37);
        dest.writeString(string97);
        dest.writeString(errorMessage);
        dest.writeString(imageUrl);
        dest.writeInt(tags);
        dest.writeLong(serverTime);
        dest.writeString(account);
        dest.writeString(encryptMobile);
        dest.writeLong(kugouId);
        dest.writeInt(kInfo);
        dest.writeInt(kValue);
        dest.writeInt(memberInfo);
        dest.writeInt(memberType);
        dest.writeInt(stampLevel);
        dest.writeString(string11);
        dest.writeString(string12);
        dest.writeString(string30);
        dest.writeInt(int49);
        dest.writeInt(handled ? 1 : 0);
        dest.writeString(accountName);
        dest.writeInt(registerFlag);
        dest.writeString(rawData);
        dest.writeString(nativeToken);
        dest.writeInt(userType);
        dest.writeInt(loginExtra);
        dest.writeInt(newUserFlag);
        dest.writeString(boundMobile);
        dest.writeInt(autoLogin ? 1 : 0);
        dest.writeString(ageInfo);
        dest.writeInt(musicPackageType);
        dest.writeString(loginToken);
        dest.writeLong(verifyTime);
        dest.writeString(trueName);
        dest.writeInt(sex);
        dest.writeInt(score);
        dest.writeInt(yearVomType);
        dest.writeString(vipBeginTime);
        dest.writeLong(regTime);
        dest.writeString(province);
        dest.writeString(memo);
        dest.writeString(signature);
        dest.writeLong(lastLoginTime);
        dest.writeString(birthday);
        dest.writeInt(vipClearDay);
        dest.writeString(securityEmail);
        dest.writeLong(questionId);
        dest.writeLong(musicBeginTime);
        dest.writeInt(hifiAutoCharge);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UserData> CREATOR = new Parcelable.Creator<UserData>() {
        @Override
        public UserData createFromParcel(Parcel in) {
            return new UserData(in);
        }

        @Override
        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };
}
