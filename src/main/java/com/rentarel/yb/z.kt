package com.rentarel.yb

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** Serialises a [y] as its string form [y.f]. */
object z : KSerializer<y> {

    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("com.rentarel.yb.y", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: y) = encoder.encodeString(value.f())

    override fun deserialize(decoder: Decoder): y = Parsed(decoder.decodeString())

    private class Parsed(private val text: String) : y() {
        override fun f(): String = text
    }
}
