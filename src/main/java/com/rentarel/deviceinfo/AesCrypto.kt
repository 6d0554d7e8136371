/*
 * Encrypts and decrypts strings with a cipher whose transformation, algorithm and charset names
 * come from StringDecoder, keyed by the UTF-8 bytes of AppConfig.encryptKey, with ciphertext
 * carried as unwrapped Base64. The key and IV specs are built lazily on first use, so
 * AppConfig.encryptKey must be set before the first encrypt or decrypt call.
 */
package com.rentarel.deviceinfo

import android.util.Base64
import com.rentarel.strings.StringDecoder
import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AesCrypto {
    private val transformation = StringDecoder.decode("", "")

    private val keySpec: SecretKeySpec by lazy {
        SecretKeySpec(keyBytes, StringDecoder.decode("", ""))
    }

    // The same bytes serve as key and IV.
    private val ivSpec: IvParameterSpec by lazy { IvParameterSpec(keyBytes) }

    private val keyBytes: ByteArray by lazy { AppConfig.encryptKey.toByteArray(Charsets.UTF_8) }

    /**
     * Returns null on any failure, such as malformed Base64 or a cipher error, so callers must
     * handle null.
     */
    fun decrypt(encryptString: String): String? {
        return try {
            val srcBytes = Base64.decode(encryptString, Base64.NO_WRAP)
            val cipher = Cipher.getInstance(transformation)
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec)
            String(cipher.doFinal(srcBytes), Charset.forName(StringDecoder.decode("", "")))
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Unlike decrypt, cipher exceptions propagate to the caller.
     */
    fun encrypt(content: String): String {
        val cipher = Cipher.getInstance(transformation)
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)
        return Base64.encodeToString(cipher.doFinal(content.toByteArray(Charset.forName(StringDecoder.decode("", "")))), Base64.NO_WRAP)
    }

    // Characters 8..23 of the encoded value, lower-cased; empty on failure.
    fun shortHash(data: String): String {
        return try {
            // The MD5 hex string has 32 characters, so the substring keeps 16 of them.
            com.blankj.utilcode.util.EncryptUtils.encryptMD5ToString(data).substring(8, 24).lowercase()
        } catch (ex: Exception) {
            ""
        }
    }
}
