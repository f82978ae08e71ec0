/*
 * Fills a dialog that shows the countersign from the "sign" argument, with a label chosen by the
 * "type" argument, and makes its button copy the sign to the clipboard. All binding happens in
 * setArguments, so the dialog's views must exist before it is called. onShow and onHide do
 * nothing.
 */
package com.zaltatro.android.share.countersign;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.share.countersign.delegate.DialogDelegate;
import com.zaltatro.android.share.countersign.view.CSTextView;
import com.zaltatro.common.skinpro.widget.SkinButtonCornerView;
import com.zaltatro.common.utils.CacheUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.viper.R;

public class SignDialogDelegate extends DialogDelegate {
    private CSTextView signView = null;

    public SignDialogDelegate(Dialog dialog) {
        super(dialog);
    }

    @Override
    public void onShow() {
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        bindButtons();
    }

    private void bindButtons() {
        String sign = getArguments().getString("sign");
        signView = (CSTextView)getDialog().findViewById( R.id.tv_sign);
        // The type label comes from getSignTypeText using the same arguments bundle.
        signView.setSign(sign, getSignTypeText(getArguments()));

        ((SkinButtonCornerView)getDialog().findViewById(R.id.scbtn_copy_sign))
            .setText(getDialog().getContext().getString(R.string.ku_recommend_to_countersign_msg_btn, sign));
        // The button text is formatted with the sign read above. The click handler reads "sign"
        // again when pressed, so it copies whatever the arguments hold at that moment, then shows
        // a toast and records the copy.
        getDialog().findViewById(R.id.scbtn_copy_sign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String countersign = getArguments().getString("sign");
                CacheUtils.copyToClipboard(v.getContext(), null, countersign);
                ToastUtils.show(v.getContext(), R.string.ku_countersign_in_clipboard_already);
                CounterSignTrace.trackPw();
            }
        });

        CounterSignTrace.trackFs("");
    }

    private String getSignTypeText(Bundle args) {
        // Without arguments, the generic sharing-content label is used.
        if (args == null) {
            return getDialog().getContext().getString(R.string.ku_recommend_to_countersign_msg_type_sharing_content);
        }
        // A missing type (default -2) or any unlisted value gives the generic label. Types 2 and 4
        // use the same label resource, while 1, 3 and 5 each have their own.
        switch(args.getInt("type", -2)) {
            case 1:
                return getDialog().getContext().getString(R.string.ku_recommend_to_countersign_msg_type_song);
            case 2:
                return getDialog().getContext().getString(R.string.ku_recommend_to_countersign_msg_type_special);
            case 3:
                return getDialog().getContext().getString(R.string.ku_recommend_to_countersign_msg_type_album);
            case 4:
                return getDialog().getContext().getString(R.string.ku_recommend_to_countersign_msg_type_special);
            case 5:
                return getDialog().getContext().getString(R.string.ku_recommend_to_countersign_msg_type_queue);
            default:
                return getDialog().getContext().getString(R.string.ku_recommend_to_countersign_msg_type_sharing_content);
        }
    }

    @Override
    public void onHide() {
    }
}
