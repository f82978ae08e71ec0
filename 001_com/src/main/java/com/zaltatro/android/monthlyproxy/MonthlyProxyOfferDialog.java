package com.zaltatro.android.monthlyproxy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.android.app.dialog.base.ButtonDialog;
import com.zaltatro.viper.R;

/**
 * The monthly traffic package's offer: a message, an "open service" button that opens the
 * package's main screen, and a cancel button that only closes. The first-time and second-time
 * offers that DialogTestFragment shows are built on it.
 */
public class MonthlyProxyOfferDialog extends MonthlyProxyDialog {

    public MonthlyProxyOfferDialog(final Context context, CharSequence message) {
        super(context, new ButtonDialog.ButtonCallback() {
            @Override
            public void onOKButtonClick(Bundle data) {
                Intent intent = new Intent(context, MonthlyProxyMainActivity.class);
                if (!(context instanceof android.app.Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }

            @Override
            public void onCancelButtonClick(Bundle data) {
            }
        });
        setMessage(message);
        setOkText(R.string.open_service);
    }
}
