package com.zaltatro.framework.musicfees.vip2;

import java.io.Serializable;

/**
 * Travels with the intent that opens a VIP web page: how the page is to be closed, and the
 * hashCode of the page that opened it.
 */
public class VipPageCloseEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    public final int closeType;
    public final int ownerHash;

    public VipPageCloseEvent(int closeType, int ownerHash) {
        this.closeType = closeType;
        this.ownerHash = ownerHash;
    }
}
