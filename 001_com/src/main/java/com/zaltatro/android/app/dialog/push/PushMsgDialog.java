/*
 * Push message dialog whose close and event buttons both dismiss it first and then report to a
 * PushDialogListener. Close calls onCloseClick whenever a listener is set, while the event button
 * goes through notifyPushClicked.
 */
package com.zaltatro.android.app.dialog.push;

import android.app.Activity;
import android.view.View;

import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgSystemEntity;
import com.zaltatro.framework.musicfees.ui.MusicFeeBaseDialog;
import com.zaltatro.viper.R;

public class PushMsgDialog extends MusicFeeBaseDialog implements View.OnClickListener {

    private MsgSystemEntity systemMsgEntity;
    private MsgEntity msgEntity;
    private PushDialogListener listener;

    @Override
    protected int getLayoutResId() {
        return R.layout.kg_push_msg_dialog;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.kg_dialog_close) {
            initLayout();
            if (listener != null) {
                listener.onCloseClick();
            }
        } else if (id == R.id.kg_dialog_push_event) {
            initLayout();
            notifyPushClicked();
        }
    }

    // 宿主 Activity 未结束时关闭弹窗
    private void initLayout() {
        // The cast requires context to be an Activity; dismiss is skipped when context is null or
        // that Activity is finishing.
        if (context != null && !((Activity) context).isFinishing()) {
            dismiss();
        }
    }


    /**
     * onPushClick fires only when msgEntity is set, systemMsgEntity.button is set and a listener is
     * attached.
     */
    private void notifyPushClicked() {
        if(msgEntity != null && systemMsgEntity.button != null){
            if(listener != null){
                listener.onPushClick(systemMsgEntity);
            }
        }
    }

    /**
     * Passes null and 0 to MusicFeeBaseDialog; being protected, it can be called only from
     * subclasses or from this package.
     */
    protected PushMsgDialog() {
        super(null, 0);
    }

    public interface PushDialogListener {
        /**
         * close button click
         */
        void onCloseClick();

        /**
         * push dialog content click
         */
        void onPushClick(MsgSystemEntity entity);
    }
}
