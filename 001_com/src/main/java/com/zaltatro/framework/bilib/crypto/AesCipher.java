/*
 * Encrypts and decrypts bytes with AES/CBC/PKCS7Padding, keyed by the UTF-8 bytes of a string, and
 * the StringIv variants build the IV with toIvBytes and then delegate. An empty key passes the
 * data through unchanged, and a cipher failure is printed and gives null.
 */
package com.zaltatro.framework.bilib.crypto;

import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC encryption and decryption helpers.
 */
public class AesCipher {
	
	public static String decryptWithStringIv(String key, String iv, byte[] encryptData) {
		return decryptAes(key, encryptData, toIvBytes(iv));
	}
	
	/**
	 * Uses the seed's UTF-8 bytes as the key exactly as they are, so they must be 16, 24 or 32
	 * bytes long or init throws and null is returned; an iv shorter than 16 bytes also ends in
	 * null.
	 */
	public static String decryptAes(String seed, byte[] encryptData, byte[] iv) {
		if (TextUtils.isEmpty(seed)) {
			if (DebugLog.DEBUG) {
				DebugLog.error("BLUE", 
						"empty aesKey is AesToll.encryptWithImeiIv");
			}
			try {
				return new String(encryptData, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			return null;
		}
		try {
			byte[] bseed = seed.getBytes("UTF-8");
			SecretKeySpec key = new SecretKeySpec(bseed, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv, 0, 16));
			encryptData = cipher.doFinal(encryptData);
			String str = new String(encryptData, "UTF-8");
			return str;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	
	public static byte[] encryptWithStringIv(String key, String iv, byte[] data) {
		return encryptAes(key, data, toIvBytes(iv));
	}
	
	/**
	 * Output is the input rounded up to the next whole 16-byte block: 20 bytes give 32, and 16
	 * bytes also give 32, since a full block of padding is added.
	 */
	public static byte[] encryptAes(String seed, byte[] data, byte[] iv) {
		if (TextUtils.isEmpty(seed)) {
			if (DebugLog.DEBUG) {
				DebugLog.error("BLUE", 
						"empty aesKey is AesToll.encryptWithImeiIv");
			}
			return data;
		}
		byte[] ret = null;
		try {
			// key bytes are zero-padded or truncated to 256 bits
			byte[] key = Arrays.copyOf(seed.getBytes("UTF-8"), 32);
			SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv, 0, 16));
			ret = cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * A string of 16 UTF-8 bytes or more is returned whole, and the cipher methods read only its
	 * first 16 bytes.
	 */
	public static byte[] toIvBytes(String seed) {
		byte[] ivBytes = null;
		try {
			ivBytes = seed.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {}
		if (ivBytes == null) { 
			ivBytes = new byte[16]; 
		} else if (ivBytes.length < 16) { 
			// zero-pad short IVs to the 16-byte block size
			byte[] iv16 = new byte[16];
			System.arraycopy(ivBytes, 0, iv16, 0, ivBytes.length);
			ivBytes = iv16;
		}
		return ivBytes;
	}
}
