package com.rentarel.common

import com.rentarel.service.CherryServiceWrapper
import org.json.JSONObject

object AuthCodeChecker {

    /**
     * The state the server gives for an entered code under [key] (0 or 1);
     * -1 when the answer is an error or carries no state.
     */
    fun check(data: String, key: String): Int {
        if (CherryServiceWrapper.hasError(data)) return -1
        return JSONObject(data).optInt(key, -1)
    }
}
