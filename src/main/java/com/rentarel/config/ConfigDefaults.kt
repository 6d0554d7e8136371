/*
 * Holds three fixed maps of configuration entries whose keys and most values come from
 * StringDecoder.decode, evaluated once when the object is first accessed. Values are typed Any, so
 * callers must cast each entry to the String, Boolean or Int it was built with. Because mapOf
 * keeps only the last value for a repeated key, any decoded keys that coincide leave fewer entries
 * than pairs listed.
 */
package com.rentarel.config

import com.rentarel.strings.StringDecoder

/**
 * As a Kotlin object, it is initialised lazily on first use and shared by all callers afterwards.
 */
object ConfigDefaults {
    /**
     * Built from 22 pairs: mostly decoded strings, plus one Boolean and two Int values.
     */
    val defaultValues: Map<String, Any> = mapOf(
        StringDecoder.decode("", "") to StringDecoder.decode("", ""),
        StringDecoder.decode("", "") to StringDecoder.decode("", ""),
        StringDecoder.decode("", "") to StringDecoder.decode("", ""),
        StringDecoder.decode("", "") to StringDecoder.decode("", ""),
        StringDecoder.decode("", "") to StringDecoder.decode("", ""),
        StringDecoder.decode("", "") to StringDecoder.decode("", ""),
        StringDecoder.decode("", "") to StringDecoder.decode("", ""),
        StringDecoder.decode("", "") to StringDecoder.decode("", ""),
        StringDecoder.decode("", "") to StringDecoder.decode("", ""),
        StringDecoder.decode("", "") to StringDecoder.decode("", ""),
        StringDecoder.decode("", "") to StringDecoder.decode("", ""),
        StringDecoder.decode("", "") to true,
        StringDecoder.decode("", "") to StringDecoder.decode("", ""),
        StringDecoder.decode("", "") to StringDecoder.decode("", ""),
        StringDecoder.decode("", "") to StringDecoder.decode("", ""),
        StringDecoder.decode("", "") to StringDecoder.decode("", ""),
        StringDecoder.decode("", "") to 1,
        StringDecoder.decode("", "") to 1,
        StringDecoder.decode("", "") to StringDecoder.decode("", ""),
        StringDecoder.decode("", "") to StringDecoder.decode("", ""),
        StringDecoder.decode("", "") to StringDecoder.decode("", ""),
        StringDecoder.decode("", "") to StringDecoder.decode("", "")
    )

    @JvmField
    val primaryValues: Map<String, Any> = mapOf(
        StringDecoder.decode("", "") to 1,
        StringDecoder.decode("", "") to StringDecoder.decode("", ""),
        StringDecoder.decode("", "") to StringDecoder.decode("", ""),
        StringDecoder.decode("", "") to StringDecoder.decode("", "")
    )

    /**
     * Has the same shape as primaryValues: an Int entry followed by three decoded string entries.
     */
    @JvmField
    val secondaryValues: Map<String, Any> = mapOf(
        StringDecoder.decode("", "") to 1,
        StringDecoder.decode("", "") to StringDecoder.decode("", ""),
        StringDecoder.decode("", "") to StringDecoder.decode("", ""),
        StringDecoder.decode("", "") to StringDecoder.decode("", "")
    )
}
