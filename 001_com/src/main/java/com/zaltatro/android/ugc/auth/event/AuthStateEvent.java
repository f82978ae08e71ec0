package com.zaltatro.android.ugc.auth.event;

/** Posted when the server reports an auth state other than the one the page had. */
public class AuthStateEvent {

    public final int state;

    public AuthStateEvent(int state) {
        this.state = state;
    }
}
