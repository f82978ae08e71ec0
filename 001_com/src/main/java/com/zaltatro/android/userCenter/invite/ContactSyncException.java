package com.zaltatro.android.userCenter.invite;

/**
 * Why a contact sync stopped. Callers give code 1 when the phone has no contacts and 2 when a
 * request failed; the message says which step.
 */
public class ContactSyncException extends Exception {

    public ContactSyncException(int code, String message) {
        super(code + ": " + message);
    }
}
