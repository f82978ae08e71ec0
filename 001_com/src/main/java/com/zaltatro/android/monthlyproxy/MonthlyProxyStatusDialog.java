package com.zaltatro.android.monthlyproxy;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.viper.R;

/**
 * Tells that the number already holds the monthly traffic package, in the state that the main
 * screen found: 0 on trial, 1 subscribed, 2 unsubscribed but running to the month end. One OK
 * button closes it.
 */
public class MonthlyProxyStatusDialog extends MonthlyProxyDialog {

    public MonthlyProxyStatusDialog(Context context, String phoneNumber, int type) {
        super(context, null);
        String status = context.getString(type == 2 ? R.string.unicom_unsub_new_text_unsub_succeed
                : R.string.unicom_unsub_new_text_sub_succeed);
        setMessage(TextUtils.isEmpty(phoneNumber) ? status : phoneNumber + "\n" + status);
        setCancelVisible(false);
        setOkText(R.string.btn_iknow);
    }
}
