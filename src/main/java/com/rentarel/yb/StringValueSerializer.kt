/*
 * Encodes any StringValue as a plain string and decodes a string into a private Parsed value.
 */
package com.rentarel.yb

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** Serialises a [StringValue] as its string form [StringValue.asString]. */
object StringValueSerializer : KSerializer<StringValue> {

    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("com.rentarel.yb.y", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: StringValue) = encoder.encodeString(value.asString())

    /**
     * Decoding never restores the original subclass: a value whose asString is abc comes back as a
     * Parsed holding abc, and Parsed compares by identity.
     */
    override fun deserialize(decoder: Decoder): StringValue = Parsed(decoder.decodeString())

    private class Parsed(private val text: String) : StringValue() {
        override fun asString(): String = text
    }
}
