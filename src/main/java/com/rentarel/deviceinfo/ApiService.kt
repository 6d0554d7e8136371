package com.rentarel.deviceinfo

import com.rentarel.bc.c0
import com.rentarel.model.ApiResponse
import com.rentarel.tc.t

interface ApiService {
    @com.rentarel.vc.o
    suspend fun post(
        @com.rentarel.vc.y endpoint: String,
        @com.rentarel.vc.a body: c0,
    ): t<ApiResponse>

}
