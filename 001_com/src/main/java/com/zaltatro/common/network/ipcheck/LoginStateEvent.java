package com.zaltatro.common.network.ipcheck;

/**
 * Posted by the slide menu's LoginPresenter when its login settles: state 1 when the user is
 * logged in (also offline), 2 when the login failed.
 */
public class LoginStateEvent {

    public final int state;

    public LoginStateEvent(int state) {
        this.state = state;
    }
}
