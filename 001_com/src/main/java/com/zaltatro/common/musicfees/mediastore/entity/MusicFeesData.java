package com.zaltatro.common.musicfees.mediastore.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A fees reply's "data" when it is an object: the goods, the counts and the orders.
 */
public class MusicFeesData implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<FeeSong> goods;
    private int remain;
    private int total;
    private int consume;
    private int upgrade;
    private List<OrderItem> orders;

    public List<FeeSong> getList() {
        return goods;
    }

    public int getTotal() {
        return total;
    }

    public int getRemain() {
        return remain;
    }

    public void setGoods(List<FeeSong> goods) {
        this.goods = goods;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setConsume(int consume) {
        this.consume = consume;
    }

    public void setUpgrade(int upgrade) {
        this.upgrade = upgrade;
    }

    public void setOrders(List<OrderItem> orders) {
        this.orders = orders;
    }
}
