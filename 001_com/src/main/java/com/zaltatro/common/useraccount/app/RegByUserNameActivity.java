/*
 * Opens username registration by returning a new RegByUserNameFragment without arguments.
 */
package com.zaltatro.common.useraccount.app;

import com.zaltatro.common.base.AbsFrameworkFragment;

public class RegByUserNameActivity extends CommonBaseAccountActivity {
    @Override
    protected AbsFrameworkFragment createFragment() {
        return new RegByUserNameFragment();
    }
}
