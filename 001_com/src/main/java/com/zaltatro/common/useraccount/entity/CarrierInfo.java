package com.zaltatro.common.useraccount.entity;

/**
 * The phone number that a carrier's one-key login offers, masked as the carrier gives it, and the
 * carrier: 1 China Mobile, 2 China Unicom, 3 China Telecom.
 */
public class CarrierInfo {
    private final int type;
    private final String phoneNumber;

    public CarrierInfo(int type, String phoneNumber) {
        this.type = type;
        this.phoneNumber = phoneNumber;
    }

    public int getType() {
        return type;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
