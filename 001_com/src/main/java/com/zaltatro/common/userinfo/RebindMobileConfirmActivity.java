/*
 * Hosts the rebind-confirmation fragment and hides the soft keyboard on every resume, so the
 * keyboard is closed whenever this screen returns to the foreground.
 */
package com.zaltatro.common.userinfo;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.useraccount.app.CommonBaseAccountActivity;

public class RebindMobileConfirmActivity extends CommonBaseAccountActivity {

    @Override
    protected AbsFrameworkFragment createFragment() {
        return new RebindMobileConfirmFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSoftInput();
    }

}
