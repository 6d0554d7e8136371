// Stand-in for the ShuMei SDK's native library (libsmsdk): the request encryption (v3) and the
// encryption of the id kept on external storage (x3 / x5), done here with AES in plain Java.
package com.ishumei.dfp;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SMSDK {

    /**
     * Encrypts the request JSON with a key made from the public key, organization and app id:
     * AES/CBC, Base64. The same request under the same keys gives the same text.
     */
    public static String v3(Context context, String json, String publicKey, String organization, String appId)
            throws Exception {
        byte[] material = MessageDigest.getInstance("SHA-256")
                .digest((publicKey + '\n' + organization + '\n' + appId).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(material, 16), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(material, 16, 32)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)));
    }

    /** Encrypts store content under {@code key}. */
    public static String x3(String key, String content) throws IOException {
        try {
            return Base64.getEncoder().encodeToString(
                    cipher(Cipher.ENCRYPT_MODE, key).doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Decrypts what {@link #x3} made under the same key. */
    public static String x5(String key, String content) throws IOException {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(content)),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] material = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(material, "AES"));
        return cipher;
    }
}
