package com.zaltatro.common.musicfees.mediastore.entity;

import java.io.Serializable;

/**
 * One entry of a goods entry's "discount" array: a price and its type.
 */
public class DiscountItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private int price;
    private String type;

    public void setPrice(int price) {
        this.price = price;
    }

    public void setType(String type) {
        this.type = type;
    }
}
