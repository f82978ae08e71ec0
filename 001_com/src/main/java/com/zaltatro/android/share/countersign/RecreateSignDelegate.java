/*
 * Fills a dialog that reports a failed countersign creation and forwards presses of its recreate
 * button to a Listener. The layout depends on the "state" argument. All binding happens in
 * setArguments, so the dialog's views must exist before it is called. onShow and onHide do
 * nothing.
 */
package com.zaltatro.android.share.countersign;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.share.countersign.delegate.DialogDelegate;
import com.zaltatro.viper.R;

public class RecreateSignDelegate extends DialogDelegate {

    /**
     * Optional listener. Presses are ignored while it is null.
     */
    private Listener listener = null;

    public RecreateSignDelegate(Dialog dialog) {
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

    public void setListener(Listener listener) {
        // Can be set before or after setArguments, because the click handler reads the field only
        // when pressed.
        this.listener = listener;
    }

    private void bindButtons() {
        Dialog dialog = getDialog();
        TextView msg = (TextView)dialog.findViewById( R.id.tv_msg);
        TextView failedSituation = (TextView)dialog.findViewById( R.id.tv_failed_situation);
        View recreateBtn = dialog.findViewById( R.id.scbtn_recreate_sign);

        recreateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRecreate();
                }
            }
        });

        // State 1 shows the recreate button with a network error message. State 2 hides the button
        // and shows the "msg" reason, keeping the existing text when msg is empty. Any other
        // value, including a missing one (0), leaves the views as laid out.
        switch(getArguments().getInt("state", 0)) {
            case 1:
                recreateBtn.setVisibility(View.VISIBLE);
                failedSituation.setVisibility(View.GONE);
                msg.setText(R.string.ku_network_error);
                break;
            case 2:
                recreateBtn.setVisibility(View.GONE);
                failedSituation.setVisibility(View.VISIBLE);
                String m = getArguments().getString("msg");
                if (!TextUtils.isEmpty(m)) {
                    failedSituation.setText(m);
                }
                msg.setText(R.string.ku_create_countersign_error);
                break;
        }

        // The tracking call runs for every state.
        CounterSignTrace.trackFs("");
    }

    @Override
    public void onHide() {
    }

    public interface Listener {

        public void onRecreate();
    }
}
