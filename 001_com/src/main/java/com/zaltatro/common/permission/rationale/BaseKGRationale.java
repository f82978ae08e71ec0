package com.zaltatro.common.permission.rationale;

import android.app.Activity;

import com.zaltatro.common.permission.Rationale;

/**
 * A rationale bound to the activity that shows it. rationaleKey names the text the user saw;
 * KGPermission hands it to a GrantAction as the grant token.
 */
public abstract class BaseKGRationale<T> implements Rationale<T> {
    protected Activity mActivity;

    public abstract String rationaleKey(T data);

    @Override
    public void dismissRationale() {
    }
}
