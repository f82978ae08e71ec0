package com.zaltatro.common.business.chinanet.entity;

/**
 * China Telecom's answer about a number's monthly music plan: the request status, error code and
 * message, and, when the number has the plan, its product, when it was subscribed or cancelled and
 * its state. Every value is kept as the text the server sent.
 */
public class ChinaNetMonthlyResult {
    private String status;
    private String errCode;
    private String error;
    private String callNumber;
    private String productId;
    private String subscribeTime;
    private String unsubscribeTime;
    private String stat;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setSubscribeTime(String subscribeTime) {
        this.subscribeTime = subscribeTime;
    }

    public void setUnsubscribeTime(String unsubscribeTime) {
        this.unsubscribeTime = unsubscribeTime;
    }

    public String getStat() {
        return stat;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }
}
