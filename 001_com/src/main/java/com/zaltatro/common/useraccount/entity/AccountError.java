package com.zaltatro.common.useraccount.entity;

import android.content.Context;

import com.zaltatro.common.R;

/**
 * The text shown when an SMS code fails to verify: 20020 for an expired code and 20021 for a wrong
 * one (the codes the login and binding pages tell apart); any other code, or a missing result
 * (Integer.MIN_VALUE), gets the generic system-error text.
 */
public class AccountError {

    public static String getVerifyErrorMessage(Context context, int errorCode) {
        if (errorCode == 20020) {
            return context.getString(R.string.kg_reg_verify_code_invalid);
        }
        if (errorCode == 20021) {
            return context.getString(R.string.kg_reg_verify_code_error);
        }
        return "系统错误，请稍后重试";
    }
}
