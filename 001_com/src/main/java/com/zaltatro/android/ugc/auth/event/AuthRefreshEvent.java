package com.zaltatro.android.ugc.auth.event;

/**
 * The musician authentication changed elsewhere; when it asks for a refresh, the authentication
 * screen fetches its state again.
 */
public class AuthRefreshEvent {
    private final boolean refresh;

    public AuthRefreshEvent(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean shouldRefresh() {
        return refresh;
    }
}
