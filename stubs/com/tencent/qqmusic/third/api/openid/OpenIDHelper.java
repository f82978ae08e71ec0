// Stand-in for the QQ Music open API SDK's OpenID crypto helper: only what this app calls. QQ Music's keys can't be had, so nothing is encrypted, no ticket decrypts and no signature verifies.
package com.tencent.qqmusic.third.api.openid;

public class OpenIDHelper {

    /** The caller's nonce as QQ Music would read it; without its key, the nonce goes as is. */
    public static String getEncryptString(String nonce) {
        return nonce;
    }

    /** A ticket QQ Music encrypted; without its key none decrypts. */
    public static String decryptQQMEncryptString(String encryptString) {
        return null;
    }

    /** Whether QQ Music signed the nonce; without its key no signature verifies. */
    public static boolean checkQMSign(String sign, String nonce) {
        return false;
    }
}
