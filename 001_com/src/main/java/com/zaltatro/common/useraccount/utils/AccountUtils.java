package com.zaltatro.common.useraccount.utils;

import android.text.TextUtils;

import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;

import java.security.SecureRandom;

/**
 * Helpers of the account requests: the random key that travels RSA-encrypted in "p" and
 * encrypts "params" (AES with key and iv from the key's MD5, as RequestParamsBuilder.withKeys
 * draws them, sent as hex), and the account names shown on the account screens.
 */
public class AccountUtils {

    private static final String KEY_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A new random key for one request. */
    public static String generateKey() {
        char[] chars = new char[16];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length()));
        }
        return new String(chars);
    }

    /** content AES-encrypted with the request key, as hex. */
    public static String encrypt(String content, String key) throws Exception {
        String md5 = Md5Helper.getMd5(key).toLowerCase();
        return HexUtils.toHexString(RequestEncryptor.encrypt(content, "UTF-8", md5.substring(0, 16), md5.substring(16, 32)));
    }

    /** The reverse of encrypt: hex data decrypted with the same request key. */
    public static String decrypt(String data, String key) throws Exception {
        String md5 = Md5Helper.getMd5(key).toLowerCase();
        return RequestEncryptor.decrypt(HexUtils.decode(data), "UTF-8", md5.substring(0, 16), md5.substring(16, 32));
    }

    /** A fresh random token for one code request (BindMobileChangeFragment.sendSmsCode). */
    public static String createRequestToken() {
        return generateKey();
    }

    /** A fresh random session for one login-verify code send (LoginSecondVerifyFragment). */
    public static String createVerifySession() {
        return generateKey();
    }

    /**
     * The error text a code request starts with: none yet ("", RegBaseFragment's initial
     * errorMessage). The register and mobile-code screens clear it so before each send.
     */
    public static String getErrorMessage() {
        return "";
    }

    /** The same start value for the register-by-mobile send (PhoneRegCodeFragment). */
    public static String generate() {
        return getErrorMessage();
    }

    /** The account name to show: the account's name, else its user id. */
    public static String formatAccountName(String userId, String accountName) {
        return TextUtils.isEmpty(accountName) ? userId : accountName;
    }

    public static String normalizeName(String name) {
        return name == null ? null : name.trim();
    }

    /** The email with its name part hidden but the first letter: "a***@example.com". */
    public static String maskEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return "";
        }
        int at = email.indexOf('@');
        if (at <= 1) {
            return email;
        }
        return email.charAt(0) + "***" + email.substring(at);
    }
}
