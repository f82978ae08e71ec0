/*
 * Wraps a MessageDialog that confirms a successful exchange. The constructor builds it with a
 * title, a single acknowledge button and a body whose privileges link opens the VIP info page, and
 * showDialog displays it. Both the link and the acknowledge button dismiss the dialog.
 */
package com.zaltatro.hw.app.ui.dialog;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;

public class ViperVipExchangeSuccessDialog {

    private WeakReference<MessageDialog> dialogRef;
    private MessageDialog dialog;
    private Context context;

    public ViperVipExchangeSuccessDialog(final Context context) {
        this.context = context;

        if(dialogRef != null) {

            MessageDialog dialog1 = dialogRef.get();
            if(dialog1 != null && dialog1.isShowing()) {
                try {
                    dialog1.dismiss();
                } catch(IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            dialogRef = null;
        }

        // Each wrapper creates its own MessageDialog; dialogRef points at it weakly, while the
        // dialog field keeps it reachable for as long as the wrapper lives.
        dialog = new MessageDialog(context);
        if(dialogRef == null) {
            dialogRef = new WeakReference<>(dialog);
        }



        // 设置对话框标题;
        dialog.setTitle(context.getString(
                R.string.exchange_success_dialog_title));

        // 设置确定按钮的文本
        dialog.setPositiveText(context.getString(R.string.dialog_i_have_known));
        // Button mode 1 with only a positive text; the click listener below leaves the negative
        // and option callbacks empty.
        dialog.setButtonMode(1);

        //1. 添加详细的描述
        View view = LayoutInflater.from(context)
                    .inflate(R.layout.viper_vip_exchange_sucess_dialog_delete_body_view, null);
        final TextView privileges = view.findViewById(R.id.viper_vip_privileges);

        privileges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                NavigationUtils.startHiFiVipInfoDefault(context);
                dialog.dismiss();
            }
        });

        dialog.onDecorViewShown(view);

        // 添加监听事件
        dialog.setClickListener(new DialogClickListener() {

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onPositiveClick() {

                dialog.dismiss();
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }
        });
    }

    public void showDialog() {

        if (DebugLog.isDebug)
            DebugLog.logDebug("ViperVipExchangeSuccessDialog", "show");
        // Shows only when the dialog exists and is not already showing, and never for an
        // Application context, which cannot host a dialog window.
        if(dialogRef != null && dialogRef.get() != null && !dialogRef.get().isShowing()) {
            if(context instanceof Application) {
                return;
            }
            dialog.show();
        } else {
            return;
        }
    }
}
