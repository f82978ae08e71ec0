/*
 * Holds a user's VIP state (enabled flag, auto-renew, type, level, expiry date) plus the status,
 * error code and error text of the reply it was read from, all as private fields set through
 * setters.
 */
package com.zaltatro.common.useraccount.entity;

public class VipInfo {
    /**
     * VIP开通/停用
     */
    private boolean vip;

    /**
     * VIP自动续费状态
     */
    private boolean autoRenew;

    /**
     * VIP类型
     */
    private int vipType;

    /**
     * VIP等级
     */
    private int vipLevel;

    /**
     * VIP到期时间
     */
    private String expireDate;

    public boolean isVip()
    {
        return vip;
    }

    public void setVip(boolean vip)
    {
        this.vip = vip;
    }

    public void setAutoRenew(boolean autoRenew)
    {
        this.autoRenew = autoRenew;
    }

    public void setVipType(int vipType)
    {
        this.vipType = vipType;
    }

    public void setVipLevel(int vipLevel)
    {
        this.vipLevel = vipLevel;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    /**
     * Only autoRenew and vipType decide the result; the vip flag and the expiry date are not read.
     * For example, vip=true with autoRenew=false gives false, while autoRenew=true with vipType 1
     * gives true even when vip is false.
     */
    public boolean isVipActive()
    {
        return autoRenew && vipType == 1;
    }

    /**
     * The reply's status, error code and error text, as the VIP info request reads them.
     */
    private String status;

    private String errorCode;

    private String errorMsg;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
