package com.rentarel.config

import com.rentarel.tuples.PairFactory
import com.rentarel.collections.MapFactory
import com.rentarel.strings.StringDecoder

object ConfigDefaults {
    private val defaultValues: Map<String, Any> = MapFactory.of(
        PairFactory.create(StringDecoder.decode("", ""), StringDecoder.decode("", "")),
        PairFactory.create(StringDecoder.decode("", ""), StringDecoder.decode("", "")),
        PairFactory.create(StringDecoder.decode("", ""), StringDecoder.decode("", "")),
        PairFactory.create(StringDecoder.decode("", ""), StringDecoder.decode("", "")),
        PairFactory.create(StringDecoder.decode("", ""), StringDecoder.decode("", "")),
        PairFactory.create(StringDecoder.decode("", ""), StringDecoder.decode("", "")),
        PairFactory.create(StringDecoder.decode("", ""), StringDecoder.decode("", "")),
        PairFactory.create(StringDecoder.decode("", ""), StringDecoder.decode("", "")),
        PairFactory.create(StringDecoder.decode("", ""), StringDecoder.decode("", "")),
        PairFactory.create(StringDecoder.decode("", ""), StringDecoder.decode("", "")),
        PairFactory.create(StringDecoder.decode("", ""), StringDecoder.decode("", "")),
        PairFactory.create(StringDecoder.decode("", ""), true),
        PairFactory.create(StringDecoder.decode("", ""), StringDecoder.decode("", "")),
        PairFactory.create(StringDecoder.decode("", ""), StringDecoder.decode("", "")),
        PairFactory.create(StringDecoder.decode("", ""), StringDecoder.decode("", "")),
        PairFactory.create(StringDecoder.decode("", ""), StringDecoder.decode("", "")),
        PairFactory.create(StringDecoder.decode("", ""), 1),
        PairFactory.create(StringDecoder.decode("", ""), 1),
        PairFactory.create(StringDecoder.decode("", ""), StringDecoder.decode("", "")),
        PairFactory.create(StringDecoder.decode("", ""), StringDecoder.decode("", "")),
        PairFactory.create(StringDecoder.decode("", ""), StringDecoder.decode("", "")),
        PairFactory.create(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
    )

    @JvmStatic
    fun getDefaultValues(): Map<String, Any> = defaultValues

    @JvmField
    val primaryValues: Map<String, Any> = MapFactory.of(
        PairFactory.create(StringDecoder.decode("", ""), 1),
        PairFactory.create(StringDecoder.decode("", ""), StringDecoder.decode("", "")),
        PairFactory.create(StringDecoder.decode("", ""), StringDecoder.decode("", "")),
        PairFactory.create(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
    )

    @JvmField
    val secondaryValues: Map<String, Any> = MapFactory.of(
        PairFactory.create(StringDecoder.decode("", ""), 1),
        PairFactory.create(StringDecoder.decode("", ""), StringDecoder.decode("", "")),
        PairFactory.create(StringDecoder.decode("", ""), StringDecoder.decode("", "")),
        PairFactory.create(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
    )
}
