/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, using one of three fixed
 * static key and IV pairs and carrying ciphertext as uppercase hex. Encryption reads the source as
 * UTF-8 and returns hex. Decryption turns the hex back into bytes and decodes the plaintext with
 * the platform default charset. The wrappers around native methods first require
 * LibraryManager.loadLibrary() to succeed, and otherwise return an empty string.
 */
package com.zaltatro.framework.player;

import com.zaltatro.common.player.kugouplayer.LibraryManager;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class KGKey {
	
	
	//头像key
	//iv
	private static byte[] mAvatarIv = {0,0,0,0,0,0,0,0};
	//key
	private static byte[] mAvatarKey = {0,0,0,0,0,0,0,0};
	
	//vip
	private static byte[] mVIPIv = {0,0,0,0,0,0,0,0};
	private static byte[] mVIPKey = {0,0,0,0,0,0,0,0};
	
	//pay
	private static byte[] mPAYIv = {0,0,0,0,0,0,0,0};
	private static byte[] mPAYKey = {0,0,0,0,0,0,0,0};
	
	/**
	 * Returns an empty string when the library cannot be loaded or the native call throws
	 * anything, errors included; getBB behaves the same way.
	 */
	public static String getAA(String p1, String p2,String p3, String p4,String p5, String p6, String p7, String p8){
		if(LibraryManager.loadLibrary()){
			try {
				return getA(p1, p2, p3,p4, p5, p6, p7,p8);		
			} catch (Throwable t) {					
			}
		}
		return "";
	}
	
	public static String getBB(String p1, String p2,String p3, String p4,String p5, String p6){
		if(LibraryManager.loadLibrary()){
			try {
				return getB(p1, p2, p3,p4, p5, p6);		
			} catch (Throwable t) {					
			}
		}
		return "";		
	}
	
	public static String decryptAvatarInJava(String cipherText){
		return decrypt(cipherText,mAvatarIv,mAvatarKey);
	}
	
	public static String decryptVIP(String cipherText){
		return decrypt(cipherText,mVIPIv,mVIPKey);
	}
	public static String encryptVIP(String source){
		return encrypt(source,mVIPIv,mVIPKey);
	}
	
	public static String decryptPAY(String cipherText){
		return decrypt(cipherText,mPAYIv,mPAYKey);
	}
	
	public static String encryptPAY(String source){
		return encrypt(source,mPAYIv,mPAYKey);
	}
	
	/**
	 * Any failure, such as invalid hex digits or bad padding after decryption, is printed and
	 * returned as an empty string. DES needs the key and IV arrays to be 8 bytes each.
	 */
	private static String decrypt(String cipherText, byte[] iv, byte[] key){
		try {
			byte[] result = hexStringTobyte(cipherText);
			IvParameterSpec iv1 = new IvParameterSpec(iv);
			SecretKeySpec key1 = new SecretKeySpec(key, "DES");
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key1, iv1);
			byte[] de = cipher.doFinal(result);
			return new String(de);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}		
	}
	
	/**
	 * Failures return an empty string silently; a null source also ends there through the caught
	 * exception.
	 */
	private static String encrypt(String source, byte[] iv, byte[] key){
		try {
			IvParameterSpec iv1 = new IvParameterSpec(iv);
			SecretKeySpec key1 = new SecretKeySpec(key, "DES");
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key1, iv1);
			byte[] encryptedData = cipher.doFinal(source.getBytes("UTF-8"));
			return byteToHexString(encryptedData);
		} catch (Exception e) {
			return "";
		}		
	}

	/**
	 * Unlike getAA and getBB, errors thrown by the native call are not caught here.
	 */
	public static String encryptString(String cipherText) {
		if (LibraryManager.loadLibrary()) {			
			return native_encryptString(cipherText);						
		} else {
			return "";
		}
	}
	
	/**
	 * Reads two hex digits per byte, so an odd-length string drops its last digit. For example,
	 * "0aFF" gives {10, -1}, and a non-hex pair throws NumberFormatException.
	 */
	public static byte[] hexStringTobyte(String hex){  
	    byte[] result = new byte[hex.length()/2];  
	    for (int i = 0 ;i< result.length;i++){  
	        result[i] = (byte) Integer.parseInt(hex.substring(i*2 , i*2+2),16);  
	    }  
	    return result;  
	}  
		
	public static String byteToHexString(byte[] bytes) {  
	    if (bytes == null) {  
	        return null;  
	    }  
	    StringBuffer sb = new StringBuffer();  
	    for (int i = 0; i < bytes.length; i++) {  
	        // Masking with 0xFF maps a negative byte into 0 to 255, so -1 becomes "ff". The value
	        // 10 becomes "a" and is padded to "0a" below. The whole string is uppercased at the
	        // end, so {10, -1} gives "0AFF".
	        String s = Integer.toHexString(0xFF & bytes[i]);  
	        if (s.length() < 2) {  
	            s = '0' + s;  
	        }  
	        sb.append(s);  
	    }  
	    return sb.toString().toUpperCase();  
	}	
		
	private static native String decryptAvatar(String cipherText);
	private static native String getA(String a,String b,String c,String d,String e,String f,String g,String h);
	private static native String getB(String a,String b,String c,String d,String e,String f);
	private static native String native_encryptString(String cipherText);
}
