/*
 * Turns a key text into an AES-128 key through its UTF-8 MD5 digest and decrypts bytes with PKCS5
 * padding; decryptString then decodes the result as UTF-8 text.
 */
package com.ishumei.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the settings payload: AES with a key made from the key text; mode 0 is ECB, any other
 * mode CBC with the first 16 bytes of the data as IV.
 */
public final class CipherUtil {

    public static byte[] decryptBytes(String key, byte[] data, int mode) throws GeneralSecurityException {
        SecretKeySpec secret = new SecretKeySpec(
                MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
        Cipher cipher;
        if (mode == 0) {
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secret);
            // ECB decrypts the whole array and uses no IV.
            return cipher.doFinal(data);
        }
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // In CBC mode with 48 bytes of data, bytes 0–15 are the IV and bytes 16–47 the ciphertext;
        // data shorter than 16 bytes throws here.
        cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(data, 0, 16));
        return cipher.doFinal(data, 16, data.length - 16);
    }

    public static String decryptString(String key, byte[] data, int mode) throws GeneralSecurityException {
        return new String(decryptBytes(key, data, mode), StandardCharsets.UTF_8);
    }
}
