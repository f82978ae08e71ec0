// Stand-in for the QQ sign-in SDK's result listener (as the login view names it).
package com.zaltatro.common.sdk.qq.auth;

import com.zaltatro.common.sdk.qq.QqUiError;

public abstract class QqApiListener {
    public abstract void onComplete(Object response);

    public abstract void onError(QqUiError error);

    public abstract void onCancel();
}
