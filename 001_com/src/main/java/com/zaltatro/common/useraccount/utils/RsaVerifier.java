/*
 * Checks an RSA signature with SHA1withRSA: the public key is hex-decoded X.509 bytes, the
 * signature is hex too, and the data is encoded in the platform default charset. Any failure, bad
 * hex or a malformed key included, returns false instead of throwing.
 */
package com.zaltatro.common.useraccount.utils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class RsaVerifier
{
  public static boolean verifySignature(String data, String signature, String publicKey)
  {
    try
    {
      KeyFactory keyFactory = KeyFactory.getInstance("RSA");
      byte[] keyBytes = HexUtils.decode(publicKey);
      PublicKey key = keyFactory.generatePublic(new X509EncodedKeySpec(keyBytes));
      Signature verifier = Signature.getInstance("SHA1WithRSA");
      verifier.initVerify(key);
      verifier.update(data.getBytes());
      return verifier.verify(HexUtils.decode(signature));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return false;
  }
}
