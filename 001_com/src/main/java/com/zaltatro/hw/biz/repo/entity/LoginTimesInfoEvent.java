/*
 * Plain event object carrying the new login count to its listeners.
 */
package com.zaltatro.hw.biz.repo.entity;

/**
 * 登陆次数改变通知
 */
public class LoginTimesInfoEvent {


    public LoginTimesInfoEvent(int loginTimes) {
        this.loginTimes = loginTimes;
    }

    int loginTimes;


}
