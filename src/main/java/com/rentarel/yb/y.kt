package com.rentarel.yb

/** Sealed type whose string form is [f]. */
@com.rentarel.tb.h(with = z::class)
sealed class y : h() {
    abstract fun f(): String
    override fun toString(): String = f()

    companion object {
        fun serializer(): com.rentarel.tb.b<y> = z
    }
}
