/*
 * DES in CBC mode with PKCS5 padding over UTF-8 text. encrypt returns Base64 and encryptWithIv
 * returns hex, while both decrypt methods read Base64; only the WithIv pair takes a separate IV.
 * Every method prints and swallows any exception and returns null. The four public key arrays are
 * shared mutable statics that callers pass in as the key.
 */
package com.zaltatro.common.useraccount.utils;

import java.math.BigInteger;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesUtils
{
  public static byte[] desKey1 = { 0, 0, 0, 0, 0, 0, 0, 0 };
  public static byte[] desKey2 = { 0, 0, 0, 0, 0, 0, 0, 0 };
  public static byte[] desKey3 = { 0, 0, 0, 0, 0, 0, 0, 0 };
  public static byte[] desKey4 = { 0, 0, 0, 0, 0, 0, 0, 0 };
  
  // The key doubles as the IV.
  public static String encrypt(String text, byte[] key)
  {
    try
    {
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      DESKeySpec keySpec = new DESKeySpec(key);
      // Mode 1 is Cipher.ENCRYPT_MODE; DESKeySpec reads the first 8 bytes of key and throws if it
      // has fewer.
      cipher.init(1, SecretKeyFactory.getInstance("DES").generateSecret(keySpec), new IvParameterSpec(key));
      return Base64Utils.encode(cipher.doFinal(text.getBytes("UTF-8")));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  public static String encryptWithIv(String text, byte[] key, byte[] iv)
  {
    try
    {
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      DESKeySpec keySpec = new DESKeySpec(key);
      cipher.init(1, SecretKeyFactory.getInstance("DES").generateSecret(keySpec), new IvParameterSpec(iv));
      byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
      // Signum 1 keeps the bytes unsigned, and leading zero bytes drop out of the hex, so bytes
      // 0x0A 0xFF come out as "aff", not "0aff".
      return new BigInteger(1, encrypted).toString(16);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  public static String decrypt(String text, byte[] key)
  {
    if (text == null) {
      return null;
    }
    try
    {
      byte[] encrypted = Base64Utils.decode(text);
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      DESKeySpec keySpec = new DESKeySpec(key);
      // Mode 2 is Cipher.DECRYPT_MODE; a padding check that fails in doFinal lands in the catch
      // and returns null.
      cipher.init(2, SecretKeyFactory.getInstance("DES").generateSecret(keySpec), new IvParameterSpec(key));
      byte[] decrypted = cipher.doFinal(encrypted);
      // Decodes with the platform default charset, while encryption encoded UTF-8.
      return new String(decrypted);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  public static String decryptWithIv(String text, byte[] key, byte[] iv)
  {
    if (text == null) {
      return null;
    }
    try
    {
      // Reads Base64 like decrypt, but takes the IV separately.
      byte[] encrypted = Base64Utils.decode(text);
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      DESKeySpec keySpec = new DESKeySpec(key);
      cipher.init(2, SecretKeyFactory.getInstance("DES").generateSecret(keySpec), new IvParameterSpec(iv));
      byte[] decrypted = cipher.doFinal(encrypted);
      return new String(decrypted);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
}
