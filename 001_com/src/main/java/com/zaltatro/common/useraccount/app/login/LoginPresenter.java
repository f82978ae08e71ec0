/*
 * Links a countdown timer and a login manager to a LoginTask UI, with the presenter acting as the
 * timer's event listener. The constructor builds the manager from the settings and hands the timer
 * a reference back to this object, so timer and login events arrive as the callbacks below.
 * start() must run first: until then, user events never reset the timer or send a login request.
 * The callbacks show the task when ready and dismiss it on failure, cancel or response.
 */
package com.zaltatro.common.useraccount.app.login;

import com.zaltatro.common.useraccount.app.countdown.CountdownTimer;
import com.zaltatro.common.useraccount.app.countdown.LoginEventListener;
import com.zaltatro.common.useraccount.entity.UserInfo;
import com.zaltatro.common.wxapi.WeixinLoginHelper.WeixinAccessToken;

public class LoginPresenter implements LoginEventListener {
    protected LoginManager manager;
    protected CountdownTimer timer;
    protected boolean loggedIn;
    protected boolean started = false;

    protected UserInfo user;
    /**
     * Sent to requestLogin as a decimal string, so 36 becomes "36".
     */
    protected int requestType = 36;
    protected LoginTask task;

    public LoginPresenter(LoginTask task, LoginSettings settings) {
        this.task = task;
        manager = new LoginManager(settings);
        timer = new CountdownTimer(this);
    }


    /**
     * Sets started before starting the timer; stop() cancels the manager but leaves started true.
     */
    public void start() {
        started = true;
        timer.start();
    }

    public void stop() {
        if (manager != null) {
            manager.cancel();
        }
    }

    @Override
    public void onReady() {
        loggedIn = true;
        task.show();
    }

    @Override
    public void onFailure(int countdown) {
        task.dismiss();
    }

    @Override
    public void onCancel() {
        task.dismiss();
    }

    @Override
    public void onFinish() {
        loggedIn = false;
    }

    @Override
    public void onResponse(WeixinAccessToken token) {
        task.dismiss();
    }

    @Override
    public void onUserChanged(UserInfo user) {
        // Ignored before start(), so early user changes never touch the timer.
        if (started) {
            timer.reset();
        }
    }

    @Override
    public void onUserLoaded(UserInfo user) {
        // The user is stored even before start(), so a later retryLogin can still use it.
        this.user = user;
        if (started && this.user != null) {
            // Differs from retryLogin only by the extra trailing true argument.
            manager.requestLogin(this.user.getUserId(), String.valueOf(requestType), this.user.getToken(),
                    this.user.getNickname(), false, true);
        }
    }

    @Override
    public void release() {

    }

    @Override
    public void retryLogin() {
        // Does nothing if no user has been loaded yet.
        if (started && this.user != null) {
            manager.requestLogin(this.user.getUserId(), String.valueOf(requestType), this.user.getToken(),
                    this.user.getNickname(), false);
        }
    }
}
