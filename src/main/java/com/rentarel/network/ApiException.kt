package com.rentarel.network

/** A failed backend call as the screens' error handlers see it. */
class ApiException(val code: Int, override val message: String?, val costTime: Long) : Exception(message)
