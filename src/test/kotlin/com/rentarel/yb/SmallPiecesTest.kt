/*
 * Checks two round trips: a message whose bytes value is set through a DSL over a builder is
 * serialised to bytes and parsed back intact, and a StringValue decoded from a JSON string encodes
 * back to that same JSON string.
 */
package com.rentarel.yb

import com.google.protobuf.ByteString
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test
import unnamed.ByteStringStoreDsl
import unnamed.ByteStringStoreOuterClass

class SmallPiecesTest {

    @Test
    fun byteStringStoreIsBuiltAndReadBack() {
        val builder = ByteStringStoreOuterClass.ByteStringStore.newBuilder()
        val dsl = ByteStringStoreDsl.create(builder)
        dsl.setValue(ByteString.copyFromUtf8("coins"))
        val message = dsl.build()
        val parsed = ByteStringStoreOuterClass.ByteStringStore.parseFrom(message.toByteArray())
        assertEquals("coins", parsed.value.toStringUtf8())
        dsl.setValue(ByteString.copyFromUtf8("later"))
        // The message built earlier must still hold "coins" after the DSL gets a new value, so
        // build may not hand out a view of the DSL's live state.
        assertEquals("coins", message.value.toStringUtf8())
    }

    @Test
    fun stringValueIsSerialisedAsItsStringForm() {
        val json = Json.encodeToString(StringValue.serializer(), Json.decodeFromString(StringValue.serializer(), "\"gold\""))
        assertEquals("\"gold\"", json)
    }
}
