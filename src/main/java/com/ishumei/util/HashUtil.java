/*
 * Hashing, Base64 and file helpers. MD5 and SHA-256 come out as lowercase hex, and Base64 has no
 * line breaks. Reports are signed with the MD5 of the parameters' JSON text plus a key, and a
 * whole file can be read as UTF-8.
 */
package com.ishumei.util;

import android.util.Base64;

import com.ishumei.config.ReportParams;
import com.rentarel.strings.StringDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public final class HashUtil {

    /** MD5 of the text, as hex. */
    public static String hash(String text) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // A missing MD5 becomes an unchecked error here, while digest reports a missing
            // SHA-256 as IOException.
            throw new IllegalStateException(e);
        }
    }

    /** SHA-256 of the bytes, as hex. */
    public static String digest(byte[] data) throws IOException {
        try {
            return toHex(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    public static byte[] decodeBytes(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** The report parameters with their signature: the hash of the parameters and the key. */
    public static JSONObject sign(ReportParams params, Object key) throws JSONException {
        // Rebuilding the object from its text gives a copy, so the put below leaves the params'
        // own JSON unchanged.
        JSONObject signed = new JSONObject(params.toJson().toString());
        // The text is taken before the put, so the signature is not part of what it signs; the key
        // is joined through its toString.
        signed.put(StringDecoder.decode("", ""), hash(signed.toString() + key));
        return signed;
    }

    public static String readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // The array is sized from the file's length at open. If the file shrinks, the loop
            // stops at end of stream and only the bytes actually read are decoded.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int count = in.read(data, read, data.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte gives two lowercase hex digits, high nibble first: -85 (0xAB) becomes "ab"
            // and 5 becomes "05".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
