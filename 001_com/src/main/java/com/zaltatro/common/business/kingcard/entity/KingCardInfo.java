package com.zaltatro.common.business.kingcard.entity;

/** The carrier's answer for a SIM: status 1 an active king card, with its product and state tag. */
public class KingCardInfo {
    private int status;
    private String productId;
    private String stateTag;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getStateTag() {
        return stateTag;
    }

    public void setStateTag(String stateTag) {
        this.stateTag = stateTag;
    }
}
