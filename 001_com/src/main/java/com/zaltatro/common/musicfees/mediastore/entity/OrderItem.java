package com.zaltatro.common.musicfees.mediastore.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One entry of a fees reply's "orders": when and how it was paid, and the goods it bought.
 */
public class OrderItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private int addTime;
    private String intro;
    private int orderId;
    private String payAmount;
    private String payType;
    private List<FeeSong> goods;

    public void setAddTime(int addTime) {
        this.addTime = addTime;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setGoods(List<FeeSong> goods) {
        this.goods = goods;
    }
}
