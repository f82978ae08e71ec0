/*
 * Hosts MsgLoginSetPassWordFragment as this activity's fragment; the static startActivity helper
 * launches it from any Context with an explicit intent.
 */
package com.zaltatro.common.userinfo.msglogin;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.useraccount.app.CommonBaseAccountActivity;

public class MsgLoginSetPasswordActivity extends CommonBaseAccountActivity {
    @Override
    protected AbsFrameworkFragment createFragment() {
        return new MsgLoginSetPassWordFragment();
    }

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, MsgLoginSetPasswordActivity.class));
    }
}
