/*
 * Reads the body through peekBody with no size limit, so the whole body is buffered in memory. It
 * then builds a copy of the response with the transformed text and the original content type.
 */
package com.rentarel.http

import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/** Gives a response whose body text is [transform] applied to the original one; the original stays readable. */
object ResponseBodyRewriter {

    fun rewrite(response: Response, transform: (String) -> String): Response {
        val body = response.peekBody(Long.MAX_VALUE)
        return response.newBuilder().body(transform(body.string()).toResponseBody(body.contentType())).build()
    }
}
