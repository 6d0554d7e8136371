package com.rentarel.errors

/** A backend call that failed: the reply's code (or the client's 9000x), its message and how long the call took. */
class ABCException(val code: Int, override val message: String, val costTime: Long) : Exception(message)
