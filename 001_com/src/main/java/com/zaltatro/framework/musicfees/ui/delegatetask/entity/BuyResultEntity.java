/*
 * Holds a purchase result as three public, mutable ints for status, error code and fee count, all
 * set by the constructor.
 */
package com.zaltatro.framework.musicfees.ui.delegatetask.entity;

public class BuyResultEntity {
    public int resultStatus;

    public int errorCode;

    public int feesCount;

    public BuyResultEntity(int resultStatus, int errorCode, int feesCount) {
        this.resultStatus = resultStatus;
        this.errorCode = errorCode;
        this.feesCount = feesCount;
    }

    @Override
    public String toString() {
        // errorCode is printed under the label error_code, unlike the field name.
        return "BuyResultEntity{" +
                "resultStatus=" + resultStatus +
                ", error_code=" + errorCode +
                ", feesCount=" + feesCount +
                '}';
    }
}
