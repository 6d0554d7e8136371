/*
 * Uses CherryServiceWrapper to test a reply for an error; when there is one, it compares the
 * extracted error code with the expected code.
 */
package com.rentarel.common

import com.rentarel.service.CherryServiceWrapper

object AuthCodeChecker {

    /**
     * The server's answer to an entered code: 0 when it took the code,
     * 1 when it refused it with [code], 2 for any other error.
     */
    fun check(data: String, code: String): Int {
        if (!CherryServiceWrapper.hasError(data)) return 0
        return if (CherryServiceWrapper.extractCode(data) == code) 1 else 2
    }
}
