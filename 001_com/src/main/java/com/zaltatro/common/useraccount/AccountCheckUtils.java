package com.zaltatro.common.useraccount;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Checks on what a user types into the account forms.
 */
public class AccountCheckUtils {

    /** True for a well-formed e-mail address; false for null or empty text. */
    public static boolean isEmail(String text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
