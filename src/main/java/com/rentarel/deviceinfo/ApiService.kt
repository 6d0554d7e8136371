/*
 * Retrofit endpoint that posts a prebuilt body to a per-call URL, returning the raw Response.
 */
package com.rentarel.deviceinfo

import com.rentarel.model.ApiResponse
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface ApiService {
    @POST
    suspend fun post(
        @Url endpoint: String,
        @Body body: RequestBody,
    ): Response<ApiResponse>

}
