package unnamed

import com.google.protobuf.ByteString

/**
 * Wraps a ByteStringStore builder so that callers set fields here and then call build; the
 * constructor is private, so outside code gets instances only through create.
 */
class ByteStringStoreDsl {
  private val builder: ByteStringStoreOuterClass.ByteStringStore.Builder

  private constructor(builder: ByteStringStoreOuterClass.ByteStringStore.Builder) {
    this.builder = builder
  }

  fun build(): ByteStringStoreOuterClass.ByteStringStore {
    return builder.build()
  }

  /**
   * Writes through to the wrapped builder, so any later build call includes this value.
   */
  fun setValue(value: ByteString) {
    builder.value = value
  }

  companion object {
    fun create(builder: ByteStringStoreOuterClass.ByteStringStore.Builder): ByteStringStoreDsl {
      return ByteStringStoreDsl(builder)
    }
  }
}
