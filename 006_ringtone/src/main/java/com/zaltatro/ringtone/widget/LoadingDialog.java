/*
 * Blocking loading dialog that shows a message below a scanning image and cannot be closed with
 * the back key. showLoading reports the page, swallowing any failure, then shows the dialog and
 * sets the message.
 */
package com.zaltatro.ringtone.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.moduleringtone.R;

public class LoadingDialog extends Dialog {
    private ImageView scanningImage;
    public LoadingDialog(Context context) {
        super(context, R.style.dialogStyle);
        initView();
    }

    private void initView() {
        setContentView(R.layout.ring_my_loading);
        scanningImage = (ImageView) findViewById(R.id.scanning_img);


        // Consuming KEYCODE_BACK keeps the dialog open; other keys get the default handling.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    return true;
                }

                return false;

            }
        });
    }

    public void showMessage(String msg) {
        // The dialog is shown before the message view is looked up and filled.
        super.show();
        TextView footMessage = (TextView) findViewById(R.id.footer_Message);
        footMessage.setText(msg);
    }

    public void showLoading(String msg) {
        try {
            DataCollector.getForeCollector().reportFramePage(this);
        } catch (Throwable e) {
        }
        showMessage(msg);
    }
}
