package com.zaltatro.common.useraccount.utils;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts a request's parameter JSON with the account service's RSA public key (the "apprsa"
 * setting, hex or Base64 X.509). The result is the hex of the cipher text; text longer than one
 * block is encrypted block by block. On a bad key it returns "".
 */
public class ParamEncryptor {

    public static String encrypt(String text, String publicKey) {
        if (text == null || publicKey == null || publicKey.length() == 0) {
            return "";
        }
        try {
            RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(decodeKey(publicKey)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] data = text.getBytes("UTF-8");
            int block = key.getModulus().bitLength() / 8 - 11;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += block) {
                out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
            }
            return toHex(out.toByteArray());
        } catch (Exception e) {
            Log.w("ParamEncryptor", e);
            return "";
        }
    }

    private static byte[] decodeKey(String key) {
        String k = key.trim();
        if (k.matches("[0-9a-fA-F]+") && k.length() % 2 == 0) {
            byte[] bytes = new byte[k.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(k.substring(2 * i, 2 * i + 2), 16);
            }
            return bytes;
        }
        return Base64.decode(k, Base64.DEFAULT);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
