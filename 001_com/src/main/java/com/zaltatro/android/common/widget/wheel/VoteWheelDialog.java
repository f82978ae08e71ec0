package com.zaltatro.android.common.widget.wheel;

import android.content.Context;

import com.zaltatro.common.dialog8.popdialogs.MessageDialog;

/**
 * The fan-vote prompt of a ranking song: shows the user's free votes left for the song; with none
 * left the vote has to be paid (needPay), at the given price.
 */
public class VoteWheelDialog extends MessageDialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    /** Whether the user has no free vote left, so that a vote is a paid one. */
    public boolean needPay;

    private OnConfirmListener onConfirmListener;

    public VoteWheelDialog(Context context, String title, int votesNum, int price) {
        super(context);
        needPay = votesNum <= 0;
        setTitle(title);
        setNegativeText("取消");
        if (needPay) {
            setMessage("免费票已用完，购买铁粉票" + (price > 0 ? "（" + price + "）" : ""));
            setPositiveText("支付");
        } else {
            setMessage("剩余免费票：" + votesNum);
            setPositiveText("投票");
        }
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.onConfirmListener = listener;
    }

    /** The positive button confirms the vote. */
    @Override
    protected void handleDetermine() {
        if (onConfirmListener != null) {
            onConfirmListener.onConfirm();
        }
    }

    public void showDialog() {
        show();
    }

    public void dismissDialog() {
        dismiss();
    }
}
