/*
 * Hosts the bind-succeeded fragment and copies the three flags that screen forwards
 * (arg_is_from_barrage, is_from_barragandreguser, is_from) onto a launching intent, either from
 * explicit values or from another screen's extras bundle. The soft keyboard is hidden each time
 * the activity resumes.
 */
package com.zaltatro.common.userinfo;

import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.useraccount.app.CommonBaseAccountActivity;

public class BindMobileSucceedActivity extends CommonBaseAccountActivity {

    @Override
    protected AbsFrameworkFragment createFragment() {
        return new BindMobileSucceedFragment();
    }

    public static void addBindSucceedArguments(Intent intent, boolean isFromBarrage, boolean arg_is_from_barrage_order_reg_user,
            String isFrom) {
        intent.putExtra("arg_is_from_barrage", isFromBarrage);
        intent.putExtra("is_from_barragandreguser", arg_is_from_barrage_order_reg_user);
        intent.putExtra("is_from", isFrom);
    }

    /**
     * Reads the same three keys from args, which must not be null. A missing boolean key comes
     * back as false and a missing string key as null, and those defaults are forwarded as they
     * are.
     */
    public static void addBindSucceedArguments(Intent intent, Bundle args) {
        addBindSucceedArguments(intent,
                args.getBoolean("arg_is_from_barrage"),
                args.getBoolean("is_from_barragandreguser"),
                args.getString("is_from"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSoftInput();
    }

}
