/*
 * Encrypts a string with DES under a string key and Base64-encodes the result.
 */
package app.util;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesEncrypter {

  // Encrypts the text with DES and returns it Base64 encoded, or null on failure.
  public static String encryptDes(String plainText, String key) {
    try {
      SecureRandom random = new SecureRandom();
      // DESKeySpec reads the first 8 bytes of the key; a shorter key throws and ends in the null
      // return.
      DESKeySpec keySpec = new DESKeySpec(key.getBytes());
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      SecretKey secretKey = keyFactory.generateSecret(keySpec);
      Cipher cipher = Cipher.getInstance("DES");
      // Mode 1 is Cipher.ENCRYPT_MODE; flag 0 below is Base64.DEFAULT, which adds line breaks.
      cipher.init(1, secretKey, random);
      byte[] encrypted = cipher.doFinal(plainText.getBytes());
      return Base64.encodeToString(encrypted, 0);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }
}
