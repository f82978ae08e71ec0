package com.zaltatro.android.userCenter;

import com.zaltatro.android.userCenter.invite.InvitePreferences;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.framework.common.utils.LoginCallback;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Whether the logged-in user has matched the phone contacts with accounts, that is whether the
 * contacts were uploaded for this user.
 */
public class ContactMatcher {

    /** Reads the state off the main thread and answers on it. */
    public void queryMatchState(final LoginCallback<Boolean, Void> callback) {
        Observable.just(UserVipHelper.getLoginUserId())
                .observeOn(Schedulers.io())
                .map(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long userId) {
                        return userId > 0 && InvitePreferences.getInstance().getUploadState(userId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean matched) {
                        callback.onResult(matched);
                    }
                });
    }
}
