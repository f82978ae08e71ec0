package com.zaltatro.common.useraccount.entity;

/**
 * The profile fields one update request sends (UpdateUserInfoProtocol puts each field that is
 * set into the request), and whether a successful update is remembered in the settings.
 */
public class UpdateUserInfo {

    private String nickname;
    private String sex;
    private String province;
    private String city;
    private String provinceId;
    private String cityId;
    private String memo;
    private String signature;
    private String birthday;
    private String photo;
    private String tags;
    private String constellation;
    private String maritalStatus;
    private String occupation;
    private String company;
    private String school;
    private String hobby;
    private String oftenAppear;
    private String contactStatus;
    private String qq;
    private String wechat;
    private boolean saveSetting;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setGender(String gender) {
        this.sex = gender;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setHometownProvince(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getCityId() {
        return cityId;
    }

    public void setHometownCity(String cityId) {
        this.cityId = cityId;
    }

    public String getMemo() {
        return memo;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPic(String photo) {
        this.photo = photo;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public void setEmotion(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public void setEmotionStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getHobby() {
        return hobby;
    }

    public String getOftenAppear() {
        return oftenAppear;
    }

    public void setFrequentPlace(String oftenAppear) {
        this.oftenAppear = oftenAppear;
    }

    public String getContactStatus() {
        return contactStatus;
    }

    public void setContactStatus(String contactStatus) {
        this.contactStatus = contactStatus;
    }

    public void setContactSwitch(String contactStatus) {
        this.contactStatus = contactStatus;
    }

    public String getQq() {
        return qq;
    }

    public String getWechat() {
        return wechat;
    }

    public boolean isSaveSetting() {
        return saveSetting;
    }

    public void setSecret(boolean saveSetting) {
        this.saveSetting = saveSetting;
    }

    public void setPrivate(boolean saveSetting) {
        this.saveSetting = saveSetting;
    }

    public void setFromSource(boolean saveSetting) {
        this.saveSetting = saveSetting;
    }
}
