package com.zaltatro.android.ugc.auth.entity;

/**
 * The review state of the ID card that the user submitted, read from the card's "id_status"
 * (CardPicStateProtocol): 1 is under review and 2 approved, the two states in which the auth page
 * hides its commit section; 3 is a failed audit and 4 a failed re-audit. Any other value is a card
 * not yet submitted.
 */
public class AuthStatusInfo {

    public static final int STATUS_UNDER_REVIEW = 1;
    public static final int STATUS_APPROVED = 2;
    public static final int STATUS_AUDIT_FAILED = 3;
    public static final int STATUS_REAUDIT_FAILED = 4;

    private final int status;

    public AuthStatusInfo(CardAuthParams params) {
        this.status = params == null ? 0 : params.getIdStatus();
    }

    public boolean isAuditFailed() {
        return status == STATUS_AUDIT_FAILED;
    }

    public boolean isReauditFailed() {
        return status == STATUS_REAUDIT_FAILED;
    }

    public boolean isUnderReview() {
        return status == STATUS_UNDER_REVIEW;
    }

    public boolean isApproved() {
        return status == STATUS_APPROVED;
    }
}
