/*
 * Hosts a PhoneRegCodeFragment and passes it the launching intent's extras as its arguments.
 */
package com.zaltatro.common.useraccount.app;

import android.os.Bundle;

import com.zaltatro.common.base.AbsFrameworkFragment;

public class PhoneRegCodeActivity extends CommonBaseAccountActivity {
    private Bundle intentExtras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the extras are ready if createFragment runs during it.
        this.intentExtras = getIntent().getExtras();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected AbsFrameworkFragment createFragment() {
        PhoneRegCodeFragment fragment = new PhoneRegCodeFragment();
        fragment.setArguments(this.intentExtras);
        return fragment;
    }
}
