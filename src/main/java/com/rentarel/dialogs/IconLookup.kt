/*
 * Holds two fixed lookup tables from decoded strings to drawable resource ids, built once when the
 * object is first used.
 */
package com.rentarel.dialogs

import com.rentarel.crimson.R
import com.rentarel.strings.StringDecoder
import java.util.Locale

object IconLookup {
    /**
     * Each key maps to a decoded text paired with a drawable id. If two keys decode to the same
     * string, mapOf keeps the later entry.
     */
    val namedIcons: Map<String, Pair<String, Int>> = mapOf(
        StringDecoder.decode("", "") to (StringDecoder.decode("", "") to R.drawable.c),
        StringDecoder.decode("", "") to (StringDecoder.decode("", "") to R.drawable.a),
        StringDecoder.decode("", "") to (StringDecoder.decode("", "") to R.drawable.e),
        StringDecoder.decode("", "") to (StringDecoder.decode("", "") to R.drawable.f),
        StringDecoder.decode("", "") to (StringDecoder.decode("", "") to R.drawable.g),
        StringDecoder.decode("", "") to (StringDecoder.decode("", "") to R.drawable.d),
        StringDecoder.decode("", "") to (StringDecoder.decode("", "") to R.drawable.b))

    /**
     * Keys are uppercased with Locale.ROOT so the table doesn't depend on the device language. A
     * caller must uppercase its key the same way before looking it up, or a lower-case key finds
     * nothing.
     */
    val iconIds: Map<String, Int> = mapOf(
        StringDecoder.decode("", "").uppercase(Locale.ROOT) to R.drawable.D,
        StringDecoder.decode("", "").uppercase(Locale.ROOT) to R.drawable.z,
        StringDecoder.decode("", "").uppercase(Locale.ROOT) to R.drawable.E,
        StringDecoder.decode("", "").uppercase(Locale.ROOT) to R.drawable.G,
        StringDecoder.decode("", "").uppercase(Locale.ROOT) to R.drawable.H,
        StringDecoder.decode("", "").uppercase(Locale.ROOT) to R.drawable.L,
        StringDecoder.decode("", "").uppercase(Locale.ROOT) to R.drawable.J,
        StringDecoder.decode("", "").uppercase(Locale.ROOT) to R.drawable.F,
        StringDecoder.decode("", "").uppercase(Locale.ROOT) to R.drawable.I,
        StringDecoder.decode("", "").uppercase(Locale.ROOT) to R.drawable.B,
        StringDecoder.decode("", "").uppercase(Locale.ROOT) to R.drawable.K,
        StringDecoder.decode("", "").uppercase(Locale.ROOT) to R.drawable.A,
        StringDecoder.decode("", "").uppercase(Locale.ROOT) to R.drawable.C
    )
}
