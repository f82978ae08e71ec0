package com.zaltatro.common.useraccount.entity;

/**
 * The VIPER VIP answer for the logged-in user, as its request parses it: error_code, whether the
 * user is new and VIP, the VIP's begin and end (kept as the user's VIP times), the signing and
 * welfare values, the error text and the whole reply.
 */
public class ViperUserDataInfo extends UserData {

    private int isNew;
    private int isVip;
    private String signed;
    private String tipSigned;
    private int hadWelfare;
    private int priceWelfare;
    private String errorMsg;
    private String responseJson;

    public static ViperUserDataInfo newInstance() {
        return new ViperUserDataInfo();
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    /** is_vip: 1 for a VIPER VIP. */
    public int getVipStatus() {
        return isVip;
    }

    public void setBeginTime(String beginTime) {
        setVipBeginTime(beginTime);
    }

    public void setEndTime(String endTime) {
        setVipEndTime(endTime);
    }

    /** signed: non-empty once the member signed up for automatic renewal. */
    public String getSigned() {
        return signed;
    }

    public void setSigned(String signed) {
        this.signed = signed;
    }

    /** tip_signed: the renewal tip the app shows before the VIP runs out. */
    public String getTipSigned() {
        return tipSigned;
    }

    public void setTipSigned(String tipSigned) {
        this.tipSigned = tipSigned;
    }

    /** had_welfare: 1 once the user took the welfare price. */
    public int getHadWelfare() {
        return hadWelfare;
    }

    public void setHadWelfare(int hadWelfare) {
        this.hadWelfare = hadWelfare;
    }

    /** price_welfare: the welfare price offered to the user. */
    public int getPriceWelfare() {
        return priceWelfare;
    }

    public void setPriceWelfare(int priceWelfare) {
        this.priceWelfare = priceWelfare;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setResponseJson(String responseJson) {
        this.responseJson = responseJson;
    }
}
