package com.rentarel.yb

/** Sealed type whose string form is [f]. */
@kotlinx.serialization.Serializable(with = z::class)
sealed class y : h() {
    abstract fun f(): String
    override fun toString(): String = f()

    companion object {
        fun serializer(): kotlinx.serialization.KSerializer<y> = z
    }
}
