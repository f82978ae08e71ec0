package com.zaltatro.ringtone.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.ringtone.util.RingtonePrefs;

/** Device values that the ringtone requests send along. */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /**
     * The verified phone number, encrypted with the app's RSA public key, as the search sends it;
     * "" when no number is verified.
     */
    public static String getMobileEncrypt(Context context) {
        String phone = RingtonePrefs.getPhoneNumber(context);
        if (TextUtils.isEmpty(phone)) {
            return "";
        }
        String encrypted = ParamEncryptor.encrypt(phone, RequestParamsBuilder.getValue("rsakey"));
        return encrypted == null ? "" : encrypted;
    }
}
