/*
 * Decrypts an encrypted key string taken from a server reply using AES in CBC mode with PKCS5
 * padding. Both the cipher key and the IV come from the configured app key. padKey32 forces that
 * key to exactly 32 characters and padKey16 takes its first 16 as the IV. decryptEkey ties these
 * steps together and returns an empty string on any failure.
 */
package com.zaltatro.common.filemanager.protocol;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.useraccount.utils.Base64Utils;
import com.zaltatro.common.utils.DebugLog;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class KeyDecryptor {
    /**
     * Shorter input is right-padded with '0' characters and longer input is cut: "abc" becomes
     * "abc" followed by 29 zeros, and a 40-character key keeps only its first 32 characters.
     */
    static String padKey32(String origKey) {
        String key;
        if (origKey == null || origKey.length() < 32) {
            StringBuilder sb = new StringBuilder();
            if (origKey != null)
                sb.append(origKey);
            int remain = 32 - sb.length();
            for (int i = 0; i < remain; i++) {
                sb.append('0');
            }
            key = sb.toString();
        } else {
            key = origKey.substring(0, 32);
        }
        return key;
    }

    /**
     * Input shorter than 16 characters is first padded to 32 so the substring cannot fail;
     * decryptEkey always passes a 32-character key and so takes the first branch.
     */
    static String padKey16(String padKey32) {
        String iv;
        if (padKey32.length() >= 16) {
            iv = padKey32.substring(0, 16);
        } else {
            padKey32 = padKey32(padKey32);
            iv = padKey32.substring(0, 16);
        }
        return iv;
    }

    /**
     * Any exception, such as bad Base64 or a padding mismatch, is logged and yields "". The
     * parsers in this package treat an empty result as a failed decrypt.
     */
    public static String decryptEkey(String enc_ekey) {
        String ret = "";
        try {
            byte[] encBytes = Base64Utils.decode(enc_ekey);
            String key = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);
            key = padKey32(key);
            String iv = padKey16(key);
            // 32 single-byte characters give a 32-byte key, which selects AES-256.
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv.getBytes(), 0, iv
                    .length()));
            byte[] decrypted = cipher.doFinal(encBytes);
            ret = new String(decrypted);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return ret;
    }
}
