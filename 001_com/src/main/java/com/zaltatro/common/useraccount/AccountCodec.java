package com.zaltatro.common.useraccount;

/**
 * The form in which a mobile number travels in the plain part of an account request: its first
 * three and last four digits, the rest hidden; the full number goes only into the encrypted part.
 */
public class AccountCodec {

    public static String encodeMobile(String mobile) {
        if (mobile == null || mobile.length() < 7) {
            return mobile;
        }
        StringBuilder sb = new StringBuilder(mobile.substring(0, 3));
        for (int i = 3; i < mobile.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(mobile.substring(mobile.length() - 4)).toString();
    }
}
