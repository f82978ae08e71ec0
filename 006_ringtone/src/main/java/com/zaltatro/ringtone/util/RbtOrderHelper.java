package com.zaltatro.ringtone.util;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.ringtone.dialog.VerifyCodeDialog;
import com.zaltatro.ringtone.fragment.RingtoneBaseFragment;

/**
 * Gets the first try at ordering a colour ring back tone, before the lists open the order screen.
 * It takes care of the order itself, and answers true, when it cannot go on: no network, no SIM
 * card, or (China Mobile) a number that is not verified yet, for which the verify dialog opens;
 * the user orders again once the number is verified.
 */
public final class RbtOrderHelper {
    private RbtOrderHelper() {
    }

    public static boolean interceptOrder(Activity activity, RingtoneBaseFragment fragment, String ringtoneId) {
        if (activity == null && fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null || TextUtils.isEmpty(ringtoneId)) {
            return true;
        }
        if (!ToastUtils.isNetworkAvailable(activity)) {
            ToastUtils.show(activity, "网络未连接，请稍后再试", Toast.LENGTH_SHORT);
            return true;
        }
        String carrier = CarrierUtils.getCarrierType(activity);
        if (CarrierUtils.NONE.equals(carrier)) {
            ToastUtils.show(activity, "未检测到手机卡，无法订购彩铃", Toast.LENGTH_SHORT);
            return true;
        }
        if (CarrierUtils.CMM.equals(carrier) && (TextUtils.isEmpty(RingtonePrefs.getPhoneNumber(activity))
                || TextUtils.isEmpty(RingtonePrefs.getBindToken(activity)))) {
            // Bind mode: the number is verified with the server and its bind token kept.
            VerifyCodeDialog dialog = new VerifyCodeDialog(activity, true);
            dialog.setMessage("亲，设置彩铃需先验证手机号哦~");
            dialog.setVerifyListener(new VerifyCodeDialog.VerifyCallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm(String phoneNumber, String code) {
                }
            });
            dialog.show();
            return true;
        }
        return false;
    }
}
