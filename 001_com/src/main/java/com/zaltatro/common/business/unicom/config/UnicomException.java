package com.zaltatro.common.business.unicom.config;

/** A unicom query that cannot be made, such as one without a number. */
public class UnicomException extends Exception {
    public UnicomException(String message) {
        super(message);
    }
}
