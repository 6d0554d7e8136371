/*
 * Both calls return text unchanged and ignore key.
 */
package com.rentarel.strings

/**
 * The app's hidden strings: every call hands back the text it is given.
 */
object StringDecoder {

    @JvmStatic
    fun decode(text: String, key: String): String = text

    @JvmStatic
    fun decrypt(text: String, key: String): String = text
}
