package com.zaltatro.android.monthlyproxy;

import android.content.Context;

import com.zaltatro.viper.R;

/** The package's activation notice (DialogTestFragment's "激活弹窗"): one message and an OK button. */
public class MonthlyProxyActivatedDialog extends MonthlyProxyDialog {

    public MonthlyProxyActivatedDialog(Context context) {
        super(context, null);
        setMessage(context.getString(R.string.unicom_dialog_new_active_ok_content2));
        setCancelVisible(false);
        setOkText(R.string.btn_iknow);
    }
}
