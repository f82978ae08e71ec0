/*
 * Shows the VIP privilege layout in a two-button dialog. After the base click handling, OK opens
 * the VIP info page through UserCenterNavigator. Touching outside does not close the dialog.
 */
package com.zaltatro.android.app.dialog.confirmdialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.app.UserCenterNavigator;
import com.zaltatro.android.app.dialog.base.ButtonDialog;
import com.zaltatro.common.R;

public class VipPrivilegeDialog extends ButtonDialog {
    private Context context;

    public VipPrivilegeDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ad_vip_privilege);
        initViews();
    }

    public void initViews() {
        setOkText("立即开通");
        setCancelText("知道了");
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onOkClick(View v) {
        super.onOkClick(v);
        // Uses the context stored by the constructor.
        UserCenterNavigator.openVipInfo(context);
    }
}
