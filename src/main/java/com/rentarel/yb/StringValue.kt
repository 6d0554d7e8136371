/*
 * Base of string-backed values; toString returns asString, and the companion's serializer() hands
 * kotlinx.serialization the custom StringValueSerializer.
 */
package com.rentarel.yb

/** Sealed type whose string form is [asString]. */
@kotlinx.serialization.Serializable(with = StringValueSerializer::class)
sealed class StringValue : StringValuedType() {
    abstract fun asString(): String
    override fun toString(): String = asString()

    companion object {
        fun serializer(): kotlinx.serialization.KSerializer<StringValue> = StringValueSerializer
    }
}
