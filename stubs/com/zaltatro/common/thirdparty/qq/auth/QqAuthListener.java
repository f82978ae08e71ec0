// Stand-in for the QQ sign-in SDK's result listener (as the account-binding view names it).
package com.zaltatro.common.thirdparty.qq.auth;

import com.zaltatro.common.thirdparty.qq.QqAuthError;

public abstract class QqAuthListener {
    public abstract void onSuccess(Object response);

    public abstract void onError(QqAuthError error);

    public abstract void onCancel();
}
