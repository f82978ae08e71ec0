package com.zaltatro.android.ugc.auth.event;

/** Posted after an auth application was submitted. */
public class AuthSubmitEvent {

    public final boolean success;

    public AuthSubmitEvent(boolean success) {
        this.success = success;
    }
}
