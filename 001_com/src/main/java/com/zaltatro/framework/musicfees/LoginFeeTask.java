/*
 * A fee task that holds no items and only gates on login. isReady and checkComplete both test
 * whether a user is logged in, and checkComplete asks the listener to show the login dialog when
 * none is. execute and convertStatus both run processLoginSuccess, which notifies loginCallback
 * when it is set.
 */
package com.zaltatro.framework.musicfees;

import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.framework.FeeTask;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.common.utils.DebugLog;

import java.util.List;

public class LoginFeeTask extends FeeTask<Object> {

    private LoginCallback loginCallback;

    @Override
    public List<FeeTaskItem<Object>> loadItems() {
        // Returns null rather than an empty list; isItemValid also rejects every item, so the task
        // never checks any media.
        return null;
    }

    @Override
    public boolean isItemValid(FeeTaskItem<Object> item) {
        return false;
    }

    @Override
    public MediaItemEntity createRecord(Object entity) {
        return null;
    }

    @Override
    public boolean isReady() {
        // Ready means that no user is logged in yet.
        return !UserVipHelper.hasLoginUser();
    }

    @Override
    public int convertStatus(int status) {
        if (DebugLog.isDebug) {
            DebugLog.e("CallLoginTask", "onPaymentFinished:" + UserVipHelper.hasLoginUser());
        }
        processLoginSuccess();
        // Runs the login success path, then always reports status 0.
        return 0;
    }

    @Override
    public void execute() {
        if (DebugLog.isDebug) {
            DebugLog.e("CallLoginTask", "processNoPaymentSiduation:" + UserVipHelper.hasLoginUser());
        }
        processLoginSuccess();
    }

    public void startLogin() {
        if (listener != null) {
            listener.showLoginDialog();
        }
    }

    @Override
    public boolean checkComplete() {
        if (!UserVipHelper.hasLoginUser()) {
            startLogin();
            // True means completion waits on the login dialog; when a user is already logged in,
            // the task returns false without showing anything.
            return true;
        }
        return false;
    }

    public interface LoginCallback {
        public void onLoginSuccess();
    }

    public void processLoginSuccess() {
        if (DebugLog.isDebug) {
            DebugLog.e("CallLoginTask", "processLoginSuccess:" + UserVipHelper.hasLoginUser());
        }
        if (loginCallback != null) {
            loginCallback.onLoginSuccess();
        }
    }

    @Override
    public boolean isBlocked() {
        // This task always reports itself as blocked.
        return true;
    }

}
