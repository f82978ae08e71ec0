/*
 * Shows a modal backup-and-recovery tip that closes on its check button, its cancel button or the
 * back key, and reports each dismissal to an optional DismissListener. Touching outside the dialog
 * does not close it.
 */
package com.zaltatro.android.mymusic.localmusic.backupRecovery.view;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.zaltatro.common.widget.ButtonCornerView;
import com.zaltatro.viper.R;

/**
 * @Description: 恢复提示
 */
public class RecoveryTipDialog extends Dialog implements View.OnClickListener {
    /**
     * This listener is called from the overridden dismiss, so it also fires when code dismisses
     * the dialog, not only on button taps.
     */
    private DismissListener dismissListener;
    private Context context;

    /**
     * Takes this class's own DismissListener, not Dialog's OnDismissListener, so the platform
     * dismiss listener is not replaced.
     */
    public void setOnDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public RecoveryTipDialog(Context context) {
        super(context, R.style.PopDialogTheme);
        this.context = context;

        View mAppSelectContentView = LayoutInflater.from(context).inflate(R.layout.dialog_backup_and_recovery_tip, null);
        setContentView(mAppSelectContentView);
        setCanceledOnTouchOutside(false);

        ButtonCornerView btnCheck = mAppSelectContentView.findViewById(R.id.dialog_check_btn);
        btnCheck.setOnClickListener(this);
        btnCheck.setNormalColor(getContext().getResources().getColor(R.color.recent_week_same_listen_number_color));

        ImageButton btnCancel = mAppSelectContentView.findViewById(R.id.dialog_cancel_btn);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through dismiss so the listener is told, and the key event is still handed to
        // Dialog afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface DismissListener {
        void onDismiss();
    }
}
