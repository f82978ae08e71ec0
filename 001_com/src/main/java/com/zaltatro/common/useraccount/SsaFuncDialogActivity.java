/*
 * Passes itself to the presenter that DialogConfigHolder holds for the flag read from the
 * "is_support_process" extra, and that presenter shows the content.
 */
package com.zaltatro.common.useraccount;

import android.os.Bundle;

import com.zaltatro.common.useraccount.dialog.DialogConfigHolder;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.base.BaseActivity;

public class SsaFuncDialogActivity extends BaseActivity {
    private boolean supportProcess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window is prepared before super.onCreate runs.
        DisplayUtils.prepareActivityWindow(this);
        super.onCreate(savedInstanceState);
        // A missing extra reads as false.
        supportProcess = getIntent().getBooleanExtra("is_support_process", false);
        DialogConfigHolder.getInstance().getPresenter(supportProcess).show(this);
    }
}
