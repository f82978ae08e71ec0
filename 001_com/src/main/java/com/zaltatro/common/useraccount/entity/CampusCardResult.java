package com.zaltatro.common.useraccount.entity;

/**
 * The campus-card check of a mobile number (CallNumberQuery): the server's return code and text.
 * "000000" grants the card's VIP, "090602" means its privilege is already taken, "090610" that the
 * number is not a bound campus card.
 */
public class CampusCardResult {
    private String returnCode;
    private String description;
    private boolean success;
    private boolean alreadyBound;
    private boolean notBound;

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public String getCode() {
        return returnCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMessage() {
        return description;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /** The card's VIP and music pack are granted. */
    public boolean isVipCard() {
        return success;
    }

    public void setAlreadyBound(boolean alreadyBound) {
        this.alreadyBound = alreadyBound;
    }

    /** The card's privilege can't be granted: it is already bound to an account. */
    public boolean isPermissionFailed() {
        return alreadyBound;
    }

    public void setNotBound(boolean notBound) {
        this.notBound = notBound;
    }

    public boolean isNotCampusCard() {
        return notBound;
    }
}
