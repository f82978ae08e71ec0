package com.zaltatro.common.useraccount.entity;

/**
 * What a mobile-number check sends: the number and the SMS code for the business asking, or,
 * with hasToken, the carrier one-key login's token in place of the code.
 */
public class MobileInfoParams {
    public String mobile;
    public String code;
    public int businessId;
    public boolean hasToken;
    public String accessToken;
    public String accessId;
    public String accessKey;
    public String commOper;
}
