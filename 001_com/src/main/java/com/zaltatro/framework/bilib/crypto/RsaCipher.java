/*
 * Encrypts a string with RSA and PKCS#1 v1.5 padding under a public key given as Base64 of an
 * X.509-encoded key; any failure is printed and gives null.
 */
package com.zaltatro.framework.bilib.crypto;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaCipher {
	
	/**
	 * The string is encoded with the platform default charset. PKCS#1 padding caps the input at
	 * the key size in bytes minus 11, for example 245 bytes for a 2048-bit key, and longer input
	 * throws inside doFinal so null is returned.
	 */
	public static byte[] encryptRsa(String dataStr, String pubKeyStr) {
		byte[] encryptedData = null;
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			byte[] data = dataStr.getBytes();
			cipher.init(Cipher.ENCRYPT_MODE, loadPublicKey(pubKeyStr));
			encryptedData = cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encryptedData;
	}
	
	public static byte[] base64Decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}

	
	public static PublicKey loadPublicKey(String pubKeyStr) throws NoSuchAlgorithmException,
			InvalidKeySpecException {
		byte[] publicKey = base64Decode(pubKeyStr);
		X509EncodedKeySpec spec = new X509EncodedKeySpec(publicKey);
		KeyFactory kf = KeyFactory.getInstance("RSA");
		return kf.generatePublic(spec);
	}
}
