package com.zaltatro.dto.sing.main;

/**
 * The user's K coins as the ktv home page checks them: the count (knum), the lowest count that
 * qualifies, the exchange rate text and when the count was made; filled by Gson.
 */
public class KtvMainKNum {
    private int knum;
    private int lowestKNum;
    private String rate;
    private String createTime;

    public int getKnum() {
        return knum;
    }

    public int getLowestKNum() {
        return lowestKNum;
    }

    public String getRate() {
        return rate;
    }

    public String getCreateTime() {
        return createTime;
    }
}
