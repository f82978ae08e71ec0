package com.zaltatro.common.useraccount.entity;

/**
 * The user's listening points ("earniness") as the points service answers them: status 1 with
 * the total points, else the error code (-1 when there was no usable answer). The ear level
 * shown is named from the points.
 */
public class UserPoints {

    private int status;
    private int errorCode;
    private int totalPoints;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getPoints() {
        return totalPoints;
    }

    public int getLevel() {
        return totalPoints;
    }

    public void setTotalPoints(int totalPoints) {
        this.totalPoints = totalPoints;
    }
}
